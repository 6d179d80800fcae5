/*
 * Drives the generic-element, calendar and constraint rules on a freshly built core, either as
 * messages on the core bus or through sendRuleMessage, and checks the model afterwards. The send
 * helper turns name/value pairs into a message. It then reads the created identifier back from the
 * message's return-values field, which relies on the rule having run by the time acceptMsg
 * returns. Create and destroy notifications meant for the UI are captured in a list so tests can
 * count them.
 */
package com.drarator.aurora.model.rules;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The generic-element, calendar and constraint jobs, sent as the program sends them. */
class GenericElementRulesTest {
  private SchedulingRuleActionHandler _srah;
  private SchedulingDomainModel _model;
  private Dispatcher _bus;
  /**
   * Every create and destroy UI notification, in arrival order; filled by the subscriptions made
   * in buildCore.
   */
  private final List<AuroraMessage> _uiMessages = new ArrayList<>();

  /**
   * Builds a new core before each test, so each test starts from its own model and bus.
   */
  @BeforeEach
  void buildCore() throws DomainException {
    CoreFacade.createCore(new ConfigObject());
    _srah = CoreFacade.getRuleActionHandler();
    _model = CoreFacade.getDomainModel();
    _bus = MessagingFacade.coreDispatcher();
    _bus.subscribe(_uiMessages::add, CreateGenericElement.UI_MSG);
    _bus.subscribe(_uiMessages::add, DestroyGenericElement.UI_MSG);
  }

  /**
   * Fields come as alternating name, value pairs, so ("name", "Ann") sets the field name to Ann.
   * An odd count fails with an index error on the missing value. Returns the first returned
   * identifier, or null when the rule set no return values.
   */
  private Identifier send(String name, Object... fields) {
    AuroraMessage msg = new AuroraMessage(name);
    for (int i = 0; i < fields.length; i += 2) {
      msg.setField((String) fields[i], fields[i + 1]);
    }
    _bus.acceptMsg(msg);
    List<?> returned = (List<?>) msg.getField(AuroraMessage.RETURN_VALUES_FIELD);
    return returned == null ? null : (Identifier) returned.get(0);
  }

  private Identifier createEps(String name) {
    return send(CreateGenericElement.TRIGGER_MSG, CreateGenericElement.TYPE_PARAM, "EPS", CreateGenericElement.NAME_PARAM, name);
  }

  private void edit(Identifier id, String prop, Object value) {
    send(EditGenericElement.TRIGGER_MSG, EditRule.ID_PROP, id, EditRule.SLOTS_CHANGED_PROP, List.of(new AttributeValue(prop, value)));
  }

  @Test
  void createCopyAndDestroyThroughTheBus() {
    Identifier id = send(CreateGenericElement.TRIGGER_MSG, CreateGenericElement.TYPE_PARAM, "analyst", CreateGenericElement.NAME_PARAM,
        "Ann", EditRule.SLOTS_CHANGED_PROP, List.of(new AttributeValue("grade", 3)));
    assertEquals("Ann", _model.getElement(id).getPropertyValue("name"));
    assertEquals(3, _model.getElement(id).getPropertyValue("grade"));
    // The creation notice names the new element by its identifier in the "uniqueName" field.
    assertEquals(id, _uiMessages.get(0).getField("uniqueName"));

    Identifier copy = send(CopyGenericElement.TRIGGER_MSG, CopyGenericElement.PARAM_ORIG, id);
    assertNotEquals(id, copy);
    assertEquals("Ann", _model.getElement(copy).getPropertyValue("name"));
    assertEquals("analyst", _model.getElement(copy).getElementType());
    // Renaming the copy leaves the original's name as it was, so the copy does not share the
    // original's property values.
    edit(copy, "name", "Bob");
    assertEquals("Ann", _model.getElement(id).getPropertyValue("name"));

    send(DestroyGenericElement.TRIGGER_MSG, DestroyModelElement.ID_PROP, id);
    // Destroying the same element a second time sends no second notice, as the count below shows.
    send(DestroyGenericElement.TRIGGER_MSG, DestroyModelElement.ID_PROP, id);
    assertNull(_model.getElement(id));
    assertEquals(1, _uiMessages.stream().filter(m -> m.getMsgName().equals(DestroyGenericElement.UI_MSG)).count());
  }

