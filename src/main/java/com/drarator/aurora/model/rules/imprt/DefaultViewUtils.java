/*
 * Configures a tabular editor's columns for its current element type. Each column whose property
 * name is in a fixed set is enabled and every other column is disabled. Enabled columns may also
 * get a display name from a lookup map and, for duration and slack properties, a parser that
 * converts between model days and displayed hours. The extended set adds slack and critical-path
 * columns to the base set. The editor applies all column changes in one call at the end.
 */
package com.drarator.aurora.model.rules.imprt;

import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.stringparser.DoubleParser;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.dordelio.utils.FilterSet;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for configuring expected views.
 */
public class DefaultViewUtils
{
    private static final FilterSet<String> VISIBLE_PROPERTIES = new FilterSet<String>(new String[] {
        "IP Number",
        "user attributes.activity_id",
        "name",
        "days duration",
        "start date",
        "end date",
        "direct precedence slack time",
        "all requirements",
        "calendar",
        "predecessors",
        "successors" });

    /**
     * The base set plus three slack and critical-path properties; used only when
     * configureTableColumns is called with extended true.
     */
    private static final FilterSet<String> VISIBLE_PROPERTIES_EXTENDED = VISIBLE_PROPERTIES.with(new String[] {
        "slack time",
        "critical path drag",
        "critical path element" });


    /**
     * Keyed by property name. It is consulted only for enabled columns, so the names for slack
     * time and critical path drag appear only in extended mode.
     */
    private static final Map<String, String> CUSTOM_COLUMN_NAMES = buildCustomColumnNamesMap();


    public static void configureTableColumns(TabularEditor tabularEditor)
    {
        // Uses the base visible set.
        configureTableColumns(tabularEditor, false);
    }


    /**
     * Configures the visible properties of the tabular editor.
     */
    public static void configureTableColumns(TabularEditor tabularEditor, boolean extended)
    {
        // This configuration name is the key into the column map, so only the columns for this
        // element type are changed.
        String elementType =
                tabularEditor.getCurrConfiguration().getConfigurationName(true);

        FilterSet<String> visibleProperties =
                extended ? VISIBLE_PROPERTIES_EXTENDED : VISIBLE_PROPERTIES;

        for ( ColumnDefinition colDef : tabularEditor.getColumnMap().get(elementType) )
        {
            String propertyName = colDef.getPropertyName();

            // Columns not in the set are explicitly disabled, so a column enabled by an earlier
            // call is turned off again.
            boolean enabled = visibleProperties.matches(propertyName);

            colDef.setEnabled(enabled);

            if ( enabled )
            {
                String customColumnName = CUSTOM_COLUMN_NAMES.get(propertyName);

                if ( customColumnName != null )
                {
                    colDef.setCustomColumnName(customColumnName);
                }

                // "days duration" and "direct precedence slack time" are in the base set; "slack
                // time" gets the hours parser only in extended mode.
                if ( DAYS_AS_HOURS_COLUMNS.matches(propertyName) )
                {
                    colDef.setParser(new DaysToHoursParser());
                }
            }
        }
        tabularEditor.applyColumnChanges();
    }


    private static Map<String, String> buildCustomColumnNamesMap()
    {
        Map<String, String> namesMap = new HashMap<String, String>();

        namesMap.put("user attributes.activity_id", "Activity ID");
        namesMap.put("days duration", "active duration (hours)");
        namesMap.put("direct precedence slack time", "total float (hours)");
        namesMap.put("slack time", "slack (hours)");
        namesMap.put("critical path drag", "critical path drag (hours)");

        return namesMap;
    }


    /**
     * Declared after the map but read only inside configureTableColumns, by which time class
     * initialization is complete.
     */
    private static final FilterSet<String> DAYS_AS_HOURS_COLUMNS =
            new FilterSet<String>(new String[] {
            "days duration",
            "direct precedence slack time",
            "slack time" });


    /**
     * Convert from days to hours.
     */
    private static class DaysToHoursParser extends DoubleParser
    {
        /**
         * Static, so every DaysToHoursParser shares one format that is built on the first call.
         * The viewer-role check therefore runs only once per class load.
         */
        private static NumberFormat _numberFormat;

        @Override
        protected NumberFormat getNumberFormat()
        {
            if (_numberFormat == null)
            {
                // Cloned so that turning on grouping does not change the format object that the
                // superclass returned.
                _numberFormat = (NumberFormat) super.getNumberFormat().clone();

                if (RoleManager.getInstance().isAuroraViewer())
                {
                    _numberFormat.setGroupingUsed(true);
                }
            }

            return _numberFormat;
        }


        @Override
        protected double getModelToViewFactor()
        {
            // A factor of 24 between model values and displayed values, which matches the
            // "(hours)" names given to these columns above.
            return 24.0;
        }
    }

}
