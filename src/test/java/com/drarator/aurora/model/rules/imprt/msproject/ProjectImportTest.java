/*
 * Imports a Primavera XER text and an in-memory MS Project file through ProjectImport, then checks
 * the model elements it makes: flows, activities, constraints, calendars, WBS pairs, EVM points
 * and schedule snapshots. writeXer turns the XER text block into a tab-separated file in the JUnit
 * temp folder. newCore builds a new core with the viewer flag before each import. byName,
 * constraints and dates turn the results into plain values that can be compared. One test starts
 * the whole Swing GUI and closes any dialog with a timer; another runs ViewerProbe in a child JVM
 * whose working folder is the temp folder, where the limitations file is written.
 */
package com.drarator.aurora.model.rules.imprt.msproject;

import static com.drarator.aurora.model.rules.imprt.msproject.ProjectImport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.Aurora;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmPoint;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker.ImportedProject;
import com.drarator.aurora.ui.limitations.AuroraViewerLimitations;
import com.drarator.aurora.ui.limitations.AuroraViewerLimitationsFileConduit;
import com.drarator.aurora.ui.limitations.LimitationsFileUtils;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.time.TimeUtils;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The core, the RoleManager and the dispatcher are reached through static facades, so each test
 * builds its own core before importing and never relies on elements from an earlier test.
 */
class ProjectImportTest {
  /** Two projects on a Monday-to-Thursday calendar: Alpha (WBS Design, Build; EVM periods) and Beta. */
  static final String XER = """
      ERMHDR;19.12
      %T;FINDATES
      %F;fin_dates_id;end_date
      %R;11;2024-03-10 00:00
      %R;12;2024-03-17 00:00
      %T;PROJECT
      %F;proj_id;proj_short_name;last_recalc_date;clndr_id;last_fin_dates_id
      %R;1;ALPHA;2024-03-11 08:00;5;12
      %R;2;BETA;2024-03-04 08:00;5;
      %T;CALENDAR
      %F;clndr_id;default_flag;clndr_name;clndr_data
      %R;5;Y;Four Day;WEEK
      %T;PROJWBS
      %F;wbs_id;proj_id;proj_node_flag;wbs_name;parent_wbs_id
      %R;100;1;Y;Alpha;
      %R;101;1;N;Design;100
      %R;102;1;N;Build;100
      %R;200;2;Y;Beta;
      %T;TASK
      %F;task_id;proj_id;wbs_id;clndr_id;task_name;status_code;target_drtn_hr_cnt;remain_drtn_hr_cnt;total_float_hr_cnt;act_start_date;act_end_date;target_start_date;target_end_date;restart_date;reend_date
      %R;1001;1;101;5;Spec;TK_Complete;16;0;0;2024-03-04 08:00;2024-03-05 17:00;2024-03-04 08:00;2024-03-05 17:00;;
      %R;1002;1;102;5;Frame;TK_NotStart;24;24;0;;;2024-03-06 08:00;2024-03-11 17:00;2024-03-11 08:00;2024-03-13 17:00
      %R;1003;1;102;5;Wire;TK_NotStart;8;8;16;;;2024-03-07 08:00;2024-03-07 17:00;2024-03-12 08:00;2024-03-12 17:00
      %R;2001;2;200;5;Survey;TK_NotStart;32;32;0;;;2024-03-04 08:00;2024-03-07 17:00;2024-03-04 08:00;2024-03-07 17:00
      %T;TASKPRED
      %F;task_pred_id;task_id;pred_task_id;proj_id;pred_type;lag_hr_cnt
      %R;1;1002;1001;1;PR_FS;8
      %R;2;1003;1002;1;PR_SS;4
      %T;TASKFIN
      %F;fin_dates_id;task_id;proj_id;bcws;bcwp;act_work_cost
      %R;11;1001;1;500;400;450
      %R;12;1002;1;300;100;120
      %E
      """;

  /**
   * JUnit gives each test a new empty folder here and deletes it afterwards; the XER file and the
   * viewer's runtime files are written into it.
   */
  @TempDir
  Path _dir;

