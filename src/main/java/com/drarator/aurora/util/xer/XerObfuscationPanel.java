package com.drarator.aurora.util.xer;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/** Task-focused Swing UI for reviewing sensitive-data recommendations. */
public final class XerObfuscationPanel {

    private static final String REVIEW = "review";
    private static final String ADVANCED = "advanced";
    /**
     * Caps the examples table in total across all fields of the focused group, not per field.
     */
    private static final int MAX_EXAMPLES = 5;

    /**
     * Each key is "TABLE.column", matched case-insensitively by getGroupFields; keys with no field
     * in the config are skipped, and a group with no match gets no row.
     */
    private static final Group[] GROUPS = new Group[] {
        new Group("Project and activity names",
            "Replace project IDs and identifying names with generic values.",
            "PROJECT.proj_short_name", "PROJECT.proj_name", "TASK.task_name",
            "PROJWBS.wbs_name"),
        new Group("People and resources",
            "Replace resource names and remove contact information.",
            "RSRC.rsrc_name", "RSRC.email_addr", "RSRC.office_phone",
            "RSRC.other_phone"),
        new Group("Notes and descriptions",
            "Remove optional text that may contain sensitive details.",
            "TASKMEMO.task_memo", "TASKNOTE.task_notes", "RSRC.rsrc_notes")
    };

    private final XerObfuscationConfig config;
    private final CardLayout cards = new CardLayout();
    private final JPanel panel = new JPanel(cards);
    private final JPanel groupList =
        new JPanel(new MigLayout("fillx, wrap 1, insets 0", "[grow,fill]"));
    private final JPanel customFields =
        new JPanel(new MigLayout("fillx, wrap 1, insets 0", "[grow,fill]"));
    private final DefaultTableModel examplesModel = new DefaultTableModel(
            new Object[] { "Existing value", "Value in new file" }, 0) {
        @Override public boolean isCellEditable(int row, int column) { return false; }
    };
    private final JLabel selectedGroupLabel = new JLabel();
    private final JButton customizeButton =
        new JButton("Customize these changes...");
    private final FieldTableModel advancedModel;
    private final JTable advancedTable;
    private final JTextArea advancedPreview = createTextArea("");
    private final List<GroupRow> groupRows = new ArrayList<GroupRow>();
    /**
     * Group whose examples are shown; stays null when no group matched any field, which leaves the
     * examples empty and the customize button disabled.
     */
    private Group focusedGroup;
    /**
     * True while the per-field checkbox list is shown; selecting another group resets it to false.
     */
    private boolean customizing;

    /** Creates the simple review screen and the advanced per-field screen. */
    public XerObfuscationPanel(XerObfuscationConfig config) {
        this.config = config;
        // The table's rows are fixed here in getFields order: recommended first, then by table and
        // column.
        this.advancedModel = new FieldTableModel(config.getFields());
        // Built before createAdvancedPanel, which installs a row sorter on this table and selects
        // its first row.
        this.advancedTable = createAdvancedTable();
        panel.add(createReviewPanel(), REVIEW);
        panel.add(createAdvancedPanel(), ADVANCED);
        panel.setPreferredSize(new Dimension(1000, 560));

        // Focuses the first group in GROUPS order with at least one field, the same test that
        // decides which groups get a row.
        for (Group group : GROUPS) {
            if (!getGroupFields(group).isEmpty()) {
                focusedGroup = group;
                break;
            }
        }
        // Sets the checkboxes, status labels and examples before the panel is first shown.
        updateReview();
        cards.show(panel, REVIEW);
    }

    /** Returns the panel to show in a host container. */
    public JPanel getPanel() { return panel; }

    /** Commits any active table editor. */
    public void commitEdits() {
        // Pushes a pending combo box choice through setValueAt so the field's action is stored
        // before the caller reads the config or switches screens.
        if (advancedTable.isEditing()) {
            advancedTable.getCellEditor().stopCellEditing();
        }
    }

