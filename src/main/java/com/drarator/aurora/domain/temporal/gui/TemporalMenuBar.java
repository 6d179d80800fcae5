/*
 * Fills the inherited menu bar with the scheduling domain's commands, in display order. In File it
 * adds two importers, five print items, a separator and then the save and exit items; it then
 * appends a Tools menu with two items and one more menu. The last argument to addItem is passed
 * through as the tool-bar flag. The print items only send named messages for the print side to
 * handle.
 */
package com.drarator.aurora.domain.temporal.gui;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.printing.AuroraPrintManager;
import com.drarator.aurora.ui.printing.PrintActionCreator;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.actions.MicroplannerCsvImporter;
import com.drarator.aurora.ui.view.menu.ProjectFileImporter;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.xer.XerObfuscatorAction;
import com.drarator.boeing.ui.view.menu.CriticalPathDragMenu;
import com.drarator.boeing.ui.view.menu.ProjectStatusScanAction;
import com.dordelio.swingutils.event.SimpleAction;

import javax.swing.JMenu;

/**
 * The scheduling domain's menu bar and tool bar: one item per command.
 */
public class TemporalMenuBar extends SchedulingMenuBar {
  private static final long serialVersionUID = 1L;
  public static final String IMPORT_MICROPLANNER_CSV = "Import Microplanner CSV...";
  public static final String OBFUSCATE_XER = "Obfuscate XER File...";

  /**
   * Field initialisers run after super(gui) returns but before the constructor body, so this menu
   * exists when the body adds it.
   */
  protected final JMenu _toolsMenu = new JMenu("Tools");

  public TemporalMenuBar(SchedulingGuiDataModel dataModel, SchedulingGui gui, ConfigObject config) {
    super(gui);
    addItem(_fileMenu, IMPORT_MICROPLANNER_CSV,
        new MicroplannerCsvImporter((msgName, fields) -> MessagingFacade.uiDispatcher().acceptMsg(new AuroraMessage(msgName, fields))), true);
    addItem(_fileMenu, ProjectFileImporter.TITLE, new ProjectFileImporter(), true);
    addPrintItem("Print...", "GuiPrint", true);
    addPrintItem("Print Preview...", "GuiPrintPreview", true);
    addPrintItem("Page Setup...", "GuiPageSetup", false);
    addPrintItem("Update Target Printer...", AuroraPrintManager.UPDATE_TARGET_PRINTER_MSG, false);
    addPrintItem("Export Image...", AuroraPrintManager.EXPORT_IMAGE_MSG, true);
    _fileMenu.addSeparator();
    addSaveAndExitItems();

    // Appended after any menus the base class already placed.
    add(_toolsMenu);
    addItem(_toolsMenu, OBFUSCATE_XER, new XerObfuscatorAction(), false);
    ProjectStatusScanAction scanAction = new ProjectStatusScanAction(true);
    addItem(_toolsMenu, ProjectStatusScanAction.TITLE, scanAction, false).setToolTipText(scanAction.getTooltip());
    add(new CriticalPathDragMenu());
  }

  /**
   * A print item: it sends its message, once printing is ready. The image export acts only on a
   * message that names a reply, so its message names one.
   */
  private void addPrintItem(String text, String msgName, boolean onToolBar) {
    // A new message is built on each click.
    addItem(_fileMenu, PrintActionCreator.create(new SimpleAction(text, e -> {
      AuroraMessage msg = new AuroraMessage(msgName);
      if (AuroraPrintManager.EXPORT_IMAGE_MSG.equals(msgName)) {
        msg.setField(AuroraMessage.REPLY_MESSAGE_FIELD, "GuiImageExported");
      }
      GuiFacade.getDispatcher().sendMessage(msg);
    })), onToolBar);
  }
}
