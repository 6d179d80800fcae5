/*
 * Builds a small activity network, asks for a schedule analysis with "AnalyzeScheduleMsg" on the
 * core bus, and checks what the analysis writes back to each activity. That covers the early
 * dates, slack, critical flags and drag, both with and without a working calendar. Other tests
 * drive CriticalPathDragAnalyzer by hand, feeding early dates through
 * AurUpdateInstance.processChange between prepForEngineAnalysis and engineAnalysisComplete, to
 * reach cases the network does not produce. One test checks the touching-interval rule of
 * ConcurrencyLogic. Each test starts from a new core and records, in order, the completion and
 * fatal error messages it sees.
 */
package com.drarator.aurora.model.rules;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.engine.rules.AurUpdateInstance;
import com.drarator.aurora.functions.analysis.criticalpathdrag.CriticalPathDragAnalyzer;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.function.PredecessorsFn;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The engine and the DRAG analysis, asked for as the program does: "AnalyzeScheduleMsg" on the bus.
 * The network: A(3)→B(2)→C(4) is critical; E starts 1 after A starts (SS) and precedes B, float 1;
 * D follows A and ends 4 before C ends (FF), float 1. So DRAG is A 1, B 1, C 4 days of work.
 */
class ScheduleTest {
  private static final long H = 3_600_000L;
  private SchedulingRuleActionHandler _srah;
  /**
   * Activity identifiers by their letter, filled by buildNetwork.
   */
  private final Map<String, Identifier> _ids = new HashMap<>();
  /**
   * Names of the analysis completion and fatal error messages, in arrival order.
   */
  private final List<String> _seen = new ArrayList<>();

  @BeforeEach
  void buildCore() throws DomainException {
    CoreFacade.createCore(new ConfigObject());
    _srah = CoreFacade.getRuleActionHandler();
    for (String name : List.of(CriticalPathDragAnalyzer.CP_DRAG_ANALYSIS_COMPLETE, "FatalErrorMsg")) {
      MessagingFacade.coreDispatcher().subscribe(msg -> _seen.add(msg.getMsgName()), name);
    }
  }

  /** Durations and offsets in days of work of `day` (days duration units), starting at Mon 1 Jan 2024 00:00. */
  private void buildNetwork(Identifier calId, double day) throws DomainException {
    Identifier flow = CreationUtilities.createFlow(_srah, null, "F", List.of(), false);
    Map<String, Integer> durations = Map.of("A", 3, "B", 2, "C", 4, "D", 1, "E", 1);
    // Every activity is created with the same start, 00:00 on 1 January. Durations are working
    // days scaled by day, so with day = 8/24 A's 3 days become 3 * 8/24 = 1 day of calendar time.
    for (String name : List.of("A", "B", "C", "D", "E")) {
      List<AttributeValue> slots = new ArrayList<>(List.of(new AttributeValue("days duration", durations.get(name) * day),
          new AttributeValue("calendar", calId), new AttributeValue("start date", new ShaiCalendar(at(1, 0)))));
      _ids.put(name, CreationUtilities.createActivityInFlow(name, _srah, flow, null, slots));
    }
    link("A", "B", "FS", 0);
    link("B", "C", "FS", 0);
    link("A", "D", "FS", 0);
    link("D", "C", "FF", 4 * day);
    link("A", "E", "SS", day);
    link("E", "B", "FS", 0);
  }

  private Identifier link(String first, String second, String relation, double offset) throws DomainException {
    return (Identifier) _srah.sendRuleMessage("CreateConstraint", new AttributeValue("first", _ids.get(first)),
        new AttributeValue("second", _ids.get(second)), new AttributeValue("relation", relation),
        new AttributeValue("offset", offset)).get(0);
  }

  private static Date at(int januaryDay, int hour) {
    return new GregorianCalendar(2024, Calendar.JANUARY, januaryDay, hour, 0).getTime();
  }

  private Object get(String name, String prop) throws DomainException {
    return _srah.getPropertyValueSingle(_ids.get(name), prop);
  }

