/*
 * Converts an AuroraViewerLimitations to and from an encrypted text file. write renders five
 * key:value lines in a fixed order and joins them with newlines. It encrypts the result with
 * StringEncoderDecoder and writes it, optionally echoing the plain text first. read takes the
 * reverse path on a fixed file: decrypt, split into lines, check each line's key against the
 * expected order, then parse the values. Key-order problems come back as a ReadFileResult holding
 * a message, while unreadable or malformed content is thrown as an exception.
 */
package com.drarator.aurora.ui.limitations;

import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.StringEncoderDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class AuroraViewerLimitationsFileConduit 
	{
	/**
	 * Relative path, resolved against the process's working directory; the one-argument write and
	 * read both use it.
	 */
	private static final File AURORA_VIEWER_CONFIG_FILE = new File ("runtime/client/limitations.txt");
	private static final String KEY_VALUE_SEPARATOR = ":";
	/**
	 * Renders a line such as "max_uses:100".
	 */
	private static final String LINE_FORMAT = "%s"+KEY_VALUE_SEPARATOR+"%s";
	private static final String NEWLINE = "\n";
	
	static boolean _printContentOfWrittenFile = false;
	
	///////////////////////////////////////////////////
	// ----- write
	public static void write (AuroraViewerLimitations limitations) throws GeneralSecurityException, IOException
		{
		write (limitations, AURORA_VIEWER_CONFIG_FILE);
		}
	public static void write (AuroraViewerLimitations limitations, File file) throws GeneralSecurityException, IOException
		{
		List<String> fileLines = new ArrayList<>();
		String expirationDateStr = LimitationsFileUtils.formatDate (limitations.getExpirationDate());
		fileLines.add (formatLine (Keys.EXPIRATION_DATE, expirationDateStr));
		fileLines.add (formatLine (Keys.MAX_USES, limitations.getMaxUses()));
		fileLines.add (formatLine (Keys.NUM_USES, limitations.getNumUses()));
		fileLines.add (formatLine (Keys.FILE_SIZE, limitations.getMaxFileSize()));
		fileLines.add (formatLine (Keys.ACTIVITY_LIMIT, limitations.getActivityLimit()));
		// No newline follows the last line.
		String fileContent = String.join (NEWLINE, fileLines);
		
		if (_printContentOfWrittenFile)
			{
			System.out.println ("-------------------------");
			System.out.println (fileContent);
			System.out.println ("-------------------------");
			}
		
		String encryptedConfig = StringEncoderDecoder.encrypt (fileContent);
		// With no options given, Files.writeString creates the file or replaces its whole content.
		Files.writeString (file.toPath(), encryptedConfig);
		}
	
	///////////////////////////////////////////////////
	// ----- read
	public static ReadFileResult read() throws IOException, GeneralSecurityException
		{
		String encryptedConfig = Files.readString (AURORA_VIEWER_CONFIG_FILE.toPath());
		String config = StringEncoderDecoder.decrypt (encryptedConfig);
		// Malformed content (too few lines, a line with no ':', a value that is not a number or a
		// date) is reported as an IOException, like a file that cannot be read.
		try
			{
			return parse (config);
			}
		catch (ArrayIndexOutOfBoundsException|IllegalArgumentException exc)
			{
			throw new IOException ("Malformed limitations file", exc);
			}
		}
	
	private static ReadFileResult parse (String config)
		{
		// Lines after the fifth are ignored; with fewer than five, lines[n] throws
		// ArrayIndexOutOfBoundsException.
		String[] lines = config.split (NEWLINE);
		
		Pair<String,String> expirationDate = readLine (lines[0]);
		Pair<String,String> maxUses = readLine (lines[1]);
		Pair<String,String> numUses = readLine (lines[2]);
		Pair<String,String> fileSize = readLine (lines[3]);
		Pair<String,String> activityLimit = readLine (lines[4]);
		// Keys are checked before any value is parsed, so a wrong order is reported as a message
		// rather than an exception.
		String error = checkFile (expirationDate, maxUses, numUses, fileSize, activityLimit);
		if (error != null)
			return ReadFileResult.forError ("Check the limitations.txt file: "+error);
			
		AuroraViewerLimitations limitations = new AuroraViewerLimitations();
		limitations.setExpirationDate (LimitationsFileUtils.parseDate(expirationDate.second));
		limitations.setMaxUses (Integer.valueOf (maxUses.second));
		limitations.setNumUses (Integer.valueOf (numUses.second));
		limitations.setMaxFileSize (Integer.valueOf (fileSize.second));
		limitations.setActivityLimit (Integer.valueOf (activityLimit.second));
		return ReadFileResult.forLimitations (limitations);
		}
	
	///////////////////////////////////////////////////
	// ----- helper methods
	private static String formatLine (String key, Object value)
		{
		return String.format (LINE_FORMAT, key, value);
		}
	
	private static Pair<String,String> readLine (String line)
		{
		// split takes a regular expression, in which ':' matches itself; because trailing empty
		// parts are dropped, both "max_uses" and "max_uses:" yield one element and split[1]
		// throws.
		String[] split = line.split (KEY_VALUE_SEPARATOR);
		return new Pair<>(split[0], split[1]);
		}
	
	/**
	 * Compares keys only, line by line in order, returning the first mismatch message or null when
	 * all five match.
	 */
	private static String checkFile (Pair<String,String> expirationDate, Pair<String,String> maxUses,
		Pair<String,String> numUses, Pair<String,String> fileSize, Pair<String,String> activityLimit)
		{
		if (!Keys.EXPIRATION_DATE.equals (expirationDate.first))
			return "Expiration date should be the first line";
		if (!Keys.MAX_USES.equals (maxUses.first))
			return "Max uses should be the second line";
		if (!Keys.NUM_USES.equals (numUses.first))
			return "Number of uses should be the third line";
		if (!Keys.FILE_SIZE.equals (fileSize.first))
			return "File size should be the fourth line";
		if (!Keys.ACTIVITY_LIMIT.equals (activityLimit.first))
			return "Activity limit should be the fifth line";
		return null;
		}
	
	///////////////////////////////////////////////////
	// ----- Keys
	private static interface Keys	
		{
		String EXPIRATION_DATE = "expiration_date";
		String MAX_USES = "max_uses";
		String NUM_USES = "num_uses";
		String FILE_SIZE = "file_size";
		String ACTIVITY_LIMIT = "activity_limit";
		}
	
	///////////////////////////////////////////////////
	// ----- ReadFileResult
	public static class ReadFileResult
		{
		public AuroraViewerLimitations _limitations;
		public String _error;
		
		private static ReadFileResult forLimitations (AuroraViewerLimitations limitations)
			{
			ReadFileResult result = new ReadFileResult();
			result._limitations = limitations;
			return result;
			}
		
		private static ReadFileResult forError (String error)
			{
			ReadFileResult result = new ReadFileResult();
			result._error = error;
			return result;
			}
		}
	}
