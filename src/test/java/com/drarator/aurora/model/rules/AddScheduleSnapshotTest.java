/*
 * Sends schedule snapshot requests on the core bus and checks what they record. Each request is
 * answered with "CompleteAddSchedSnapshot", and the "snapshotNames" global lists each name once.
 * The "snapshotDates" global keeps, for each snapshot name, a start and end date for each
 * activity, copied at the time of the snapshot.
 */
package com.drarator.aurora.model.rules;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** "GuiAddSchedSnapshot" as SnapshotsCreator sends it, on the core bus. */
class AddScheduleSnapshotTest {

  /**
   * Midnight, local time, of the given day of January 2024; GregorianCalendar months count from
   * zero.
   */
  private static ShaiCalendar jan(int day) {
    return new ShaiCalendar(new GregorianCalendar(2024, 0, day).getTime());
  }

  /**
   * The date field is the current time; the test checks only the recorded activity dates, not this
   * field.
   */
  private static void snapshot(String name) {
    AuroraMessage msg = new AuroraMessage("GuiAddSchedSnapshot");
    msg.setField("name", name);
    msg.setField("date", new ShaiCalendar());
    MessagingFacade.coreDispatcher().acceptMsg(msg);
  }

  @Test
  @SuppressWarnings("unchecked")
  void snapshotRecordsDatesListsItsNameAndAnswers() throws Exception {
    CoreFacade.createCore(new ConfigObject());
    SchedulingRuleActionHandler srah = CoreFacade.getRuleActionHandler();
    List<String> answers = new ArrayList<>();
    // Collects the reply names so the test can count one answer per snapshot request.
    MessagingFacade.coreDispatcher().subscribe(msg -> answers.add(msg.getMsgName()), "CompleteAddSchedSnapshot");
    Identifier flow = CreationUtilities.createFlow(srah, null, "F", List.of(), false);
    Identifier a = CreationUtilities.createActivityInFlow("A", srah, flow, null,
        List.of(new AttributeValue("start date", jan(1)), new AttributeValue("end date", jan(3))));

    snapshot("planned schedule");
    srah.setProperty(a, "end date", jan(5));
    ((ShaiCalendar) srah.getPropertyValueSingle(a, "start date")).setTime(jan(2).getTime());
    snapshot("actual schedule");
    snapshot("planned schedule");

    assertEquals(List.of("CompleteAddSchedSnapshot", "CompleteAddSchedSnapshot", "CompleteAddSchedSnapshot"), answers);
    List<SnapshotName> names = (List<SnapshotName>) srah.getGlobal("snapshotNames");
    // The second "planned schedule" replaces the first.
    assertEquals(List.of("actual schedule", "planned schedule"), names.stream().map(SnapshotName::getName).toList());
    Map<String, Map<Identifier, ShaiCalendar[]>> dates = (Map<String, Map<Identifier, ShaiCalendar[]>>) srah.getGlobal("snapshotDates");
    // The first "planned schedule" recorded 1 and 3 January; the repeat taken after the edits
    // replaced it with 2 and 5 January.
    assertArrayEquals(new ShaiCalendar[] {jan(2), jan(5)}, dates.get("planned schedule").get(a));
    srah.setProperty(a, "end date", null);
    ((ShaiCalendar) srah.getPropertyValueSingle(a, "start date")).setTime(jan(9).getTime());
    snapshot("unfinished");
    // Recorded dates are copies: a later change of the activity's date object leaves them as taken.
    assertArrayEquals(new ShaiCalendar[] {jan(2), jan(5)}, dates.get("planned schedule").get(a));
    // A null end date is recorded as a null second entry.
    assertArrayEquals(new ShaiCalendar[] {jan(9), null}, ((Map<String, Map<Identifier, ShaiCalendar[]>>) srah.getGlobal("snapshotDates"))
        .get("unfinished").get(a));
  }
}
