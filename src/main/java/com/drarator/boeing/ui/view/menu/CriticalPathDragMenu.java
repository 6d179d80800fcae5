package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.functions.analysis.criticalpathdrag.CriticalPathDragAnalyzer;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.rules.AnalyzeSchedule;
import com.drarator.aurora.ui.logic.GuiFacade;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * The DRAG commands: the critical-path DRAG analysis, the DRAG cost rate and the predecessor
 * chart. When an analysis is complete, every activity gets its DRAG in calendar days and the DRAG
 * views open.
 */
public class CriticalPathDragMenu extends JMenu {
  private static final long serialVersionUID = 1L;
  public static final String ANALYZE = "Analyze Critical Path DRAG";

  public CriticalPathDragMenu() {
    super("DRAG");
    add(ANALYZE).addActionListener(e -> MessagingFacade.uiDispatcher().acceptMsg(new AuroraMessage(AnalyzeSchedule.TRIGGER_MSG)));
    add(SetDragCostRateAction.TITLE).addActionListener(new SetDragCostRateAction());
    add(CriticalPathPredecessorChart.NAME).addActionListener(e -> new CriticalPathPredecessorChart(GuiFacade.getGuiDataModel()).showDialog(e));
    MessagingFacade.uiDispatcher().subscribe(msg -> {
      SwingUtilities.invokeLater(CriticalPathDragMenu::showDragResults);
      return true;
    }, CriticalPathDragAnalyzer.CP_DRAG_ANALYSIS_COMPLETE);
  }

  private static void showDragResults() {
    new DragCalendarDaysCalculator().setDragCalendarDaysOnAllActivities();
    new CriticalPathDragAnalysisViewsCreator().createViews();
  }
}
