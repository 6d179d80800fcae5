/*
 * Drives the main window that Aurora.start builds through real Swing events and checks its menus,
 * window closing, error dialogs, save-as and the folder scan. Each test gets a fresh window in
 * start, and close disposes every window afterwards. A subscription on the UI dispatcher records
 * delivered message names in _terminations, so a test sees the program ending as list contents
 * rather than as a process exit. Modal dialogs block the thread that opens them, so helper threads
 * poll Window.getWindows and press buttons while the event thread waits inside the dialog.
 */
package com.drarator.aurora.ui.view;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.Aurora;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Window;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window as the start builds it, behind the licence check. */
class MainWindowTest {
  private SchedulingGui _gui;
  /**
   * A copy-on-write list because the dispatcher callback may add from the event thread while the
   * test thread reads.
   */
  private final List<String> _terminations = new CopyOnWriteArrayList<>();

  @BeforeEach
  void start() throws Exception {
    _gui = Aurora.start(new ConfigObject());
    // The callback stores the name of each message it receives; the tests expect exactly one
    // GuiTerminateMsg after a close or a fatal error, and none otherwise.
    MessagingFacade.uiDispatcher().subscribe(msg -> _terminations.add(msg.getMsgName()), "GuiTerminateMsg");
  }

  @AfterEach
  void close() throws Exception {
    // Disposal runs on the event thread and invokeAndWait returns only when it is done, so dialogs
    // left by this test are gone before the next start.
    SwingUtilities.invokeAndWait(() -> {
      for (Window window : Window.getWindows()) {
        window.dispose();
      }
    });
  }

