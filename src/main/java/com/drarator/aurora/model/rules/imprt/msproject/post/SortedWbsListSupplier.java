package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.util.Pair;
import com.dordelio.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The {@code SortedWbsListSupplier} class derives the WBS objects of a model
 * as a list in depth-first order of the WBS hierarchy.
 *
 */
public class SortedWbsListSupplier {
	/**
	 * Gets a flattened list of WBS objects corresponding to each WBS node in the project.
	 *
	 * Only the first flow instance of the model is considered.
	 */
	public static List<Wbs> get(SchedulingGuiDataModel dataModel) {
		final FlowWrapper firstFlow = dataModel.getFirstFlowInstance();
		if (firstFlow == null)
			return Collections.emptyList();

		final List<Wbs> wbsList = WbsDataTransformer.getAllWbsInFlow(firstFlow);
		final List<Pair<String, String>> parentChildPairs = WbsDataTransformer.getWbsParentChildPairs(firstFlow);
		// Without WBS nodes or without parent-child pairs there is no hierarchy; return an empty list
		if (wbsList.isEmpty() || parentChildPairs.isEmpty()) {
			return Collections.emptyList();
		}

		// Step 1: create the corresponding tree nodes and map them for tracking
		final Map<String, DefaultMutableTreeNode> treeNodeMap = new HashMap<String, DefaultMutableTreeNode>();
		wbsList.forEach(wbs -> treeNodeMap.put(wbs.getId(), new DefaultMutableTreeNode(wbs)));

		// Step 2: establish parent-child relationships
		parentChildPairs.forEach(parentChildPair -> {
			final String parentWbsId = parentChildPair.getFirst();
			final String childWbsId = parentChildPair.getSecond();
			// Each id in a pair must match a WBS in wbsList, because the map lookups are used
			// directly. DefaultMutableTreeNode.add removes the child from any earlier parent, so a
			// child listed twice ends up under the last parent seen.
			treeNodeMap.get(parentWbsId).add(treeNodeMap.get(childWbsId));
		});

		// Step 3: find the level zero tree nodes (those from which we will start the traversal)
		final List<DefaultMutableTreeNode> rootWbsNodes = ListUtils.getFilteredList(treeNodeMap.values(), (wbsNode -> wbsNode.getLevel() == 0));
		if (rootWbsNodes.size() != 1) {
			// WBS hierarchy should have only one root, there is only one level zero WBS
			return Collections.emptyList();
		}

		// Step 4: traverse the tree and collect the tree nodes
		final List<DefaultMutableTreeNode> wbsNodes = new ArrayList<DefaultMutableTreeNode>();
		// Children are visited in the order their pairs were added, so siblings keep the pair
		// order.
		collectTreeNodes(rootWbsNodes.get(0), wbsNodes);
		
		return ListUtils.map(wbsNodes, (wbsNode) -> (Wbs) wbsNode.getUserObject());
	}

	/**
	 * Performs a pre-order depth-first search to collect tree nodes
	 */
	private static void collectTreeNodes(DefaultMutableTreeNode node, List<DefaultMutableTreeNode> nodes) {
		// Each parent is added before its children. Recursion depth equals the depth of the WBS
		// tree.
		nodes.add(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			collectTreeNodes((DefaultMutableTreeNode) node.getChildAt(i), nodes);
		}
	}
}
