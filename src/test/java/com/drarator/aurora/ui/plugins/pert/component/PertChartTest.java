/*
 * Starts the application window, builds flows, activities and constraints through the rule action
 * handler on the event thread, and then checks two things: which activities the main tab's PERT
 * plugin shows as the flow tree's selection and the model change, and where a PERT panel puts its
 * boxes and arrows. Each test gets a fresh GUI from start, and close disposes every window
 * afterwards. The flow and link helpers record each created identifier by name in _ids, so later
 * links and the panel's _bounds lookups can find them. Charts other than the main one come from
 * openPert, which adds a "PERT Chart" tab.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.Aurora;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main tab's flow tree with its PERT chart, and the "PERT Chart" tab, in the running window. */
class PertChartTest {
  /**
   * Set again by start before each test, so nothing carries over from an earlier test.
   */
  private SchedulingGui _gui;
  private MainSchedulingTab _main;
  private PertPlotPlugin _mainPert;
  /**
   * Flow and activity names share this one map, so a repeated name replaces the identifier stored
   * earlier.
   */
  private final Map<String, Identifier> _ids = new HashMap<>();

  /**
   * Like Runnable but allowed to throw checked exceptions, so edit can catch a failure on the
   * event thread and rethrow it on the test thread.
   */
  interface Edit {
    void run(SchedulingRuleActionHandler srah) throws Exception;
  }

  @BeforeEach
  void start() throws Exception {
    _gui = Aurora.start(new ConfigObject());
    _main = (MainSchedulingTab) _gui.getMainTab();
    // The cast fails with ClassCastException if the main tab's plugin is not a PertPlotPlugin.
    _mainPert = (PertPlotPlugin) _main.getPlugin();
  }

  @AfterEach
  void close() throws Exception {
    // Runs on the event thread and disposes every window, so the next test's Aurora.start finds
    // none left from this one.
    SwingUtilities.invokeAndWait(() -> List.of(Window.getWindows()).forEach(Window::dispose));
  }

