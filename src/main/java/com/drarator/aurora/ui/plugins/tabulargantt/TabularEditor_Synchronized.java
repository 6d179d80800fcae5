/*
 * Tabular editor that works alongside the synchronized Gantt chart. Its toolbar and edit panel are
 * removed and it offers no menu. After initialization, the start date and end date columns get the
 * not-blank filter and are sorted ascending. It provides the activity rows in table row order, the
 * row height, a header height setter and a hook for sort events, which a caller can use to keep
 * another view aligned with the table. The column fitter scales widths up for the date columns and
 * down for the duration column.
 */
package com.drarator.aurora.ui.plugins.tabulargantt;

import com.drarator.aurora.model.rules.imprt.DefaultViewUtils;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorSorter;
import com.drarator.aurora.ui.view.table.TableColumnFitter;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.plugins.tabulareditor.BoeingTabularEditor;
import com.dordelio.swingutils.SwingUtils;
import com.dordelio.swingutils.container.ContainerUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TabularEditor_Synchronized extends BoeingTabularEditor {
   	public static final String TITLE = "Tabular Editor Synchronized";
    public static final PluginMetadata METADATA = PluginMetadata.create("title", TITLE, "defaults subfolder", "table");
    /**
     * These property names are the targets of the not-blank filter and also the column identifiers
     * for the sort lookup.
     */
    private static final List<String> SORTED_COLUMNS = Arrays.asList("start date", "end date");
    
    public TabularEditor_Synchronized() {
        // These two flags go to the superclass toolbar settings before init runs.
        setToolBarSettings(new TabularEditor.ToolBarSettings(false, false));
    }
    
    @Override
    public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
        super.init(dataModel, config);

        // The toolbar sits in the NORTH slot of this panel's BorderLayout and the edit panel in
        // the NORTH slot of the table panel's BorderLayout, and both are removed.
        Component toolBar = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.NORTH);
        remove(toolBar);

        JPanel tablePanel = getTablePanel();
        Component editPanel = ((BorderLayout)tablePanel.getLayout()).getLayoutComponent(BorderLayout.NORTH);
        tablePanel.remove(editPanel);
    }
    
    @Override
    public JScrollPane getScrollPane() {
        return super.getScrollPane();
    }

    @Override
    protected TabularEditorModel createModel() {
        return super.createModel();
    }

    @Override
    protected void completeInitialization() {
        super.completeInitialization();
        // Columns are configured before the sort lookup below, because getColumnIndex throws
        // IllegalArgumentException when no column has the given identifier.
        DefaultViewUtils.configureTableColumns(this);
        // Applies the auto filter feature's not-blank filter to each listed column.
        SORTED_COLUMNS.forEach(_autoFilterFeature::invokeNotBlankFilter);
        configureSortedTableColumns();
    }

    @Override
    public JMenu getMenu() {
        return null;
    }

    public List<ActivityWrapper> getVisibleActivities() {
        List<ActivityWrapper> activities = new ArrayList<ActivityWrapper>();

        // Walks the unified table's view rows in display order and keeps only rows whose element
        // is an ActivityWrapper; an empty table yields an empty list.
        for (int row = 0; row < getUnifiedTable().getRowCount(); row++) {
        	GuiModelElementWrapper el = getElementAt(row);
            if (el instanceof ActivityWrapper) {
                activities.add((ActivityWrapper)el);
            }
        }

        return activities;
    }

    /**
     * The given listener runs on each sort event of the sorter behind getTableModel(true), and the
     * cast requires that model to be a TabularEditorSorter.
     */
    public void addTableSortedListener(final Runnable listener) {
        ((TabularEditorSorter)getTableModel(true)).addSortListener(() -> listener.run()); 
    }

    public int getTableRowHeight() {
        return getUnifiedTable().getRowHeight();
    }
    
    public void setTableHeaderHeight(int height) {
        // Only the preferred height changes, so the header's parent is redrawn for the new height
        // to take effect.
        SwingUtils.changePreferredHeight(_table.getTableHeader(), height);
        ContainerUtils.redrawContainer(_table.getTableHeader().getParent());
    }
    
    @Override
    protected TableColumnFitter createTableColumnFitter(JTable table) {
        return new MyTableColumnFitter(table, getPrimaryTableModel());
    }
    
    private void configureSortedTableColumns() {
        // The table model must be a TableSorter, and the columns are set to ascending in list
        // order, start date first.
        TableSorter tableSorter = (TableSorter)_table.getModel();
        
        for (String propertyName : SORTED_COLUMNS) {
            int col = _table.getColumnModel().getColumnIndex(propertyName);
            tableSorter.setSortingStatus(col, TableSorter.ASCENDING);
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
            // Example: a base width of 100 becomes 80 for days duration and 120 for start date or
            // end date; other columns keep 100.
            int width = super.getPreferredWidth(col);
            String propertyName = _primaryTableModel.getColumnDefinition(col).getPropertyName();
       
            Float widthAdjustmentFactor = getWidthAdjustmentFactor(propertyName);
            if (widthAdjustmentFactor != null) {
                width = Math.round(width * widthAdjustmentFactor);
            }

            return width;
        }

        /**
         * Returns null for columns that keep their base width.
         */
        private Float getWidthAdjustmentFactor(String propertyName) {
            switch (propertyName) {
                case "days duration" : return 0.8f;
                case "start date" :
                case "end date" : return 1.2f;
            }

            return null;
        }

    }
    
}
