package com.drarator.aurora;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.license.LicenseValidator;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * The program's start: the configuration, the licence check, then the core and the main window.
 */
public class Aurora {

  public static void main(String[] args) throws Exception {
    ConfigObject config = loadConfig();
    if (!LicenseValidator.validate(null)) {
      System.exit(1);
    }
    start(config);
    MessagingFacade.uiDispatcher().subscribe(msg -> {
      System.exit(0);
      return true;
    }, "GuiTerminateMsg");
  }

  /** The settings that ship in aurora.properties. */
  public static ConfigObject loadConfig() throws IOException {
    try (InputStream in = Aurora.class.getResourceAsStream("/aurora.properties")) {
      return new ConfigObject(in);
    }
  }

  /**
   * Builds the core (bus, domain model, rules) and the main window, and shows it. Runs behind the
   * licence check.
   */
  public static SchedulingGui start(ConfigObject config) throws DomainException, InterruptedException, InvocationTargetException {
    RoleManager.getInstance().configure(config);
    CoreFacade.createCore(config);
    SchedulingFileManager.getInstance().newSchedule();
    SchedulingGuiDataModel dataModel = new SchedulingGuiDataModel();
    SchedulingGui[] gui = new SchedulingGui[1];
    SwingUtilities.invokeAndWait(() -> {
      gui[0] = new SchedulingGui(dataModel);
      GuiFacade.register(gui[0], dataModel);
      gui[0].create(config);
      gui[0].layOutWindow(config);
      gui[0].initializePrinting();
      gui[0].completeInitialization();
      gui[0].setVisible(true);
    });
    return gui[0];
  }
}
