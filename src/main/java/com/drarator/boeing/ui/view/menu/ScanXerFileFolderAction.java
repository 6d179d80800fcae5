package com.drarator.boeing.ui.view.menu;

import com.google.common.base.MoreObjects;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImport;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.data.evm.EvmChartDataResolver;
import com.drarator.aurora.model.rules.imprt.msproject.makers.flows.A_FlowsMaker;
import com.drarator.aurora.util.swingworker.ProgressUpdatingSwingWorker;
import com.drarator.aurora.util.swingworker.SwingWorkerHelpers;
import com.dordelio.swingutils.filechooser.FileChooserUtils;
import com.dordelio.swingutils.font.FontUtils;
import com.dordelio.swingutils.panel.ScrollablePanelBuilder;
import com.dordelio.swingutils.window.DialogBuilder;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;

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
import net.sf.mpxj.primavera.PrimaveraXERFileReader;

/**
 * An action listener to read a folder of xer files and determine if they do or don't have EVM data
 */
public class ScanXerFileFolderAction implements ActionListener {
	/** The title of this action and all dialogs shown */
	public static final String TITLE = "Scan XER File Folder";
	
	/**
	 * These are shared by every invocation, so the chooser reopens at the last folder used in this
	 * session.
	 */
	private static File lastVisitedFolder = null;
	private static PrimaveraXERFileReader xerFileReader = new PrimaveraXERFileReader();
	private static EvmChartDataResolver dataResolver = new EvmChartDataResolver();

	@Override
	public void actionPerformed(ActionEvent evt) {
		Window parent = WindowUtils.getParentWindow(evt);
		
		// Select the folder to scan
		File folder = chooseFolder(parent);
		if (folder == null) { return; }
		
		// Find all xer files in the folder
		File[] xerFiles = folder.listFiles(file -> file.isFile() && file.getName().toLowerCase().endsWith(".xer"));
		if (xerFiles.length == 0) {
			// Tell the user this folder is no good
			JOptionPane.showMessageDialog(
					parent,
					"Please select a folder that contains at least one XER file.",
					"Invalid Selection",
					JOptionPane.WARNING_MESSAGE);
		} else {
			
			// Scan the files in the background
			SwingWorkerHelpers.setUpWorkerProgressBar(
					new XerFolderScanner(xerFiles, parent), TITLE, true);
		}
	}

	/**
	 * Shows a modal file chooser and returns the selected folder.
	 * Will persist a reference to the folder for future chooser dialogs.
	 * 
	 * @return
	 * 		the selected folder, or<br>
	 * 		null if the user canceled or selected a file
	 */
	private static File chooseFolder(Component parent) {
		JFileChooser fileChooser = createFileChooser();
		
		// Show file chooser and get selected file
		int option = fileChooser.showOpenDialog(parent);
		// Cancelling or closing the chooser ends the action without a message.
		if (option != JFileChooser.APPROVE_OPTION) { return null; }
		File selectedFile = fileChooser.getSelectedFile();
		
		// Validate the selected option
		if (!selectedFile.isDirectory()) {
			// Tell the user this is an invalid folder
			lastVisitedFolder = fileChooser.getCurrentDirectory();
			JOptionPane.showMessageDialog(
					parent,
					"You selected a file. Please select a folder instead.",
					"Invalid Selection",
					JOptionPane.WARNING_MESSAGE);
			return null;
		}
		lastVisitedFolder = selectedFile;
		return selectedFile;
	}
	
	/**
	 * Scans the given xer file to check if it has one of the following:
	 * <ul>
	 * <li>progress
	 * <li>evm info
	 * </ul>
	 */
	private static XerFileScan scanFile(File xerFile) {
		// Unreadable files, and files without projects, are reported as having neither progress
		// nor EVM info.
		List<ProjectFile> projects = importProjects(xerFile);
		
		if ((projects == null) || projects.isEmpty()) {
			return new XerFileScan(xerFile, false, false);
		}
		
		// A check that fails counts like an unreadable file, so the scan goes on to the other files.
		try {
			boolean hasProgress = someProjectHasStarted(projects);
			boolean hasEvmInfo = someProjectHasEvmInfo(xerFile, projects);
			return new XerFileScan(xerFile, hasProgress, hasEvmInfo);
		} catch (RuntimeException exc) {
			exc.printStackTrace();
			return new XerFileScan(xerFile, false, false);
		}
	}
	
	/** Creates a file chooser prepared for selecting a folder of xer files */
	private static JFileChooser createFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		
		fileChooser.setDialogTitle("Select Folder Containing XER Files");
		// Files are selectable so the user can browse into folders; a file selection is rejected
		// afterwards in chooseFolder.
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(new FoldersFilter());
		
		// On first use the chooser starts in the working directory.
		File initialFolder = MoreObjects.firstNonNull(lastVisitedFolder, new File("."));
		FileChooserUtils.setSelectedDirectory(fileChooser, initialFolder);
		
