package com.drarator.aurora.ui.logic;

import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.plugins.split.SplitAuroraTabVertical;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.SchedulingGui;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Static access to the running GUI; the start registers the window and its data model.
 */
public class GuiFacade {
  private static SchedulingGui _gui;
  private static SchedulingGuiDataModel _dataModel;
  private static final TabSelectionModel TAB_SELECTION_MODEL = new TabSelectionModel();
  private static final TerminologyManager TERMINOLOGY_MANAGER = new TerminologyManager();
  private static final UserPreferences USER_PREFERENCES = new UserPreferences();

  /** Registers the main window (null for none) and the GUI's data model. */
  public static void register(SchedulingGui gui, SchedulingGuiDataModel dataModel) {
    _gui = gui;
    _dataModel = dataModel;
  }

  public static SchedulingGui getGui() {
    return _gui;
  }

  public static SchedulingGui getSchedulingGui() {
    return _gui;
  }

  /** Whether a main window is up (registered and not disposed). */
  public static boolean hasGui() {
    return _gui != null && _gui.isDisplayable();
  }

  public static JFrame getMainWindow() {
    return _gui;
  }

  public static GuiMessageHandler getDispatcher() {
    return MessagingFacade.getGuiMessageHandler();
  }

  public static SchedulingGuiDataModel getGuiDataModel() {
    return _dataModel;
  }

  public static JTabbedPane getMainTabs() {
    return _gui == null ? null : _gui.getMainTabs();
  }

  public static TabSelectionModel getTabSelectionModel() {
    return TAB_SELECTION_MODEL;
  }

  public static TerminologyManager getTerminologyManager() {
    return TERMINOLOGY_MANAGER;
  }

  public static UserPreferences getUserPreferences() {
    return USER_PREFERENCES;
  }

  /** Which tab is in front. */
  public static class TabSelectionModel {
    /**
     * The selected tab of the main tabs when it is of the type (for the main tab, its plot; for a
     * split tab, its first side of the type), or null.
     */
    public <T> T getTopActiveTabOfType(Class<T> type, boolean includeMainTab, boolean includeSubTabs) {
      JTabbedPane tabs = getMainTabs();
      Component selected = tabs == null ? null : tabs.getSelectedComponent();
      if (selected instanceof MainSchedulingTab && includeMainTab) {
        selected = ((MainSchedulingTab) selected).getPlugin();
      }
      if (selected instanceof SplitAuroraTabVertical && includeSubTabs && !type.isInstance(selected)) {
        selected = ((SplitAuroraTabVertical) selected).getSides().stream().filter(type::isInstance).findFirst().orElse(null);
      }
      return type.isInstance(selected) ? type.cast(selected) : null;
    }
  }

  /** The user-facing words for the program's terms. */
  public static class TerminologyManager {
    /** Nothing looks the words up, so the mappings are not kept. */
    public void setConfigurableMappings(Map<String, String> mappings) {
    }
  }

  /** The user's preferences. */
  public static class UserPreferences {
    private final PassivePreferences _passive = new PassivePreferences();

    public PassivePreferences getPassivePreferences() {
      return _passive;
    }
  }

  /** Preferences kept without asking, such as the folders last used; they last between runs. */
  public static class PassivePreferences {
    public void setDefaultDirectory(String key, File folder) {
      GuiUtil.updateLastVisitedFolder(key, folder);
    }

    /** Null when unset. */
    public String getDefaultDirectory(String key) {
      return GuiUtil.retrieveLastVisitedFolder(key);
    }
  }
}
