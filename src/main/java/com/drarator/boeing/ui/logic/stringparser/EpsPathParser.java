package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.stringparser.ListParser;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Parses a "->" separated list of names into a list of {@link Identifier} objects.
 *
 */
public class EpsPathParser extends ListParser<Identifier> {
    
    /**
     * Entries are separated by "->", so "A->B->C" gives three identifiers.
     */
    public EpsPathParser() {
        super("->");
    }

}