    private JPanel createReviewPanel() {
        JPanel result = new JPanel(new MigLayout("fill, insets 12",
            "[grow,fill]", "[][][grow,fill][]"));
        result.add(createHeading("Review Recommended Changes", true), "wrap");
        result.add(createTextArea("We've selected the information we recommend "
            + "hiding. Review the choices and examples below, or customize "
            + "them if needed. Your original XER file will not be modified."),
            "growx, wrap");

        JPanel content = new JPanel(new MigLayout("fill, insets 0",
            "[42%,grow,fill]12[58%,grow,fill]", "[grow,fill]"));

        JPanel left = new JPanel(new MigLayout("fill, insets 0",
            "[grow,fill]", "[][grow,fill]"));
        left.add(createHeading("Information to obfuscate", false), "wrap");
        for (Group group : GROUPS) {
            if (!getGroupFields(group).isEmpty()) {
                addGroupRow(group);
            }
        }
        if (groupRows.isEmpty()) {
            groupList.add(createTextArea("No recognized recommended fields "
                + "were found. You can inspect the available columns in "
                + "Advanced Options."));
        }
        left.add(groupList, "growx, aligny top");
        content.add(left, "grow");
        content.add(createExamplesPanel(), "grow");
        result.add(content, "grow, push, wrap");

        JButton advanced = new JButton("Advanced options...");
        // Refreshes the preview so it shows the selected field's current action after any changes
        // made on the review card.
        advanced.addActionListener(event -> {
            updateAdvancedPreview();
            cards.show(panel, ADVANCED);
        });
        result.add(advanced, "w pref!, align left");
        return result;
    }

    private void addGroupRow(Group group) {
        JPanel row = new JPanel(new MigLayout(
            "fillx, insets 6 8 6 8, gapx 8, hidemode 3",
            "[][grow,fill][]", "[][][]"));
        JCheckBox toggle = new JCheckBox();
        toggle.setOpaque(false);
        toggle.setToolTipText("Choose whether to obfuscate "
            + group.title.toLowerCase(Locale.ROOT));
        JLabel name = createHeading(group.title, false);
        JButton viewExamples = new JButton("View examples");
        viewExamples.setToolTipText("Show example changes for " + group.title);
        viewExamples.addActionListener(event -> selectGroup(group));
        // Checking gives the preferred action only to fields still at KEEP, so a field already set
        // to a non-preferred action keeps it; unchecking sets every field in the group to KEEP.
        toggle.addActionListener(event -> {
            for (XerObfuscationConfig.Field field : getGroupFields(group)) {
                if (toggle.isSelected()) {
                    if (field.getAction() == XerObfuscationConfig.Action.KEEP) {
                        field.setAction(field.getPreferredAction());
                    }
                } else {
                    field.setAction(XerObfuscationConfig.Action.KEEP);
                }
            }
            // Both views read the same fields, so the group rows and the advanced table are
            // refreshed together.
            updateReview();
            advancedModel.fireTableDataChanged();
        });

        JTextArea description = createTextArea(group.description);
        JLabel status = new JLabel();
        status.setForeground(
            UIManager.getColor("Label.disabledForeground"));

        // Row 0 holds checkbox, title and button; rows 1 and 2 span columns 1 to 2, and hidemode 3
        // lets the hidden status label take no space.
        row.add(toggle, "cell 0 0, aligny center");
        row.add(name, "cell 1 0");
        row.add(viewExamples, "cell 2 0, w pref!");
        row.add(description, "cell 1 1 2 1, growx");
        row.add(status, "cell 1 2 2 1, growx");
        groupList.add(row, "growx");
        groupRows.add(new GroupRow(group, row, toggle, viewExamples, status));
    }

    private JPanel createExamplesPanel() {
        JPanel result = new JPanel(new MigLayout("fill, insets 0",
            "[grow,fill]", "[][][][grow,fill][][]"));
        result.add(createHeading("Examples of changes", false), "wrap");
        result.add(createTextArea("A few examples from your file, not a "
            + "complete list of changes."), "growx, wrap");
        result.add(selectedGroupLabel, "wrap");

        JTable examples = new JTable(examplesModel);
        examples.setFillsViewportHeight(true);
        examples.setRowHeight(Math.max(24, examples.getRowHeight()));
        result.add(new JScrollPane(examples), "grow, push, wrap");

        // The same button opens and closes the checkbox list; updateCustomization switches its
        // text to "Done" while open.
        customizeButton.addActionListener(event -> {
            customizing = !customizing;
            updateCustomization();
        });
        result.add(customizeButton, "w pref!, align left, wrap");
        result.add(customFields, "growx");
        return result;
    }