  /**
   * Builds the clndr_data week that replaces the WEEK marker: a node for each day number 1 to 7,
   * where days 2 to 5 hold two periods, 8 to 12 and 13 to 17, and every other day is empty. That
   * gives 8 working hours on each of four days, which the first test reads back as Monday 8 and
   * Friday 0.
   */
  static Path writeXer(Path dir) throws Exception {
    StringBuilder days = new StringBuilder();
    for (int day = 1; day <= 7; day++) {
      days.append("(0||" + day + "()(" + (day >= 2 && day <= 5 ? "(0||0(s|08:00|f|12:00)())(0||1(s|13:00|f|17:00)())" : "") + "))");
    }
    // Every ';' in the block becomes a tab, so the reader gets tab-separated fields; the calendar
    // text goes in after that and holds no ';' of its own.
    String text = XER.replace(';', '\t').replace("WEEK", "(0||CalendarData()((0||DaysOfWeek()(" + days + "))))");
    return Files.writeString(dir.resolve("plan.xer"), text, StandardCharsets.ISO_8859_1);
  }

  /** The import request: the options named are on, the others off. */
  static AuroraMessage request(Path file, Double aggressivePercent, String... options) {
    // Options that are not passed are never set on the message. FILENAME is null when a
    // ProjectFile is handed to importProjects directly instead of being read from disk.
    AuroraMessage msg = new AuroraMessage(TRIGGER_MSG);
    msg.setField(FILENAME, file == null ? null : file.toString());
    msg.setField(AGGRESSIVE_PERCENT, aggressivePercent);
    for (String option : options) {
      msg.setField(option, true);
    }
    return msg;
  }

  static SchedulingRuleActionHandler newCore(boolean viewer) throws Exception {
    // The config is a single "aurora_viewer=true|false" line read as a stream. RoleManager is
    // configured with it before the core is created from it.
    ConfigObject config = new ConfigObject(new java.io.ByteArrayInputStream(("aurora_viewer=" + viewer).getBytes()));
    RoleManager.getInstance().configure(config);
    CoreFacade.createCore(config);
    return CoreFacade.getRuleActionHandler();
  }

  static Map<String, ModelElement> byName(SchedulingRuleActionHandler srah, String type) {
    Map<String, ModelElement> elements = new HashMap<>();
    // Keys are the "name" property. With duplicate names the last element wins, so callers only
    // look up names that occur once, such as Frame, and never Start or End.
    srah.getElementsOfType(type).forEach(e -> elements.put((String) e.getPropertyValue("name"), e));
    return elements;
  }

  /** "first>second relation offset-in-hours" per constraint. */
  static Set<String> constraints(SchedulingRuleActionHandler srah) throws Exception {
    // Each constraint becomes text so that a whole set can be compared in one assertion. The
    // offset is stored in days and is multiplied by 24 and rounded to hours: an 8-hour lag is
    // stored as 1/3 and comes back as 8.
    Set<String> links = new TreeSet<>();
    for (ModelElement c : srah.getElementsOfType("constraint")) {
      links.add(srah.getElement((Identifier) c.getPropertyValue("first")).getPropertyValue("name") + ">"
          + srah.getElement((Identifier) c.getPropertyValue("second")).getPropertyValue("name") + " " + c.getPropertyValue("relation") + " "
          + Math.round((Double) c.getPropertyValue("offset") * 24));
    }
    return links;
  }

  static Date at(int day, int hour) {
    // Local time in the month of the fixture, converted the same way the model stores dates, so
    // Date equality holds.
    return TimeUtils.getDateFromLocalDateTime(LocalDateTime.of(2024, 3, day, hour, 0));
  }

  static Date date(Object shaiCalendar) {
    // Null-safe, because an activity with no date keeps a null property rather than a
    // ShaiCalendar.
    return shaiCalendar == null ? null : ((ShaiCalendar) shaiCalendar).getTime();
  }

  static List<Date> dates(ModelElement activity) {
    // List.of rejects null elements, so call this only on activities that have both a start and an
    // end date.
    return List.of(date(activity.getPropertyValue("start date")), date(activity.getPropertyValue("end date")));
  }

