/*
 * Runs the rules and gives them read and write access to one SchedulingDomainModel. Rules are
 * registered by name and subscribed on the dispatcher for their trigger message; each delivery
 * fires whichever rule currently holds that name, and failures go to the server-side exception
 * handler. Element creation, copying, removal and property writes each record one change on the
 * ChangeTracker. sendRuleMessage runs a rule directly and collects what it passes to returnValue.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;
import com.drarator.boeing.model.elements.BoeingFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rule engine and the rules' access to the domain model: it holds the rules by name, fires
 * each for the messages of its trigger, and reads and changes the model for them.
 */
public class SchedulingRuleActionHandler implements RuleActionHandler {

  private final SchedulingDomainModel _model;
  private final Dispatcher _dispatcher;
  private final Map<String, MessageRule> _rules = new LinkedHashMap<>();

  public SchedulingRuleActionHandler(SchedulingDomainModel model, Dispatcher dispatcher) {
    _model = model;
    _dispatcher = dispatcher;
  }

  // ============================= Rules

  /** Registers a rule under its name, replacing one of the same name, and subscribes it. */
  public void register(MessageRule rule) {
    // Only the first rule of a name subscribes. A replacement is reached through that same
    // subscription because fireRule looks the rule up by name at delivery, and its trigger is not
    // subscribed again, so it still fires on the first rule's trigger.
    MessageRule old = _rules.put(rule.getRuleName(), rule);
    if (old == null) {
      _dispatcher.subscribe(msg -> fireRule(rule.getRuleName(), msg), rule.getTriggerMsg());
    }
  }

  public void initializeRules(ConfigObject config) throws DomainException {
    // Iterates over a copy, so a rule's initialize may register more rules without a
    // ConcurrentModificationException; rules added that way are not initialized in this pass.
    for (MessageRule rule : new ArrayList<>(_rules.values())) {
      rule.initialize(this, config);
    }
  }

  private boolean fireRule(String ruleName, AuroraMessage msg) {
    try {
      // Looked up on each delivery, so the current registration under this name is the one fired.
      _rules.get(ruleName).fire(this, msg);
    } catch (DomainException | RuntimeException e) {
      // Errors are reported and swallowed so delivery continues, and the method returns true
      // either way.
      CentralExceptionHandler.forServer().handleException(e);
    }
    return true;
  }

  @Override
  public MessageRule getRule(String ruleName) {
    return _rules.get(ruleName);
  }

  // ============================= Elements

  /** Creates an element of the type: a flow, a calendar, or a generic element. */
  public Identifier createGenericElement(String type) {
    // The id is drawn before the class is chosen, so every type advances the model's one counter.
    Identifier id = _model.createIdentifier(type);
    ModelElement element;
    if (BoeingFlow.FLOW_TYPE.equals(type)) {
      element = new BoeingFlow(id);
    } else if (SchedulingCalendar.CALENDAR_TYPE.equals(type)) {
      element = new SchedulingCalendar(id);
    } else {
      element = new GenericModelElement(id, type);
    }
    _model.addElement(element);
    // Each creation counts as one change, so hasUnsavedChanges reports true until the next save.
    ChangeTracker.getChangeTracker().recordChange();
    return id;
  }

  /** A generic element with a copy of the original's properties and a new id. */
  public Identifier copyElement(Identifier orig) throws DomainException {
    // getElement throws DomainException for an unknown id before anything is created.
    ModelElement original = getElement(orig);
    Identifier id = _model.createIdentifier(original.getElementType());
    // The map is deep-copied so the two elements share no stored properties, and the new element
    // is a GenericModelElement whatever the original's class.
    _model.addElement(new GenericModelElement(id, original.getProperties().copy(), original.getElementType()));
    ChangeTracker.getChangeTracker().recordChange();
    return id;
  }

  public void destroyElement(Identifier id) throws DomainException {
    // Called for its check: an unknown id throws DomainException rather than removing nothing.
    getElement(id);
    _model.removeElement(id);
    ChangeTracker.getChangeTracker().recordChange();
  }

  /** @throws DomainException when no element has that id */
  public ModelElement getElement(Identifier id) throws DomainException {
    ModelElement element = _model.getElement(id);
    if (element == null) {
      throw new DomainException("No element " + id);
    }
    return element;
  }

