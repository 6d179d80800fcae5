/*
 * Parses identifiers of EPS elements by passing the EPS element type from BoeingLoaderCore to the
 * type-based identifier parser.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.stringparser.TypeBasedIdentifierParser;
import com.drarator.boeing.BoeingLoaderCore;

/**
 * Parser for identifiers of EPS elements.
 *
 */
public class EpsIdentifierParser extends TypeBasedIdentifierParser {

  public EpsIdentifierParser() {
    super(BoeingLoaderCore.ELEM_TYPE_EPS);
  }

}