  @Test
  @SuppressWarnings("unchecked")
  void xerImportMakesFlowsActivitiesConstraintsCalendarsWbsEvmAndSnapshots() throws Exception {
    SchedulingRuleActionHandler srah = newCore(false);
    // The import goes through the core dispatcher like a user request, with critical path and
    // schedule dates on. The checks below read the model right after acceptMsg returns and do not
    // wait.
    MessagingFacade.coreDispatcher().acceptMsg(request(writeXer(_dir), null, IMPORT_CRITICAL_PATH, IMPORT_SCHEDULE_DATES));

    SchedulingGuiDataModel data = new SchedulingGuiDataModel();
    // Flows come in the model's instance-list order, which the next line expects to follow the
    // PROJECT table: Alpha, then Beta.
    List<FlowWrapper> flows = data.getFlowInstanceList().stream().map(data::getFlow).toList();
    assertEquals(List.of("Alpha", "Beta"), flows.stream().map(f -> f.getPropertyValue("name")).toList());
    FlowWrapper alpha = flows.get(0);
    // ALPHA is proj_short_name, kept as the flow's project_id user attribute.
    assertEquals(List.of("ALPHA"), ProjectImportUtil.getUserAttributeValues(alpha, "project_id"));
    // The pairs come from PROJWBS parent_wbs_id: 100 is Alpha's project node and 101 and 102 are
    // its children. Beta's node 200 belongs to the other flow.
    assertEquals(List.of(new Pair<>("100", "101"), new Pair<>("100", "102")), WbsDataTransformer.getWbsParentChildPairs(alpha));
    // The recorded periods: 500 + 300 planned, 400 + 100 earned, 450 + 120 spent.
    EvmPoint last = EvmChartDataTransformer.getEvmChartData(alpha).getPoints().get(1);
    // The EVM points are cumulative, so the second and last point holds the sums of both TASKFIN
    // periods. The doubles are compared exactly.
    assertArrayEquals(new double[] {800, 500, 570}, new double[] {last.getPlannedValue(), last.getEarnedValue(), last.getActualCost()});
    // Beta has no TASKFIN rows and no last_fin_dates_id, so no EVM chart data is stored for it.
    assertNull(EvmChartDataTransformer.getEvmChartData(flows.get(1)));

    Map<String, ModelElement> acts = byName(srah, "activity");
    assertEquals(Set.of("Spec", "Frame", "Wire", "Survey"), acts.keySet());
    ModelElement spec = acts.get("Spec"), frame = acts.get("Frame"), wire = acts.get("Wire");
    assertEquals(alpha.getId(), frame.getPropertyValue("flow"));
    assertEquals("102", frame.getPropertyValue("wbs id"));
    // XER hours are divided by 24: Frame's 24 hours give 1.0 day, Wire's 8 hours give 8/24, and
    // Wire's total float of 16 hours becomes 16/24 of slack.
    assertEquals(List.of(1.0, 8 / 24.0, 16 / 24.0), List.of(frame.getPropertyValue("days duration"), wire.getPropertyValue("days duration"),
        wire.getPropertyValue("direct precedence slack time")));
    // Frame has zero total float and is marked critical. Wire, with 16 hours of float, is left
    // unset rather than set to false.
    assertEquals(true, frame.getPropertyValue("critical path element"));
    assertNull(wire.getPropertyValue("critical path element"));
    // With IMPORT_SCHEDULE_DATES, Frame takes its restart and reend dates (day 11 at 8 to day 13
    // at 17) rather than its target dates.
    assertEquals(List.of(at(11, 8), at(13, 17)), dates(frame));
    // Each TASKPRED row becomes a constraint from pred_task_id to task_id. PR_FS and PR_SS map to
    // FS and SS, and lag_hr_cnt is kept in hours.
    assertEquals(Set.of("Spec>Frame FS 8", "Frame>Wire SS 4"), constraints(srah));

    // One calendar per project, Monday to Thursday, 8 to 12 and 13 to 17.
    assertEquals(2, srah.getElementsOfType("calendar").size());
    // The calendar property holds the calendar's id, which is looked up in the rule action
    // handler.
    SchedulingCalendar calendar = (SchedulingCalendar) srah.getElement((Identifier) frame.getPropertyValue("calendar"));
    assertEquals("Four Day", calendar.getPropertyValue("name"));
    Routine routine = calendar.getRoutines().get(0);
    // Monday's 8 hours are the two 4-hour periods written by writeXer; Friday has none.
    assertEquals(List.of(8.0, 0.0), List.of(routine.getDailyRoutineForWeekday(Calendar.MONDAY).getTotalHours(),
        routine.getDailyRoutineForWeekday(Calendar.FRIDAY).getTotalHours()));

    List<SnapshotName> names = (List<SnapshotName>) srah.getGlobal("snapshotNames");
    assertEquals(List.of("MPP Baseline", "planned schedule", "actual schedule"), names.stream().map(SnapshotName::getName).toList());
    // Map from snapshot name to activity id to an array whose element 0 is the start date.
    Map<String, Map<Identifier, ShaiCalendar[]>> snapshots = (Map<String, Map<Identifier, ShaiCalendar[]>>) srah.getGlobal("snapshotDates");
    // The planned snapshot takes target_start_date, so Frame starts on day 6 at 8 rather than its
    // current day 11.
    assertEquals(at(6, 8), date(snapshots.get("planned schedule").get(frame.getId())[0]));
    assertEquals(at(4, 8), date(snapshots.get("actual schedule").get(spec.getId())[0]));
    // Frame is TK_NotStart with no act_start_date, so its actual-start slot is null.
    assertNull(snapshots.get("actual schedule").get(frame.getId())[0]);
    // After the snapshots the activities have their own dates back.
    assertEquals(List.of(at(11, 8), at(13, 17)), dates(frame));
  }

