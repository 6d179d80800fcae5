/*
 * Groups activities into summary rows by the Wbs entries of every flow. On construction,
 * WbsHierarchyHelper fills a WbsRegistry_AllFlows, which merges each flow's Wbs entries by id,
 * links parents and computes depths. The helper then turns each non-empty depth into a
 * WbsLayerDefinition and pushes those layers to the base helper, and also to the global flow tree
 * when that tree is a FlexibleActivityHierarchy. Each WbsLayerDefinition maps an activity to the
 * name of its Wbs entry at that depth, and WbsSummaryRowIdentifier names a row after the last node
 * of its key.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.rows;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.FlexibleActivityHierarchy;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.view.hierarchy.HierarchyHelper;
import com.drarator.aurora.ui.view.hierarchy.LayerDefinitionUi;
import com.drarator.aurora.ui.view.hierarchy.UiLayerNodeIdentifier;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WbsRowManipulationHelper extends LayerDefinitionRowManipulationHelper {

	/**
	 * Returned by skipNullValueLayers, so a layer whose getNodeValue yields null for an activity
	 * is reported to the base helper as one to skip.
	 */
	public static final boolean SKIP_NULL_VALUE_LAYERS = true;
	/**
	 * Passed to the flow tree together with the layer list in setLayerDefinitions.
	 */
	public static final boolean SET_FLOW_TREE_TO_HIERARCHICAL = true;
	
	public WbsRowManipulationHelper(SchedulingGuiDataModel dataModel) {
		super(dataModel);
	}
	
	@Override
	protected HierarchyHelper createHierarchyHelper(SchedulingGuiDataModel dataModel) {
		return new WbsHierarchyHelper(dataModel);
	}
	
	@Override
	protected LayerDefSummaryRowIdentifier createRowIdentifier(List<UiLayerNodeIdentifier> layer, boolean isVisible) {
		return new WbsSummaryRowIdentifier(layer, isVisible);
	}
	
	protected static class WbsHierarchyHelper extends HierarchyHelper {

		WbsRegistry _wbsRegistry;
		
		public WbsHierarchyHelper(SchedulingGuiDataModel dataModel) {
			super(dataModel, null);
			// This calls the overriding setLayerDefinitions below, so building this helper also
			// rewires the shared flow tree; the registry is filled inside analyzeLayerDefinitions
			// before any lookup through findWbsForDepth.
			setLayerDefinitions(analyzeLayerDefinitions());
		}
		
		@Override
		protected LayerDefinitionUi createLayerDefinitionUi(LayerDefinition def) {
			return new WbsLayerDefinitionUi(def);
		}
		
		@Override
		public void setLayerDefinitions(List<LayerDefinition> layerDefinitions) {
			super.setLayerDefinitions(layerDefinitions);
			// Uses the global data model rather than the one passed to the constructor; flow trees
			// of any other kind get no layers.
			FlowTreeData flowTree = GuiFacade.getGuiDataModel().getFlowTreeData();
			if (flowTree instanceof FlexibleActivityHierarchy) {
				FlexibleActivityHierarchy flexHier = (FlexibleActivityHierarchy) flowTree;
				flexHier.setHierarchyHelper(this);
				flexHier.setLayerDefinitions(layerDefinitions, SET_FLOW_TREE_TO_HIERARCHICAL);
			}
		}
		
		@Override
		public boolean skipNullValueLayers() {
			return SKIP_NULL_VALUE_LAYERS;
		}

		protected List<LayerDefinition> analyzeLayerDefinitions() {
			_wbsRegistry = new WbsRegistry_AllFlows();
			_wbsRegistry.buildWbsHierarchy();
			
			List<LayerDefinition> layers = new ArrayList<LayerDefinition>();

			// Depths run from 0 to _maxDepth inclusive, and the multimap returns an empty
			// collection for a depth with no entries, which is dropped; a root A with child B
			// gives layers 0 and 1.
			for (int layer = 0; layer <= _wbsRegistry._maxDepth; layer++) {
				Collection<WbsElement> wbsElements = _wbsRegistry.getWbsElementsForLayer(layer);
				if (!wbsElements.isEmpty()) {
					layers.add(new WbsLayerDefinition(this, layer, wbsElements));
				}
			}
			
			return layers;
		}

		
		/**
		 * Returns the first id, in list order, that is registered and sits at the given depth;
		 * unknown ids are skipped, and null means the activity has no entry at that depth.
		 */
		protected WbsElement findWbsForDepth(List<String> wbsIds, int depth) {
			for (String wbsId : wbsIds) {
				WbsElement element = _wbsRegistry.lookupWbs(wbsId);
				if (element == null) {
					continue;
				}
				
				if (element._depth == depth) {
					return element;
				}
			}
			
			return null;
		}
	}
	
	protected static class WbsSummaryRowIdentifier extends LayerDefSummaryRowIdentifier {

		public WbsSummaryRowIdentifier(List<UiLayerNodeIdentifier> nodeLayers, boolean isVisible) {
			super(nodeLayers, isVisible);
		}
		
		@Override
		protected String getRowName() {
			// A null key gives the row the name None; otherwise the row takes the node name of the
			// last identifier in the key.
			List<UiLayerNodeIdentifier> nodeLayers = getHierarchyKey();
			if (nodeLayers == null) {
				return "None";
			}
			
			UiLayerNodeIdentifier leaf = nodeLayers.get(nodeLayers.size() - 1);
			return leaf.getNodeId().getNodeName();
		}
		
		@Override
		public String toString() {
			return getRowName();
		}
	}
	
	protected static class WbsLayerDefinition extends LayerDefinition {

		WbsHierarchyHelper _hierarchy;
		int _depth;
		List<WbsElement> _wbsElementsForLayer = new ArrayList<WbsElement>();
		
		protected WbsLayerDefinition() {
		}
		
		public WbsLayerDefinition(WbsHierarchyHelper hierarchy, int depth, Collection<WbsElement> wbsElements) {
			_hierarchy = hierarchy;
			_depth = depth;
			_wbsElementsForLayer.addAll(wbsElements);
		}
		
		@Override
		public boolean showLayerAsColumn() {
			return false;
		}
		
		@Override
		public String getPropName() {
			// The depth as text, so depth 2 becomes the property name 2.
			return _depth + "";
		}
		
		@Override
		public String toString() {
			return _depth + ": " + Joiner.on("; ").join(_wbsElementsForLayer);
		}
		
		@Override
		public String getNodeValue(ModelElement act) {
			// Reads every Wbs id of the activity and keeps the one at this layer's depth; ids for
			// a root and its child resolve to the child's name in layer 1.
			List<String> wbsIds = WbsDataTransformer.getAllWbsForActivity(act);
			WbsElement wbsForDepth = _hierarchy.findWbsForDepth(wbsIds, _depth);
			if (wbsForDepth == null) {
				return null;
			}
			
			return wbsForDepth._name;
		}
	}
	
	protected static class WbsLayerDefinitionUi extends LayerDefinitionUi {

		public WbsLayerDefinitionUi(LayerDefinition layerDefinition) {
			super(layerDefinition);
		}
		
		@Override
		public String getDisplayName() {
			return super.getDisplayName();
		}
	}

	protected static abstract class WbsRegistry {
		/**
		 * Insertion-ordered, so layers list entries in the order first seen across flows; there is
		 * one entry per id, and later matching entries with the same id hang off it as alter egos.
		 */
		Map<String, WbsElement> _idToWbsMap = new LinkedHashMap<String, WbsElement>();
		Multimap<Integer, WbsElement> _layers = ArrayListMultimap.create();
		/**
		 * Set to false when two entries share an id but fail isMatch, and never reset afterwards.
		 */
		boolean _isValid = true;
		int _maxDepth;
		
		public void buildWbsHierarchy() {
			
			List<GuiModelElementWrapper> flows = getFlowsToProcess();
			for (GuiModelElementWrapper flow : flows) {
				addWbsElsForFlow(flow);
			}
			
			if (!_isValid) {
				return;
			}
		}
		
		public WbsElement lookupWbs(String id) {
			return _idToWbsMap.get(id);
		}
		
		public Collection<WbsElement> getWbsElementsForLayer(int layer) {
			return _layers.get(layer);
		}
		
		abstract List<GuiModelElementWrapper> getFlowsToProcess();

		protected void addWbsElsForFlow(GuiModelElementWrapper flow) {
			// Each flow is cast to FlowWrapper, so getFlowsToProcess must return flow wrappers
			// only.
			List<Wbs> wbsForFlow = WbsDataTransformer.getAllWbsInFlow((FlowWrapper) flow);
			for (Wbs wbs : wbsForFlow) {
				String id = wbs.getId();
				
				WbsElement wbsElement = new WbsElement(wbs);
				WbsElement existing = _idToWbsMap.get(id);
				// A new id is registered; a repeat that passes isMatch becomes an alter ego of the
				// first entry, and a mismatch only marks the registry invalid, leaving the first
				// entry in place.
				if (existing == null) {
					_idToWbsMap.put(id, wbsElement);
				} else {
					if (wbsElement.isMatch(existing)) {
						existing.addAlterEgo(wbsElement);
					} else {
						_isValid = false;
					}
				}
			}
			
			List<Pair<String, String>> parentChildPairs = WbsDataTransformer.getWbsParentChildPairs((FlowWrapper) flow);
			// Links are made only when both ids are registered, so pairs naming an unknown id are
			// ignored; ids from earlier flows can serve as parents.
			for (Pair<String, String> parentChild : parentChildPairs) {
				WbsElement parent = _idToWbsMap.get(parentChild.first);
				WbsElement child = _idToWbsMap.get(parentChild.second);
				if (parent != null && child != null) {
					child._parent = parent;
				}
			}
			
			// Layers and depths are rebuilt from scratch over all entries after each flow, so the
			// last pass holds the final result, and a parent linked later moves its children one
			// level down.
			_layers.clear();
			int maxDepth = 0;
			for (WbsElement wbs : _idToWbsMap.values()) {
				int depth = wbs.setDepth();
				if (depth > maxDepth) {
					maxDepth = depth;
				}
				_layers.put(depth, wbs);
			}
			_maxDepth = maxDepth;
		}
	}
	
	protected static class WbsRegistry_AllFlows extends WbsRegistry {
		List<GuiModelElementWrapper> getFlowsToProcess() {
			return GuiFacade.getGuiDataModel().getElementsOfType(BoeingFlow.FLOW_TYPE);
		}
		
	}

	protected static class WbsRegistry_SingleFlow extends WbsRegistry {
		Identifier _flowId;

		List<GuiModelElementWrapper> getFlowsToProcess() {
			// Wraps the single element found by _flowId in a one-element list.
			return Arrays.asList(GuiFacade.getGuiDataModel().getElement(_flowId));
		}
	}
	
	protected static class WbsElement {
		String _id;
		String _name;
		int _depth = 0;
		
		WbsElement _parent;
		List<WbsElement> _alterEgos = new ArrayList<WbsElement>();
		
		public WbsElement(Wbs wbs) {
			_id = wbs.getId();
			_name = wbs.getName();
		}
		
		@Override
		public String toString() {
			return _id + ": " + _name;
		}
		
		/**
		 * Recomputes depth by walking parent links up to the root, storing each level's depth on
		 * the way: a root is 0, its child 1, its grandchild 2.
		 */
		public int setDepth() {
			if (_parent == null) {
				_depth = 0;
			} else {
				_depth = _parent.setDepth() + 1;
			}
			
			return _depth;
		}
		
		public void addAlterEgo(WbsElement alterEgo) {
			_alterEgos.add(alterEgo);
		}
		
		/**
		 * Two entries match when their ids and names are equal and their parent chains match level
		 * by level until both reach a root; if only one of them has a parent, they do not match.
		 */
		public boolean isMatch(WbsElement other) {
			if (!Objects.equal(_id, other._id)) {
				return false;
			}
			
			if (!Objects.equal(_name, other._name)) {
				return false;
			}
			
			if (_parent == null && other._parent == null) {
				return true;
			} else if (_parent != null && other._parent != null) {
				return _parent.isMatch(other._parent);
			} else {
				return false;
			}
		}
	}
}
