package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.logic.graph.newlayout.sizing.ArrangeableSizeCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.CompactionGraph;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.arrangement.AbstractArranger;
import com.drarator.aurora.ui.view.arrangement.ArrangeableCollection;
import com.drarator.aurora.ui.view.arrangement.ArrangerGroupingCriteria;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Point;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lays out arrangeables as a layered graph and writes their positions and edge polylines back into
 * them. arrange0 builds one node per arrangeable and groups nodes into clusters. It then either
 * runs the legacy pipeline (cycle breaking, layering, layering manipulators, dummy-node insertion,
 * crossing minimization, coordinate assignment) or hands the work to YWorksArranger. The YWorks
 * path falls back to the legacy pipeline when there are too many constraints. configure must run
 * before any arrangement, because every pipeline stage is null until then.
 */
public class NewArranger extends AbstractArranger {
	
	/**
	 * Debug flag for the clustering state.
	 */
	public static final boolean DEBUG_GROUPING = false;
	
	/**
	 * Passed unchanged to YWorksArranger.preProcessGraph on every non-legacy arrangement.
	 */
	private static final boolean SKIP_LINKS_IN_THE_SAME_CLUSTER = false;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(NewArranger.class);
	
	/**
	 * If the model has more than this number of constraints,
	 * we fall back to the older arrange algorithm.
	 */
	private static final int LEGACY_ARRANGE_THRESHOLD = 4000;

	private static final String LEGACY_ARRANGE_MESSAGE_FORMAT = "Because your PERT has more than %s constraints, legacy arrange will be used";
	/**
	 * Built once at class load with the default-locale number format, so an English locale shows
	 * the threshold as 4,000.
	 */
	private static final String LEGACY_ARRANGE_MESSAGE = String.format(LEGACY_ARRANGE_MESSAGE_FORMAT, NumberFormat.getInstance().format(LEGACY_ARRANGE_THRESHOLD));
	/**
	 * When true, arrange0 skips YWorks preprocessing and sends every arrangeable through the
	 * legacy pipeline.
	 */
	protected boolean _useLegacyArrange = false;
	protected LayerCalculator _layerCalc;
	protected Properizer _properizer;
	protected CrossingMinimizer _crossingMin;
	protected VerticalCoordinateAssigner _verticalCoordAssigner;
	protected HorizontalCoordinateAssigner _horizontalCoordAssigner;
	protected ArrangeableSizeCalculator _sizeCalculator;
	protected CycleBreaker _cycleBreaker;
	/**
	 * Applied in list order, with each manipulator receiving the layering returned by the previous
	 * one.
	 */
	protected ImmutableList<LayeringManipulator> _layeringManipulators;

	/**
	 * The manipulators are copied into an immutable list, so later changes to the passed iterable
	 * do not affect arrangement. Each call also creates a fresh cycle breaker.
	 */
	public void configure(LayerCalculator layerCalc,
						  Iterable<? extends LayeringManipulator> layeringManipulators,
						  Properizer properizer, 
						  CrossingMinimizer crossingMin, 
						  HorizontalCoordinateAssigner hCoordAssigner, 
						  VerticalCoordinateAssigner vCoordAssigner,
						  ArrangeableSizeCalculator sizeCalculator,
						  boolean useLegacyArrange){
		
		_sizeCalculator = sizeCalculator;
		_layerCalc = layerCalc;
		_layeringManipulators = ImmutableList.copyOf(layeringManipulators);
		_properizer = properizer;
		_crossingMin = crossingMin;
		_horizontalCoordAssigner = hCoordAssigner;
		_verticalCoordAssigner = vCoordAssigner;
		_cycleBreaker = new CycleBreaker();
		_useLegacyArrange = useLegacyArrange;
	}
	
	@Override
	public boolean hasCache(Set<Object> identifiers) {
		//arrangeables of the same identifier are not cached as each correspond to
		//their own node and links in the overall graph
		return false;
	}
	
	@Override
	public Map<Integer, Integer> getProgressModules() {
		return Collections.emptyMap();
	}

