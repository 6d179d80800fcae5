package com.drarator.aurora.ui.plugins.tabulargantt;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotDisplay;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPanel;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttVerticalScaleModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.control.NoOpPlotElementPopupBehavior;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementNoOpDragBehavior;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JMenu;

/**
 * Gantt chart with no toolbar, menu, element popups or dragging, whose row order follows a
 * supplied activity list.
 */
public class Gantt_Synchronized extends GanttPlotPlugin {

	public static final String  TITLE    = "Gantt Chart Synchronized";
	public static final PluginMetadata METADATA = PluginMetadata.create("title", TITLE, "defaults subfolder", "gantt");
	
	private Supplier<List<ActivityWrapper>> _activitiesSupplier;
	
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		super.init(dataModel, config);
		
		// Relies on the layout being a BorderLayout; the cast fails otherwise.
		Component toolBar = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.NORTH);
		remove(toolBar);
	}

	protected void completeInitialization() {
		super.completeInitialization();
		
		getPlotPanel().setZoomOutToFitFullTimeSpanAfterFirstRebuild(true); 
		getPlotLogic().getConfiguration().setShowFullSummary(false);
		getPlotLogic().getYAxisLogic().setUseHalfSpacingAboveFirstStripeAndBelowLastStripe(true);
		
		PlotElementControl plotElementControl = getPlotPanel().getPlotElementControl();
		plotElementControl.setPopupBehavior(new NoOpPlotElementPopupBehavior());
		plotElementControl.setDragBehavior(new PlotElementNoOpDragBehavior(null));   // passing null is dangerous because if accidentally used it will cause NPEs, but we know it won't be used...
	}

	@Override
	public JMenu getMenu() {
		return null;
	}

	public void setStripeHeight(int stripeHeight) {
		// split the stripe height into bar height and spacing in a 10:13 ratio
		double heightToUse = 10d;
		double spacingToUse = 13d;
		double SCALE_DENOMINATOR = heightToUse + spacingToUse;

		// Example for stripeHeight 20: height round(8.70) = 9 and spacing round(11.30) = 11, so
		// the leftover is 0. The odd spacing then gives height 10 and spacing 10.
		int unscaledHeight = (int) Math.round(heightToUse / SCALE_DENOMINATOR * stripeHeight);
		int unscaledSpacing = (int) Math.round(spacingToUse / SCALE_DENOMINATOR * stripeHeight);
		
		// fit within bounds
		int leftoverSpace = stripeHeight - (unscaledHeight + unscaledSpacing);
		if (leftoverSpace > 0) {
			// we have leftover space that does not fit into neither the height nor into the spacing, adding it to the spacing doesn't leave space unoccupied nor does it cover up other stripes
			unscaledSpacing += leftoverSpace;
		}
		
		// keep the spacing even by moving one pixel from the spacing to the height
		if (unscaledSpacing % 2 == 1) {
			unscaledHeight++;
			unscaledSpacing--;
		}
		
		GanttVerticalScaleModel scaleModel = getPlotLogic().getYAxisLogic().getVerticalScaleModel();
		scaleModel.setUnscaledHeight(unscaledHeight);
		scaleModel.setUnscaledSpacing(unscaledSpacing);
	}
	
	/**
	 * Call this with null to fall back to the default entity ordering.
	 */
	public void setActivitiesSupplier(Supplier<List<ActivityWrapper>> activitiesSupplier) {
		_activitiesSupplier = activitiesSupplier;
		getPlotLogic().postEvent(new PlotNeedsEntityResetEvent());   // force re-compare of entities to take new ordering into account
	}

	protected PlotDisplay createPlotDisplay() {
		// The cast requires the plot panel to be a GanttPlotPanel.
		return new MyGanttPlotDisplay(getDataModel(), (GanttPlotPanel) _plotPanel, getEventHandler());
	}

	protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic) {
		return new MyGanttPlotLogic(getDataModel(), (TemporalAxisLogic) xAxisLogic,
				(GanttAxisLogic) yAxisLogic, (SchedulingPlotDisplayLogic) _displayLogic, _eventHandler);
	}

	
	public int getXAxisDisplayHeight() {
		return getPlotDisplay().getActiveXAxisDisplay().getHeight();
	}
	
	private class MyGanttPlotDisplay extends GanttPlotDisplay {
		/** 
		 * Overrides initYBorder() so that no y border is set up.
		 */
		private MyGanttPlotDisplay(SchedulingGuiDataModel dataModel, GanttPlotPanel panel, PlotEventHandler eventHandler) {
			super(dataModel, panel, eventHandler);
		}
		
		protected void initYBorder() {
			// empty
		}
	}
	
	private class MyGanttPlotLogic extends GanttPlotLogic {
		/** 
		 * Overrides createEntityComparator() to order the entities like the tabular editor's visible activities.
		 */
		private MyGanttPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, GanttAxisLogic yAxisLogic,
                                 SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
			super(dataModel, xAxisLogic, yAxisLogic, displayLogic, true, eventHandler);
		}
		
		protected EntityComparator createEntityComparator() {
			return new MyEntityComparator();
		}

		private class MyEntityComparator extends EntityComparator {
			@Override
			protected int doCompare(GanttPlotEntity e1, GanttPlotEntity e2) {
				// With no supplier the chart keeps the default entity order.
				if (_activitiesSupplier == null) {
					return super.doCompare(e1, e2);
				}
				
				// The supplier is queried on every comparison, and indexOf is a linear scan.
				// Entities missing from the list get -1 and sort before all listed ones.
				List<ActivityWrapper> activities = _activitiesSupplier.get();
				ActivityWrapper act1 = (ActivityWrapper) e1.getGuiModelElement();
				ActivityWrapper act2 = (ActivityWrapper) e2.getGuiModelElement();
				return Integer.compare(activities.indexOf(act1), activities.indexOf(act2));
			}
		}
	}

}