  /** Presses the button of the first dialog with that title that shows up. */
  static void pressInDialog(String title, String button) {
    // Must be called before the call that opens the dialog, because that call blocks until the
    // dialog closes. Polls up to 200 times at 50 ms, about 10 seconds, then stops without pressing
    // anything.
    new Thread(() -> {
      for (int i = 0; i < 200; i++) {
        for (Window window : Window.getWindows()) {
          if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
            // The click is posted to the event thread, and the return right after it means only
            // the first matching dialog is pressed, once.
            SwingUtilities.invokeLater(() -> findButton(window, button).doClick());
            return;
          }
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    }).start();
  }

  /**
   * Depth-first search that returns the first JButton whose text equals the given text exactly, or
   * null when there is none.
   */
  static JButton findButton(java.awt.Container container, String text) {
    for (java.awt.Component child : container.getComponents()) {
      if (child instanceof JButton && text.equals(((JButton) child).getText())) {
        return (JButton) child;
      }
      if (child instanceof java.awt.Container) {
        JButton found = findButton((java.awt.Container) child, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * JMenu.getItem gives null for entries that are not menu items, such as separators, so these are
   * skipped and the list holds only real item texts.
   */
  private static List<String> itemTexts(JMenu menu) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < menu.getItemCount(); i++) {
      if (menu.getItem(i) != null) {
        texts.add(menu.getItem(i).getText());
      }
    }
    return texts;
  }

  @Test
  void startShowsTheWindowWithItsMenusAndTools() {
    assertTrue(_gui.isShowing());
    assertEquals("Aurora", _gui.getTitle());
    assertEquals(1, _gui.getMainTabs().getTabCount());
    // The lists pin the exact order of the items, so adding, renaming or moving a menu entry needs
    // this expectation changed too.
    assertEquals(List.of("Import Microplanner CSV...", "Import MS Project / Primavera File...", "Print...", "Print Preview...",
        "Page Setup...", "Update Target Printer...", "Export Image...", "Save As...", "Exit"), itemTexts(_gui.getJMenuBar().getMenu(0)));
    assertEquals(List.of("Obfuscate XER File...", "Scan Project Files in Folder"), itemTexts(_gui.getJMenuBar().getMenu(1)));
    assertEquals(List.of("Analyze Critical Path DRAG", "Set DRAG Cost Rate", "Critical Path Predecessor Chart"),
        itemTexts(_gui.getJMenuBar().getMenu(2)));
    assertTrue(_gui.getJMenuBar().getToolBar().getComponentCount() > 0);
  }

  @Test
  void closingTheWindowEndsTheProgram() throws Exception {
    // Sending WINDOW_CLOSING acts like the close button; the expected result is a single
    // GuiTerminateMsg.
    SwingUtilities.invokeAndWait(() -> _gui.dispatchEvent(new java.awt.event.WindowEvent(_gui, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    assertEquals(List.of("GuiTerminateMsg"), _terminations);
  }

  @Test
  void errorsWarnAndFatalErrorsExit() throws Exception {
    // A FatalErrorMsg without the "fatal" field only shows an "Error" dialog and ends nothing;
    // with "fatal" set to 1 it shows "Fatal Error", and answering "No" ends the program.
    AuroraMessage warning = new AuroraMessage("FatalErrorMsg");
    warning.setField("message", "just a warning");
    // The presser is started first since acceptMsg opens a modal dialog and does not return until
    // it is pressed.
    pressInDialog("Error", "OK");
    SwingUtilities.invokeAndWait(() -> MessagingFacade.uiDispatcher().acceptMsg(warning));
    assertTrue(_terminations.isEmpty());

    AuroraMessage fatal = new AuroraMessage("FatalErrorMsg");
    fatal.setField("message", "broken");
    fatal.setField("fatal", 1);
    pressInDialog("Fatal Error", "No");
    SwingUtilities.invokeAndWait(() -> MessagingFacade.uiDispatcher().acceptMsg(fatal));
    assertEquals(List.of("GuiTerminateMsg"), _terminations);
  }

  @Test
  void saveAsWritesAModelThatReadsBack(@TempDir Path dir) throws Exception {
    // Creating a flow and an activity of 2.5 days leaves unsaved changes, which saveAs must clear.
    Identifier flow = CreationUtilities.createFlow(CoreFacade.getRuleActionHandler(), null, "Flow", List.of(), false);
    CreationUtilities.createActivityInFlow("A", CoreFacade.getRuleActionHandler(), flow, null,
        List.of(new AttributeValue("days duration", 2.5)));
    assertTrue(SchedulingFileManager.getInstance().hasUnsavedChanges());
    File file = dir.resolve("plan.aur").toFile();
    SchedulingFileManager.getInstance().saveAs(file);
    assertFalse(SchedulingFileManager.getInstance().hasUnsavedChanges());
    // After saveAs the inspection view reports the new file and the title gains " - plan.aur".
    assertEquals(file, _gui.getSolutionInspectionGui().getOpenedFile());
    assertEquals("Aurora - plan.aur", _gui.getTitle());

    SchedulingDomainModel back;
    // The saved file is read back as one Java-serialized SchedulingDomainModel, then flows and
    // activities are compared by count and, through each element's id, property by property.
    try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file.toPath()))) {
      back = (SchedulingDomainModel) in.readObject();
    }
    List<ModelElement> saved = new ArrayList<>(CoreFacade.getDomainModel().getElementsOfType("flow"));
    saved.addAll(CoreFacade.getDomainModel().getElementsOfType("activity"));
    assertEquals(saved.size(), back.getElementsOfType("flow").size() + back.getElementsOfType("activity").size());
    for (ModelElement element : saved) {
      ModelElement read = back.getElement(element.getId());
      for (String name : element.getProperties().getPropertyNames()) {
        // The property name is the failure message, so a mismatch names the property that did not
        // survive.
        assertEquals(element.getPropertyValue(name), read.getPropertyValue(name), name);
      }
    }
  }

  @Test
  void theFolderScanListsEachFileWithAnErrorRowForABrokenOne(@TempDir Path dir) throws Exception {
    // good.xer holds one project and one task marked complete with actual start and end dates;
    // broken.xer is plain text that cannot parse.
    Files.writeString(dir.resolve("good.xer"), String.join("\n", "ERMHDR\t19.12", "%T\tPROJECT", "%F\tproj_id\tproj_short_name",
        "%R\t1\tALPHA", "%T\tTASK", "%F\ttask_id\tproj_id\ttask_name\tstatus_code\tact_start_date\tact_end_date",
        "%R\t11\t1\tDig\tTK_Complete\t2024-03-04 08:00\t2024-03-05 17:00", "%E"));
    Files.writeString(dir.resolve("broken.xer"), "not a schedule");
    JMenu tools = _gui.getJMenuBar().getMenu(1);
    List<String> rows = new CopyOnWriteArrayList<>();
    // The menu click blocks first in a modal folder chooser and then in a modal results dialog, so
    // this thread picks the folder, approves it, then collects the result labels and presses OK.
    new Thread(() -> {
      try {
        javax.swing.JFileChooser chooser = null;
        while (chooser == null) {
          Thread.sleep(50);
          chooser = findChooser();
        }
        javax.swing.JFileChooser folderChooser = chooser;
        SwingUtilities.invokeAndWait(() -> {
          folderChooser.setSelectedFile(dir.toFile());
          folderChooser.approveSelection();
        });
        // Stops as soon as labels were collected or after 200 tries of 50 ms.
        for (int i = 0; i < 200 && rows.isEmpty(); i++) {
          Thread.sleep(50);
          SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
              if (window.isShowing() && window instanceof JDialog && "Scan Project Files in Folder".equals(((JDialog) window).getTitle())
                  && findButton(window, "OK") != null) {
                collectLabels(window, rows);
                findButton(window, "OK").doClick();
              }
            }
          });
        }
      } catch (Exception e) {
        // A failure becomes a row, so the size check below reports it with its text instead of
        // waiting forever.
        rows.add("failed: " + e);
      }
    }).start();
    // Item 1 of the second menu is "Scan Project Files in Folder", as the menu test above fixes.
    SwingUtilities.invokeAndWait(() -> tools.getItem(1).doClick());
    // Waits for the helper to deliver rows before asserting.
    for (int i = 0; i < 200 && rows.isEmpty(); i++) {
      Thread.sleep(50);
    }
    // Seven non-empty labels: three headers, three for good.xer, which leaves one from the
    // broken.xer row.
    assertEquals(7, rows.size(), rows.toString());
    assertEquals(List.of("File", "Has Progress?", "Has EVM Info?"), rows.subList(0, 3));
    int good = rows.indexOf("good.xer");
    // The two labels after the file name are its progress and EVM cells: a tick for progress and
    // "-" for no EVM data.
    assertEquals(List.of("good.xer", "\u2713", "-"), rows.subList(good, good + 3));
    assertTrue(rows.contains("broken.xer"));
  }

  /**
   * Takes the first component of each showing dialog's content pane, where the file chooser's
   * dialog holds the chooser.
   */
  private static javax.swing.JFileChooser findChooser() {
    for (Window window : Window.getWindows()) {
      if (window.isShowing() && window instanceof JDialog) {
        java.awt.Component content = ((JDialog) window).getContentPane().getComponent(0);
        if (content instanceof javax.swing.JFileChooser) {
          return (javax.swing.JFileChooser) content;
        }
      }
    }
    return null;
  }

  /**
   * Depth-first, in component order, adds every non-empty label text; a label with text is not
   * searched further.
   */
  private static void collectLabels(java.awt.Container container, List<String> texts) {
    for (java.awt.Component child : container.getComponents()) {
      if (child instanceof javax.swing.JLabel && ((javax.swing.JLabel) child).getText() != null
          && !((javax.swing.JLabel) child).getText().isEmpty()) {
        texts.add(((javax.swing.JLabel) child).getText());
      } else if (child instanceof java.awt.Container) {
        collectLabels((java.awt.Container) child, texts);
      }
    }
  }
}