		return fileChooser;
	}
	
	/** Shows a dialog that displays a table containing an entry for each xer file */
	private static void showScanResultToUser(Window parent, List<XerFileScan> fileScans) {
		JPanel panel = buildScanResultPanel(fileScans);
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		JDialog dialog = new DialogBuilder()
				.setOwner(parent)
				.setTitle(TITLE)
				.setContent(scrollPane)
				.hideCancelButton()
				.build();
		// The dialog starts at most 800 pixels tall, and the scroll pane handles longer lists.
		new WindowOpener()
				.pack()
				.setInitialMaximumHeight(800)
				.centerOnOwner()
				.show(dialog);
	}
	
	private static List<ProjectFile> importProjects(File xerFile) {
		try (FileInputStream fis = new FileInputStream(xerFile)) {
			// One XER file can hold several projects, and all of them are read.
			return xerFileReader.readAll(fis);
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Determines if any of the given projects has at least one activity
	 * with a start date.
	 */
	private static boolean someProjectHasStarted(List<ProjectFile> projects) {
		for (ProjectFile project : projects) {
			for (Task task : project.getTasks()) {
				// Only tasks with a qualifying unique ID that are non-empty activities count as
				// progress.
				if (!isInterestingTask(task)) { continue; }

				if (task.getStart() != null) {
					// This project has started!
					return true;
				}
			}
		}
		return false;
	}

	/** Checks on every project to see if any of them have EVM information */
	private static boolean someProjectHasEvmInfo(File xerFile, List<ProjectFile> projects) {
		Path sourceFile = xerFile.toPath();
		for (ProjectFile project : projects) {
			// Each project is checked as a Primavera XER import from this file.
			A_FlowsMaker.ImportedProject importedProject = new A_FlowsMaker.ImportedProject(
					project,
					sourceFile,
					ProjectImport.FileType.PRIMAVERA_XER);
			if (dataResolver.isEvmChartAvailable(importedProject)) {
				return true;
			}
		}
		return false;
	}
	
	private static JPanel buildScanResultPanel(List<XerFileScan> fileScans) {
		JPanel panel = new ScrollablePanelBuilder()
				.setLayoutManager(new MigLayout("wrap 3", "[]50[center]"))
				.setTracksViewportWidth(true)
				.build();
		
		// Header
		for (String headerText : new String[]{ "File", "Has Progress?", "Has EVM Info?" }) {
			JLabel header = new JLabel(headerText);
			FontUtils.makeFontBold(header);
			panel.add(header);
		}
		
		// File data
		for (int i = 0; i < fileScans.size(); i++) {
			if (i > 0) {
				// Add separator
				JLabel separator = new JLabel();
				separator.setOpaque(true);
				separator.setBackground(Color.lightGray);
				// The separator spans the whole row and is 1 pixel high, so it sits on its own
				// line between entries.
				panel.add(separator, "span, growx, h 1!");
			}
			
			XerFileScan fileScan = fileScans.get(i);
			panel.add(new JLabel(fileScan.file.getName()));
			panel.add(new JLabel(fileScan.hasProgress ? "Yes" : "No"));
			panel.add(new JLabel(fileScan.hasEvmInfo ? "Yes" : "No"));
		}		
		
		return panel;
	}

	private static boolean isInterestingTask(Task task) {
		Integer uid = task.getUniqueID();
		if (!ProjectImport.uniqueIdIsInteresting(uid)) { return false; }

		// Skip completely empty tasks
		if ((task.getName() == null) && (task.getStart() == null) && (task.getDuration() == null)) {
			return false;
		}

		return ProjectImportUtil.isActivity(task);
	}

	private static class XerFileScan {
		private File file;
		private boolean hasProgress;
		private boolean hasEvmInfo;
		
		private XerFileScan(File file, boolean hasProgress, boolean hasEvmInfo) {
			this.file = file;
			this.hasProgress = hasProgress;
			this.hasEvmInfo = hasEvmInfo;
		}
	}
	
	/**
	 * Accepts every entry so files stay visible in the chooser; only the description reads
	 * "Folders".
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
	
	private static class XerFolderScanner extends ProgressUpdatingSwingWorker<List<XerFileScan>> {
		private File[] xerFiles;
		private Window parent;
		
		private XerFolderScanner(File[] xerFiles, Window parent) {
			this.xerFiles = xerFiles;
			this.parent = parent;
		}
		
		@Override
		protected List<XerFileScan> doInBackground() throws Exception {
			int numFiles = xerFiles.length;
			List<XerFileScan> fileScans = new ArrayList<>();
			for (int i = 0; i < numFiles; i++) {
				fileScans.add(ScanXerFileFolderAction.scanFile(xerFiles[i]));
				
				// Update the status
				double progress = (double)(i + 1) / numFiles;
				int progressPct = (int)Math.round(progress * 100);
				setProgress(progressPct);
			}
			return fileScans;
		}
		
		@Override
		protected void done() {
			List<XerFileScan> fileScans = getFileScans();
			// A failed or cancelled scan has already been logged, and no dialog is shown.
			if (fileScans == null) { return; }
			
			// Present scan results to user
			SwingUtilities.invokeLater(() -> {
				ScanXerFileFolderAction.showScanResultToUser(parent, fileScans);
			});
		}

		private List<XerFileScan> getFileScans() {
			try {
				// get() rethrows a failure from doInBackground, and also throws if the scan was
				// cancelled.
				return get();
			} catch (Exception exc) {
				exc.printStackTrace();
				return null;
			}
		}
	}
	
}
