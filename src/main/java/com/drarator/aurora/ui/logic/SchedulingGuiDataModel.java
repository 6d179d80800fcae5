package com.drarator.aurora.ui.logic;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.CreateConstraint;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;
import com.drarator.boeing.model.elements.BoeingFlow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * The GUI's live view of the domain model: every call reads the model as it is now, and edits made
 * through the wrappers go through the model's edit rules.
 */
public class SchedulingGuiDataModel {
  private final List<Runnable> _changeListeners = new CopyOnWriteArrayList<>();
  private final AtomicBoolean _changeNoticeQueued = new AtomicBoolean();

  public SchedulingGuiDataModel() {
    ChangeTracker.getChangeTracker().addChangeListener(() -> {
      if (_changeNoticeQueued.compareAndSet(false, true)) {
        SwingUtilities.invokeLater(() -> {
          _changeNoticeQueued.set(false);
          _changeListeners.forEach(Runnable::run);
        });
      }
    });
  }

  /** Runs the listener on the event thread after the model changes; a burst of changes runs it once. */
  public void addModelChangeListener(Runnable listener) {
    _changeListeners.add(listener);
  }

  public void removeModelChangeListener(Runnable listener) {
    _changeListeners.remove(listener);
  }

  public SchedulingDomainModel getDomainModel() {
    return CoreFacade.getDomainModel();
  }

  /** The ids of the elements of a type, in the order they were made. */
  public List<Identifier> getIds(String type) {
    List<Identifier> ids = new ArrayList<>();
    for (ModelElement element : getDomainModel().getElementsOfType(type)) {
      ids.add(element.getId());
    }
    return ids;
  }

  /**
   * @param includeAll kept for the callers, which all ask for every activity
   */
  public Collection<Identifier> getAllActivityIds(boolean includeAll) {
    return getIds(CreationUtilities.ACTIVITY_TYPE);
  }

  public Collection<Identifier> getAllActivityIds() {
    return getAllActivityIds(true);
  }

  public ActivityWrapper getActivity(Identifier id) {
    return getDomainModel().hasElement(id) ? new ActivityWrapper(this, id) : null;
  }

  public ConstraintWrapper getConstraint(Identifier id) {
    return getDomainModel().hasElement(id) ? new ConstraintWrapper(this, id) : null;
  }

  public Collection<Identifier> getAllConstraintIds() {
    return getIds(CreateConstraint.CONSTRAINT_TYPE);
  }

  public Collection<Identifier> getFlowInstanceList() {
    return getIds(BoeingFlow.FLOW_TYPE);
  }

  public FlowWrapper getFlow(Identifier id) {
    return getDomainModel().hasElement(id) ? new FlowWrapper(this, id) : null;
  }

  /** The first flow made, or null when there is none. */
  public FlowWrapper getFirstFlowInstance() {
    List<Identifier> flows = getIds(BoeingFlow.FLOW_TYPE);
    return flows.isEmpty() ? null : getFlow(flows.get(0));
  }

  public Collection<Identifier> getAllCalendarIds() {
    return getIds(SchedulingCalendar.CALENDAR_TYPE);
  }

  public SchedulingCalendarWrapper getCalendarElement(Identifier id) {
    return getDomainModel().hasElement(id) ? new SchedulingCalendarWrapper(this, id) : null;
  }

  public Object getGlobal(String name) {
    return getDomainModel().getGlobal(name);
  }

  public Object getGlobalValue(String name) {
    return getGlobal(name);
  }

  public void setGlobalValue(String name, Object value) {
    getDomainModel().setGlobal(name, value);
  }
}
