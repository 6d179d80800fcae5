package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.boeing.BoeingLoaderCore;
import com.drarator.boeing.model.elements.properties.EpsProperties;

/**
 * Configures any Boeing specific initialization behavior for a newly created generic element.
 *
 */
public class CreateGenericElement extends com.drarator.aurora.model.rules.CreateGenericElement {

  /**
   * {@inheritDoc}
   *
   * @Note Do not edit this method.
   */
  @Override
  public void configureGenericElement(ModelElement newEl) {
    configureBoeingGenericElement(newEl);
  }

  /**
   * Client entry point for this class.
   * 
   * @param newEl
   *          A newly created model element.
   */
  public static void configureBoeingGenericElement(ModelElement newEl) {
    String elemType = newEl.getElementType();
    if (BoeingLoaderCore.ELEM_TYPE_EPS.equals(elemType)) {
      configureEpsElement(newEl);
    }
  }

  public static void configureEpsElement(ModelElement element) {
    // any new element should not be lockable, any new element is ok to be shown
    // fake not lockable & visible flags
    final int editableAndVisible = ElementProperty.USER_EDITABLE_MASK | ElementProperty.USER_VISIBLE_MASK;
    final int noneditableAndVisible = FlagHelpers.setFlag(editableAndVisible, ElementProperty.FLAG_USER_EDITABLE, false);

    element.addProperty(EpsProperties.PARENT, EpsProperties.EPS_TYPE, false, editableAndVisible);

    element.addProperty(EpsProperties.PATH, EpsProperties.EPS_TYPE, true, noneditableAndVisible);
  }

}