  public boolean hasElement(Identifier id) {
    return _model.hasElement(id);
  }

  public List<ModelElement> getElementsOfType(String type) {
    return _model.getElementsOfType(type);
  }

  // ============================= Properties

  /** A copy of the element's properties. */
  public PropertyMap getPropertyMap(Identifier id) throws DomainException {
    // Edits to the returned copy do not reach the model; setProperty changes stored values.
    return getElement(id).getProperties().copy();
  }

  public void setProperty(Identifier id, String propName, Object value) throws DomainException {
    try {
      // An IllegalArgumentException, thrown for a non-editable ingrained property or a setter
      // given the wrong type, becomes DomainException, and no change is recorded.
      getElement(id).getProperties().setPropertyValue(propName, value);
      ChangeTracker.getChangeTracker().recordChange();
    } catch (IllegalArgumentException e) {
      throw new DomainException(e.getMessage(), e);
    }
  }

  @Override
  public Object getPropertyValueSingle(Identifier id, String propName) throws DomainException {
    return getElement(id).getPropertyValue(propName);
  }

  @Override
  public List<?> getPropertyValueMultiple(Identifier id, String propName, boolean copy) throws DomainException {
    // Cast to List, so a non-list value throws ClassCastException; a missing property gives null
    // when copy is false.
    List<?> values = (List<?>) getElement(id).getPropertyValue(propName);
    return copy ? MasterCloner.clone(values) : values;
  }

  @Override
  public Object getGlobal(String name) {
    return _model.getGlobal(name);
  }

  public void setGlobal(String name, Object value) {
    _model.setGlobal(name, value);
  }

  // ============================= Messages

  public void sendAuroraMessage(AuroraMessage msg) {
    _dispatcher.acceptMsg(msg);
  }

  public void sendAuroraMessage(String msgName, AttributeValue... fields) {
    _dispatcher.acceptMsg(toMessage(msgName, fields));
  }

  /** Runs the named rule at once and returns what it passed to returnValue. */
  public List<?> sendRuleMessage(String ruleName, AttributeValue... fields) throws DomainException {
    // The message is named after the rule and never dispatched, so subscribers of the trigger do
    // not see it. The rule fires synchronously and its exceptions reach the caller.
    return runRule(ruleName, toMessage(ruleName, fields));
  }

  public List<?> sendRuleMessage(String ruleName, Map<String, Object> fields) throws DomainException {
    return runRule(ruleName, new AuroraMessage(ruleName, fields));
  }

  private List<?> runRule(String ruleName, AuroraMessage msg) throws DomainException {
    // Unlike fireRule, nothing is caught here.
    MessageRule rule = _rules.get(ruleName);
    if (rule == null) {
      throw new DomainException("No rule named " + ruleName);
    }
    rule.fire(this, msg);
    // Filled by returnValue during fire; for example, two calls give a two-element list in call
    // order.
    List<?> values = (List<?>) msg.getField(AuroraMessage.RETURN_VALUES_FIELD);
    return values == null ? Collections.emptyList() : values;
  }

  /** Gives the requester a result: it is kept on the request, and sent as the reply when one is asked for. */
  @SuppressWarnings("unchecked")
  public void returnValue(AuroraMessage request, Object value) {
    List<Object> values = (List<Object>) request.getField(AuroraMessage.RETURN_VALUES_FIELD);
    if (values == null) {
      values = new ArrayList<>();
      request.setField(AuroraMessage.RETURN_VALUES_FIELD, values);
    }
    values.add(value);
    // Each value also goes out as its own reply when REPLY_MESSAGE_FIELD is set, so two
    // returnValue calls send two replies.
    if (request.getReplyMessage() != null) {
      sendAuroraMessage(request.createReplyMessage(value));
    }
  }

  private static AuroraMessage toMessage(String msgName, AttributeValue... fields) {
    AuroraMessage msg = new AuroraMessage(msgName);
    for (AttributeValue field : fields) {
      // A later AttributeValue with the same attribute overwrites the earlier one.
      msg.setField(field.getAttribute(), field.getValue());
    }
    return msg;
  }
}
