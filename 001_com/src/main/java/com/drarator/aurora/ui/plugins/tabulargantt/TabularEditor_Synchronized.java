package com.drarator.aurora.ui.plugins.tabulargantt;

import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.networking.client.RunnableAction;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.stringparser.DurationManipulationParser;
import com.drarator.aurora.ui.logic.stringparser.DurationParser;
import com.drarator.aurora.ui.logic.stringparser.DurationParser.DurationUnit;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorSorter;
import com.drarator.aurora.ui.view.table.TableColumnFitter;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.plugins.tabulareditor.BoeingTabularEditor;
import com.dordelio.swingutils.SwingUtils;
import com.dordelio.swingutils.container.ContainerUtils;
import com.dordelio.swingutils.popupmenu.PopupMenuManager;
import com.dordelio.utils.FilterSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Tabular editor showing a fixed set of columns, with no toolbar, edit panel or menu. It exposes
 * row order, row height and header height so a Gantt chart can be kept aligned with it.
 */
public class TabularEditor_Synchronized extends BoeingTabularEditor {

	public static final String  TITLE      = "Tabular Editor Synchronized";
	public static final PluginMetadata METADATA   = PluginMetadata.create("title", TITLE, "defaults subfolder", "table");
	private static final String ACTIVITY_ID_PROPERTY_NAME = "user attributes.activity_id";
	private static final FilterSet<String> VISIBLE_COLUMNS = new FilterSet<>(new String[] {"IP Number", 
			ACTIVITY_ID_PROPERTY_NAME, "name", "start date", "end date", "days duration", "predecessors"});
	private static final List<String> SORTED_COLUMNS = Arrays.asList("start date", "end date");
	
	private ActiveDurationUnitToggler _activeDurationUnitToggler;
	
	public TabularEditor_Synchronized() {
		super();
				
		// Toolbar settings are applied before init builds the component.
		setToolBarSettings(new TabularEditor.ToolBarSettings(false, false));
	}
	
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		super.init(dataModel, config);

