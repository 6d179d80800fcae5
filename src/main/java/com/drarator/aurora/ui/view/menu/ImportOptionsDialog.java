/*
 * A modal dialog that collects import settings, which callers read through its getters after
 * showOptions returns. The constructor builds every control, lays out the import mode group unless
 * the user has the viewer role, then calls the overridable addAdditionalImportOptions to append
 * the remaining rows before adding OK and Cancel. A shared responder keeps the two common start
 * and end check boxes in line with the selected mode, and an item listener enables the percent
 * field only while the aggressive box is checked. The getters read control state directly, so they
 * still report the choices after the dialog has been disposed.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.view.helpers.NumberField;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Import options dialog. Subclasses may add further options.
 */

public class ImportOptionsDialog extends JDialog {
	private static final long serialVersionUID = -678629340842935643L;

	private final JRadioButton defaultImportMode;
	private final JCheckBox addStartEnd;
	private final JCheckBox addStartEndRoundtrip;
	private final JRadioButton roundTripMode;
	private final JCheckBox setAggressive;
	private final NumberField aggressivePercentField;
	private final JCheckBox importCriticalPath;
	private final JCheckBox importExistingScheduleDates;
	/**
	 * Null when the constructor flag is false; both the row layout and isCreateDefaultViews check
	 * for that.
	 */
	private final JCheckBox createDefaultViews;

	/**
	 * Set to true only by OK; Cancel or closing the window leaves it false.
	 */
	private boolean accepted = false;

