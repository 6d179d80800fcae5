package com.drarator.aurora.ui.view.actions;

import com.dordelio.swingutils.window.DialogBuilder;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MicroplannerCsvImporter implements ActionListener {
	private static File _lastSelectedDir = null;
	private BiConsumer<String, Map<String, Object>> _messageSender;

	public MicroplannerCsvImporter(BiConsumer<String, Map<String, Object>> messageSender) {
		_messageSender = messageSender;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// The last chosen directory is static, so it is shared by every importer instance and kept
		// for the next file chooser.
		JFileChooser chooser = new JFileChooser();
		if (_lastSelectedDir != null) {
			chooser.setCurrentDirectory(_lastSelectedDir);
		}
		chooser.setApproveButtonText("Select File");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileNameExtensionFilter("Microplanner CSV files", "csv"));
		Window dialogParent = WindowUtils.getParentWindow(evt);
		int result = chooser.showOpenDialog(dialogParent);
		// Cancelling or closing the chooser ends the import without sending anything.
		if (result != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		_lastSelectedDir = file.getParentFile();

		// Null means the options dialog was not confirmed. The import is then dropped, even though
		// the file was chosen.
		Boolean createDefaultViews = askCreateDefaultViews(dialogParent);
		if (createDefaultViews == null)
			return;

		// The receiver of "ImportFromMicroplannerCsv" reads these keys, so they must match on both
		// sides.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filePath", file.getAbsolutePath());
		params.put("createDefaultViews", createDefaultViews);
		_messageSender.accept("ImportFromMicroplannerCsv", params);
	}

	private Boolean askCreateDefaultViews(Window dialogParent) {
		JCheckBox checkBox = new JCheckBox("Create default views on import", true);
		DialogBuilder dialogBuilder = new DialogBuilder()
			.setOwner(dialogParent)
			.setTitle("Import Options")
			.setContent(checkBox);
		DialogBuilder.OkClickListener okClickListener = dialogBuilder.registerOkClickListener();
		new WindowOpener().pack().centerOnOwner().show(dialogBuilder.build());
		// Returns null unless OK was clicked. Otherwise it returns the checkbox state, which is
		// checked by default.
		return okClickListener.okClicked ? Boolean.valueOf(checkBox.isSelected()) : null;
	}
}
