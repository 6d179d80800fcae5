package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The main tab: the list of the GUI data model's flows beside the plot of the selected flows.
 */
public class MainSchedulingTab extends MainAuroraTab {
  private static final long serialVersionUID = 1L;

  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Schedule");

  private final DefaultListModel<FlowWrapper> _flows = new DefaultListModel<>();
  private final JList<FlowWrapper> _flowList = new JList<>(_flows);
  private final JSplitPane _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_flowList), null);
  private AuroraTab _plugin;

  public MainSchedulingTab() {
    add(_splitPane, BorderLayout.CENTER);
    _splitPane.setDividerLocation(200);
    // the flows are read again each time the tab is shown
    addHierarchyListener(e -> {
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
        refreshFlows();
      }
    });
  }

  /** Lists the model's flows, keeping the selection. */
  public void refreshFlows() {
    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    java.util.List<FlowWrapper> selected = _flowList.getSelectedValuesList();
    _flows.clear();
    for (Identifier flowId : dataModel.getFlowInstanceList()) {
      _flows.addElement(dataModel.getFlow(flowId));
    }
    for (FlowWrapper flow : selected) {
      int index = _flows.indexOf(flow);
      if (index >= 0) {
        _flowList.addSelectionInterval(index, index);
      }
    }
  }

  public JList<FlowWrapper> getFlowList() {
    return _flowList;
  }

  /** The plot of the main tab, or null when none is shown. */
  public AuroraTab getPlugin() {
    return _plugin;
  }
}
