/*
 * Runs a standalone Swing tool for producing and inspecting encrypted limitation files. The upper
 * panel gathers an expiration date and four integer limits. It packs them into an
 * AuroraViewerLimitations and hands that to AuroraViewerLimitationsFileConduit.write for a file
 * the user picks. The lower panel reads any chosen file, decrypts it with StringEncoderDecoder and
 * shows the plain text. The date comes from a picker callback held in a field, while the numbers
 * are read from text fields only when Write File is pressed; read and write failures are printed
 * to standard error and leave the window open.
 */
package com.drarator.aurora.ui.limitations;

import com.drarator.aurora.ui.view.helpers.DatePickerBuilder;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.StringEncoderDecoder;
import com.dordelio.swingutils.event.SimpleAction;
import com.dordelio.swingutils.filechooser.CustomFileChooser;
import com.dordelio.swingutils.window.WindowOpener;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;
import net.sourceforge.jdatepicker.JDatePicker;

public class AuroraAdministrationView
	{
	public static void main (String[] args)
		{
		// Try to load the system look and feel.
		try
			{
			String laf = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel (laf);
			}
		catch (Exception exc)
			{
			// A failure here only prints the trace; the frame still opens with the default look
			// and feel.
			exc.printStackTrace();
			}
		
		// Makes each write from this tool also print the plain, unencrypted lines to standard
		// output before encryption; the field is package-visible, which lets this class set it.
		AuroraViewerLimitationsFileConduit._printContentOfWrittenFile = true;
		// Builds the frame on the event dispatch thread, where Swing components are meant to be
		// created.
		SwingUtilities.invokeLater (() -> showFrame());
		}
	
	private static void showFrame()
		{		
		JPanel limitationsFileSettingsPanel = new LimitationsFileSettingsView().buildPanel();
		JPanel limitationsFileReaderPanel = buildLimitationsFileReaderPanel();
		// Closes whichever window holds the button, found from the event source.
		JButton exitButton = new JButton (new SimpleAction ("Exit", evt->WindowUtils.getParentWindow (evt).dispose()));
		
		JPanel contentPane = new JPanel (new MigLayout ("wrap 1"));
		contentPane.add (limitationsFileSettingsPanel);
		contentPane.add (limitationsFileReaderPanel, "growx");
		contentPane.add (exitButton, "center");
		
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		frame.setContentPane (contentPane);
		new WindowOpener().pack().centerOnScreen().show (frame);
		}
	
	private static JPanel buildLimitationsFileReaderPanel()
		{
		// Read-only area for the decrypted text, five rows tall and widened by the layout.
		final JTextArea textArea = new JTextArea (5, 1);
		textArea.setEditable (false);
		
		ActionListener selectFile = evt -> selectLimitationsFile (evt, textArea);
		JButton selectFileButton = new JButton (new SimpleAction ("Select File", selectFile));
		
		JPanel panel = new JPanel (new MigLayout ("wrap 1"));
		panel.setBorder (BorderFactory.createTitledBorder ("Read File"));
		panel.add (selectFileButton);
		panel.add (new JScrollPane (textArea), "pushx, growx");
		return panel;
		}
	
	private static void selectLimitationsFile (ActionEvent evt, JTextArea textArea)
		{
		// Starts in the working directory; any answer other than approve, such as cancel, leaves
		// the text area unchanged.
		JFileChooser fileChooser = new JFileChooser (new File ("."));
		int option = fileChooser.showOpenDialog (WindowUtils.getParentWindow (evt));
		if (option != JFileChooser.APPROVE_OPTION)
			return;
		
		try
			{
			// The whole file is treated as one encrypted string; on a read or decryption failure
			// the trace is printed and the area keeps its previous text.
			String encryptedLimitations = Files.readString (fileChooser.getSelectedFile().toPath());
			String limitationsStr = StringEncoderDecoder.decrypt (encryptedLimitations);
			textArea.setText (limitationsStr);
			}
		catch (IOException|GeneralSecurityException exc)
			{
			exc.printStackTrace();
			}
		}
	
	/**
	 * Holds the input widgets between building the panel and pressing Write File, so buildPanel
	 * must run before writeFile or getUserInput.
	 */
	private static class LimitationsFileSettingsView
		{
		private JTextField _maxUsesField;
		private JTextField _numUsesField;
		private JTextField _maxFileSizeField;
		private JTextField _activityLimitField;
		/**
		 * Set only by the date picker callback, not read from a widget; null until a date is
		 * chosen and again after it is cleared.
		 */
		private Date _expirationDate;
		
		private JPanel buildPanel()
			{
			JDatePicker expirationDatePicker = createExpirationDatePicker();
			this._maxUsesField = new JTextField();
			this._numUsesField = new JTextField();
			this._maxFileSizeField = new JTextField();
			this._activityLimitField = new JTextField();
			JButton writeFileButton = new JButton (new SimpleAction ("Write File", this::writeFile));
			
			// Two columns: right-aligned labels, and fields at least 200 wide that fill and grow.
			JPanel panel = new JPanel (new MigLayout ("wrap 2", "[right][200, fill, grow]"));
			panel.setBorder (BorderFactory.createTitledBorder ("Write File"));
			panel.add (new JLabel ("Expiration Date:")); panel.add ((Component)expirationDatePicker);
			panel.add (new JLabel ("Max Uses:")); panel.add (this._maxUsesField);
			panel.add (new JLabel ("Num Uses:")); panel.add (this._numUsesField);
			panel.add (new JLabel ("Max File Size:")); panel.add (this._maxFileSizeField);
			panel.add (new JLabel ("Activity Limit:")); panel.add (this._activityLimitField);
			panel.add (writeFileButton, "span,left");
			return panel;
			}
		
		private JDatePicker createExpirationDatePicker()
			{
			// Clearing the picker passes null, which resets the stored date so that writing is
			// then refused.
			Consumer<ShaiCalendar> calendarConsumer = cal -> this._expirationDate = cal==null? null : cal.getTime();
			return new DatePickerBuilder().setDateConsumer (calendarConsumer).build();
			}
		
		private void writeFile (ActionEvent evt)
			{
			// Invalid input returns here with no message or dialog.
			AuroraViewerLimitations limitations = getUserInput();
			if (limitations == null)
				return;
			
			CustomFileChooser fileChooser = new CustomFileChooser();
			fileChooser.setConfirmOverwriteFile (true);
			fileChooser.setCurrentDirectory (new File ("."));
			// Proposes limitations.txt, the same file name the conduit reads by default.
			fileChooser.setSelectedFile (new File ("limitations.txt"));
			int option = fileChooser.showSaveDialog ((Component)evt.getSource());
			if (option == JFileChooser.APPROVE_OPTION)
				{
				try
					{
					AuroraViewerLimitationsFileConduit.write (limitations, fileChooser.getSelectedFile());
					}
				catch (GeneralSecurityException|IOException exc)
					{
					exc.printStackTrace();
					}
				}
			}
		
		/**
		 * Returns null when no date is set or any of the four fields is not a plain integer, an
		 * empty field included; for example "100" parses, while "" or "1,000" makes parseInt throw
		 * and rejects the whole input. No range check is made, so zero or negative limits are
		 * written as entered.
		 */
		private AuroraViewerLimitations getUserInput()
			{
			if (this._expirationDate == null)
				return null;
			
			try
				{
				AuroraViewerLimitations limitations = new AuroraViewerLimitations();
				limitations.setExpirationDate (this._expirationDate);
				limitations.setMaxUses (Integer.parseInt (this._maxUsesField.getText()));
				limitations.setNumUses (Integer.parseInt (this._numUsesField.getText()));
				limitations.setMaxFileSize (Integer.parseInt (this._maxFileSizeField.getText()));
				limitations.setActivityLimit (Integer.parseInt (this._activityLimitField.getText()));
				return limitations;
				}
			catch (NumberFormatException exc)
				{
				return null;
				}
			}
		}
	}
