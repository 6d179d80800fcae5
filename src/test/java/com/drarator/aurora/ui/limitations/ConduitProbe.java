package com.drarator.aurora.ui.limitations;

/**
 * Run by LimitationsFilesTest in a separate JVM whose working folder is a temp dir, because the
 * conduits read fixed paths relative to the working folder. Prints one line per argument.
 */
public class ConduitProbe {

  public static void main(String[] args) {
    for (String arg : args) {
      try {
        if (arg.equals("limitations")) {
          AuroraViewerLimitationsFileConduit.ReadFileResult result = AuroraViewerLimitationsFileConduit.read();
          AuroraViewerLimitations l = result._limitations;
          if (result._error != null) {
            System.out.println("error " + result._error);
            continue;
          }
          // Loads the same file into the limiter; only a failure would show a dialog.
          boolean loaded = AuroraViewerLimiter.reloadConfig(null);
          System.out.println(l.getExpirationDate().getTime() + " " + l.getMaxUses() + " " + l.getNumUses() + " "
              + l.getMaxFileSize() + " " + l.getActivityLimit() + " " + loaded + " " + AuroraViewerLimiter.getMaxSizeMB());
        } else {
          AuroraViewerUsageFileConduit.ReadFileResult result = AuroraViewerUsageFileConduit.read();
          System.out.println(result._error != null ? "error " + result._error
              : result._usageProperties.getNumRuns() + " " + result._usageProperties.getNumUses());
        }
      } catch (Exception exc) {
        System.out.println(exc.getClass().getSimpleName());
      }
    }
  }
}
