/*
 * Query relation that matches a candidate either through the base relation's check or, failing
 * that, when the target value appears somewhere up the candidate's chain of parent identifiers.
 * Each step looks the element up in the GUI data model and reads its parent under a configurable
 * property name, "parent" by default. The walk stops at the target, at a non-Identifier parent, at
 * a missing element or at an identifier it has already visited.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashSet;
import java.util.Set;

public class AncestryContainsRelation extends BasicRelation {
    public static final String ANCESTRY_INCLUDES = "ANCESTRY_INCLUDES";

    // Labels for the UI
    public static final String ANCESTRY_INCLUDES_UI = "parentage includes";

    String _parentProperty = "parent";

    public AncestryContainsRelation() {
        // The base relation is built with Type.EQUALS, and meetsRelation runs that base check
        // before walking ancestry.
        super(Type.EQUALS);
    }

    public AncestryContainsRelation(String parentProperty) {
        this();
        _parentProperty = parentProperty;
    }

    @Override
    public boolean meetsRelation(Identifier subject,
                                 String propertyName,
                                 Object targetVal,
                                 Object candidate) {
        if (super.meetsRelation(subject, propertyName, targetVal, candidate)) {
            return true;
        }

        // Target value is null; nobody can be an existing candidate
        if (targetVal == null) {
            return false;
        }

        // The candidate must be an Identifier
        if (!(candidate instanceof Identifier)) {
            return false;
        }

        if (meetsRelationRecursive((Identifier) candidate, targetVal)) {
            return true;
        }
        return false;
    }

    protected boolean meetsRelationRecursive(Identifier candidateId, Object targetVal) {
        // Each top-level call starts a fresh visited set, so marks never carry over between
        // candidates.
        return meetsRelationRecursive(new HashSet<>(), candidateId, targetVal);
    }

    protected boolean meetsRelationRecursive(Set<Identifier> visitedSet,
                                             Identifier candidateId,
                                             Object targetVal) {
        if (candidateId == null) return false;
        // Example: candidate C has parent B, and B has parent A, with target A. C and B fail this
        // test and are marked visited, then A equals the target, so the result is true.
        if (Objects.equal(candidateId, targetVal)) {
            return true;
        }
        // The visited set stops a parent cycle such as A to B to A from recursing forever; a
        // repeated id ends the walk with false.
        if (visitedSet.contains(candidateId)) {
            return false;
        }
        visitedSet.add(candidateId);

        GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(candidateId);
        if (el == null) {
            return false;
        }

        Object parentVal = el.getPropertyValue(_parentProperty);
        // A null parent or a value of any other type ends the walk with false.
        if (!(parentVal instanceof Identifier)) {
            return false;
        }
        return meetsRelationRecursive(visitedSet, (Identifier) parentVal, targetVal);
    }
}
