package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.EpsProperties;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Configures any Boeing specific processing required after setting a single-valued or reference
 * property of a generic element.
 *
 */
public class EditGenericElement extends com.drarator.aurora.model.rules.EditGenericElement {

  /**
   * {@inheritDoc}
   *
   * @Note Do not edit this method.
   */
  @Override
  protected void doPostSetProcessing(SchedulingRuleActionHandler srah,
                                     Identifier id,
                                     AttributeValue attribute,
                                     Object oldValue) throws DomainException {
    String elemType = (String) srah.getPropertyValueSingle(id, "elem_type");
    if (EpsProperties.EPS_TYPE.equals(elemType) && EpsProperties.PARENT.equals(attribute.getAttribute())) {
      updateEpsPaths(srah);
    }
  }
  
  public void updateEpsPaths(SchedulingRuleActionHandler srah) throws DomainException {
    Map<Identifier, Identifier> childParentMap = new HashMap<>();
    List<ModelElement> epsEls = srah.getElementsOfType(EpsProperties.EPS_TYPE);
    for (ModelElement eps: epsEls) {
      childParentMap.put(eps.getId(), (Identifier) eps.getPropertyValue(EpsProperties.PARENT));
    }
    for (ModelElement eps: epsEls) {
      LinkedList<Identifier> path = new LinkedList<>();
      getEpsPath(eps.getId(), childParentMap, path);
      EditUtilities.editElement(srah, eps.getId(), EpsProperties.PATH, path, "EditGenericElement");
    }
  }
  
  protected void getEpsPath(Identifier currId, Map<Identifier, Identifier> childParentMap, LinkedList<Identifier> path) {
    Identifier parentId = childParentMap.get(currId);
    if (parentId == null) {
      return;
    }
    // stop after adding a repeated parent so a cycle doesn't recurse forever
    boolean hasId = path.contains(parentId);
    path.addFirst(parentId);
    if (hasId) {
      return;
    }
    getEpsPath(parentId, childParentMap, path);
  }

}
