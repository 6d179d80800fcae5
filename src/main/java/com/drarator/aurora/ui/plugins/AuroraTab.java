package com.drarator.aurora.ui.plugins;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * A tab of the main window. Each plugin class carries a public static final METADATA with its
 * "title"; the tab manager makes it, calls init and then completeInitialization.
 */
public abstract class AuroraTab extends JPanel {
  private static final long serialVersionUID = 1L;

  private String _tabTitle;
  private final List<ActionListener> _postAddTabActions = new ArrayList<>();

  public AuroraTab() {
    super(new BorderLayout());
  }

  /** The METADATA of the tab's class. */
  public static PluginMetadata getMetadata(AuroraTab tab) {
    try {
      return (PluginMetadata) tab.getClass().getField("METADATA").get(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(tab.getClass().getName() + " has no METADATA", e);
    }
  }

  public String getTabTitle() {
    return _tabTitle;
  }

  public void setTabTitle(String title) {
    _tabTitle = title;
  }

  public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
  }

  protected void completeInitialization() {
  }

  /** The tab's own menu, or null. */
  public JMenu getMenu() {
    return null;
  }

  /** What runs once the tab is in the main tabs. */
  public List<ActionListener> getPostAddTabActions() {
    return _postAddTabActions;
  }

  public void addPostAddTabAction(ActionListener action) {
    _postAddTabActions.add(action);
  }
}