  @Test
  void optionsChangeWhatIsMade() throws Exception {
    SchedulingRuleActionHandler srah = newCore(false);
    Path xer = writeXer(_dir);
    // Calls importProjects directly, without the dispatcher, with a 50 percent aggressive duration
    // and only ADD_COMMON_START_END switched on.
    new ProjectImport().importProjects(srah, request(xer, 50.0, ADD_COMMON_START_END), readProjects(xer));
    // The 4 imported activities plus a Start and an End for each of the two projects: 4 + 2 × 2 =
    // 8.
    assertEquals(8, srah.getElementsOfType("activity").size());
    for (ModelElement act : srah.getElementsOfType("activity")) {
      // Critical path and schedule dates are off here, so no activity gets either property,
      // including the added Start and End.
      assertNull(act.getPropertyValue("critical path element"));
      assertNull(act.getPropertyValue("start date"));
    }
    // Half of Frame's 24 hours gives 12.0.
    assertEquals(12.0, byName(srah, "activity").get("Frame").getPropertyValue("aggressive duration"));
    // In this data Start links to each activity without a predecessor (Spec, Survey), and each
    // activity without a successor (Wire, Survey) links to End. Frame has both, so it gets neither
    // link.
    assertEquals(Set.of("Spec>Frame FS 8", "Frame>Wire SS 4", "Start>Spec FS 0", "Wire>End FS 0", "Start>Survey FS 0", "Survey>End FS 0"),
        constraints(srah));

    // A fresh core, so the second import's elements do not mix with the first.
    srah = newCore(false);
    new ProjectImport().importProjects(srah, request(xer, null, IMPORT_SCHEDULE_DATES, ROUND_TRIP_PLANNED), readProjects(xer));
    // With ROUND_TRIP_PLANNED, Frame takes its target dates (day 6 at 8 to day 11 at 17) instead
    // of the restart dates.
    assertEquals(List.of(at(6, 8), at(11, 17)), dates(byName(srah, "activity").get("Frame")));
  }

  @Test
  void msProjectDurationsFloatAndLagsAreConvertedWithTheProjectsDayLength() throws Exception {
    ProjectFile project = new ProjectFile();
    project.getProjectProperties().setName("Yard");
    // The default base calendar is named Standard, which is the calendar name checked at the end.
    project.setDefaultCalendar(project.addDefaultBaseCalendar());
    Task phase = project.addTask();
    phase.setName("Phase");
    // Phase is a summary task. It does not become an activity, and its unique id becomes its
    // children's wbs id.
    phase.setSummary(true);
    Task dig = phase.addTask();
    dig.setName("Dig");
    dig.setDuration(Duration.getInstance(2, TimeUnit.DAYS));
    dig.setTotalSlack(Duration.getInstance(1, TimeUnit.DAYS));
    Task pour = phase.addTask();
    pour.setName("Pour");
    // A zero duration makes Pour a Milestone.
    pour.setDuration(Duration.getInstance(0, TimeUnit.DAYS));
    // A finish-to-finish link with a half-day lag, expected back as FF 4.
    pour.addPredecessor(new Relation.Builder().predecessorTask(dig).type(RelationType.FINISH_FINISH).lag(Duration.getInstance(0.5, TimeUnit.DAYS)));
    SchedulingRuleActionHandler srah = newCore(false);
    // A ProjectFile marked as MPP is passed straight to importProjects, so the request has no file
    // name.
    new ProjectImport().importProjects(srah, request(null, null), List.of(new ImportedProject(project, null, FileType.MS_PROJECT_MPP)));

    assertEquals(Set.of("Yard"), byName(srah, "flow").keySet());
    Map<String, ModelElement> acts = byName(srah, "activity");
    // 8-hour days: 2 days are 16 h, a float of 1 day is 8 h, a lag of half a day 4 h.
    assertEquals(List.of(16 / 24.0, 8 / 24.0), List.of(acts.get("Dig").getPropertyValue("days duration"),
        acts.get("Dig").getPropertyValue("direct precedence slack time")));
    assertEquals(Set.of("Dig>Pour FF 4"), constraints(srah));
    assertEquals("Milestone", acts.get("Pour").getPropertyValue("job type"));
    assertEquals(String.valueOf(phase.getUniqueID()), acts.get("Pour").getPropertyValue("wbs id"));
    assertEquals("Standard", srah.getElement((Identifier) acts.get("Dig").getPropertyValue("calendar")).getPropertyValue("name"));
  }

