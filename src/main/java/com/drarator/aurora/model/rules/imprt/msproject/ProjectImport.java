package com.drarator.aurora.model.rules.imprt.msproject;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.msproject.data.ActivityData;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.model.rules.imprt.msproject.makers.activities.ActivitiesMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.calendars.CalendarsMaker;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker.ImportedProject;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.FlowsMaker;
import com.drarator.aurora.model.rules.imprt.msproject.post.CreateDefaultViews;
import com.drarator.aurora.ui.limitations.AuroraViewerLimiter;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ProjectXmlLogger;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.sf.mpxj.Duration;
import net.sf.mpxj.MPXJException;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpp.MPPReader;
import net.sf.mpxj.primavera.PrimaveraXERFileReader;

/**
 * The MS Project / Primavera import: on TRIGGER_MSG it reads the file named by FILENAME (a .xer
 * file with all its projects, anything else as an MS Project .mpp file) and makes, per project, a
 * flow, its calendars, its activities and their constraints. Then it takes the snapshots, runs the
 * post-import steps and sends COMPLETE_MSG {FILENAME}. The other fields are the options of
 * ImportOptionsDialog (Booleans, and the aggressive percent, null to leave aggressive durations).
 * A user in the viewer role is held to the viewer's limits.
 */
public class ProjectImport extends SchedulingMessageRule {

  public enum FileType { PRIMAVERA_XER, MS_PROJECT_MPP }

  public static final String TRIGGER_MSG = "ImportFromMSProjectFile";
  public static final String COMPLETE_MSG = "ImportFromMSProjectFileComplete";
  public static final String FILENAME = "filename";
  public static final String ADD_COMMON_START_END = "add common start end";
  public static final String ROUND_TRIP_PLANNED = "round trip planned";
  public static final String AGGRESSIVE_PERCENT = "aggressive percent";
  public static final String IMPORT_CRITICAL_PATH = "import critical path";
  public static final String IMPORT_SCHEDULE_DATES = "import existing schedule dates";
  public static final String CREATE_DEFAULT_VIEWS = "create default views";

  public ProjectImport() {
    super(TRIGGER_MSG);
  }

  @Override
  public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
    String fileName = (String) msg.getField(FILENAME);
    Component parent = GuiFacade.getMainWindow();
    // The menu's check loads the viewer's limits and checks expiry and uses; a request that came
    // otherwise is checked here in full.
    if (RoleManager.getInstance().isAuroraViewer()
        && !((AuroraViewerLimiter.canCheckExpirationDate() || AuroraViewerLimiter.canImportFile(parent))
            && AuroraViewerLimiter.checkMaxFileSize(fileName, parent))) {
      return;
    }
    importProjects(srah, msg, readProjects(Path.of(fileName)));
  }

  /** Every project of the file. */
  public static List<ImportedProject> readProjects(Path file) throws DomainException {
    FileType type = file.getFileName().toString().toLowerCase().endsWith(".xer") ? FileType.PRIMAVERA_XER : FileType.MS_PROJECT_MPP;
    List<ImportedProject> projects = new ArrayList<>();
    try (InputStream in = Files.newInputStream(file)) {
      List<ProjectFile> read = type == FileType.PRIMAVERA_XER ? new PrimaveraXERFileReader().readAll(in) : List.of(new MPPReader().read(in));
      for (ProjectFile project : read) {
        projects.add(new ImportedProject(project, file, type));
      }
    } catch (IOException | MPXJException exc) {
      throw new DomainException("Cannot read " + file + ": " + exc.getMessage(), exc);
    }
    return projects;
  }

  /** Makes the elements of the projects read as msg asks, then completes the import. */
  public void importProjects(SchedulingRuleActionHandler srah, AuroraMessage msg, List<ImportedProject> imported) throws DomainException {
    boolean viewer = RoleManager.getInstance().isAuroraViewer();
    ProjectXmlLogger logger = new ProjectXmlLogger();
    ActivitiesMaker activitiesMaker = new ActivitiesMaker(srah, logger, msg);
    ActivityData activityData = new ActivityData();
    List<ProjectFile> projects = new ArrayList<>();
    for (ImportedProject project : imported) {
      projects.add(project.project);
      CalendarData calendars = new CalendarsMaker(srah).makeCalendars(project.project);
      Identifier flowId = new FlowsMaker(srah, logger).makeFlow(project);
      activitiesMaker.makeActivities(project.project, flowId, calendars, activityData);
    }
    if (viewer) {
      AuroraViewerLimiter.maybeShowActivityLimit(GuiFacade.getMainWindow());
      AuroraViewerLimiter.incrementNumUses();
    }
    new SnapshotsCreator(srah, projects, activityData).createFirstSnapshot();
    if (msg.getBooleanField(CREATE_DEFAULT_VIEWS)) {
      new CreateDefaultViews().process(projects);
    }
    srah.sendAuroraMessage(COMPLETE_MSG, new AttributeValue(FILENAME, msg.getField(FILENAME)));
  }

  /**
   * False for a missing id and for 0, the project summary task, which are not imported.
   */
  public static boolean uniqueIdIsInteresting(Integer uid) {
    return uid != null && uid.intValue() != 0;
  }

  /**
   * The duration in hours, converted with the project's own working-time settings (for example 2
   * days give 16 with 8-hour days). A missing duration gives 0.
   */
  public static double getHoursDuration(Duration duration, ProjectFile project) {
    if (duration == null) {
      return 0;
    }
    return duration.convertUnits(TimeUnit.HOURS, project.getProjectProperties()).getDuration();
  }

  /**
   * True when some assignment of the task names a resource.
   */
  public static boolean hasResourceRequirements(Task task) {
    for (ResourceAssignment assignment : task.getResourceAssignments()) {
      if (assignment.getResource() != null) {
        return true;
      }
    }
    return false;
  }
}