  /** Edits the model on the event thread and lets the coalesced change notices run. */
  private void edit(Edit edit) throws Exception {
    // A lambda cannot assign a local variable, so the one-element array carries the exception out
    // of the event-thread task.
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        edit.run(CoreFacade.getRuleActionHandler());
      } catch (Exception e) {
        failure[0] = e;
      }
    });
    // The empty task queues behind anything the edit posted to the event queue, so when it returns
    // the tree and chart have taken in the change.
    SwingUtilities.invokeAndWait(() -> {});
    if (failure[0] != null) {
      // Rethrown only after the queue has drained, so a failed edit leaves no notices still
      // pending.
      throw failure[0];
    }
  }

  private void flow(String name, String... activities) throws Exception {
    edit(srah -> {
      Identifier flow = CreationUtilities.createFlow(srah, null, name, List.of(), false);
      _ids.put(name, flow);
      for (String activity : activities) {
        // Activities are created in argument order, and the tests expect the chart to list them in
        // that order, for example A1 then A2.
        _ids.put(activity, CreationUtilities.createActivityInFlow(activity, srah, flow, null, List.of()));
      }
    });
  }

  private void link(String first, String second) throws Exception {
    // Names are looked up in _ids, so both ends must already have been created by flow; an unknown
    // name passes a null identifier.
    edit(srah -> srah.sendRuleMessage("CreateConstraint", new AttributeValue("first", _ids.get(first)),
        new AttributeValue("second", _ids.get(second)), new AttributeValue("relation", "FS")));
  }

  /** Flows Design (D1 to D3) and Build (B1 to B3), chained D3 to B1, with a link from D2 to B3. */
  private List<String> designAndBuild() throws Exception {
    flow("Design", "D1", "D2", "D3");
    flow("Build", "B1", "B2", "B3");
    List<String> chain = List.of("D1", "D2", "D3", "B1", "B2", "B3");
    // Links each activity to the next: D1→D2, D2→D3, D3→B1, B1→B2, B2→B3, which makes five links.
    for (int i = 1; i < chain.size(); i++) {
      link(chain.get(i - 1), chain.get(i));
    }
    // This sixth link skips D3, B1 and B2, and the arrow test depends on that.
    link("D2", "B3");
    return chain;
  }

  /** The main tab's flow tree. */
  private static JTree tree(Container container) {
    // Depth-first in component order; returns the first JTree found, or null when the container
    // holds none.
    for (Component child : container.getComponents()) {
      JTree tree = child instanceof JTree ? (JTree) child : child instanceof Container ? tree((Container) child) : null;
      if (tree != null) {
        return tree;
      }
    }
    return null;
  }

  private static List<Object> shown(PertPlotPlugin pert) {
    // Reads the "name" property of each activity in the order the plot logic holds them.
    return pert.getPlotLogic().getActivities().stream().map(a -> a.getPropertyValue("name")).collect(Collectors.toList());
  }

  private PertPlotPlugin openPert() throws Exception {
    PertPlotPlugin[] pert = new PertPlotPlugin[1];
    // addNewPlot runs on the event thread, and the array hands its result back to the test thread.
    SwingUtilities.invokeAndWait(() -> pert[0] = (PertPlotPlugin) _gui.addNewPlot("PERT Chart", GuiFacade.getGuiDataModel()));
    return pert[0];
  }

  @Test
  void theTreeFollowsTheModelAndItsSelectionPicksTheFlows() throws Exception {
    flow("F1", "A1", "A2");
    flow("F2", "B1");
    // With nothing selected in the tree, the chart shows no activities.
    assertEquals(List.of(), shown(_mainPert));
    // Row 0 is the root, so row 1 is the first flow, F1.
    SwingUtilities.invokeAndWait(() -> tree(_main).setSelectionRow(1));
    assertEquals(List.of("A1", "A2"), shown(_mainPert));
    flow("F3", "C1");
    edit(srah -> CreationUtilities.createActivityInFlow("A3", srah, _ids.get("F1"), null, List.of()));
    // The root now has one child for each of F1, F2 and F3.
    assertEquals(3, tree(_main).getModel().getChildCount(tree(_main).getModel().getRoot()));
    assertEquals(List.of("A1", "A2", "A3"), shown(_mainPert), "the selection survives the tree's refresh");
    SwingUtilities.invokeAndWait(() -> tree(_main).setSelectionRow(0));
    // A3 comes last even though it belongs to F1, because it was created after C1.
    assertEquals(List.of("A1", "A2", "B1", "C1", "A3"), shown(_mainPert), "the root stands for every flow");
  }

  @Test
  void boxesShownAgainAfterAnotherFlowTakeFreePlaces() throws Exception {
    List<String> chain = designAndBuild();
    // Shows Design, then Build, then everything; boxes placed while only one flow was shown must
    // not overlap those placed later.
    for (int row : new int[] {1, 2, 0}) {
      SwingUtilities.invokeAndWait(() -> tree(_main).setSelectionRow(row));
    }
    assertEquals(6, shown(_mainPert).size());
    // _bounds maps each activity identifier to its box on the panel.
    List<Rectangle> boxes = chain.stream().map(a -> _mainPert.getPlotPanel()._bounds.get(_ids.get(a))).collect(Collectors.toList());
    for (int i = 0; i < boxes.size(); i++) {
      for (int j = i + 1; j < boxes.size(); j++) {
        // Compares every pair once: 15 checks for the six boxes.
        assertFalse(boxes.get(i).intersects(boxes.get(j)), chain.get(i) + " on " + chain.get(j));
      }
    }
  }

  @Test
  void allFlowsStayShownOverModelChangesUntilATreeSelection() throws Exception {
    flow("F1", "A1");
    flow("F2", "B1");
    SwingUtilities.invokeAndWait(() -> tree(_main).setSelectionRow(1));
    // After this call the chart shows all flows, even though F1 is still selected in the tree.
    SwingUtilities.invokeAndWait(() -> _mainPert.getPlotLogic().updateCurrentFlows(true, false, null));
    assertEquals(List.of("A1", "B1"), shown(_mainPert));
    flow("F3", "C1");
    // C1 belongs to a flow created after the switch and still appears, so all flows stay shown
    // over model changes.
    assertEquals(List.of("A1", "B1", "C1"), shown(_mainPert));
    // Opening a PERT tab brings it to the front, so the tree selection below must also bring the
    // main tab back.
    openPert();
    SwingUtilities.invokeAndWait(() -> {
      assertTrue(new NavigableElementHelper(GuiFacade.getGuiDataModel().getFlow(_ids.get("F2"))).selectElementInTree());
    });
    assertEquals(List.of("B1"), shown(_mainPert));
    // Selecting in the tree made the main tab the selected one again.
    assertSame(_main, _gui.getMainTabs().getSelectedComponent());
  }

  @Test
  void aChainIsLaidOutLeftToRightWithOneArrowPerConstraint() throws Exception {
    // made out of order, so that columns need more than one pass
    flow("F", "C", "B", "A", "D");
    link("B", "C");
    link("A", "B");
    PertPlotPlugin pert = openPert();
    // The main tab plus the new PERT tab.
    assertEquals(2, _gui.getMainTabs().getTabCount());
    PertPlotPanel panel = pert.getPlotPanel();
    assertEquals(2, pert.getPlotLogic().getConstraints().size());
    int a = panel._bounds.get(_ids.get("A")).x;
    int b = panel._bounds.get(_ids.get("B")).x;
    int c = panel._bounds.get(_ids.get("C")).x;
    // A→B→C is the link order, so each box must sit further right than the one before it.
    assertTrue(a < b && b < c, a + " " + b + " " + c);
    assertEquals(panel._bounds.get(_ids.get("A")).y, panel._bounds.get(_ids.get("C")).y);
    // D has no links, so it goes in the first column alongside A.
    assertEquals(a, panel._bounds.get(_ids.get("D")).x);
    assertTrue(panel._bounds.get(_ids.get("D")).y > panel._bounds.get(_ids.get("A")).y, "D has its own row");
  }

  @Test
  void aLinkSpanningColumnsPassesThroughNoOtherBox() throws Exception {
    List<String> chain = designAndBuild();
    PertPlotPanel panel = openPert().getPlotPanel();
    Rectangle from = panel._bounds.get(_ids.get("D2"));
    Rectangle to = panel._bounds.get(_ids.get("B3"));
    // The chain and the D2→B3 link put all six boxes on one row, with D3, B1 and B2 between D2 and
    // B3.
    assertTrue(chain.stream().allMatch(a -> panel._bounds.get(_ids.get(a)).y == from.y), "one row, D3 B1 B2 between");
    double[] point = new double[6];
    Point2D last = null;
    // A flattening iterator with flatness 1 turns any curve into straight segments, and point[0]
    // and point[1] hold each segment's end.
    for (PathIterator it = panel.arrowPath(from, to).getPathIterator(null, 1); !it.isDone(); it.next()) {
      it.currentSegment(point);
      Point2D next = new Point2D.Double(point[0], point[1]);
      for (String other : List.of("D1", "D3", "B1", "B2")) {
        // Each segment from the previous point to this one must miss the boxes in between; the
        // first point has no segment yet.
        assertFalse(last != null && new Line2D.Double(last, next).intersects(panel._bounds.get(_ids.get(other))), other);
      }
      last = next;
    }
  }

  @Test
  void boxesKeepTheirPlacesUnlessArrangedAfterRebuild() throws Exception {
    flow("F", "A", "B");
    PertPlotPlugin pert = openPert();
    PertPlotPanel panel = pert.getPlotPanel();
    link("A", "B");
    assertEquals(1, pert.getPlotLogic().getConstraints().size(), "the chart follows the model");
    // Adding a link after the chart opened left B in A's column, so a plain rebuild moves no
    // boxes.
    assertEquals(panel._bounds.get(_ids.get("A")).x, panel._bounds.get(_ids.get("B")).x);
    // With this flag, the next rebuild lays the boxes out again and B moves right of A.
    panel.setArrangeAfterRebuild(true);
    SwingUtilities.invokeAndWait(() -> pert.getPlotLogic().updateCurrentFlows(true, false, null));
    assertTrue(panel._bounds.get(_ids.get("B")).x > panel._bounds.get(_ids.get("A")).x);
  }

  @Test
  void aWideChartIsShrunkToTheDisplayWhenAsked() throws Exception {
    // Fifteen activities T0 to T14 chained in order give fifteen columns, which is wider than the
    // display.
    String[] names = new String[15];
    for (int i = 0; i < names.length; i++) {
      names[i] = "T" + i;
    }
    flow("F", names);
    for (int i = 1; i < names.length; i++) {
      link(names[i - 1], names[i]);
    }
    PertPlotPlugin pert = openPert();
    PertPlotPanel panel = pert.getPlotPanel();
    panel.setFitElementsToDisplaySizeAfterRebuild(true);
    SwingUtilities.invokeAndWait(() -> pert.getPlotLogic().updateCurrentFlows(true, false, null));
    // Lets layout work queued by the rebuild finish before the sizes are read.
    SwingUtilities.invokeAndWait(() -> {});
    // The panel's parent is the scroll pane's viewport, and its extent width is the visible width.
    int display = ((JViewport) panel.getParent()).getExtentSize().width;
    assertTrue(display > 0 && panel.getPreferredSize().width <= display, panel.getPreferredSize() + " in " + display);
  }

  @Test
  void closeAllButTheMainTabLeavesOnlyTheMainTab() throws Exception {
    openPert();
    openPert();
    // The main tab plus the two PERT tabs.
    assertEquals(3, _gui.getMainTabs().getTabCount());
    SwingUtilities.invokeAndWait(() -> ((AuroraTabbedPane) _gui.getMainTabs()).getTabControl().closeAllButTheMainTab());
    assertEquals(1, _gui.getMainTabs().getTabCount());
    // The one tab left is the main tab, still at index 0.
    assertSame(_main, _gui.getMainTabs().getComponentAt(0));
  }
}