  @Test
  void epsPathsFollowParentsAndStopOnACycle() {
    Identifier a = createEps("A");
    Identifier b = createEps("B");
    Identifier c = createEps("C");
    assertNotNull(_model.getElement(a).getProperties().getProperty("parent"));
    edit(b, "parent", a);
    edit(c, "parent", b);
    // A path lists the ancestors root first: C's parent is B and B's parent is A, so C's path is A
    // then B.
    assertEquals(List.of(a, b), _model.getElement(c).getPropertyValue("path"));
    assertEquals(List.of(a), _model.getElement(b).getPropertyValue("path"));

    // Making C the parent of A closes a loop. Walking up from A meets C, B, A and then C again,
    // where it stops; read root first, that is C, A, B, C.
    edit(a, "parent", c);
    assertEquals(List.of(c, a, b, c), _model.getElement(a).getPropertyValue("path"));
  }

  @Test
  void calendarsAndConstraints() throws DomainException {
    // Rule messages can also be sent directly with the fields as a map; the first returned value
    // is the new calendar's identifier.
    Identifier calId = (Identifier) _srah.sendRuleMessage("CreateCalendar", Map.of("name", "Five Day")).get(0);
    // A routine spanning the model's whole time range, working only on Mondays, from 7:00 for 8
    // hours.
    Routine routine = new Routine((ShaiCalendar) _srah.getGlobal("start_of_time"), (ShaiCalendar) _srah.getGlobal("end_of_time"));
    DailyRoutine day = new DailyRoutine();
    assertDoesNotThrow(() -> day.addShift(7, 8, "Shift 1"));
    routine.setDailyRoutineForWeekday(Calendar.MONDAY, day);
    _srah.sendRuleMessage("EditCalendar", new AttributeValue(EditCalendar.ID_PROP, calId), new AttributeValue("property", "routines"),
        new AttributeValue("action", "edit"), new AttributeValue("value", routine));
    SchedulingCalendar cal = (SchedulingCalendar) _srah.getElement(calId);
    assertEquals(8.0, cal.getStandardDailyRoutine(null).getTotalHours());
    // Without the flag, the average working day is the 8-hour Monday, 28800 seconds. With the
    // flag, the expected value spreads those hours over all seven weekdays: 28800 / 7 = 4114
    // seconds in integer division.
    assertEquals(8 * 3600, cal.getRoutines().get(0).getAverageWorkDayLength(false));
    assertEquals(8 * 3600 / 7, cal.getRoutines().get(0).getAverageWorkDayLength(true));

    Identifier flow = CreationUtilities.createFlow(_srah, null, "Flow", List.of(), true);
    Identifier first = CreationUtilities.createActivityInFlow("1", _srah, flow, null, List.of());
    Identifier second = CreationUtilities.createActivityInFlow("2", _srah, flow, null, List.of());
    List<?> made = _srah.sendRuleMessage("CreateConstraint", new AttributeValue("first", first), new AttributeValue("second", second),
        new AttributeValue("relation", "FS"));
    assertEquals(second, _srah.getPropertyValueSingle((Identifier) made.get(0), "second"));
    // A constraint whose second element is a flow, not an activity, is refused by returning no
    // values rather than by throwing.
    assertTrue(_srah.sendRuleMessage("CreateConstraint", new AttributeValue("first", first), new AttributeValue("second", flow)).isEmpty());
  }

  @Test
  void rulesRefuseWhatTheyCannotDo() throws DomainException {
    Identifier eps = createEps("E");
    List<AttributeValue> slots = List.of(new AttributeValue("name", "x"));
    assertThrows(DomainException.class,
        () -> _srah.sendRuleMessage("EditGenericElement", new AttributeValue(EditRule.ID_PROP, new Identifier("nope")),
            new AttributeValue(EditRule.SLOTS_CHANGED_PROP, slots)));
    assertThrows(DomainException.class, () -> _srah.sendRuleMessage("EditActivity", new AttributeValue(EditRule.ID_PROP, eps),
        new AttributeValue(EditRule.SLOTS_CHANGED_PROP, slots)));
    assertThrows(DomainException.class, () -> _srah.setProperty(eps, "elem_type", "activity"));
    assertThrows(DomainException.class, () -> _srah.sendRuleMessage("NoSuchRule"));
    // A 5-hour shift from 20:00 would run to 25:00, beyond the day, and is refused.
    assertThrows(CalendarException.class, () -> new DailyRoutine().addShift(20, 5, "late"));
    DailyRoutine day = new DailyRoutine();
    assertDoesNotThrow(() -> day.addShift(8, 4, "a"));
    // A shift from 10:00 overlaps the 8:00 to 12:00 shift already added, so it is refused.
    assertThrows(CalendarException.class, () -> day.addShift(10, 4, "b"));
  }
}
