package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.ElementProperties;

/**
 * Define property names used by Boeing EPS element.
 *
 */
public interface EpsProperties extends ElementProperties {

  /**
   * EPS element type
   */
  public static final String EPS_TYPE = "EPS";

  /**
   * Path of an EPS scope element, from the topmost parent to the immediate parent.
   */
  public static final String PATH = "path";

  /**
   * Immediate parent of the EPS scope element.
   */
  public static final String PARENT = "parent";

}