	@Override
	protected Object arrange0(Set<Object> identifiers,
							   ArrangeableCollection arrangeables,
							   boolean useCache,
							   ArrangerConstraintCriteria constraintCriteria,
							   ArrangerGroupingCriteria groupingCriteria){

		ImmutableList<Arrangeable> allArrangeables = arrangeables.getAll();
		
		// Nodes and clusters are built for all arrangeables up front, and both paths share this
		// map to look up nodes by unique name.
		Map<Identifier, ArrangeableNode> nodeMap = createNodes(allArrangeables);
		
    	if (_useLegacyArrange) {
    		legacyArrange(allArrangeables, nodeMap, constraintCriteria);
    		return null;
    	} else {    		
    		YWorksArranger arranger = new YWorksArranger();
    		// Preprocessing counts the constraints and splits the arrangeables into linked ones
    		// and unlinked singletons.
    		YWorksArranger.PreProcessingState preProcessingState = arranger.preProcessGraph(allArrangeables, nodeMap, constraintCriteria, SKIP_LINKS_IN_THE_SAME_CLUSTER);
        	
        	// Above the threshold, the whole set is arranged by the legacy pipeline and null is
        	// returned.
        	if (useLegacyArrange(preProcessingState._constraintCount)) {  	    		
    	    		legacyArrange(allArrangeables, nodeMap, constraintCriteria);
    	    } else {
    	    	int horizontalShift = 0;
    	    	
    	    	// The singletons must be arranged first, because the right edge read from the
    	    	// horizontal assigner comes from that pass and becomes the offset for the linked
    	    	// components.
    	    	if (!preProcessingState._arrangeablesSingleton.isEmpty()) {
    				legacyArrange(preProcessingState._arrangeablesSingleton, nodeMap, constraintCriteria);
    				// Shift over the linked components past the right edge of the singletons
    				// arranged by the legacy pass, so the two do not overlap.
    				horizontalShift = (int) _horizontalCoordAssigner.getRightEdge();
    			}    	    	
    	    	// The cancel check is passed in so completeArrange can observe cancellation
    	    	// through isCanceled.
    	    	arranger.completeArrange(preProcessingState._arrangeablesLinked, horizontalShift, this::isCanceled);
    	    	// The Bentley–Ottmann pass over the linked arrangeables is returned as deferred
    	    	// work instead of being run here. If the arranger has been canceled by the time
    	    	// the Runnable runs, the pass is skipped.
    	    	return new Runnable() {
    				@Override
	    			public void run() {
    	    	    	if (!isCanceled()) {
    	    	    		arranger.bentleyOttman(preProcessingState._arrangeablesLinked);
    	    	    	}
	    	    }};
    	    }
        }
    	// A null result means there is no deferred work, which happens on every legacy path.
    	return null;
	}
	
	protected boolean useLegacyArrange(int numGraphEdges) {
		// The comparison is strict: 4000 edges stay on the new path and 4001 fall back. The dialog
		// is posted to the Swing event thread and is not shown to the viewer role, but the method
		// returns true either way.
		if (numGraphEdges > LEGACY_ARRANGE_THRESHOLD) {		 		
			 if (!RoleManager.getInstance().isAuroraViewer()) {
				 SwingUtilities.invokeLater(() -> {
					 Window parent = DialogManager.getInstance().requestDialogParent();
					 JOptionPane.showMessageDialog(parent, LEGACY_ARRANGE_MESSAGE, null, JOptionPane.INFORMATION_MESSAGE);							
				 });
			}
			return true;
		}
		return false;
	}
	
	protected void legacyArrange(ImmutableList<Arrangeable> arrangeables, Map<Identifier, ArrangeableNode> nodeMap, ArrangerConstraintCriteria constraintCriteria){
	    Digraph<ArrangeableNode> graph = createGraph(arrangeables, nodeMap, constraintCriteria);
	    // Cycles are broken on the graph before layering, and every later stage works on that
	    // modified graph.
	    _cycleBreaker.breakCycles(graph);
	    
	    legacyArrange(arrangeables, nodeMap, graph);
	}

	protected void legacyArrange(ImmutableList<Arrangeable> arrangeables, Map<Identifier, ArrangeableNode> nodeMap, Digraph<ArrangeableNode> graph) {
	
		//create a layering for the graph
		Layering<ArrangeableNode> layering = _layerCalc.buildLayeredGraph(graph);
	    
	    for(LayeringManipulator layeringManipulator : _layeringManipulators){	    
			// A manipulator may return a different layering, which replaces the current one for
			// the rest of the pipeline.
			layering = layeringManipulator.manipulateLayering(graph, layering);
		}
	    
	    //insert normalization nodes
	    _properizer.properize(graph, layering);
	
	    //minimize crossings
	    CompactionGraph compactionGraph = _crossingMin.minimizeCrossings(graph, layering);
	
	    //assign horizontal and vertical coordinates
	    _horizontalCoordAssigner.assignCoordinates(graph);
	    // This step needs the compaction graph produced by crossing minimization, so the two steps
	    // cannot be reordered.
	    _verticalCoordAssigner.assignCoordinates(graph, compactionGraph);
	    
	    //place the assigned coordinates into the arrangeables
	    setCoordinates(arrangeables, graph, nodeMap);
	}
	