    private JPanel createAdvancedPanel() {
        JPanel result = new JPanel(new MigLayout("fill, insets 12",
            "[grow,fill]", "[][][][grow,fill][]"));
        JButton back = new JButton("Back to recommendations");
        back.addActionListener(event -> {
            // Commits first so a combo choice still being edited counts in the review status.
            commitEdits();
            updateReview();
            cards.show(panel, REVIEW);
        });
        result.add(back, "w pref!, align left, wrap");
        result.add(createHeading("Customize Individual XER Fields", true),
            "wrap");
        result.add(createTextArea("Choose which XER columns to modify and how. "
            + "'Leave unchanged' preserves the original value. Some structural "
            + "fields cannot be changed."), "growx, wrap");

        JPanel content = new JPanel(new MigLayout("fill, insets 0",
            "[68%,grow,fill]10[32%,grow,fill]", "[][grow,fill]"));
        JTextField search = new JTextField();
        search.setToolTipText("Filter by XER table or column name");
        content.add(search, "growx, wrap");
        JPanel previewHolder = new JPanel(new MigLayout("fill, insets 0",
            "[grow,fill]", "[][grow,fill]"));
        previewHolder.add(createHeading("Selected field examples", false),
            "wrap");
        previewHolder.add(new JScrollPane(advancedPreview), "grow, push");
        content.add(new JScrollPane(advancedTable), "grow, push");
        content.add(previewHolder, "grow, push");
        result.add(content, "grow, push, wrap");

        TableRowSorter<FieldTableModel> sorter =
            new TableRowSorter<FieldTableModel>(advancedModel);
        advancedTable.setRowSorter(sorter);
        search.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent event) {
                filter();
            }

            @Override public void removeUpdate(DocumentEvent event) {
                filter();
            }

            @Override public void changedUpdate(DocumentEvent event) {
                filter();
            }

