/*
 * Starts the application and drives printing and image export through messages sent on GuiFacade's
 * dispatcher, then checks the written image, a PostScript print stream and the warning shown when
 * the front tab cannot be printed. Dialogs that these messages open are answered by
 * whenDialogShows, which polls the open windows from a background task and acts on the event
 * thread. The directory property is cleared before and after each test, so a value set during one
 * test does not reach the next.
 */
package com.drarator.aurora.ui.printing;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.Aurora;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpdf.attribute.PageHeadNotes;
import jpdf.manage.PrintInfoHolder;
import jpdf.manage.PrintManager;
import jpdf.printer.AbstractPrinter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Printing and image export of the printable tab in front, behind the licence check. */
class PrintingTest {
  private static final String DIRECTORY_PROPERTY = "Aurora.printing.imageExport.directory";
  private SchedulingGui _gui;

  /** A blue block on white; with BlankPageCheck the printer skips its blank pages. */
  static class Drawing extends JPanel implements BlankPageCheck {
    /**
     * The preferred size sets how tall the printed drawing is; the print test uses 500 by 1600.
     */
    Drawing(int width, int height) {
      setBackground(Color.WHITE);
      setPreferredSize(new Dimension(width, height));
    }

    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      g.setColor(Color.BLUE);
      // Only this 100 by 50 block at (10, 10) is painted; the rest stays white, so every page
      // below the first is blank.
      g.fillRect(10, 10, 100, 50);
    }
  }

  static class DrawingTab extends PrintableAuroraTab {
    /**
     * Its background is blue, so the centre pixel of the exported image must be blue.
     */
    final JComponent _drawing = new JPanel();

    DrawingTab() {
      setTabTitle("Drawing");
      _drawing.setBackground(Color.BLUE);
      add(_drawing);
    }

    @Override
    public JComponent getPrintableComponent() {
      return _drawing;
    }
  }

  @BeforeEach
  void start() throws Exception {
    System.clearProperty(DIRECTORY_PROPERTY);
    _gui = Aurora.start(new ConfigObject());
  }

  @AfterEach
  void close() throws Exception {
    System.clearProperty(DIRECTORY_PROPERTY);
    SwingUtilities.invokeAndWait(() -> {
      for (Window window : Window.getWindows()) {
        window.dispose();
      }
    });
  }

  private DrawingTab addTab() throws Exception {
    DrawingTab tab = new DrawingTab();
    SwingUtilities.invokeAndWait(() -> {
      // validate lays the tab out, so its printable component has a size before export reads it.
      _gui.addAuroraTab(tab, true);
      _gui.validate();
    });
    return tab;
  }

  /** In the background, waits for a showing dialog of that title and hands it to the action. */
  private static CompletableFuture<Boolean> whenDialogShows(String title, Consumer<JDialog> action) {
    // Makes up to 400 checks 50 ms apart, about 20 seconds, which is less than the 30 seconds the
    // tests wait on the future.
    return CompletableFuture.supplyAsync(() -> {
      for (int i = 0; i < 400; i++) {
        for (Window window : Window.getWindows()) {
          if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
            // The action runs on the event thread, as Swing requires, and the future completes
            // with true.
            SwingUtilities.invokeLater(() -> action.accept((JDialog) window));
            return true;
          }
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          // An interrupt stops the polling and falls through to the cleanup below.
          break;
        }
      }
      // none came: close whatever dialog shows instead, so that nothing stays blocked
      SwingUtilities.invokeLater(() -> {
        for (Window window : Window.getWindows()) {
          if (window instanceof JDialog && window.isShowing()) {
            window.dispose();
          }
        }
      });
      return false;
    });
  }

  @SuppressWarnings("unchecked")
  private static <T extends Component> T find(Container container, Class<T> type, String text) {
    for (Component child : container.getComponents()) {
      // A non-null text is only allowed when type is JButton or a subclass of it, because the
      // child is cast to JButton to read its text.
      if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
        return (T) child;
      }
      if (child instanceof Container) {
        // Depth-first: returns the first match in component order, or null when there is none.
        T found = find((Container) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @ParameterizedTest
  @ValueSource(strings = { "png", "gif" })
  void exportWritesTheFrontTabAsAnImageOfItsSize(String type, @TempDir Path dir) throws Exception {
    DrawingTab tab = addTab();
    // the chooser starts in the folder of the open schedule file
    SchedulingFileManager.getInstance().saveAs(dir.resolve("plan.aur").toFile());
    File target = dir.resolve("tab." + type).toFile();
    File[] startFolder = new File[1];
    // Records the chooser's start folder, then selects the target file and approves it.
    CompletableFuture<Boolean> chooser = whenDialogShows("Image Export Location", dialog -> {
      JFileChooser fileChooser = find(dialog, JFileChooser.class, null);
      startFolder[0] = fileChooser.getCurrentDirectory();
      fileChooser.setSelectedFile(target);
      fileChooser.approveSelection();
    });
    CountDownLatch replied = new CountDownLatch(1);
    // The export sends the reply message named below when it finishes, which counts the latch
    // down.
    GuiFacade.getDispatcher().subscribe(msg -> {
      replied.countDown();
      return true;
    }, "ImageExported");
    AuroraMessage export = new AuroraMessage(AuroraPrintManager.EXPORT_IMAGE_MSG);
    // Names the message the export sends back when it is done.
    export.setField(AuroraMessage.REPLY_MESSAGE_FIELD, "ImageExported");
    GuiFacade.getDispatcher().sendMessage(export);

    assertTrue(chooser.get(30, TimeUnit.SECONDS));
    assertTrue(replied.await(30, TimeUnit.SECONDS));
    // Both folders are made canonical so that different forms of the same temporary path compare
    // equal.
    assertEquals(dir.toFile().getCanonicalFile(), startFolder[0].getCanonicalFile());
    BufferedImage image = ImageIO.read(target);
    assertNotNull(image);
    Dimension size = tab.getPrintableComponent().getSize();
    // The component must have been laid out larger than 100 by 100, so that the size and
    // centre-pixel checks test something real.
    assertTrue(size.width > 100 && size.height > 100);
    assertEquals(size, new Dimension(image.getWidth(), image.getHeight()));
    assertEquals(Color.BLUE.getRGB(), image.getRGB(size.width / 2, size.height / 2));
  }

  @Test
  void aPrintJobPrintsThePagesToAPostScriptStreamAndEnds(@TempDir Path dir) throws Exception {
    PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
    attributes.add(MediaSizeName.NA_LETTER);
    attributes.add(OrientationRequested.PORTRAIT);
    // A printable area of 7.5 by 10 inches inside half-inch margins on letter paper.
    attributes.add(new MediaPrintableArea(0.5f, 0.5f, 7.5f, 10f, MediaPrintableArea.INCH));
    attributes.add(new PageHeadNotes("[-T-]", "", "Printed On [-d-]"));
    // a tab whose printable component may print blank pages gets the blank-page-avoiding printer
    Drawing drawing = new Drawing(500, 1600);
    JLabel header = new JLabel("Column header");
    header.setSize(500, 20);
    PrintableAuroraTab tab = new PrintableAuroraTab() {
      @Override
      public JComponent getPrintableComponent() {
        return drawing;
      }

      @Override
      public JComponent getPrintableColumnHeader() {
        return header;
      }
    };
    PrinterSettings settings = new PrinterSettings();
    settings.setPrintAttributes(attributes);
    tab.setPrinterSettings(settings);
    // The drawing implements BlankPageCheck, so this tab gets the blank-page-avoiding printer.
    AbstractPrinter avoiding = AuroraPrintManager.getPrinterForSelectedPlot(tab);
    assertTrue(avoiding instanceof BlankPageAvoidancePrinter);
    // A plain column-header printer over the same drawing, to compare page counts.
    Component_ColumnHeaderPrinter plain = new Component_ColumnHeaderPrinter(drawing, "Tall", 1, attributes);
    plain.setSubheaderComponent(header);

    Path file = dir.resolve("out.ps");
    int pages;
    try (OutputStream out = Files.newOutputStream(file)) {
      StreamPrintService service = StreamPrintServiceFactory
          .lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(out);
      // 1600 points of drawing under a 20-point header take three pages of 10 inches
      pages = plain.countPages(PrintManager.getPageFormat(attributes, service));
      assertEquals(3, pages);
      // Only the first page holds the blue block, so skipping blank pages leaves one page.
      assertEquals(1, avoiding.countPages(PrintManager.getPageFormat(attributes, service)));
      PrintManager.printPrintable(plain, new PrintInfoHolder(service, attributes), false);
    }
    String postScript = Files.readString(file, StandardCharsets.ISO_8859_1);
    // The stream carries one "%%Page: " line for each printed page.
    assertEquals(pages, postScript.lines().filter(line -> line.startsWith("%%Page: ")).count());
    // The trailing "%%EOF" shows the job finished.
    assertTrue(postScript.contains("%%EOF"));
    // the main window prints as one page
    assertEquals(java.awt.print.Printable.NO_SUCH_PAGE, _gui.print(null, new java.awt.print.PageFormat(), 1));
  }

  @Test
  void aSplitTabInFrontIsExportedThroughItsPrintableSide() throws Exception {
    // The tabular Gantt chart tab is in front; the test passes once the export chooser appears for
    // it, and the chooser is then cancelled.
    SwingUtilities.invokeAndWait(() -> _gui.addNewPlot("Tabular Gantt Chart", GuiFacade.getGuiDataModel()));
    CompletableFuture<Boolean> chooser = whenDialogShows("Image Export Location",
        dialog -> find(dialog, JFileChooser.class, null).cancelSelection());
    AuroraMessage export = new AuroraMessage(AuroraPrintManager.EXPORT_IMAGE_MSG);
    export.setField(AuroraMessage.REPLY_MESSAGE_FIELD, "Done");
    GuiFacade.getDispatcher().sendMessage(export);
    assertTrue(chooser.get(30, TimeUnit.SECONDS));
  }

  @Test
  void withNoPrintableTabInFrontEachCommandWarns() throws Exception {
    // Each command paired with the title of the warning dialog it must show.
    String[][] commands = { { "GuiPrint", "Nothing to Print" }, { "GuiPrintPreview", "Nothing to Print" },
        { "GuiPageSetup", "Nothing to Print" }, { AuroraPrintManager.UPDATE_TARGET_PRINTER_MSG, "Nothing to Configure" },
        { AuroraPrintManager.EXPORT_IMAGE_MSG, "Nothing to Export" } };
    for (String[] command : commands) {
      // Clicks OK so that each warning closes before the next command is sent.
      CompletableFuture<Boolean> warned = whenDialogShows(command[1], dialog -> find(dialog, JButton.class, "OK").doClick());
      AuroraMessage msg = new AuroraMessage(command[0]);
      msg.setField(AuroraMessage.REPLY_MESSAGE_FIELD, "Done");
      GuiFacade.getDispatcher().sendMessage(msg);
      assertTrue(warned.get(30, TimeUnit.SECONDS), command[0]);
    }
  }
}
