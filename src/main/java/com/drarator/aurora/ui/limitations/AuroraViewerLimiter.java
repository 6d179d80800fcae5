/*
 * Enforces the loaded limits inside the viewer through static state shared by all callers.
 * reloadConfig must succeed first, because it fills _limitations from the conduit and every other
 * check reads it. canImportFile chains loading, the expiry check and the use-count check, and
 * incrementNumUses then bumps the count and writes the file back. During an import each task
 * passes through shouldImportActivity, which admits tasks up to the activity limit.
 * maybeShowActivityLimit ends the import, warning if any tasks were cut and resetting the counter
 * and recorded ids.
 */
package com.drarator.aurora.ui.limitations;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JOptionPane;

import net.sf.mpxj.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraViewerLimiter 
	{	
	private static final Logger LOGGER = LoggerFactory.getLogger (AuroraViewerLimiter.class);
	/**
	 * Days before expiry from which the warning dialog appears.
	 */
	private static final int EXPIRATION_DATE_BUFFER_DAYS = 7;
	/**
	 * Remaining-use margin within which the warning appears.
	 */
	private static final Integer MAX_USES_BUFFER = 10;
	private static AuroraViewerLimitations _limitations;
	/**
	 * Per-import state, filled by shouldImportActivity and cleared only by maybeShowActivityLimit.
	 */
	private static List<Integer> _importedActivityIds = new ArrayList<>();
	private static Integer _activitiesCount = 0;
	
	/**
	 * True once any reloadConfig call has succeeded; a later failed reload keeps the earlier
	 * limits.
	 */
	public static boolean canCheckExpirationDate()
		{
		if (_limitations != null)
			return true;
		else
			return false;
		}
	///////////////////////////////////////////////////
	// ----- check expiration date
	public static boolean checkExpirationDate (Component parent)
		{
		// Both calendars are in the default time zone, and the expiry is compared as an exact
		// instant, time of day included.
		Calendar currentTime = Calendar.getInstance();
		Calendar expirationDate = getExpirationDateAsCalendar();
		
		// expired
		if (currentTime.after (expirationDate))
			{
			JOptionPane.showMessageDialog (parent,
				"This version of the Aurora-Viewer expired on "+getFormattedExpirationDate()+"\n"+
					"Please download a newer version from updates.example",
				"Usage Expired", JOptionPane.ERROR_MESSAGE);
			return false;
			}
		
		// close to expiring
		currentTime.add (Calendar.DAY_OF_MONTH, EXPIRATION_DATE_BUFFER_DAYS);
		// Shifts now forward by the buffer: with expiry on the 10th and today the 5th, the 12th is
		// after the expiry, so the warning shows but the method still returns true.
		if (currentTime.after (expirationDate))
			{
			JOptionPane.showMessageDialog (parent,
				"This version of the Aurora-Viewer will expire on "+getFormattedExpirationDate()+"\n"+
					"Please download a newer version from updates.example",
				"Usage Expiring Soon", JOptionPane.ERROR_MESSAGE);
			}
			
		return true;
		}
	
	public static String getFormattedExpirationDate()
		{
		return LimitationsFileUtils.formatDate (_limitations.getExpirationDate());
		}
	
	/////////////////////////////////////////////////// 
	// ----- check uses
	public static boolean checkMaxUses (Component parent)
		{
		// Example with maxUses 100: counts 0 to 89 pass silently, 90 to 99 warn and pass, and 100
		// or more block. This only reads the count; incrementNumUses records a use.
		int numUses = _limitations.getNumUses();
		int maxUses = _limitations.getMaxUses();
		
		// exceeded
		if (numUses >= maxUses)
			{
			JOptionPane.showMessageDialog (parent,
				"You've exceeded the maximum number of uses of this Aurora-Viewer application.\n"+
				"Please download a newer version from updates.example",
				"Exceeded Max Uses", JOptionPane.ERROR_MESSAGE);
			return false;
			}

		// nearing limit
		else if (numUses >= maxUses - MAX_USES_BUFFER)
			{
			JOptionPane.showMessageDialog (parent,
				"You're nearing the maximum number of uses of this Aurora-Viewer application.\n"+
				"Please download a newer version from updates.example",
				"Nearing Max Uses", JOptionPane.ERROR_MESSAGE);
			}
		
		return true;
		}
	
	public static void updateNumUses()
		{
		// The in-memory count rises even if the write below fails, and failures are only logged,
		// not reported to the caller.
		_limitations.setNumUses (_limitations.getNumUses() + 1);
		try
			{
			// Writes to the default runtime file, replacing its content with all current limits.
			AuroraViewerLimitationsFileConduit.write (_limitations);
			}
		catch (IOException e)
			{
			LOGGER.error ("Failed to update Aurora Viewer configs");
			}
		catch (GeneralSecurityException e2) 
			{
			LOGGER.error ("Failed to encrypt and update Aurora Viewer configs");
			}
		}
	
	/**
	 * The viewer's gate before an import: the limitations load, have not expired, and allow
	 * another use. Each failed check shows its own dialog.
	 */
	public static boolean canImportFile (Component parent)
		{
		// Short-circuits, so later checks run only on freshly loaded limits and at most one
		// failure dialog appears.
		return reloadConfig (parent) && checkExpirationDate (parent) && checkMaxUses (parent);
		}
	
	/**
	 * Counts one import as a use.
	 */
	public static void incrementNumUses()
		{
		updateNumUses();
		}
	
	public static int getMaxUses()
		{
		return _limitations.getMaxUses();
		}
	
	
	///////////////////////////////////////////////////
	// ----- check file size
	public static boolean checkMaxFileSize (String fileName, Component parent)
		{
		File file = new File (fileName);
		long fileSize = file.length();
		
		// The stored limit is in units of 1024 bytes: a limit of 2048 allows files up to 2,097,152
		// bytes. A file that does not exist has length 0 and passes.
		if (fileSize > _limitations.getMaxFileSize() * 1024)
			{
			JOptionPane.showMessageDialog (parent,
				"This file is larger than the permitted size for this Aurora-Viewer demo.\n"+
				"Please download a newer version from updates.example",
				"Exceeded File Size", JOptionPane.ERROR_MESSAGE);
			
			return false;
			}
		
		return true;
		}
	
	public static int getMaxSizeMB() 
		{
		// Integer division: 2048 gives 2 and 1500 gives 1.
		return _limitations.getMaxFileSize() / 1024;
		}

    /////////////////////////////////////////////////// 
    // ----- check number of activities
    public static boolean shouldImportActivity (Task task)
    	{
    	// The counter rises on every call, even past the limit, so maybeShowActivityLimit can tell
    	// tasks were refused. With a limit of 3, the first three calls record their ids and return
    	// true, and the fourth returns false with the count at 4.
    	_activitiesCount++;
    	if (_activitiesCount <= _limitations.getActivityLimit()) 
    		{
    		_importedActivityIds.add (task.getUniqueID());
    		return true;
    		}
    	
    	else 
    		return false;
    	}
    
    public static boolean wasTaskImported (Task task)
    	{
    	// Answers from the ids recorded since the last maybeShowActivityLimit call.
    	return _importedActivityIds.contains (task.getUniqueID());
    	}
    	
	public static void maybeShowActivityLimit (Component parent)
		{
		int activityLimit = _limitations.getActivityLimit();
		// Shows at most one dialog per import, then resets the state either way so the next import
		// counts from zero.
		if (_activitiesCount > activityLimit) 
			{
			JOptionPane.showMessageDialog (parent,
				"This version of Aurora supports files containing up to "+activityLimit+" activities.\n"+
					"The first "+activityLimit+" activities have been imported so you can still see a subset of the data.",
				"Exceeded Activity Limit", JOptionPane.ERROR_MESSAGE);
			}
		
		_activitiesCount = 0;
    	_importedActivityIds.clear();
		}
	
	public static int getMaxActivities() 
		{
		return _limitations.getActivityLimit();
		}
	
	///////////////////////////////////////////////////
	// ----- load limitations config
	public static boolean reloadConfig (Component parent)
		{
		AuroraViewerLimitationsFileConduit.ReadFileResult result;
		try
			{
			// Reads the fixed runtime file on every call, so changes on disk are seen on the next
			// check.
			result = AuroraViewerLimitationsFileConduit.read();
			}
		catch (IOException|GeneralSecurityException exc)
			{
			LOGGER.error ("Failed to read Aurora Viewer's limitations file (limitations.txt)", exc);
			showAuroraViewerValidationError (parent);
			return false;
			}
		
		if (result._error != null)
			{
			LOGGER.warn (result._error);
			showAuroraViewerValidationError (parent);
			return false;
			}
		
		// Replaced only on success; every failure path above keeps the previous limits.
		_limitations = result._limitations;
		return true;
		}
	
	public static void showAuroraViewerValidationError (Component parent)
		{
		JOptionPane.showMessageDialog (parent,
			"This version of the Aurora-Viewer could not be validated.\n"+
			"Please download a newer version from updates.example",
			"Invalid Aurora Viewer", JOptionPane.ERROR_MESSAGE);
		}

	///////////////////////////////////////////////////
	// ----- helper methods
	private static Calendar getExpirationDateAsCalendar() 
		{
		Calendar cal = Calendar.getInstance();
		// Needs a prior successful reloadConfig for _limitations to be set.
		cal.setTime (_limitations.getExpirationDate());
		return cal;
		}
	}
