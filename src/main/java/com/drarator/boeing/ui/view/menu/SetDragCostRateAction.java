/*
 * Shows a modal dialog that asks for a positive cost per calendar day of DRAG, prefilled from the
 * model's global value. On OK, the rate is stored as that global value. Each activity from
 * getAllActivityIds(true) then gets its DRAG cost recomputed as its stored calendar-day DRAG times
 * the rate, and the whole GUI is repainted. Costs are built from whatever "critical path drag in
 * calendar days" values the activities already hold, so those must be set first.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;
import com.dordelio.swingutils.window.DialogBuilder;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SetDragCostRateAction implements ActionListener
{
	final static String TITLE = "Set DRAG Cost Rate";
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		Window parent = WindowUtils.getParentWindow(evt);
		
		JTextField rateInputField = new JTextField();
		
		// look up existing value, to initialize the input field
		Double rate = (Double) GuiFacade.getGuiDataModel().getGlobalValue("cost per unit of DRAG");
		if (rate != null)
		{
			// Double.toString gives text such as "1500.0", which parseDouble reads back unchanged.
			rateInputField.setText(rate.toString());
		}

		String hint = "<html>Enter the cost per calendar day<br>of critical path DRAG ($):</html>"; 

		JPanel panel = new JPanel(new MigLayout("wrap 1"));
		panel.add(new JLabel(hint));
		panel.add(rateInputField, "growx");
		
		Supplier<Boolean> inputValidator = ( () -> checkDragCostRateInput(rateInputField) );
		// parseDouble throws on bad text, so this depends on the input validator rejecting such
		// text first.
		Runnable okRunnable = ( () -> setDragCostRate(Double.parseDouble(rateInputField.getText())) );
		
		JDialog dialog = new DialogBuilder()
									.setOwner(parent)
									.setTitle(TITLE)
									.setContent(panel)
									.setTextFieldActionsTriggerOk(true)
									.setInputValidator(inputValidator)
									.setOkRunnable(okRunnable)
									.build();

		new WindowOpener().pack().centerOnOwner().show(dialog);
	}
	
	/**
	 * @return whether the input is valid
	 * If invalid, then this also displays an error message.
	 */
	private boolean checkDragCostRateInput(JTextField rateInputField)
	{
		String error = validateDragCostRateInput(rateInputField.getText());
		boolean valid = (error == null);
		
		if (!valid)
		{
			// Anchoring the message to the text field places the error dialog over the open input
			// dialog.
			JOptionPane.showMessageDialog(rateInputField, error, "Input Error", JOptionPane.ERROR_MESSAGE);
		}
		
		return valid;
	}
	
	/**
	 * @return error message describing the input problem, or null if the input is OK
	 */
	private String validateDragCostRateInput(String rateStr)
	{
		double rate;
		
		try
		{
			rate = Double.parseDouble(rateStr);
		}
		catch (Exception exc)
		{
			return "Please enter a valid number.";
		}
		
		// Zero and negative rates are both rejected, so an accepted rate is strictly positive.
		if (rate <= 0.0)
		{
			return "Please enter a value greater than zero.";
		}
		else
		{
			return null;
		}
	}
	
	private void setDragCostRate(double rate)
	{
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

		dataModel.setGlobalValue("cost per unit of DRAG", rate);
		
		for (Identifier activityId: dataModel.getAllActivityIds(true))
		{
			ActivityWrapper activity = dataModel.getActivity(activityId);
			
			// A null cost is stored as-is when the activity has no calendar-day DRAG.
			activity.setPropertyValue("critical path drag cost", getDragCost(activity, rate));
		}
		
		GuiUtil.repaintEverything();
	}

	/**
	 * Calculate the DRAG cost of an activity.
	 * @return cost in dollars, or null if there is no DRAG info to calculate the cost
	 */
	private Double getDragCost(ActivityWrapper activity, double dragCostPerDay)
	{
		// The cast requires that property to hold an Integer or null.
		Integer dragCalendarDays = (Integer) activity.getPropertyValue("critical path drag in calendar days");

		if (dragCalendarDays == null)
		{
			return null;
		}
		else if (dragCalendarDays == 0)
		{
			// explicit special case for zero
			return 0.0;
		}
		else
		{
			// The Integer is unboxed, so 3 days at a rate of 500.0 gives 1500.0.
			return (dragCalendarDays * dragCostPerDay);
		}
	}
}
