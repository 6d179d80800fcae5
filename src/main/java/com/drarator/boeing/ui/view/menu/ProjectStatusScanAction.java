/*
 * Scans a chosen folder's project schedule files and shows, for each file, whether it records
 * progress and whether an EVM chart can be built from it. A menu action asks for a folder and
 * keeps only the XER files, plus MPP files when allowed. A background worker then imports each
 * file, checks it, and reports progress. When it finishes, the results appear in a dialog with a
 * table of one row per file. The folder picker remembers the last folder under a preference key,
 * and the readers and resolver are static, so every instance shares them.
 */
package com.drarator.boeing.ui.view.menu;

import com.google.common.base.MoreObjects;
import com.google.common.base.Throwables;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmChartDataResolver;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.swingworker.ProgressUpdatingSwingWorker;
import com.drarator.aurora.util.swingworker.SwingWorkerHelpers;
import com.drarator.boeing.ui.view.BoeingGuiUtil;
import com.dordelio.swingutils.filechooser.FileChooserUtils;
import com.dordelio.swingutils.font.FontUtils;
import com.dordelio.swingutils.panel.ScrollablePanelBuilder;
import com.dordelio.swingutils.window.DialogBuilder;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;
import com.dordelio.utils.HtmlGenerator;
import com.dordelio.utils.ListUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;
import net.sf.mpxj.mpp.MPPReader;
import net.sf.mpxj.primavera.PrimaveraXERFileReader;
import net.sf.mpxj.reader.ProjectReader;

public class ProjectStatusScanAction implements ActionListener {

  public static final String TITLE = "Scan Project Files in Folder";

  private static final String DEFAULT_DIRECTORY_KEY = "scan-folder-for-evm-info";

  private static final String CHECK_MARK = String.valueOf('\u2713'); // check mark

  /**
   * Static, so one reader of each kind and one resolver serve every scan; importProjects picks the
   * reader for each file.
   */
  private static PrimaveraXERFileReader xerFileReader = new PrimaveraXERFileReader();
  private static MPPReader mppFileReader = new MPPReader();
  private static EvmChartDataResolver dataResolver = new EvmChartDataResolver();

  /**
   * Decides whether .mpp files are picked up and whether the tooltip and the empty-folder warning
   * mention MPP.
   */
  private boolean canImportMppFiles;

  public ProjectStatusScanAction(boolean canImportMppFiles) {
    this.canImportMppFiles = canImportMppFiles;
  }

  public String getTooltip() {
    String fileTypes = "XER" + (canImportMppFiles ? " and MPP" : "");
    return String.format("Scan a folder's %s files for project progress and EVM info", fileTypes);
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    Window parent = WindowUtils.getParentWindow(evt);
    File folder = chooseFolder(parent);

    if (folder == null) {
      return;
    }

    // Only the folder's direct entries are looked at, not subfolders; with MPP disabled, a folder
    // holding only .mpp files counts as empty and gets the warning.
    File[] projectFiles = folder.listFiles(file -> file.isFile() && isSupportedProjectFileType(file));

    if (projectFiles.length == 0) {
      String fileTypes = "XER" + (canImportMppFiles ? " or MPP" : "");
      String warning = String.format("Please select a folder that contains at least one %s file.", fileTypes);
      JOptionPane.showMessageDialog(parent, warning, "Invalid Selection", JOptionPane.WARNING_MESSAGE);
    }
    else {
      // The scan runs off the event thread under a progress bar titled TITLE; the worker shows the
      // results itself when it completes.
      SwingWorkerHelpers.setUpWorkerProgressBar(new ProjectFolderScanner(projectFiles, parent), TITLE, true);
    }
  }

  private boolean isSupportedProjectFileType(File file) {
    if (isXerFile(file)) {
      return true;
    }
    return canImportMppFiles && isMppFile(file);
  }

  private static File chooseFolder(Component parent) {
    JFileChooser fileChooser = createFileChooser();
    int option = fileChooser.showOpenDialog(parent);
    if (option != JFileChooser.APPROVE_OPTION) {
      return null;
    }

    File selectedFile = fileChooser.getSelectedFile();
    // The chooser also lists and accepts plain files, so a picked file is rejected here. The
    // folder it sits in is still remembered, so the next dialog opens there.
    if (!selectedFile.isDirectory()) {
      updateLastVisitedFolder(fileChooser.getCurrentDirectory());

      JOptionPane.showMessageDialog(parent, "You selected a file. Please select a folder instead.",
          "Invalid Selection", JOptionPane.WARNING_MESSAGE);
      return null;
    }

    updateLastVisitedFolder(selectedFile);
    return selectedFile;
  }

  private static boolean isXerFile(File file) {
    return file.getName().toLowerCase().endsWith(".xer");
  }

  private static boolean isMppFile(File file) {
    return file.getName().toLowerCase().endsWith(".mpp");
  }

