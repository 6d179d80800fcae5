// Stand-in for outside code that no package registry serves (the print library of package jpdf).
// It is written from this program's calls alone and does its work with the JDK's printing.
package jpdf.manage;

import java.awt.GraphicsEnvironment;
import java.awt.print.PageFormat;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jpdf.diagnostics.JpdfException;
import jpdf.printer.AbstractPrinter;

/**
 * The print environment: the default service and attributes, and the running of print jobs
 * through the JDK's PrinterJob.
 */
public final class PrintManager {
  /** How the environment behaves. */
  public static class EnvironmentOptions {
    /** Whether a running job shows its status window. */
    public boolean statusDisplayedByDefault;
  }

  private static final DocFlavor FLAVOR = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
  /** Margin, in inches, of the default printable area. */
  private static final float DEFAULT_MARGIN = 0.5f;

  private static volatile EnvironmentOptions options;
  private static volatile PrintService chosenDefaultService;
  private static final Set<PrinterJob> RUNNING_JOBS = ConcurrentHashMap.newKeySet();

  private PrintManager() {
  }

  /** Starts the environment; it finds the installed print services once, which may be slow. */
  public static void initializeEnvironment(EnvironmentOptions environmentOptions) throws JpdfException {
    EnvironmentOptions copy = new EnvironmentOptions();
    copy.statusDisplayedByDefault = environmentOptions != null && environmentOptions.statusDisplayedByDefault;
    try {
      PrintServiceLookup.lookupPrintServices(FLAVOR, null);
    } catch (RuntimeException e) {
      throw new JpdfException("The print services cannot be looked up", e);
    }
    options = copy;
  }

  /** Cancels the jobs still running and ends the environment. */
  public static void shutdownEnvironment() {
    for (PrinterJob job : RUNNING_JOBS) {
      job.cancel();
    }
    options = null;
  }

  /**
   * The service chosen as default in a dialog, else the system's default, else the first
   * installed; null when no printer is installed.
   */
  public static PrintService getDefaultPrintService() {
    if (chosenDefaultService != null) {
      return chosenDefaultService;
    }
    PrintService service = PrintServiceLookup.lookupDefaultPrintService();
    if (service == null) {
      PrintService[] services = PrintServiceLookup.lookupPrintServices(FLAVOR, null);
      service = services.length == 0 ? null : services[0];
    }
    return service;
  }

  /** Makes a service the default (a dialog does so on request). */
  public static void setDefaultPrintService(PrintService service) {
    chosenDefaultService = service;
  }

  /**
   * A new set of the default attributes: the default service's paper in portrait with half-inch
   * margins, one copy. Null when no printer is installed.
   */
  public static PrintRequestAttributeSet getDefaultPrintAttributes() {
    PrintService service = getDefaultPrintService();
    if (service == null) {
      return null;
    }
    PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
    Object media = service.getDefaultAttributeValue(Media.class);
    MediaSizeName paper;
    if (media instanceof MediaSizeName) {
      paper = (MediaSizeName) media;
    } else {
      String country = Locale.getDefault().getCountry();
      paper = "US".equals(country) || "CA".equals(country) ? MediaSizeName.NA_LETTER : MediaSizeName.ISO_A4;
    }
    attributes.add(paper);
    attributes.add(OrientationRequested.PORTRAIT);
    attributes.add(new Copies(1));
    MediaSize size = MediaSize.getMediaSizeForName(paper);
    if (size != null) {
      attributes.add(new MediaPrintableArea(DEFAULT_MARGIN, DEFAULT_MARGIN, size.getX(MediaSize.INCH) - 2 * DEFAULT_MARGIN,
          size.getY(MediaSize.INCH) - 2 * DEFAULT_MARGIN, MediaPrintableArea.INCH));
    }
    return attributes;
  }

  /**
   * The page format that a job with these attributes gets on the service. Without a service, the
   * default service's, or a PostScript stream's when no printer is installed.
   */
  public static PageFormat getPageFormat(PrintRequestAttributeSet attributes, PrintService service) {
    PrinterJob job = PrinterJob.getPrinterJob();
    PrintService target = service != null ? service : getDefaultPrintService();
    if (target == null) {
      StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(FLAVOR, "application/postscript");
      target = factories.length == 0 ? null : factories[0].getPrintService(OutputStream.nullOutputStream());
    }
    if (target != null) {
      try {
        job.setPrintService(target);
      } catch (PrinterException e) {
        // the job's own default page then
      }
    }
    return job.getPageFormat(attributes == null ? new HashPrintRequestAttributeSet() : attributes);
  }

  /**
   * Prints the printer's pages on the service with the attributes of the print information. In
   * the background, the call returns at once and a failure shows in a message; otherwise it
   * returns when the job is done.
   */
  public static void printPrintable(AbstractPrinter printer, PrintInfoHolder info, boolean inBackground) {
    PrinterJob job = PrinterJob.getPrinterJob();
    String title = printer.getTitle() == null ? "Document" : printer.getTitle();
    PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
    // the service gets only the attributes it knows; the others (header, footer) are the printer's
    for (Attribute attribute : info.getAttributes().toArray()) {
      if (info.getPrintService() == null || info.getPrintService().isAttributeCategorySupported(attribute.getCategory())) {
        attributes.add(attribute);
      }
    }
    if (!attributes.containsKey(JobName.class)) {
      attributes.add(new JobName(title, null));
    }
    try {
      if (info.getPrintService() != null) {
        job.setPrintService(info.getPrintService());
      }
    } catch (PrinterException e) {
      report(title, e, inBackground);
      return;
    }
    job.setJobName(title);
    EnvironmentOptions current = options;
    PrintJobStatusDialog status = current != null && current.statusDisplayedByDefault && !GraphicsEnvironment.isHeadless()
        ? PrintJobStatusDialog.open(title, job::cancel) : null;
    job.setPrintable((graphics, pageFormat, pageIndex) -> {
      if (status != null) {
        status.showPage(pageIndex);
      }
      return printer.print(graphics, pageFormat, pageIndex);
    });
    Runnable run = () -> {
      RUNNING_JOBS.add(job);
      try {
        job.print(attributes);
      } catch (PrinterAbortException e) {
        // cancelled
      } catch (PrinterException | RuntimeException e) {
        report(title, e, inBackground);
      } finally {
        RUNNING_JOBS.remove(job);
        if (status != null) {
          status.close();
        }
      }
    };
    if (inBackground) {
      new Thread(run, "Print " + title).start();
    } else {
      run.run();
    }
  }

  private static void report(String title, Exception e, boolean showMessage) {
    Throwable cause = e.getMessage() == null && e.getCause() != null ? e.getCause() : e;
    String reason = cause.getMessage() == null ? cause.toString() : cause.getMessage();
    System.err.println("Printing " + title + " failed: " + reason);
    if (showMessage && !GraphicsEnvironment.isHeadless()) {
      SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Printing " + title + " failed:\n" + reason,
          "Printing Failed", JOptionPane.ERROR_MESSAGE));
    }
  }
}