	public ImportOptionsDialog(Frame owner, boolean includeDefaultViewsCheckBox) {
		super(owner, "Import Options", true);
		// Two boxes with the same label, one under each mode, of which only the box under the
		// active mode is enabled.
		addStartEnd = new JCheckBox("Add common start & end task");
		addStartEndRoundtrip = new JCheckBox("Add common start & end task");

		defaultImportMode = new JRadioButton("Default");
		roundTripMode = new JRadioButton("Round-trip planned");
		setAggressive = new JCheckBox("Aggressive durations set to ");
		aggressivePercentField = new NumberField(6, false, false);
		importCriticalPath = new JCheckBox(
				"Import critical path and use as basis for criticial chain");
		importExistingScheduleDates = new JCheckBox(
				"Import existing schedule dates");
		if (includeDefaultViewsCheckBox) {
			createDefaultViews = new JCheckBox(
					"Create default view on import", true);
		} else {
			createDefaultViews = null;
		}

		// The starting state matches a click on Default: its start and end box is checked and
		// enabled, and the round-trip box is disabled.
		addStartEnd.setSelected(true);

		importExistingScheduleDates.setSelected(true);

		ButtonGroup bg = new ButtonGroup();
		bg.add(defaultImportMode);
		bg.add(roundTripMode);
		defaultImportMode.setSelected(true);
		addStartEndRoundtrip.setEnabled(false);
		// The aggressive box starts unchecked, so the percent field starts disabled until the
		// listener below sees it selected.
		aggressivePercentField.setEnabled(setAggressive.isSelected());
		setAggressive.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				aggressivePercentField.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
		});

		RadioButtonClickResponder responder = new RadioButtonClickResponder();
		defaultImportMode.addActionListener(responder);
		roundTripMode.addActionListener(responder);

		// Stays null for the viewer role, so the mode group is left out and its starting values
		// hold: isRoundTripPlanned returns false and isAddCommonStartEnd returns true.
		Box importModeInput = null;
		if (!RoleManager.getInstance().isAuroraViewer()) {
			importModeInput = Box
				.createVerticalBox();
			importModeInput.setBorder(BorderFactory
				.createTitledBorder("Import Mode"));
			Box row0 = Box.createHorizontalBox();
			row0.add(defaultImportMode);
			row0.add(Box.createHorizontalGlue());
			importModeInput.add(row0);

			Box row1 = Box.createHorizontalBox();
			row1.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

			row1.add(addStartEnd);
			row1.add(Box.createHorizontalGlue());
			importModeInput.add(row1);

			Box row2 = Box.createHorizontalBox();
			row2.add(roundTripMode);
			row2.add(Box.createHorizontalGlue());
			importModeInput.add(row2);

			Box row3 = Box.createHorizontalBox();
			row3.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

			row3.add(addStartEndRoundtrip);
			row3.add(Box.createHorizontalGlue());
			importModeInput.add(row3);
		}

		Box options = Box.createVerticalBox();
		if (importModeInput != null) {
			options.add(importModeInput);
		}
		// Runs inside this constructor, so a subclass override executes before that subclass's own
		// field initializers.
		addAdditionalImportOptions(options);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accepted = true;
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// JPanel's default FlowLayout keeps the options box at its preferred size instead of
		// stretching it.
		JPanel husk = new JPanel();
		husk.add(options);
		add(husk);

		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		JPanel content = new JPanel(new BorderLayout());
		content.add(husk, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		add(content);

		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(ok);
	}

	/**
	 * Rows 4 and 5 appear only for non-viewer roles, row 6 always, and row 7 only when the default
	 * views box exists; an override that skips super drops all of them.
	 */
	protected void addAdditionalImportOptions(Box options) {
		if (!RoleManager.getInstance().isAuroraViewer()) {
			Box row4 = Box.createHorizontalBox();
			row4.add(setAggressive);
			row4.add(aggressivePercentField);
			row4.add(new JLabel("% of current duration"));
			row4.add(Box.createHorizontalGlue());

			Box row5 = Box.createHorizontalBox();
			row5.add(importCriticalPath);
			row5.add(Box.createHorizontalGlue());

			options.add(row4);
			options.add(row5);
		}

		Box row6 = Box.createHorizontalBox();
		row6.add(importExistingScheduleDates);
		row6.add(Box.createHorizontalGlue());
		options.add(row6);

		if (createDefaultViews != null) {
			Box row7 = Box.createHorizontalBox();
			row7.add(createDefaultViews);
			row7.add(Box.createHorizontalGlue());
			options.add(row7);
		}
	}

	/**
	 * setVisible on a modal dialog blocks until OK or Cancel disposes it, so accepted already
	 * reflects the user's choice when it is returned.
	 */
	public boolean showOptions() {
		pack();
		setLocationRelativeTo(getParent());
		setVisible(true);
		return accepted;
	}

	public boolean isAddCommonStartEnd() {
		// At most one of the two boxes can be checked, because switching modes clears the other
		// mode's box.
		if (addStartEnd.isSelected() || addStartEndRoundtrip.isSelected()) {
			return true;
		}
		return false;
	}

	public boolean isRoundTripPlanned() {
		return roundTripMode.isSelected();
	}

	public boolean isImportCriticalPath() {
		return importCriticalPath.isSelected();
	}

	/**
	 * Whether the existing schedule dates in the imported file should be
	 * imported
	 */
	public boolean isImportExistingScheduleDates() {
		return importExistingScheduleDates.isSelected();
	}

	public boolean isCreateDefaultViews() {
		if (createDefaultViews != null && createDefaultViews.isSelected()) {
			return true;
		}
		return false;
	}

	public boolean isSetAggressiveDurations() {
		return setAggressive.isSelected();
	}

	public double getAggressiveDurationPercent() {
		Number number = aggressivePercentField.getNumber();
		// A null number yields 100.0, so with nothing entered the percent reads as 100.
		return (number == null) ? 100.0 : number.doubleValue();
	}

	private class RadioButtonClickResponder implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Default enables its own box and disables and clears the round-trip box; round-trip
			// does the mirror image, clearing and disabling the Default box.
			if (e.getSource() == defaultImportMode) {
				addStartEnd.setEnabled(true);
				addStartEndRoundtrip.setEnabled(false);
				addStartEndRoundtrip.setSelected(false);
			} else if (e.getSource() == roundTripMode) {
				addStartEndRoundtrip.setEnabled(true);
				addStartEnd.setSelected(false);
				addStartEnd.setEnabled(false);
			} else {
				addStartEnd.setSelected(false);
				addStartEnd.setEnabled(false);
				addStartEndRoundtrip.setEnabled(false);
				addStartEndRoundtrip.setSelected(false);
			}

		}
	}
}
