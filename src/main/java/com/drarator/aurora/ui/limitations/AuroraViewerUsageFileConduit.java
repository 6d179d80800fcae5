/*
 * Saves and loads two usage counters, runs and uses, as an encrypted text file at a fixed path
 * relative to the working directory. write formats the counters as two "key:value" lines joined by
 * a newline, encrypts the text with StringEncoderDecoder and overwrites the file. read reverses
 * this, and parse splits the lines, checks the keys in order and builds an
 * AuroraViewerUsageProperties. A wrong key comes back as a ReadFileResult carrying an error, while
 * unreadable or malformed content surfaces as an exception.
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

public class AuroraViewerUsageFileConduit {
  
  private static final File ENCRYPTED_FILE = new File("runtime/acme/usage.txt");
  private final static String LINE_FORMAT = "%s" + ":" + "%s";
  private final static String KEY_VALUE_SEPARATOR = ":";
  private static final String NEWLINE = "\n";
  
  private interface Keys {
    String NUM_RUNS = "num_runs";
    String NUM_USES = "num_uses";
  }

  /**
   * When true, write prints the plain text to standard output before it is encrypted.
   */
  static boolean _printContentOfWrittenFile = false;
  
  
  /**
   * Each factory method sets exactly one of the two fields and leaves the other null, so callers
   * check _error before using _usageProperties.
   */
  public static class ReadFileResult {
    public AuroraViewerUsageProperties _usageProperties;
    public String _error;
    private static ReadFileResult forUsageProperties(AuroraViewerUsageProperties usageProperties) {
      ReadFileResult result = new ReadFileResult();
      result._usageProperties = usageProperties;
      return result;
    }
    private static ReadFileResult forError(String error) {
      ReadFileResult result = new ReadFileResult();
      result._error = error;
      return result;
    }
  }
  
  /**
   * Resets the file to zero runs and zero uses, creating the file if its parent directory exists.
   */
  public static void main(String[] args) throws GeneralSecurityException, IOException {
    AuroraViewerUsageProperties usageProperties = new AuroraViewerUsageProperties();
    usageProperties.setNumRuns(0);
    usageProperties.setNumUses(0);
    write(usageProperties);
  }
  
  public static void write(AuroraViewerUsageProperties usageProperties) throws GeneralSecurityException, IOException {
    List<String> fileLines = new ArrayList<>();
    fileLines.add(formatLine(Keys.NUM_RUNS, usageProperties.getNumRuns()));
    fileLines.add(formatLine(Keys.NUM_USES, usageProperties.getNumUses()));

    // For 3 runs and 7 uses this gives "num_runs:3\nnum_uses:7", with no trailing newline.
    String fileContent = String.join(NEWLINE, fileLines);
    if (_printContentOfWrittenFile) {
      System.out.println("-------------------------");
      System.out.println(fileContent);
      System.out.println("-------------------------");
    }

    String encryptedConfig = StringEncoderDecoder.encrypt(fileContent);
    Files.writeString(ENCRYPTED_FILE.toPath(), encryptedConfig);
  }

  public static ReadFileResult read() throws IOException, GeneralSecurityException {
    String encryptedConfig = Files.readString(ENCRYPTED_FILE.toPath());
    String config = StringEncoderDecoder.decrypt(encryptedConfig);
    // Malformed content (too few lines, a line with no colon, a value that is not a number) is
    // reported as an IOException, like a file that cannot be read.
    try {
      return parse(config);
    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exc) {
      throw new IOException("Malformed usage file", exc);
    }
  }

  private static ReadFileResult parse(String config) {
    // Only the first two lines are read; any further lines are ignored.
    String[] lines = config.split(NEWLINE);
    Pair<String, String> numRuns = readLine(lines[0]);
    Pair<String, String> numUses = readLine(lines[1]);

    // check that the lines have the expected keys in the expected order.
    String error = checkFile(numRuns, numUses);
    if (error != null) {
      return ReadFileResult.forError("Check the usage.txt file: " + error);
    }

    // Reached only when both keys match; a wrong key returns the error result above without
    // parsing either number.
    AuroraViewerUsageProperties usageProperties = new AuroraViewerUsageProperties();
    usageProperties.setNumRuns(Integer.valueOf(numRuns.second));
    usageProperties.setNumUses(Integer.valueOf(numUses.second));
    return ReadFileResult.forUsageProperties(usageProperties);
  }

  private static String formatLine(String key, Object value) {
    return String.format(LINE_FORMAT, key, value);
  }

  private static Pair<String, String> readLine(String line) {
    // Only the first two pieces are kept, so "num_runs:5" gives (num_runs, 5); a line with an
    // empty value such as "num_runs:" splits into one piece, and split[1] then throws.
    String[] split = line.split(KEY_VALUE_SEPARATOR);
    return new Pair<>(split[0], split[1]);
  }

  /**
   * Returns the message for the first key that does not match, or null when both match; the order
   * of the lines is part of the format.
   */
  private static String checkFile(Pair<String, String> numRuns, Pair<String, String> numUses) {
    if (!Keys.NUM_RUNS.equals(numRuns.first)) {
      return "Number of runs should be the first line";
    }
    if (!Keys.NUM_USES.equals(numUses.first)) {
      return "Number of uses should be the second line";
    }
    return null;
  }

}