		Component toolBar = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.NORTH);
		remove(toolBar);
		
		JPanel tablePanel = getTablePanel();
		// The table panel must also use a BorderLayout, with the edit panel in its NORTH slot.
		Component editPanel = ((BorderLayout) tablePanel.getLayout()).getLayoutComponent(BorderLayout.NORTH);
		tablePanel.remove(editPanel);
	}
	
	/**
	 * Public so the split view can synchronize vertical scrolling with the Gantt chart.
	 */
	public JScrollPane getScrollPane() {
		return super.getScrollPane();
	}

	/**
	 * The popup is attached only to the table header. The interceptor limits it to the duration
	 * column.
	 */
	protected void initPopupMenu() {
		PopupMenuHelper popupMenuHelper = new PopupMenuHelper();
		PopupMenuManager.attach(_table.getTableHeader(), popupMenuHelper)
												.setPopupTriggerInterceptor(popupMenuHelper);
	}
	
	protected void completeInitialization() {
		super.completeInitialization();
		
		// Columns are configured first. getColumnIndex throws if no column has the requested
		// identifier, so the sorted columns must already be present.
		configureVisibleTableColumns();
		// Rows with a blank start or end date are filtered out.
		SORTED_COLUMNS.forEach(_autoFilterFeature::invokeNotBlankFilter);
		configureSortedTableColumns();
	}
	
	public JMenu getMenu() {
		return null;
	}
	
	/**
	 * Returns the activities in view order, after filtering and sorting. The Gantt chart uses this
	 * list as its row order.
	 */
	public List<ActivityWrapper> getVisibleActivities() {
		List<ActivityWrapper> activities = new ArrayList<>();
		for (int row = 0; row < getUnifiedTable().getRowCount(); row++) {
			activities.add((ActivityWrapper) getElementAt(row));
		}
		return activities;
	}

	public void addTableSortedListener(Runnable listener) {
		((TabularEditorSorter) getTableModel(true)).addSortListener(() -> listener.run());
	}

	public int getTableRowHeight() {
		return getUnifiedTable().getRowHeight();
	}
	
	public void setTableHeaderHeight(int height) {
		// resize the header, then redraw its container so the new height is laid out
		SwingUtils.changePreferredHeight(_table.getTableHeader(), height);
		ContainerUtils.redrawContainer(_table.getTableHeader().getParent());
	}
	
	@Override
	protected TableColumnFitter createTableColumnFitter(JTable table) {
		return new MyTableColumnFitter(table, getPrimaryTableModel());
	}

	private void configureVisibleTableColumns() {
		String elementType = getCurrConfiguration().getConfigurationName(true);
		for (ColumnDefinition colDef : (HibernateListWrapper<ColumnDefinition>) (HibernateListWrapper) getColumnMap().get(elementType)) {
			String propertyName = colDef.getPropertyName();
			colDef.setEnabled(VISIBLE_COLUMNS.matches(propertyName));

			if ("days duration".equals(propertyName)) {
				// The duration column starts in hours. The header popup relies on this toggler to
				// switch units.
				_activeDurationUnitToggler = new ActiveDurationUnitToggler(colDef);
				_activeDurationUnitToggler.setUnit(DurationUnit.HOURS);
			}
			else if (ACTIVITY_ID_PROPERTY_NAME.equals(propertyName)) {
				colDef.setCustomColumnName("Activity ID");
			}
		}
		// Applied once after all column definitions have been changed.
		applyColumnChanges();
	}
	
	private void configureSortedTableColumns() {
		TableSorter tableSorter = (TableSorter) _table.getModel();
		// Sorting status is set on start date first, then on end date.
		for (String propertyName : SORTED_COLUMNS) {
			int col = _table.getColumnModel().getColumnIndex(propertyName);
			tableSorter.setSortingStatus(col, 1);
		}
	}

	private static class MyTableColumnFitter extends TableColumnFitter {
		private TabularEditorModel _primaryTableModel;

		public MyTableColumnFitter(JTable table, TabularEditorModel primaryTableModel) {
			super(table);
			_primaryTableModel = primaryTableModel;
		}

		@Override
		protected int getPreferredWidth(int col) {
			// Example: a preferred width of 100 becomes 120 for the date columns and 80 for the
			// duration column.
			int width = super.getPreferredWidth(col);
			
			String propertyName = _primaryTableModel.getColumnDefinition(col).getPropertyName();
			Float widthAdjustmentFactor = getWidthAdjustmentFactor(propertyName);
			if (widthAdjustmentFactor != null) {
				width = Math.round(width * widthAdjustmentFactor);
			}
			
			return width;
		}

		private Float getWidthAdjustmentFactor(String propertyName) {
			switch (propertyName) {
				case "start date":
					return 1.2f;     // make date column wider for complete readout
				case "end date":
					return 1.2f;     // make date column wider for complete readout
				case "days duration":
					return 0.8f;     // slightly reduce duration column's width
				default:
					return null;
			}
		}
	}

	private class PopupMenuHelper implements PopupMenuManager.ICallback, PopupMenuManager.PopupTriggerInterceptor {

		@Override
		public boolean isValidPopupTrigger(MouseEvent evt) {
			int columnIndex = _table.columnAtPoint(evt.getPoint());
			// Column definitions are indexed by model column. Without this conversion, a reordered
			// view would pick the wrong definition.
			columnIndex = _table.convertColumnIndexToModel(columnIndex);
			ColumnDefinition columnDefinition = getPrimaryTableModel().getColumnDefinition(columnIndex);
			return "days duration".equals(columnDefinition.getPropertyName());
		}

		@Override
		public void populatePopupMenu(JPopupMenu popupMenu, MouseEvent evt) {
			// The menu offers only the unit that is not currently active.
			DurationUnit otherUnit = _activeDurationUnitToggler._currentUnit == DurationUnit.HOURS ? DurationUnit.DAYS : DurationUnit.HOURS;
			
			String text = "Change unit to " + otherUnit.name().toLowerCase();
			Runnable runnable = () -> {
				_activeDurationUnitToggler.setUnit(otherUnit);
				// Without applying the changes, the new parser and header name would not appear in
				// the table.
				applyColumnChanges();
			};
			popupMenu.add(new RunnableAction(text, runnable));
		}
	}

	/**
	 * Switches the duration column between hours and days by swapping its parser and header name.
	 */
	private static class ActiveDurationUnitToggler {
		private ColumnDefinition _columnDefinition;
		private DurationParser _hoursParser;
		private DurationParser _daysParser;
		private DurationUnit _currentUnit;

		private ActiveDurationUnitToggler(ColumnDefinition columnDefinition) {
			_columnDefinition = columnDefinition;
			DurationParser basis = (DurationParser) AuroraUtil.cast(columnDefinition.getParser());
			// Both parsers wrap the column's original parser, captured once. Toggling back and
			// forth therefore never stacks one conversion on another.
			_hoursParser = new DurationManipulationParser(basis, DurationUnit.HOURS);
			_daysParser = new DurationManipulationParser(basis, DurationUnit.DAYS);
		}

		private void setUnit(DurationUnit unit) {
			_currentUnit = unit;
			DurationParser newParser = unit == DurationUnit.HOURS ? _hoursParser : _daysParser;
			_columnDefinition.setParser(newParser);
			// For example, DAYS gives "days duration".
			String newColumnName = unit.name().toLowerCase() + " duration";
			_columnDefinition.setCustomColumnName(newColumnName);
		}
	}
	
}