  /**
   * Every outcome becomes a row. An import exception gives an error row, and a file with no
   * projects gives a row with both flags false. Otherwise any project that passes a check sets
   * that flag.
   */
  private static ProjectFileScan scanFile(File projectFile) {
    List<ProjectFile> projects = null;
    try {
      projects = importProjects(projectFile);
    }
    catch (Exception exc) {
      return new ProjectFileScan(projectFile, getImportErrorDetails(exc));
    }

    if (projects == null || projects.isEmpty()) {
      return new ProjectFileScan(projectFile, false, false);
    }

    boolean hasProgress;
    boolean hasEvmInfo;
    // A check that fails (such as reading recorded EVM data) gives an error row too, so the scan
    // goes on to the other files.
    try {
      hasProgress = someProjectHasStarted(projects);
      hasEvmInfo = someProjectHasEvmInfo(projectFile, projects);
    }
    catch (RuntimeException exc) {
      return new ProjectFileScan(projectFile, getImportErrorDetails(exc));
    }

    return new ProjectFileScan(projectFile, hasProgress, hasEvmInfo);
  }

  private static JFileChooser createFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle("Select Folder Containing Project Files");
    // Both files and folders are shown, so the user can see the project files inside a folder
    // before picking it.
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setFileFilter(new FoldersFilter());

    File initialFolder = getInitialFileChooserFolder();
    FileChooserUtils.setSelectedDirectory(fileChooser, initialFolder);