	/**
	 * Constructs a graph of the input nodes with edges from their enabled constraints.
	 */
	protected Digraph<ArrangeableNode> createGraph(ImmutableList<Arrangeable> arrangeables, 
												   Map<Identifier, ArrangeableNode> nodeMap, 
												   ArrangerConstraintCriteria constraintCriteria){
		    
	    // Every given arrangeable becomes a node before any edge is added, so edges can only join
	    // nodes in this subset. In the singleton-only pass, constraints that point outside the
	    // subset are dropped further down.
	    Digraph<ArrangeableNode> graph = new ArrangeableNodeSimpleDigraph();
	    
	    //add nodes to graph
	    for(Arrangeable s : arrangeables){
	    	ArrangeableNode node = nodeMap.get(s.getUniqueName());
			graph.addNode(node);
	    }	    
	    
		//create edges out of the constraints starting at each arrangeable
	    for(Arrangeable s : arrangeables){
	    	Identifier sId = s.getUniqueName();
	    	// An arrangeable without a unique name adds no edges.
	    	if(sId == null){
	    		continue;
	    	}
			
			Iterable<ConstraintWrapper> constraints = constraintCriteria.getConstraints(
					s.getGuiModelElement(), PlotConstraintProvider.Situation.ARRANGEMENT);
			
			for(ConstraintWrapper constraint : constraints){
				if(constraint == null) {
					continue;
				}
				Identifier first = constraint.getFirstElement();					
				// Only constraints that start at this arrangeable are used, so a constraint
				// returned for both of its endpoints becomes a single edge from its first element.
				if(first == null || 
				   !first.equals(sId)){
					continue;
				}
				
				if(constraintCriteria != null && !constraintCriteria.isConstraintEnabled(constraint)) {
					continue;
				}
				
				ArrangeableNode node1 = nodeMap.get(constraint.getFirstElement());
				ArrangeableNode node2 = nodeMap.get(constraint.getSecondElement());
				
				node1.getAssociatedCluster();
				
				// Edges are skipped when an endpoint has no node, when both endpoints are the same
				// node (self-loops), or when an endpoint belongs to arrangeables outside this
				// graph.
				if(node1 == null || node2 == null){	
					continue;
				} else if(node1 == node2){
					continue;
				} else if(!graph.hasNode(node1) || !graph.hasNode(node2)){
					continue;
				} else {
					
					graph.addEdge(node1, node2);
				}
				
			}
	    }
	    
	    return graph;
	}
	
	/**
	 * Transports information from cluster arrangeables into their corresponding
	 * arranger nodes.
	 */
	protected Map<Identifier, ArrangeableNode> createNodes(ImmutableList<Arrangeable> allArrangeables){
		
		// The map is keyed by unique name, so a later arrangeable with the same name replaces the
		// earlier node.
		Map<Identifier, ArrangeableNode> nodeMap = new HashMap<>();
		
	    for(Arrangeable s : allArrangeables){
	    	ArrangeableNode node = new ArrangeableNode(s);
	    	// Absolute sizes are copied only when their flag is set, while the width and height
	    	// ratios are always taken from the size calculator.
	    	if(s.isUseAbsoluteHeight()){
	    		node.setAbsoluteHeight(s.getAbsoluteHeight());
	    	}
	    	if(s.isUseAbsoluteWidth()){
	    		node.setAbsoluteWidth(s.getAbsoluteWidth());
	    	}
	    	
	    	node.setHeightRatio(_sizeCalculator.getHeightRatio(s));
	    	node.setWidthRatio(_sizeCalculator.getWidthRatio(s));
	    	
	    	nodeMap.put(s.getUniqueName(), node);	    	
	    }
	    
	    // Clusters are built after all nodes exist, because members are looked up in the finished
	    // map.
	    buildClusters(allArrangeables, nodeMap);
	    
	    return nodeMap;
	}
	
