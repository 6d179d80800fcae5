package com.drarator.aurora.ui.view;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The main window: menu bar, a top component, and the tabs, the first of which is the main tab.
 * The constructor builds nothing, so that subclasses can set their fields first; layOutWindow
 * builds the parts.
 */
public abstract class AuroraGui extends JFrame {
  private static final long serialVersionUID = 1L;

  protected SchedulingGuiDataModel _dataModel;
  protected JMenuBar _menuBar;

  private final AuroraTabbedPane _mainTabs = new AuroraTabbedPane();
  private MainAuroraTab _mainTab;

  public AuroraGui(String title, SchedulingGuiDataModel dataModel) {
    super(title);
    _dataModel = dataModel;
  }

  public abstract String getApplicationName();

  public abstract AuroraTabManager getAuroraTabManager();

  protected abstract void setIcon();

  protected abstract WindowListener createWindowListener();

  public abstract JMenuBar createMenuBar(ConfigObject config);

  public abstract JToolBar createToolBar(ConfigObject config);

  public abstract JComponent createTopComponent(ConfigObject config);

  protected abstract ContextMenuBuilder createDomainContextMenuBuilder(ConfigObject config);

  protected abstract MainAuroraTab createAndRegisterMainTab();

  /**
   * Builds the window: the menu bar first (the top component reads it), then the top component,
   * the tabs with the main tab, the icon and the window listener. Closing goes through the
   * listener.
   */
  public void layOutWindow(ConfigObject config) {
    setJMenuBar(createMenuBar(config));
    getContentPane().add(createTopComponent(config), BorderLayout.NORTH);
    _mainTab = createAndRegisterMainTab();
    _mainTabs.addTab(_mainTab.getTabTitle(), _mainTab);
    getContentPane().add(_mainTabs, BorderLayout.CENTER);
    setIcon();
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(createWindowListener());
    setSize(1200, 800);
    setLocationRelativeTo(null);
  }

  public void completeInitialization() {
    setWindowTitle(getApplicationName());
  }

  public MainAuroraTab getMainTab() {
    return _mainTab;
  }

  public JTabbedPane getMainTabs() {
    return _mainTabs;
  }

  /**
   * Registers a tab just put in the tabs. Its post-add actions run on the event thread once the
   * current event is done, so that whoever added the tab can still adjust or add actions.
   */
  public void notifyChildTabAdded(AuroraTab tab) {
    getAuroraTabManager().tabAdded(tab);
    SwingUtilities.invokeLater(() -> {
      for (ActionListener action : tab.getPostAddTabActions()) {
        action.actionPerformed(new ActionEvent(tab, ActionEvent.ACTION_PERFORMED, "tabAdded"));
      }
    });
  }

  public void setWindowTitle(String title) {
    setTitle(title);
  }

  /** What the window knows of the open schedule file. */
  public SchedulingFileManager getSolutionInspectionGui() {
    return SchedulingFileManager.getInstance();
  }
}