  private void analyze() {
    MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage(AnalyzeSchedule.TRIGGER_MSG));
  }

  /** Early start and end of each activity, their slack in days, and the critical flag and drag. */
  private void assertResults(Map<String, Date[]> early, double floatDays, Map<String, Double> dragHours) throws DomainException {
    for (String name : early.keySet()) {
      assertEquals(early.get(name)[0], ((ShaiCalendar) get(name, "cp esd")).getDate(), name + " early start");
      assertEquals(early.get(name)[1], ((ShaiCalendar) get(name, "cp early end")).getDate(), name + " early end");
      assertEquals(early.get(name)[0], ((ShaiCalendar) get(name, "start date")).getDate(), name + " start date");
      assertEquals(early.get(name)[1], ((ShaiCalendar) get(name, "end date")).getDate(), name + " end date");
      boolean critical = dragHours.containsKey(name);
      assertEquals(critical ? 0.0 : floatDays, (Double) get(name, "slack time"), 1e-9, name + " slack");
      assertEquals(critical, get(name, "critical path element"), name + " critical");
      assertEquals(dragHours.get(name), (Double) get(name, "critical path drag"), name + " drag");
    }
    assertEquals(List.of(CriticalPathDragAnalyzer.CP_DRAG_ANALYSIS_COMPLETE), _seen);
  }

  @Test
  void continuousTimeGivesTextbookDatesSlackAndDrag() throws DomainException {
    buildNetwork(null, 1.0);
    analyze();
    long t0 = at(1, 0).getTime();
    Map<String, Date[]> early = new HashMap<>();
    // Day offsets from t0 of each activity's early start and end, in the order A to E. For
    // example, B starts at 3, when A ends, and C starts at 5, when B ends.
    int[][] days = { { 0, 3 }, { 3, 5 }, { 5, 9 }, { 3, 4 }, { 1, 2 } };
    for (int i = 0; i < 5; i++) {
      early.put("ABCDE".substring(i, i + 1), new Date[] { new Date(t0 + days[i][0] * 24 * H), new Date(t0 + days[i][1] * 24 * H) });
    }
    assertResults(early, 1.0, Map.of("A", 24.0, "B", 24.0, "C", 96.0));
    // D→C: C is D's successor, not its predecessor
    Identifier dc = _srah.getElementsOfType(CreateConstraint.CONSTRAINT_TYPE).get(3).getId();
    SchedulingGuiDataModel gui = new SchedulingGuiDataModel();
    // The constraint counts as a predecessor constraint of C, its second element, and not of D,
    // its first.
    assertTrue(PredecessorsFn.isPredecessorConstraint(_ids.get("C"), gui.getConstraint(dc)));
    assertFalse(PredecessorsFn.isPredecessorConstraint(_ids.get("D"), gui.getConstraint(dc)));
  }

  @Test
  void calendarDatesSkipNightsLunchesAndTheWeekend() throws Exception {
    Identifier cal = (Identifier) _srah.sendRuleMessage("CreateCalendar", new AttributeValue("name", "Five Day")).get(0);
    // Only Monday to Friday are given shifts: two of four hours each, 8:00 to 12:00 and 13:00 to
    // 17:00.
    Routine routine = new Routine(null, null);
    for (int day = Calendar.MONDAY; day <= Calendar.FRIDAY; day++) {
      DailyRoutine daily = new DailyRoutine();
      daily.addShift(8, 4, "am");
      daily.addShift(13, 4, "pm");
      routine.setDailyRoutineForWeekday(day, daily);
    }
    _srah.sendRuleMessage("EditCalendar", new AttributeValue(EditCalendar.ID_PROP, cal), new AttributeValue("property", "routines"),
        new AttributeValue("action", "edit"), new AttributeValue("value", routine));
    buildNetwork(cal, 8 / 24.0); // working days of 8 h
    analyze();
    // 1 January 2024 is a Monday, so A's three working days run from 8:00 Monday to 17:00
    // Wednesday. E starts one working day after A, on Tuesday. B and D start on Thursday, and B's
    // two days end at 17:00 on Friday. C skips the weekend, starting Monday 8 January and ending
    // at 17:00 on Thursday 11 January.
    Map<String, Date[]> early = Map.of("A", new Date[] { at(1, 8), at(3, 17) }, "E", new Date[] { at(2, 8), at(2, 17) },
        "B", new Date[] { at(4, 8), at(5, 17) }, "D", new Date[] { at(4, 8), at(4, 17) },
        "C", new Date[] { at(8, 8), at(11, 17) });
    // Drag is in working hours here: one 8-hour day for A and for B, four for C.
    assertResults(early, 8 / 24.0, Map.of("A", 8.0, "B", 8.0, "C", 32.0));
  }

  @Test
  void aLoopReportsAnErrorAndLeavesNoStaleResults() throws DomainException {
    buildNetwork(null, 1.0);
    // A stale slack value written before the analysis, which the failed run must clear.
    _srah.setProperty(_ids.get("A"), "slack time", 5.0);
    link("C", "A", "FS", 0);
    analyze();
    assertNull(get("A", "slack time"));
    assertNull(get("B", "cp esd"));
    assertEquals(List.of("FatalErrorMsg"), _seen);
  }

  @Test
  void negativeAndRoundedSlackAreBothCriticalWithDrag() throws DomainException {
    buildNetwork(null, 1.0);
    CriticalPathDragAnalyzer analyzer = new CriticalPathDragAnalyzer();
    // Prepares the analyzer, then feeds it early dates directly without running the schedule
    // engine: A from day 0 to 1 and B from day 3 to 4. A's slack is -1 day and B's is 0.0002 day.
    analyzer.prepForEngineAnalysis(null);
    long t0 = at(1, 0).getTime();
    for (String name : List.of("A", "B")) {
      _srah.setProperty(_ids.get(name), "slack time", name.equals("A") ? -1.0 : 0.0002);
      for (String prop : List.of(CriticalPathDragAnalyzer.CP_EARLY_START, CriticalPathDragAnalyzer.CP_EARLY_END)) {
        long t = prop.equals(CriticalPathDragAnalyzer.CP_EARLY_START) ? t0 : t0 + 24 * H;
        AurUpdateInstance.getInstance().processChange(_ids.get(name), _srah, prop, new ShaiCalendar(new Date(t + (name.equals("A") ? 0 : 72 * H))));
      }
    }
    // Both are expected to be critical: a negative slack and a slack this close to zero both
    // count.
    analyzer.engineAnalysisComplete(null);
    for (String name : List.of("A", "B")) {
      assertEquals(true, get(name, "critical path element"), name);
      assertNotNull(get(name, "critical path drag"), name);
    }
  }

  @Test
  void aDragAnalysisThatFailsLeavesNothingForTheNext() throws DomainException {
    buildNetwork(null, 1.0);
    CriticalPathDragAnalyzer analyzer = new CriticalPathDragAnalyzer();
    AurUpdateInstance engine = AurUpdateInstance.getInstance();
    // A has an early start and no early end, so this run fails
    analyzer.prepForEngineAnalysis(null);
    engine.processChange(_ids.get("A"), _srah, CriticalPathDragAnalyzer.CP_EARLY_START, new ShaiCalendar(at(1, 0)));
    // The failure surfaces from engineAnalysisComplete as a NullPointerException; the second run
    // below checks that nothing left from this run breaks it.
    assertThrows(NullPointerException.class, () -> analyzer.engineAnalysisComplete(null));

    analyzer.prepForEngineAnalysis(null);
    // Only B gets a zero slack and both early dates, so this run has complete data and must
    // produce a drag.
    _srah.setProperty(_ids.get("B"), "slack time", 0.0);
    engine.processChange(_ids.get("B"), _srah, CriticalPathDragAnalyzer.CP_EARLY_START, new ShaiCalendar(at(1, 0)));
    engine.processChange(_ids.get("B"), _srah, CriticalPathDragAnalyzer.CP_EARLY_END, new ShaiCalendar(at(2, 0)));
    analyzer.engineAnalysisComplete(null);
    assertNotNull(get("B", "critical path drag"));
  }

  @Test
  void touchingSpansAreNotConcurrent() {
    ConcurrencyLogic<String> spans = new ConcurrencyLogic<>();
    spans.add("a", new Date(0), new Date(3));
    spans.add("b", new Date(3), new Date(5));
    spans.add("c", new Date(2), new Date(4));
    // a ends exactly at 3, so it is not active in the span from 3 to 5, while c, from 2 to 4,
    // overlaps it.
    assertEquals(List.of("b", "c"), spans.getActive(new Date(3), new Date(5)));
    // Likewise, b starts at 3 and is not active in the span ending at 3; results keep the order in
    // which the spans were added.
    assertEquals(List.of("a", "c"), spans.getActive(new Date(0), new Date(3)));
  }
}
