/*
 * Shows a non-modal dialog that cannot take focus, with a description label, an optional titled
 * box of per-stage bars, a total bar and an optional button that sends a dispatcher message. The
 * constructor builds the panel only when GuiFacade reports a GUI; otherwise the label and total
 * bar stay null, and the setters and getter check for that. Stage bars are found by name in a map
 * that is filled while the panel is built. Description updates go through fixWidth, which cuts
 * each line to the dialog's current width.
 */
package com.drarator.aurora.ui.view;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuiProgressDialog extends HighlightedDialog {

	private static final long serialVersionUID = -5075807731443977987L;

	private static final Logger LOGGER = LoggerFactory.getLogger(GuiProgressDialog.class);

	/**
	 * Upper bound of every stage bar, so callers pass stage values from 0 to 100.
	 */
	private static final int MAX_SUBSTAGE_PROGRESS=100;
	
	private String _description;
	private JLabel _descriptionLabel;
	private JProgressBar _totalProgress;
	/**
	 * Keyed by stage name; a repeated name lays out two rows, but only the last bar stays
	 * reachable through the map.
	 */
	private Map<String,JProgressBar> _stagesProgressBars;
	
	/**
	 * A field left null turns its feature off: the button needs both btnText and btnMsg, and the
	 * stage box needs stagesDescription and at least one stage name.
	 */
	public static class OptionalCreationParams {
		public String btnText;
		public String btnMsg;
		public String stagesDescription;
		public List<String> stageNames;
	}
	
	public GuiProgressDialog(String text, int currValue, int maxValue) {
		this(text,currValue,maxValue,new OptionalCreationParams());
	}

	public GuiProgressDialog(String description, int currValue,  int maxValue, OptionalCreationParams options) {
		
		super(DialogManager.getInstance().requestDialogParent(), false /*isModal*/);

		if(description==null) {description="";}
		// The map and the stage list are set before the GUI check, so setStageProgress and
		// makeMainPanel never see null even without a GUI; a null stageNames is replaced in the
		// caller's own options object.
		if(_stagesProgressBars==null) _stagesProgressBars=new HashMap<>();
		if(options.stageNames==null) options.stageNames=new ArrayList<>();
		
		// Without a GUI the dialog stays empty, and _descriptionLabel and _totalProgress remain
		// null.
		if(!GuiFacade.hasGui()){
			return;
		}
		setFocusable(false);
		setFocusableWindowState(false);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		getContentPane().add(makeMainPanel(description,currValue,maxValue,options));
		highlightContents();
		pack();
		WindowUtils.makeWindowAtLeastThisWide(this, 300);
		setResizable(false);
		Point p = GuiFacade.getMainWindow().getLocation();
		final Dimension d = GuiFacade.getMainWindow().getSize();
		// Assumes the dialog is 300 pixels wide and puts its top 80 pixels above the main window's
		// centre; a main window at (100,50) sized 1000x600 gives (450,270).
		setLocation(p.x + d.width / 2 - (300/2), p.y + d.height / 2 - 80);
 	}

	protected JPanel makeMainPanel(String description, int currValue, int maxValue, OptionalCreationParams options) {
		_description = description;
		_descriptionLabel=new JLabel(description);
		
		// The range ends at maxValue-1, so maxValue 10 gives 0..9, and a value of 9 fills the bar.
		_totalProgress=new JProgressBar(0,maxValue-1);
		_totalProgress.setValue(currValue);
		
		JPanel mainPanel = new JPanel(new MigLayout("wrap 1"));
		mainPanel.add(_descriptionLabel);
		
		if(options.stagesDescription!=null && !options.stageNames.isEmpty()) {
			JPanel stagesBox=new JPanel(new MigLayout("wrap 2"));
			stagesBox.setBorder(BorderFactory.createTitledBorder(options.stagesDescription));
			for(String stageName: options.stageNames) {
				JProgressBar stageProgress=new JProgressBar(0,MAX_SUBSTAGE_PROGRESS);
				stageProgress.setValue(0);
				stagesBox.add(new JLabel(stageName));
				stagesBox.add(stageProgress,"pushx, growx, h 10");
				_stagesProgressBars.put(stageName,stageProgress);
			}
			mainPanel.add(stagesBox,"pushx, growx");
		}
		
		mainPanel.add(_totalProgress,"pushx, growx");
		if(options.btnText!=null && options.btnMsg!=null) {mainPanel.add(new JButton(new SendMsgAndDeactivate(options.btnText,options.btnMsg)),"center");}
		return mainPanel;
	}
	
	public void setTotalProgress(int value) {
		if(_totalProgress==null) return;
		_totalProgress.setValue(value);
	}
	
	/**
	 * The value of the total bar, or 0 with no GUI.
	 */
	public int getTotalProgress() {
		return _totalProgress==null ? 0 : _totalProgress.getValue();
	}
	
	public void setStageProgress(String stage, int value) {
		JProgressBar stageBar=_stagesProgressBars.get(stage);
		if(stageBar==null) {
			LOGGER.warn("Invalid import stage attempted to update progress bar");
			return;
		}
		stageBar.setValue(value);
	}

	public void updateDescription(String description) {
		// Null when there is no GUI, like the total bar.
		if (_descriptionLabel != null && !Objects.equal(_description, description)) {
			_description = description;
			// The raw text is kept for the change check, while the label shows the width-fitted
			// version.
			_descriptionLabel.setText(fixWidth(description));
		}
	}
	

	/**
	 * Strips the html tags, splits on <br>, and cuts each line except the last to fit; the text
	 * after the final <br> is added unchanged. For example, "<html>long name<br>Step 2</html>"
	 * becomes "<html>" + trimmed "long name" + "<br>Step 2</html>".
	 */
	private String fixWidth(String text){
		if(text==null) return "";
		List<String> lines=new ArrayList<String>();
		text=text.replace("<html>","");
		text=text.replace("</html>","");
		for(int brIndex=text.indexOf("<br>"); brIndex!=-1; brIndex=text.indexOf("<br>")) {
			String line=text.substring(0,brIndex);
			line=trimString(line);
			lines.add(line);
			// Adding 4 skips the four characters of "<br>".
			text=text.substring(brIndex+4);
		}
		lines.add(text);
		
		text="<html>";
		int numLines = lines.size();
		for (int i = 0; i < numLines; i++) {
			text += lines.get(i);
			if (i != numLines - 1) {
				text += "<br>";
			}
		}
		text += "</html>";
		return text;
	}
	
	private String trimString(String str) {
		FontMetrics fm = _descriptionLabel.getFontMetrics(_descriptionLabel.getFont());
		int strWidth = fm.stringWidth(str);
		// The target is the dialog width less a 20-pixel margin and the width of "..."; a
		// 300-pixel dialog with a 12-pixel "..." gives 268.
		int targetWidth = getSize().width - 20 - fm.stringWidth("...");
		if(strWidth > targetWidth) {
			while (strWidth > targetWidth) {
				str = str.substring(0, str.length() - 1);
				strWidth = fm.stringWidth(str);
			}
			str += "...";
			return str;
		}
		return str;
	}
	
	/**
	 * The action disables the clicked button before sending, so one dialog sends its message only
	 * once.
	 */
	private static class SendMsgAndDeactivate extends AbstractAction {
		
		private static final long serialVersionUID = 2538288661969323543L;
		private final String _buttonMsg;
		
		public SendMsgAndDeactivate(String buttonText, String buttonMsg) {
			super(buttonText);
			_buttonMsg=buttonMsg;
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			JComponent button=(JComponent)ev.getSource();
			button.setEnabled(false);
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage(_buttonMsg));
		}

	}
	
}
