/*
 * Imports a small Microplanner CSV file by sending the import message on the UI bus and checks the
 * flows, calendars, activities and constraints it creates. With the full GUI started, it also
 * checks the window title and the tabs that the default views open. A third test runs
 * ViewerImportProbe in a separate headless JVM and expects it to report the import as refused.
 */
package com.drarator.aurora.model.rules.imprt;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.Aurora;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Microplanner CSV import, sent on the bus as the File menu's importer sends it. */
class MicroplannerCsvImportTest {
  /**
   * Full rows describe activities: node, flow, type, description, calendar name, working days,
   * start and finish. Short rows link a predecessor node to a successor with a relation; the ZZ
   * row names a node that has no activity row.
   */
  private static final String CSV = String.join("\n",
      "Node,Succ,x,Flow,Type,x,Description,Calendar,Days,x,x,x,x,x,Start,Finish",
      "A1,,,Alpha,Task,,First,Five Day,5,,,,,,8-Jan-24,12-Jan-24",
      "A2,,,Alpha,Task,,Second,Six Day,3,,,,,,15-Jan-24,17-Jan-24",
      "B1,,,Beta,Milestone,,Third,,0,,,,,,19-Jan-24,19-Jan-24",
      "A1,A2,,Alpha,Finish to Start",
      "ZZ,A2,,Alpha,Finish to Start",
      "A1,B1,,Alpha,Finish to Start");

  private static Path writeCsv(Path dir) throws Exception {
    return Files.writeString(dir.resolve("plan.csv"), CSV);
  }

  private static void sendImport(Path csv, boolean createDefaultViews) {
    MessagingFacade.uiDispatcher().acceptMsg(new AuroraMessage(MicroplannerCsvImport.IMPORT_FROM_MICROPLANNER_CSV,
        Map.of(MicroplannerCsvImport.FILE_PATH_PARAM, csv.toString(), MicroplannerCsvImport.CREATE_DEFAULT_VIEWS, createDefaultViews)));
  }

  /**
   * Finds the activity whose "IP Number" is the CSV node; get throws NoSuchElementException if
   * none matches.
   */
  private static ModelElement activity(SchedulingDomainModel model, String ipNumber) {
    return model.getElementsOfType("activity").stream().filter(a -> ipNumber.equals(a.getPropertyValue("IP Number"))).findFirst().get();
  }

  @Test
  void importsFlowsCalendarsActivitiesAndConstraints(@TempDir Path dir) throws Exception {
    CoreFacade.createCore(new ConfigObject());
    List<String> done = new ArrayList<>();
    MessagingFacade.uiDispatcher().subscribe(msg -> done.add(msg.getMsgName()), MicroplannerCsvImport.IMPORT_FROM_MICROPLANNER_CSV_COMPLETE);
    sendImport(writeCsv(dir), false);

    SchedulingDomainModel model = CoreFacade.getDomainModel();
    assertEquals(List.of(MicroplannerCsvImport.IMPORT_FROM_MICROPLANNER_CSV_COMPLETE), done);
    // Alpha and Beta give two flows, and Five Day and Six Day give two calendars.
    assertEquals(2, model.getElementsOfType("flow").size());
    assertEquals(2, model.getElementsOfType("calendar").size());
    ModelElement first = activity(model, "A1");
    ModelElement third = activity(model, "B1");
    assertEquals("A1", first.getPropertyValue("name"));
    assertEquals("First", first.getPropertyValue("description"));
    // Five working days of 8 hours expressed in days of 24 hours: 5 * 8 / 24 = 1.667.
    assertEquals(5 * 8 / 24.0, (Double) first.getPropertyValue("days duration"), 1e-9);
    ShaiCalendar start = (ShaiCalendar) first.getPropertyValue("start date");
    assertEquals(List.of(2024, Calendar.JANUARY, 8), List.of(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)));
    SchedulingCalendar fiveDay = (SchedulingCalendar) model.getElement((com.drarator.aurora.util.identifiers.Identifier) first.getPropertyValue("calendar"));
    assertEquals("Five Day", fiveDay.getPropertyValue("name"));
    // B1 has no calendar in its row, yet ends up with the Five Day calendar.
    assertEquals(fiveDay.getId(), third.getPropertyValue("calendar"));
    assertEquals(0, fiveDay.getRoutines().get(0).getDailyRoutineForWeekday(Calendar.SATURDAY).getShifts().size());
    assertEquals(8.0, fiveDay.getRoutines().get(0).getDailyRoutineForWeekday(Calendar.FRIDAY).getTotalHours());
    assertNotEquals(first.getPropertyValue("flow"), third.getPropertyValue("flow"));

    // the row with an unknown predecessor is skipped; the links after it are still made
    List<ModelElement> constraints = model.getElementsOfType("constraint");
    assertEquals(2, constraints.size());
    assertEquals(first.getId(), constraints.get(0).getPropertyValue("first"));
    assertEquals(activity(model, "A2").getId(), constraints.get(0).getPropertyValue("second"));
    assertEquals("FS", constraints.get(0).getPropertyValue("relation"));
    assertEquals(List.of(first.getId(), third.getId()), List.of(constraints.get(1).getPropertyValue("first"), constraints.get(1).getPropertyValue("second")));
  }

  @Test
  void importWithDefaultViewsOpensTheirTabs(@TempDir Path dir) throws Exception {
    SchedulingGui gui = Aurora.start(new ConfigObject());
    try {
      Path csv = writeCsv(dir);
      // The import is sent on the Swing event thread. The two empty invokeAndWait calls after it
      // let event-thread work queued during the import run before the tabs are read.
      SwingUtilities.invokeAndWait(() -> sendImport(csv, true));
      SwingUtilities.invokeAndWait(() -> { });
      SwingUtilities.invokeAndWait(() -> { });
      JTabbedPane tabs = gui.getMainTabs();
      List<String> titles = new ArrayList<>();
      for (int i = 0; i < tabs.getTabCount(); i++) {
        titles.add(tabs.getTitleAt(i));
      }
      // The title carries the name of the imported file.
      assertEquals("Aurora - plan.csv", gui.getTitle());
      assertEquals(List.of("Schedule", "Tabular Editor", "Gantt All", "Tabular Gantt Chart", "PERT Chart", "Burndown by Day",
          "Accumulation by Day"), titles);
    } finally {
      // Disposes every window so the GUI started here does not outlive this test.
      SwingUtilities.invokeAndWait(() -> {
        for (Window window : Window.getWindows()) {
          window.dispose();
        }
      });
    }
  }

  @Test
  void aViewerWithoutALimitationsFileIsRefusedBeforeTheChooser(@TempDir Path dir) throws Exception {
    // the limitations file is read relative to the working folder, so the check runs in a JVM
    // started in an empty folder
    String classPath = System.getProperty("java.class.path");
    // Uses the running JVM's own java binary and class path. Headless mode makes any dialog throw,
    // and error output is merged into standard output so all of it appears in the failure message.
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
        "-cp", classPath, ViewerImportProbe.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so the child cannot stall on a full pipe.
    String output = new String(process.getInputStream().readAllBytes());
    // The probe exits normally and prints REFUSED when the import was stopped before any file
    // chooser.
    assertEquals(0, process.waitFor(), output);
    assertTrue(output.contains("REFUSED"), output);
  }
}
