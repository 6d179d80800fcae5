package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The main tab: the tree of the GUI data model's flows beside the PERT chart of the flows selected
 * in it (selecting the root selects every flow). The tree follows the model.
 */
public class MainSchedulingTab extends MainAuroraTab {
  private static final long serialVersionUID = 1L;

  public static final PluginMetadata METADATA = PluginMetadata.create("title", "Schedule");

  private final DefaultMutableTreeNode _root = new DefaultMutableTreeNode("Flows");
  private final DefaultTreeModel _treeModel = new DefaultTreeModel(_root);
  private final JTree _flowTree = new JTree(_treeModel);
  private final PertPlotPlugin _plugin = new PertPlotPlugin();
  private final SchedulingGuiDataModel _dataModel = GuiFacade.getGuiDataModel();
  private boolean _refreshing;

  public MainSchedulingTab() {
    // the main tab gets no init, so it sets up its plot itself; the plot reads no configuration
    _plugin.init(_dataModel, null);
    _plugin.getPlotLogic().setFlowTree(this::getSelectedFlowIds);
    _plugin.getPlotLogic().updateCurrentFlows(false, true, null);
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_flowTree), _plugin);
    splitPane.setDividerLocation(200);
    add(splitPane, BorderLayout.CENTER);
    // a selection made in the tree puts the plot back to following the tree
    _flowTree.addTreeSelectionListener(e -> {
      if (!_refreshing) {
        _plugin.getPlotLogic().updateCurrentFlows(false, true, null);
      }
    });
    _dataModel.addModelChangeListener(this::refreshFlows);
    refreshFlows();
  }

  /** Puts one node per flow of the model under the root, keeping the selection. */
  private void refreshFlows() {
    Set<Identifier> selected = getSelectedFlowIds();
    boolean rootSelected = _flowTree.isPathSelected(new TreePath(_root));
    _refreshing = true;
    try {
      _root.removeAllChildren();
      for (Identifier flowId : _dataModel.getFlowInstanceList()) {
        _root.add(new DefaultMutableTreeNode(_dataModel.getFlow(flowId), false));
      }
      _treeModel.reload();
      _flowTree.expandRow(0);
      if (rootSelected) {
        _flowTree.addSelectionPath(new TreePath(_root));
      }
      for (int i = 0; i < _root.getChildCount(); i++) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) _root.getChildAt(i);
        if (!rootSelected && selected.contains(((FlowWrapper) node.getUserObject()).getId())) {
          _flowTree.addSelectionPath(new TreePath(node.getPath()));
        }
      }
    } finally {
      _refreshing = false;
    }
  }

  /** Refreshes the tree and selects the flow's node alone; false when the flow is not in the model. */
  public boolean selectFlow(Identifier flowId) {
    refreshFlows();
    for (int i = 0; i < _root.getChildCount(); i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) _root.getChildAt(i);
      if (((FlowWrapper) node.getUserObject()).getId().equals(flowId)) {
        TreePath path = new TreePath(node.getPath());
        _flowTree.setSelectionPath(path);
        _flowTree.scrollPathToVisible(path);
        return true;
      }
    }
    return false;
  }

  /** The flows selected in the tree: all of them when the root is selected. */
  private Set<Identifier> getSelectedFlowIds() {
    Set<Identifier> ids = new HashSet<>();
    TreePath[] paths = _flowTree.getSelectionPaths();
    for (TreePath path : paths == null ? new TreePath[0] : paths) {
      Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
      if (userObject instanceof FlowWrapper) {
        ids.add(((FlowWrapper) userObject).getId());
      } else {
        ids.addAll(_dataModel.getFlowInstanceList());
      }
    }
    return ids;
  }

  /** The PERT plot of the main tab. */
  public AuroraTab getPlugin() {
    return _plugin;
  }
}