  @Test
  void importWithoutScheduleDatesOpensTheDefaultViewsWithoutAnError() throws Exception {
    Path xer = writeXer(_dir);
    SchedulingGui gui = Aurora.start(new ConfigObject());
    List<String> dialogs = new ArrayList<>();
    // Every 50 ms, on the event thread, this closes whatever dialog is showing and records its
    // title, so a modal error dialog cannot block the test.
    Timer closer = new Timer(50, e -> closeDialogs(dialogs::add));
    try {
      closer.start();
      // The import runs on the event thread, as a GUI action would.
      SwingUtilities.invokeAndWait(() -> MessagingFacade.coreDispatcher().acceptMsg(request(xer, null, IMPORT_CRITICAL_PATH, CREATE_DEFAULT_VIEWS)));
      // an error's dialog is shown later; this runs once it is up
      SwingUtilities.invokeAndWait(() -> closeDialogs(dialogs::add));
      List<String> titles = new ArrayList<>();
      for (int i = 0; i < gui.getMainTabs().getTabCount(); i++) {
        titles.add(gui.getMainTabs().getTitleAt(i));
      }
      // An empty list means no dialog, and so no error dialog, appeared during the import.
      assertEquals(List.of(), dialogs);
      assertTrue(titles.contains("Tabular Gantt Chart"), titles.toString());
    } finally {
      closer.stop();
      // Disposes every window, including the main GUI, so later tests do not see it.
      SwingUtilities.invokeAndWait(() -> List.of(Window.getWindows()).forEach(Window::dispose));
    }
  }

  /** Closes each showing dialog once, handing on its title. */
  static void closeDialogs(Consumer<String> seen) {
    // A disposed dialog no longer shows, so a later call or timer tick skips it.
    for (Window window : Window.getWindows()) {
      if (window instanceof Dialog && window.isShowing()) {
        seen.accept(((Dialog) window).getTitle());
        window.dispose();
      }
    }
  }

  @Test
  void anExpiredViewerImportsNothingAndKeepsItsUses() throws Exception {
    // The expiration date is in the past, and 3 of 50 uses have been spent.
    AuroraViewerLimitations limitations = new AuroraViewerLimitations();
    limitations.setExpirationDate(LimitationsFileUtils.parseDate("2021-01-01"));
    limitations.setMaxUses(50);
    limitations.setNumUses(3);
    limitations.setMaxFileSize(100);
    limitations.setActivityLimit(2);
    // The limitations file is written under the temp folder at runtime/client, which becomes the
    // child process's working folder.
    Path file = Files.createDirectories(_dir.resolve("runtime/client")).resolve("limitations.txt");
    AuroraViewerLimitationsFileConduit.write(limitations, file.toFile());
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Under Maven Surefire the test class path is in surefire.test.class.path; otherwise
    // java.class.path is used.
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    // The child JVM is not started headless, because the limiter shows dialogs. Its stderr goes to
    // this console and its stdout is captured.
    Process process = new ProcessBuilder(java, "-cp", classPath, ViewerProbe.class.getName(), writeXer(_dir).toString())
        .directory(_dir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // All of stdout is read before waitFor, so a full output pipe cannot stall the child.
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, process.waitFor());
    // The expired limitation shows a dialog, no activities are created, and the use count stays at
    // 3.
    assertEquals(List.of("dialog Usage Expired", "activities []", "uses 3"), List.of(out.strip().split("\\R")));
  }

  /** A viewer asks to import the file; prints the limiter's dialogs (and closes them), then what was made. */
  public static class ViewerProbe {
    public static void main(String[] args) throws Exception {
      SchedulingRuleActionHandler srah = newCore(true);
      // Prints each dialog's title and closes it, so a modal dialog shown during the import
      // returns control.
      new Timer(50, e -> closeDialogs(title -> System.out.println("dialog " + title))).start();
      MessagingFacade.coreDispatcher().acceptMsg(request(Path.of(args[0]), null, IMPORT_CRITICAL_PATH));
      System.out.println("activities " + srah.getElementsOfType("activity").stream().map(a -> a.getPropertyValue("name")).toList());
      System.out.println("uses " + AuroraViewerLimitationsFileConduit.read()._limitations.getNumUses());
      // The running Swing timer would keep the JVM alive, so the probe exits explicitly with
      // status 0.
      System.exit(0);
    }
  }
}
