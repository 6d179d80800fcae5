package com.drarator.aurora.ui.plugins.split;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.DefaultPluginFactory;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * A tab of two plugins side by side, divided by a vertical bar, with a tool bar at the left. When a
 * side is a tabular editor, the tool bar warns that its rows are not linked to the other side,
 * unless the subclass links them.
 */
public abstract class SplitAuroraTabVertical extends AuroraTab {
  private static final long serialVersionUID = 1L;

  protected JSplitPane _splitPane;
  private JToolBar _toolBar;
  private SchedulingGuiDataModel _dataModel;
  private ConfigObject _config;

  @Override
  public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
    _dataModel = dataModel;
    _config = config;
    _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    _splitPane.setResizeWeight(0.5);
    _toolBar = new JToolBar(JToolBar.VERTICAL);
    _toolBar.setFloatable(false);
    add(_toolBar, BorderLayout.WEST);
    add(_splitPane, BorderLayout.CENTER);
  }

  /** The two sides, left first; null where a side is not set. */
  public List<Component> getSides() {
    return Arrays.asList(_splitPane.getLeftComponent(), _splitPane.getRightComponent());
  }

  /** Whether the subclass keeps a tabular editor's rows in step with the other side itself. */
  protected boolean suppressTabularEditorLinkWarning() {
    return false;
  }

  /**
   * Makes the plugin of that title, fully initialized, and puts it on the left (firstSide) or the
   * right.
   */
  protected AuroraTab loadPluginByName(boolean firstSide, String title) {
    AuroraTabManager tabManager = new AuroraTabManager(new DefaultPluginFactory(_config));
    AuroraTab plugin = tabManager.instantiatePluginByName(title, title, false, _dataModel, _config);
    if (firstSide) {
      _splitPane.setLeftComponent(plugin);
    } else {
      _splitPane.setRightComponent(plugin);
    }
    if (plugin instanceof TabularEditor && !suppressTabularEditorLinkWarning()) {
      JLabel warning = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
      warning.setToolTipText("The table's rows are not linked to the other side.");
      _toolBar.add(warning);
    }
    return plugin;
  }
}