    return fileChooser;
  }

  private static void showScanResultToUser(Window parent, List<ProjectFileScan> fileScans) {
    JPanel panel = buildScanResultPanel(fileScans);

    JScrollPane scrollPane = new JScrollPane(panel);
    // An always-visible vertical bar keeps the dialog width from shifting when the table is taller
    // than the window.
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    JDialog dialog = new DialogBuilder()
        .setOwner(parent)
        .setTitle(TITLE)
        .setContent(scrollPane)
        .hideCancelButton()
        .build();

    new WindowOpener()
        .pack()
        .setInitialMaximumHeight(800)
        .centerOnOwner()
        .show(dialog);
  }

  private static List<ProjectFile> importProjects(File projectFile) throws Exception {
    // Any file that is not .xer goes to the MPP reader. This holds only because the folder filter
    // admits just .xer and .mpp names.
    ProjectReader projectReader = isXerFile(projectFile) ? xerFileReader : mppFileReader;

    try (FileInputStream fis = new FileInputStream(projectFile)) {
      // readAll returns every project in the stream, since one file can hold several; each one is
      // checked later.
      return projectReader.readAll(fis);
    }
  }

  /**
   * A file counts as having progress once any qualifying task in any of its projects has an actual
   * finish date. A task that has started but not finished does not count.
   */
  public static boolean someProjectHasStarted(List<ProjectFile> projects) {
    for (ProjectFile project : projects) {
      for (Task task : project.getTasks()) {
        if (isInterestingTask(task) && (task.getActualFinish() != null)) {
          return true;
        }
      }
    }

    return false;
  }

  private static boolean someProjectHasEvmInfo(File projectFile, List<ProjectFile> projects) {
    Path sourceFile = projectFile.toPath();
    // The same extension test as importProjects, so the resolver is told the same file type that
    // picked the reader.
    ProjectImport.FileType fileType = isXerFile(projectFile) ? ProjectImport.FileType.PRIMAVERA_XER : ProjectImport.FileType.MS_PROJECT_MPP;

    for (ProjectFile project : projects) {
      A_FlowsMaker.ImportedProject importedProject = new A_FlowsMaker.ImportedProject(project, sourceFile, fileType);

      // Stops at the first project the resolver reports a chart for; later projects are not
      // checked.
      if (dataResolver.isEvmChartAvailable(importedProject)) {
        return true;
      }
    }
    return false;
  }

  private static JPanel buildScanResultPanel(List<ProjectFileScan> fileScans) {
    JPanel panel = new ScrollablePanelBuilder()
        .setLayoutManager(new MigLayout("wrap 3", "[]50[center]"))
        .setTracksViewportWidth(true)
        .build();

    String[] headers = { "File", "Has Progress?", "Has EVM Info?" };

    for (String headerText : headers) {
      JLabel header = new JLabel(headerText);
      FontUtils.makeFontBold(header);
      panel.add(header);
    }

    for (int i = 0; i < fileScans.size(); ++i) {
      // A one-pixel grey line spans the full row between entries, but not above the first one.
      if (i > 0) {
        JLabel separator = new JLabel();
        separator.setOpaque(true);
        separator.setBackground(Color.lightGray);
        panel.add(separator, "span, growx, h 1!");
      }

      ProjectFileScan fileScan = fileScans.get(i);
      JLabel filenameLabel = new JLabel(fileScan.file.getName());

      if (fileScan.importErrorDetails != null) {
        JLabel errorIcon = new JLabel(BoeingGuiUtil.ERROR_ICON);
        errorIcon.setToolTipText(fileScan.importErrorDetails);

        // An error row spans all three columns, split between the name and an icon whose tooltip
        // holds the error text, instead of showing two flag cells.
        panel.add(filenameLabel, "span, split 2");
        panel.add(errorIcon);
      }
      else {
        panel.add(filenameLabel);
        panel.add(new JLabel(fileScan.hasProgress ? CHECK_MARK : "-"));
        panel.add(new JLabel(fileScan.hasEvmInfo ? CHECK_MARK : "-"));
      }
    }

    return panel;
  }

  private static boolean isInterestingTask(Task task) {
    Integer uid = task.getUniqueID();

    // Tasks whose unique ID ProjectImport marks as not of interest are ignored first.
    if (!ProjectImport.uniqueIdIsInteresting(uid)) {
      return false;
    }

    // A task with no name, start or duration is a blank row and is skipped.
    if ((task.getName() == null) && (task.getStart() == null) && (task.getDuration() == null)) {
      return false;
    }

    return ProjectImportUtil.isActivity(task);
  }

  private static void updateLastVisitedFolder(File folder) {
    GuiFacade.getUserPreferences().getPassivePreferences().setDefaultDirectory(DEFAULT_DIRECTORY_KEY, folder);
  }

  private static String retrieveLastVisitedFolder() {
    return GuiFacade.getUserPreferences().getPassivePreferences().getDefaultDirectory(DEFAULT_DIRECTORY_KEY);
  }

  private static File getInitialFileChooserFolder() {
    // With no stored folder, the chooser starts in the process's working directory.
    String dir = MoreObjects.firstNonNull(retrieveLastVisitedFolder(), ".");
    return new File(dir);
  }

  private static String getImportErrorDetails(Exception exc) {
    // Collects the message of each exception in the cause chain and drops the null ones. For
    // example, a wrapper with message "A" around a cause with no message, around a root cause "B",
    // gives "A" and "B". These become HTML text for the error icon's tooltip.
    List<String> exceptionMessages = ListUtils.map(Throwables.getCausalChain(exc), Throwable::getMessage);
    exceptionMessages.removeIf(msg -> msg == null);

    return new HtmlGenerator()
        .addTextMultiple(exceptionMessages)
        .generate();
  }

  /**
   * The worker owns the file array and the owner window for the results dialog.
   */
  private static class ProjectFolderScanner extends ProgressUpdatingSwingWorker<List<ProjectFileScan>> {

    private File[] projectFiles;
    private Window parent;

    private ProjectFolderScanner(File[] projectFiles, Window parent) {
      this.projectFiles = projectFiles;
      this.parent = parent;
    }

    @Override
    protected List<ProjectFileScan> doInBackground() throws Exception {
      int numFiles = projectFiles.length;

      List<ProjectFileScan> fileScans = new ArrayList<>();

      for (int i = 0; i < numFiles; ++i) {
        fileScans.add(scanFile(projectFiles[i]));

        // Progress counts the file just scanned, so with 4 files the steps are 25, 50, 75 and 100.
        double progress = (double) (i + 1) / numFiles;
        int progressPct = (int) Math.round(progress * 100);

        // Rounding to the nearest percent: with 3 files the steps are 33, 67 and 100.
        setProgress(progressPct);
      }

      return fileScans;
    }

    @Override
    protected void done() {
      // done runs once the background work ends. If get fails, the stack trace is printed and no
      // dialog opens.
      List<ProjectFileScan> fileScans = getFileScans();

      if (fileScans != null) {
        // The dialog is queued as a later event-thread task rather than built inside done.
        SwingUtilities.invokeLater(() -> showScanResultToUser(parent, fileScans));
      }
    }

    private List<ProjectFileScan> getFileScans() {
      try {
        return get();
      }
      catch (Exception exc) {
        exc.printStackTrace();
      }
      return null;
    }
  }

  /**
   * One table row. A row made with error details keeps both flags false, and the panel checks only
   * whether the details are non-null to choose the error layout.
   */
  private static class ProjectFileScan {
    private File file;
    private boolean hasProgress;
    private boolean hasEvmInfo;

    private String importErrorDetails;

    private ProjectFileScan(File file, boolean hasProgress, boolean hasEvmInfo) {
      this.file = file;
      this.hasProgress = hasProgress;
      this.hasEvmInfo = hasEvmInfo;
    }

    private ProjectFileScan(File file, String importErrorDetails) {
      this.file = file;
      this.importErrorDetails = importErrorDetails;
    }
  }

  /**
   * Accepts every entry, so plain files stay visible in the chooser; chooseFolder turns them away
   * after selection.
   */
  private static class FoldersFilter extends FileFilter {

    @Override
    public boolean accept(File file) {
      return true;
    }

    @Override
    public String getDescription() {
      return "Folders";
    }
  }
}