	protected void buildClusters(ImmutableList<Arrangeable> allArrangeables, Map<Identifier, ArrangeableNode> nodeMap){
		
		// Members of a cluster that has been built are marked as visited, so they are not used
		// later to start the same cluster again.
		Set<Arrangeable> visited = new HashSet<>();
		
		for(Arrangeable s : allArrangeables){
			if(visited.contains(s)){
				continue;
			}
			
			// Null rows and null cells keep their positions in the converted grid as nulls.
			Arrangeable[][] structuredAssociates = s.getAssociatedArrangeables();
			if(structuredAssociates == null){
				continue;
			}
			
			Map<ArrangeableNode, Point> structuredLocations = new HashMap<>();
			ArrangeableNode[][] convertedAssociates = new ArrangeableNode[structuredAssociates.length][]; 
			for(int ii = 0; ii < structuredAssociates.length; ii++){
				Arrangeable[] row = structuredAssociates[ii];
				
				if(row != null){
					ArrangeableNode[] convertedRow = new ArrangeableNode[row.length];
					
					for(int jj = 0; jj < row.length; jj++){
						Arrangeable currArrangeable = row[jj];
						if(currArrangeable != null){
							ArrangeableNode node = nodeMap.get(currArrangeable.getUniqueName());
							
							convertedRow[jj] = node;
							// Each member's current position is truncated to int, so (12.7, 3.2)
							// is recorded as (12, 3).
							structuredLocations.put(node, new Point((int) currArrangeable.getX(), (int) currArrangeable.getY()));
							visited.add(currArrangeable);	    	
						}
					}
					
					convertedAssociates[ii] = convertedRow;
				}
			}
			
			new ArrangeableCluster(convertedAssociates, structuredLocations);
		}
	}
	
	protected void setCoordinates(ImmutableList<Arrangeable> arrangeables, Digraph<ArrangeableNode> graph, Map<Identifier, ArrangeableNode> nodeMap){
		
		for(Arrangeable s : arrangeables){
			ArrangeableNode node = nodeMap.get(s.getUniqueName());			
			// Coordinates are truncated to int when written back.
			s.setPosition((int) node.getX(), (int) node.getY());
			s.setPolylineTable(buildPolylineTable(graph, node));
		}
	}
	
	protected PolylineTable buildPolylineTable(Digraph<ArrangeableNode> graph, ArrangeableNode startNode){
		
		PolylineTable polylines = new PolylineTable();
			
		// Only edges leading into dummy nodes produce polylines, and a direct edge to a real node
		// gets none.
		for(ArrangeableNode succ : graph.getSuccessors(startNode, false)){		
			if(succ.isDummy()){				
				List<Point2D> points = new ArrayList<>();									
				// Dummy points are recorded only from the layer just past the start node's span. A
				// start at layer 2 with width 3 keeps dummies at layer 5 and beyond.
				ArrangeableNode finalNode = findPolyline(graph, succ, points, startNode.getLayer() + SimpleLayerCalculator.getLayerWidth(startNode));	
				Arrangeable finalArr = (Arrangeable) finalNode.getUserObject();							
				// Polylines are keyed by the real target's unique name and qualifier.
				polylines.setPolyline(finalArr.getUniqueName(), finalArr.getQualifier(), simplify(startNode, finalNode, points));
			}			
		}
		
		if(polylines.isEmpty()){
			// When there are no polylines, the shared EMPTY table is returned instead of a new
			// empty one.
			return PolylineTable.EMPTY;
		}
		
		return polylines;
	}
	
	/**
	 * Drops each bend point that shares its y with both neighbours; the two end nodes act as
	 * neighbours but are never added. With the first node at y 10, points (5,10), (8,10), (12,10)
	 * and the last node at y 20, only (12,10) remains.
	 */
	protected Polyline simplify(ArrangeableNode pred, ArrangeableNode succ, List<Point2D> points){

		Point first = pred.getLocationPoint();
		Point last = succ.getLocationPoint();
		
		Polyline simplified = new Polyline();
		
		for(int ii = 0; ii < points.size(); ii++){
			Point2D previous = ii - 1 >= 0 ? points.get(ii - 1) : first;
			Point2D current = points.get(ii);
			Point2D next = ii + 1 < points.size() ? points.get(ii + 1) : last;
			
			if(AuroraUtil.equals(previous.getY(), current.getY()) && AuroraUtil.equals(current.getY(), next.getY())){
				continue;
			}
			
			simplified.addPoint(current);
		}
		
		return simplified;
	}
	
	/**
	 * Given a node, gets the list of points traversing through dummy nodes starting
	 * from the node's successor until a real target node is reached.
	 */
	protected ArrangeableNode findPolyline(Digraph<ArrangeableNode> graph, ArrangeableNode node, List<Point2D> outPoints, int minLayer){
		
		// Follows getAnySuccessor through the chain of dummy nodes and returns the first real node
		// reached. The recursion depth equals the length of that chain.
		if(node.isDummy()){
			if(node.getLayer() >= minLayer){
				outPoints.add(node.getLocationPoint());			
			}
			
			return findPolyline(graph, graph.getAnySuccessor(node), outPoints, minLayer);
		}		
		
		return node;
	}
}
