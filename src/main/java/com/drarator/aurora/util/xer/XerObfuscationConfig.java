package com.drarator.aurora.util.xer;

import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** User-reviewed sensitive-data changes for one parsed XER file. */
public final class XerObfuscationConfig {
    /** Operation applied to one XER field. */
    public enum Action { KEEP, REPLACE, CLEAR }

    /** Immutable table/column metadata plus the user's selected action. */
    public static final class Field {
        private final String table;
        private final String column;
        private final String label;
        private final String replacementPrefix;
        private final boolean recommended;
        /**
         * Copied, so later changes to the caller's set do not change which actions this field
         * accepts.
         */
        private final EnumSet<Action> allowedActions;
        private final Action preferredAction;
        /**
         * Parallel to sampleReplacements: index i of one pairs with index i of the other, because
         * addSample appends to both or to neither.
         */
        private final List<String> samples = new ArrayList<String>();
        private final List<String> sampleReplacements = new ArrayList<String>();
        private Action action;

        Field(String table, String column, String label,
                String replacementPrefix, boolean recommended,
                Action preferredAction, EnumSet<Action> allowedActions) {
            this.table = table;
            this.column = column;
            this.label = label;
            this.replacementPrefix = replacementPrefix;
            this.recommended = recommended;
            this.preferredAction = preferredAction;
            this.allowedActions = EnumSet.copyOf(allowedActions);
            // A field starts at its preferred action only when recommended, and otherwise at KEEP.
            this.action = recommended ? preferredAction : Action.KEEP;
        }

        public String getTable() { return table; }
        public String getColumn() { return column; }
        public String getLabel() { return label; }
        public String getReplacementPrefix() { return replacementPrefix; }
        public boolean isRecommended() { return recommended; }
        public Action getAction() { return action; }
        public Action getPreferredAction() { return preferredAction; }
        public boolean allows(Action value) { return allowedActions.contains(value); }
        public Set<Action> getAllowedActions() {
            return Collections.unmodifiableSet(allowedActions);
        }
        public List<String> getSamples() {
            return Collections.unmodifiableList(samples);
        }

        /**
         * Throws IndexOutOfBoundsException for an index at or past the number of samples.
         */
        public String getSampleReplacement(int index) {
            return sampleReplacements.get(index);
        }

        public void setAction(Action value) {
            // A null value fails here with NullPointerException before the allowed-set check.
            if (!allowedActions.contains(Objects.requireNonNull(value))) {
                throw new IllegalArgumentException("Action not allowed for "
                        + table + "." + column + ": " + value);
            }
            this.action = value;
        }

        void addSample(String sample, String replacement) {
            // Skips whitespace-only samples, stops after five, and ignores exact duplicates, so
            // the first replacement given for a repeated sample is the one kept.
            if (sample.trim().isEmpty() || samples.size() >= 5
                    || samples.contains(sample)) {
                return;
            }
            samples.add(sample);
            sampleReplacements.add(replacement);
        }
    }

    private final Path inputFile;
    private final long sourceSize;
    private final FileTime sourceModified;
    private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

    XerObfuscationConfig(Path inputFile, long sourceSize,
            FileTime sourceModified) {
        this.inputFile = inputFile;
        this.sourceSize = sourceSize;
        this.sourceModified = sourceModified;
    }

    public Path getInputFile() { return inputFile; }
    public long getSourceSize() { return sourceSize; }
    public FileTime getSourceModified() { return sourceModified; }

    public List<Field> getFields() {
        List<Field> result = new ArrayList<Field>(fields.values());
        // Comparing on !recommended puts recommended fields first, since false sorts before true;
        // ties then sort by table and column, case-sensitively.
        result.sort(Comparator.comparing((Field f) -> !f.recommended)
                .thenComparing(Field::getTable).thenComparing(Field::getColumn));
        return Collections.unmodifiableList(result);
    }

    Field getField(String table, String column) {
        return fields.get(key(table, column));
    }

    void addField(Field field) {
        // The first field registered under a key wins, and later ones with the same table and
        // column are dropped.
        fields.putIfAbsent(key(field.table, field.column), field);
    }

    private static String key(String table, String column) {
        // Upper-casing the table and lower-casing the column makes ("task", "TASK_NAME") and
        // ("TASK", "task_name") the same key; the NUL separator keeps ("AB", "c") apart from ("A",
        // "Bc").
        return table.toUpperCase(Locale.ROOT) + '\0'
                + column.toLowerCase(Locale.ROOT);
    }
}