            // A new filter is installed on each edit so it captures the current trimmed,
            // lower-cased query; an empty query matches every row because contains("") is true,
            // and a row matches on a substring of its table, column or label.
            private void filter() {
                String query = search.getText().trim()
                    .toLowerCase(Locale.ROOT);
                sorter.setRowFilter(new RowFilter<FieldTableModel, Integer>() {
                    @Override public boolean include(
                            RowFilter.Entry<? extends FieldTableModel, ? extends Integer> entry) {
                        XerObfuscationConfig.Field field =
                            advancedModel.getField(entry.getIdentifier());
                        return field.getTable().toLowerCase(Locale.ROOT)
                                .contains(query)
                            || field.getColumn().toLowerCase(Locale.ROOT)
                                .contains(query)
                            || field.getLabel().toLowerCase(Locale.ROOT)
                                .contains(query);
                    }
                });
                // Filtering can change which row, if any, is selected, so the preview is
                // refreshed.
                updateAdvancedPreview();
            }
        });

        JButton reset = new JButton("Restore recommended settings");
        reset.addActionListener(event -> {
            // Applies the same rule as the Field constructor: recommended fields get their
            // preferred action, all others KEEP.
            commitEdits();
            for (XerObfuscationConfig.Field field : config.getFields()) {
                field.setAction(field.isRecommended()
                    ? field.getPreferredAction()
                    : XerObfuscationConfig.Action.KEEP);
            }
            advancedModel.fireTableDataChanged();
            updateAdvancedPreview();
            updateReview();
        });
        result.add(reset, "w pref!, align left");

        // Selects the first visible row so the preview starts on a field instead of the prompt.
        if (advancedTable.getRowCount() > 0) {
            advancedTable.setRowSelectionInterval(0, 0);
        }
        return result;
    }

    private JTable createAdvancedTable() {
        JTable table = new JTable(advancedModel) {
            @Override public TableCellEditor getCellEditor(int row, int column) {
                // Only the Action column, in model terms, gets a custom editor; a new combo box is
                // built each time editing starts, listing just the labels of the actions this
                // row's field allows.
                if (convertColumnIndexToModel(column) != 2) {
                    return super.getCellEditor(row, column);
                }
                XerObfuscationConfig.Field field =
                    advancedModel.getField(convertRowIndexToModel(row));
                JComboBox<String> choices = new JComboBox<String>();
                for (XerObfuscationConfig.Action action :
                        XerObfuscationConfig.Action.values()) {
                    if (field.allows(action)) {
                        choices.addItem(actionLabel(action));
                    }
                }
                // The editor hands back the chosen label string, which FieldTableModel.setValueAt
                // maps back to an action.
                return new DefaultCellEditor(choices);
            }
        };
        // Stops editing when the table loses focus, so a choice is not left pending in the editor.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFillsViewportHeight(true);
        table.getSelectionModel().addListSelectionListener(event -> {
            // Skips the interim events fired while a selection is still changing, so the preview
            // is rebuilt once.
            if (!event.getValueIsAdjusting()) {
                updateAdvancedPreview();
            }
        });
        // Any model change, whether one row updated or all data changed, refreshes the preview so
        // it tracks the selected field's action.
        advancedModel.addTableModelListener(event -> updateAdvancedPreview());
        return table;
    }

    private void selectGroup(Group group) {
        focusedGroup = group;
        customizing = false;
        updateReview();
    }

    private void updateReview() {
        for (GroupRow row : groupRows) {
            List<XerObfuscationConfig.Field> fields = getGroupFields(row.group);
            // A field counts as selected when its action is not KEEP; the checkbox is ticked only
            // when all fields in the group count, so 2 of 4 leaves it unticked.
            long selected = fields.stream()
                .filter(f -> f.getAction() != XerObfuscationConfig.Action.KEEP)
                .count();
            row.toggle.setSelected(selected == fields.size());
            // Customized means some field is changed but not with its preferred method, for
            // example CLEAR where REPLACE is preferred; Partially selected takes precedence over
            // it.
            boolean changedMethod = fields.stream().anyMatch(f ->
                f.getAction() != XerObfuscationConfig.Action.KEEP
                    && f.getAction() != f.getPreferredAction());
            String status = selected > 0 && selected < fields.size()
                ? "Partially selected"
                : changedMethod ? "Customized" : "";
            row.status.setText(status);
            row.status.setVisible(!status.isEmpty());
            boolean active = row.group == focusedGroup;
            row.viewExamples.setText(active ? "Viewing examples"
                : "View examples");
            row.panel.setBackground(active ? getSelectedCategoryBackground()
                : UIManager.getColor("Panel.background"));
        }

        selectedGroupLabel.setText(focusedGroup == null ? ""
            : focusedGroup.title);
        examplesModel.setRowCount(0);
        if (focusedGroup != null) {
            List<XerObfuscationConfig.Field> fields = getGroupFields(focusedGroup);
            // Takes sample index 0 from every field, then index 1, and so on, until five rows; a
            // group of four fields with three samples each yields sample 0 of all four and then
            // sample 1 of the first field.
            for (int sampleIndex = 0;
                    sampleIndex < MAX_EXAMPLES && examplesModel.getRowCount()
                        < MAX_EXAMPLES;
                    sampleIndex++) {
                for (XerObfuscationConfig.Field field : fields) {
                    if (examplesModel.getRowCount() >= MAX_EXAMPLES) {
                        break;
                    }
                    if (field.getSamples().size() > sampleIndex) {
                        String original = field.getSamples().get(sampleIndex);
                        // The shown value follows the field's current action: KEEP repeats the
                        // original, CLEAR shows a marker, REPLACE shows the stored replacement at
                        // the same index.
                        String replacement = field.getAction()
                                == XerObfuscationConfig.Action.KEEP
                            ? original
                            : field.getAction()
                                == XerObfuscationConfig.Action.CLEAR
                                    ? "(contents removed)"
                                    : field.getSampleReplacement(sampleIndex);
                        examplesModel.addRow(new Object[] { original,
                            replacement });
                    }
                }
            }
        }
        // The checkbox list is rebuilt here as well, so its ticks match the actions just changed.
        updateCustomization();
    }

    private void updateCustomization() {
        customizeButton.setEnabled(focusedGroup != null);
        customizeButton.setText(customizing ? "Done"
            : "Customize these changes...");
        // Clears the old checkboxes and their listeners each call; the list is created again from
        // the current actions.
        customFields.removeAll();
        if (customizing && focusedGroup != null) {
            customFields.add(createTextArea("Choose which types of "
                + "information to change:"), "growx");
            for (XerObfuscationConfig.Field field :
                    getGroupFields(focusedGroup)) {
                // The verb comes from the preferred action because ticking a box sets exactly that
                // action.
                String verb = field.getPreferredAction()
                        == XerObfuscationConfig.Action.CLEAR ? "Remove "
                    : "Replace ";
                JCheckBox option = new JCheckBox(verb + field.getLabel()
                    .toLowerCase(Locale.ROOT),
                    field.getAction() != XerObfuscationConfig.Action.KEEP);
                option.addActionListener(event -> {
                    // Ticking sets the preferred action and unticking sets KEEP; updateReview then
                    // rebuilds this list with fresh checkboxes.
                    field.setAction(option.isSelected()
                        ? field.getPreferredAction()
                        : XerObfuscationConfig.Action.KEEP);
                    advancedModel.fireTableDataChanged();
                    updateReview();
                });
                customFields.add(option, "growx");
            }
        }
        customFields.setVisible(customizing && focusedGroup != null);
        // Children were removed and added, so layout and paint must be redone for the change to
        // show.
        customFields.revalidate();
        customFields.repaint();
    }

    private void updateAdvancedPreview() {
        int row = advancedTable.getSelectedRow();
        if (row < 0) {
            advancedPreview.setText("Select a field to inspect sample values.");
            return;
        }
        // The selected row is a view index and is converted before reading the model.
        XerObfuscationConfig.Field field =
            advancedModel.getField(advancedTable.convertRowIndexToModel(row));
        StringBuilder text = new StringBuilder(field.getLabel())
            .append('\n')
            .append(field.getTable()).append('.').append(field.getColumn())
            .append("\n\nAction: ").append(actionLabel(field.getAction()))
            .append("\n\nExamples (existing -> new):\n");
        if (field.getSamples().isEmpty()) {
            text.append("No nonempty examples in this file.");
        }
        for (int i = 0; i < field.getSamples().size(); i++) {
            String sample = field.getSamples().get(i);
            String replacement = field.getAction()
                    == XerObfuscationConfig.Action.KEEP
                ? sample
                : field.getAction() == XerObfuscationConfig.Action.CLEAR
                    ? "(contents removed)"
                    : field.getSampleReplacement(i);
            text.append('\n').append(sample).append("\n -> ")
                .append(replacement).append('\n');
        }
        advancedPreview.setText(text.toString());
        // Scrolls the preview back to the top after the text is replaced.
        advancedPreview.setCaretPosition(0);
    }

    /**
     * Returns at most one field per key, in the group's key order, taking the first
     * case-insensitive match; each key calls config.getFields(), which copies and sorts the whole
     * field list.
     */
    private List<XerObfuscationConfig.Field> getGroupFields(Group group) {
        if (group == null) {
            return Collections.emptyList();
        }
        List<XerObfuscationConfig.Field> fields =
            new ArrayList<XerObfuscationConfig.Field>();
        for (String key : group.fields) {
            for (XerObfuscationConfig.Field field : config.getFields()) {
                if ((field.getTable() + '.' + field.getColumn())
                        .equalsIgnoreCase(key)) {
                    fields.add(field);
                    break;
                }
            }
        }
        return fields;
    }

    /**
     * These labels fill the Action column and the combo box, and setValueAt matches on them
     * exactly, so each action needs its own distinct label.
     */
    private static String actionLabel(XerObfuscationConfig.Action action) {
        switch (action) {
            case KEEP: return "Leave unchanged";
            case REPLACE: return "Replace with generic value";
            case CLEAR: return "Remove contents";
        }
        throw new IllegalArgumentException("Unknown action: " + action);
    }

    private static JLabel createHeading(String text, boolean primary) {
        JLabel label = new JLabel(text);
        Font font = label.getFont();
        label.setFont(font.deriveFont(Font.BOLD,
            font.getSize2D() + (primary ? 2 : 0)));
        return label;
    }

    /**
     * Mixes 12% of the selection colour into the panel background per channel, truncating; a
     * background channel of 238 and a selection channel of 57 give 238 * 0.88 + 57 * 0.12 =
     * 216.28, so 216. If either colour is missing, the background is returned as it is, even when
     * null.
     */
    private static Color getSelectedCategoryBackground() {
        Color background = UIManager.getColor("Panel.background");
        Color selection = UIManager.getColor("Table.selectionBackground");
        if (background == null || selection == null) {
            return background;
        }
        // Use the look and feel's selection color as a subtle tint so the
        // active category remains visible in light and dark themes.
        double ratio = 0.12;
        return new Color(
            (int) (background.getRed() * (1 - ratio)
                + selection.getRed() * ratio),
            (int) (background.getGreen() * (1 - ratio)
                + selection.getGreen() * ratio),
            (int) (background.getBlue() * (1 - ratio)
                + selection.getBlue() * ratio));
    }

    /**
     * Gives a read-only, word-wrapped, transparent text area in the label font, used as a
     * multi-line label that takes no focus.
     */
    private static JTextArea createTextArea(String text) {
        JTextArea result = new JTextArea(text);
        result.setEditable(false);
        result.setLineWrap(true);
        result.setWrapStyleWord(true);
        result.setOpaque(false);
        result.setFocusable(false);
        result.setFont(UIManager.getFont("Label.font"));
        return result;
    }

    private static final class Group {
        private final String title;
        private final String description;
        private final List<String> fields;

        private Group(String title, String description, String... fields) {
            this.title = title;
            this.description = description;
            this.fields = Arrays.asList(fields);
        }
    }

    /**
     * Holds the widgets of one group row that updateReview changes: checkbox state, button text,
     * status label and background.
     */
    private static final class GroupRow {
        private final Group group;
        private final JPanel panel;
        private final JCheckBox toggle;
        private final JButton viewExamples;
        private final JLabel status;

        private GroupRow(Group group, JPanel panel, JCheckBox toggle,
                JButton viewExamples, JLabel status) {
            this.group = group;
            this.panel = panel;
            this.toggle = toggle;
            this.viewExamples = viewExamples;
            this.status = status;
        }
    }

    /**
     * Serves the field list copied once at construction; row arguments are model indices, not
     * sorted view indices.
     */
    private static final class FieldTableModel
            extends AbstractTableModel {
        private final List<XerObfuscationConfig.Field> fields;

        private FieldTableModel(List<XerObfuscationConfig.Field> fields) {
            this.fields =
                new ArrayList<XerObfuscationConfig.Field>(fields);
        }

        private XerObfuscationConfig.Field getField(int row) {
            return fields.get(row);
        }

        @Override public int getRowCount() { return fields.size(); }
        @Override public int getColumnCount() { return 3; }

        @Override public String getColumnName(int column) {
            return new String[] { "Field", "XER table.column", "Action" }[column];
        }

        @Override public Class<?> getColumnClass(int column) {
            return String.class;
        }

        @Override public Object getValueAt(int row, int column) {
            XerObfuscationConfig.Field field = fields.get(row);
            switch (column) {
                case 0: return field.getLabel();
                case 1: return field.getTable() + '.' + field.getColumn();
                case 2: return actionLabel(field.getAction());
                default: throw new IndexOutOfBoundsException();
            }
        }

        @Override public boolean isCellEditable(int row, int column) {
            // A field with only one allowed action shows its action as read-only text.
            return column == 2
                && fields.get(row).getAllowedActions().size() > 1;
        }

        @Override public void setValueAt(Object value, int row, int column) {
            if (column != 2) {
                return;
            }
            XerObfuscationConfig.Field field = fields.get(row);
            for (XerObfuscationConfig.Action action :
                    XerObfuscationConfig.Action.values()) {
                // Matches the edited label against each allowed action; a label that matches none
                // leaves the field unchanged, and a match fires a row update that the table's
                // model listener turns into a preview refresh.
                if (field.allows(action) && actionLabel(action).equals(value)) {
                    field.setAction(action);
                    fireTableRowsUpdated(row, row);
                    return;
                }
            }
        }
    }
}
