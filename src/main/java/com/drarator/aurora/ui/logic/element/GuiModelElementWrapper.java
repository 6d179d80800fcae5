/*
 * Keeps only the data model and the id, so every read looks the element up again. A wrapper
 * therefore shows the current state, and reads null once the element is removed. Writes go through
 * the edit rule that getEditRuleName names, and subclasses override that name.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * The GUI's handle on one model element. Wrappers of the same element are equal.
 */
public class GuiModelElementWrapper {
  protected final SchedulingGuiDataModel _dataModel;
  protected final Identifier _id;

  public GuiModelElementWrapper(SchedulingGuiDataModel dataModel, Identifier id) {
    _dataModel = dataModel;
    _id = id;
  }

  public Identifier getId() {
    return _id;
  }

  public ModelElement getElement() {
    // Looked up on each call, never cached, so edits and removals show at once.
    return _dataModel.getDomainModel().getElement(_id);
  }

  /** Null when the element is gone. */
  public Object getPropertyValue(String name) {
    ModelElement element = getElement();
    return element == null ? null : element.getPropertyValue(name);
  }

  public List<String> getPropertyNames() {
    return getElement().getProperties().getPropertyNames();
  }

  /** Sets the value through the edit rule of the element's kind; a refusal is reported. */
  public void setPropertyValue(String name, Object value) {
    try {
      // The rule name from getEditRuleName picks how the edit is checked, "EditActivity" for an
      // ActivityWrapper.
      EditUtilities.editElement(CoreFacade.getRuleActionHandler(), _id, name, value, getEditRuleName());
    } catch (DomainException e) {
      CentralExceptionHandler.forClient().handleException(e);
    }
  }

  /**
   * The default for element kinds without their own rule.
   */
  protected String getEditRuleName() {
    return "EditGenericElement";
  }

  @Override
  public boolean equals(Object o) {
    // Requires the same class: an ActivityWrapper and a plain GuiModelElementWrapper of one id are
    // not equal.
    return o != null && o.getClass() == getClass() && _id.equals(((GuiModelElementWrapper) o)._id);
  }

  @Override
  public int hashCode() {
    // Hashes the id alone, in step with equals.
    return _id.hashCode();
  }

  @Override
  public String toString() {
    Object name = getPropertyValue("name");
    // The id stands in when the element has no name or is gone.
    return name == null ? _id.toString() : name.toString();
  }
}
