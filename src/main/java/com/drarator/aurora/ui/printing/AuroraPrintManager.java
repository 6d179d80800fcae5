/*
 * Runs the application's printing, print preview, page setup and image export through a print
 * library, all as static state and methods. initialize starts the library on a background thread,
 * subscribes message listeners and builds the shared dialog factory; InitializationTracker sets
 * initialized only once both the background start and the rest of initialize have reported. Each
 * print listener takes the top active printable tab, builds a printer for it and resolves settings
 * through getPrinterSettings. The dialogs then write the chosen attributes back through
 * savePrintAttrs, to the tab and to the global default. print, printPreview and pageSetup use
 * factory, which only initialize assigns, so initialize must run first.
 */
package com.drarator.aurora.ui.printing;

import Acme.JPM.Encoders.GifEncoder;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import jpdf.attribute.PageFootNotes;
import jpdf.attribute.PageFooterAttribute;
import jpdf.attribute.PageHeadNotes;
import jpdf.diagnostics.JpdfException;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.ContentDialogAdministrator;
import jpdf.gui.preview.PreviewPrintableFrame;
import jpdf.manage.PrintJobStatusDialog;
import jpdf.manage.PrintManager;
import jpdf.printable.AttributeSetPrintable;
import jpdf.printer.AbstractPrinter;
import jpdf.printer.TableComponentPrinter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraPrintManager {

    //String to query messaging service to update target printer
    public static final String UPDATE_TARGET_PRINTER_MSG = "Update Target Printer";

    /**
     * Message name that initialize subscribes to ImagingListener, when a dispatcher exists.
     */
    public static final String EXPORT_IMAGE_MSG = "GuiExportImage";

    private static final Logger LOGGER = LoggerFactory.getLogger(AuroraPrintManager.class);

    public static final boolean SKIP_PRINT_INIT_IN_DEBUG_MODE = false;

    // Display on progress bar for module
    public static final int PRINT_MANAGER_MODULE = 213;

    // Print dialog factory with blank page check/avoidance
    private static BlankPagePrintDialogFactory factory;

    /**
     * When non-null, getPrinterSettings adds a PageFootNotes footer with this text to any
     * attribute set that lacks one; null adds no footer.
     */
    private static String footerText = null;

    /**
     * Written by InitializationTracker, possibly from the background start thread, and read
     * through isInitialized from the UI; volatile makes the write visible across those threads.
     */
    private static volatile boolean initialized = false;
    
    private static boolean printOperationInProgress = false;
    
    private static final int PROGRESS_TO_CREATE_IMAGE = 75;

    /**
     * Initializes the AuroraPrintManager and the JPDF library (on a background thread). Also registers listeners with the
     * Aurora messaging service for image export and for the various print related actions.
     */
    public static void initialize()
    {
        // The background start and the end of this method each report one step to this tracker.
        // Whichever reports second sets initialized to true.
        InitializationTracker initializationTracker = new InitializationTracker();
        GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
        if (dispatcher != null) {
            // With a null dispatcher no listeners are subscribed, but the library start and the
            // factory still proceed.
            dispatcher.subscribeToMessage(EXPORT_IMAGE_MSG, new ImagingListener());
        }

        PrintManager.EnvironmentOptions jpdfOptions = new PrintManager.EnvironmentOptions();
        jpdfOptions.statusDisplayedByDefault = true;
        // The library environment starts off the calling thread. On JpdfException its step is
        // never reported, so initialized stays false and PrintActionCreator wrappers show a
        // warning instead of running.
        new Thread(() -> {
            try {
                PrintManager.initializeEnvironment(jpdfOptions);
                initializationTracker.notifyStepCompleted();
            } catch (JpdfException exc) {
                exc.printStackTrace();
            }
        }).start();

        // Attach the print job status dialog to the main window
        PrintJobStatusDialog.setParentFrame(GuiFacade.getMainWindow());

        // Center the print cancel window
        int dialogVerticalOffset = (Toolkit.getDefaultToolkit().getScreenSize().height - 40) / 2;
        PrintJobStatusDialog.setDefaultVerticalScreenOffset(dialogVerticalOffset);

        // Transformation limits for Print Preview
        ContentDialogAdministrator.setMinScaleFactor(.001f);
        ContentDialogAdministrator.setMaxScaleFactor(5.0f);

        if (dispatcher != null) {
            dispatcher.subscribeToMessage("GuiPrint", new PrintListener());
            dispatcher.subscribeToMessage("GuiPrintPreview", new PrintPreviewListener());
            dispatcher.subscribeToMessage("GuiPageSetup", new PageSetupListener());
            dispatcher.subscribeToMessage(UPDATE_TARGET_PRINTER_MSG, new TargetPrinterUpdater());
        }

        // The print, preview and page setup paths dereference factory, so they depend on this
        // assignment.
        factory = new BlankPagePrintDialogFactory();
        // Second step reported. It sets initialized only if the background start has already
        // reported.
        initializationTracker.notifyStepCompleted();
    }
    
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Shuts down JPDF
     */
    public static void shutdown() {
        // If the library start failed or has not finished, initialized is false and nothing is
        // shut down.
        if (initialized) {
            PrintManager.shutdownEnvironment();
        }
    }

    /**
     * Takes effect on later getPrinterSettings calls. A set that already holds a PageFootNotes
     * footer keeps its old text.
     */
    public static void setFooterText(String footerText) {
        AuroraPrintManager.footerText = footerText;
    }

    /**
     * Resolves settings in order: the provider's own, then the GUI default, then a new
     * PrinterSettings. If those have no attributes, the library defaults are used and stored back
     * into them. It returns null only when the library has no defaults either, after posting a
     * DisplayWarning message. Any footer is added directly to the returned object's attribute set.
     */
    public static PrinterSettings getPrinterSettings(PrinterSettingsProvider provider) {
        PrinterSettings printerSettings = null;
        if (provider != null) {
            printerSettings = provider.getPrinterSettings();
        }
        if (printerSettings == null) {
            SchedulingGui gui = GuiFacade.getSchedulingGui();
            printerSettings = gui.getDefaultPrinterSettings();
        }
        if (printerSettings == null) {
            printerSettings = new PrinterSettings();
        }
        PrintRequestAttributeSet printAttrs = printerSettings.getPrintAttributes();
        if (printAttrs == null) {
            // The page header is added only on this path, so attribute sets that come from a
            // provider or the GUI default keep whatever header they already had.
            printAttrs = PrintManager.getDefaultPrintAttributes();
            if (printAttrs == null) {
                Map<String, Object> params = new HashMap<>();
                params.put("windowTitle", "Printing Failure");
                params.put("directions", "No printers are available.\nPlease configure your printing preferences and try again in a new Aurora session.");
                GuiFacade.getDispatcher().sendMessage(new AuroraMessage("DisplayWarning", params));
                // Callers treat null as "abort": they restore the cursor and show no dialog.
                return null;
            }
            printAttrs.add(new PageHeadNotes("[-T-]", "", "Printed On [-d-]"));
            // Storing the set here means the next call for the same settings object skips this
            // branch.
            printerSettings.setPrintAttributes(printAttrs);
        }
        PageFooterAttribute footerAttr = (PageFooterAttribute) printAttrs.get(PageFooterAttribute.class);
        // An existing PageFootNotes footer is kept even if its text differs from footerText. Any
        // other footer type gets a PageFootNotes added.
        if (footerText != null && (footerAttr == null || !(footerAttr instanceof PageFootNotes))) {
            printAttrs.add(new PageFootNotes("", footerText, ""));
        }
        return printerSettings;
    }

    protected static AbstractPrinter getPrinterForSelectedPlot(PrintableAuroraTab selectedPlugin)
    {
        // For the tab's own column header, the selected tab is passed in as the
        // PrinterSettingsProvider.
        JComponent printableComponent = getPrintableComponentForSelectedPlot(selectedPlugin);
        PrinterSettings printSettings = getPrinterSettings(selectedPlugin);
        // This is null when no printer is available. The printer is then built without attributes,
        // and print, printPreview and pageSetup set them again before use.
        PrintRequestAttributeSet printAttributes = printSettings == null ? null : printSettings.getPrintAttributes();

        AbstractPrinter printer = null;
        if (printableComponent != null)
        {
            String title = getTitleForSelectedPlot(selectedPlugin);
            // The JTable check runs first, so a JTable that also implements BlankPageCheck still
            // gets a TableComponentPrinter.
            if (printableComponent instanceof JTable) {
                printer = new TableComponentPrinter((JTable) printableComponent, title);
            } else if (printableComponent instanceof BlankPageCheck) {
                printer = new BlankPageAvoidancePrinter(printableComponent, title, 1, printAttributes);
            } else {
                printer = new Component_ColumnHeaderPrinter(printableComponent, title, 1, printAttributes);
            }
        }

        JComponent printableColHeader = getPrintableColHeaderForSelectedPlot(selectedPlugin);
        // Only a Component_ColumnHeaderPrinter, including any subclass, receives the column
        // header. A null printer or a table printer ignores it.
        if (printer instanceof Component_ColumnHeaderPrinter && printableColHeader != null)
        {
            ((Component_ColumnHeaderPrinter) printer).setSubheaderComponent(printableColHeader);
        }

        return printer;
    }

    /**
     * Returns the printable component for the selected plot
     *
     * @param selectedPlugin the plot
     * @return the printable component
     */
    private static JComponent getPrintableComponentForSelectedPlot(PrintableAuroraTab selectedPlugin){
        return selectedPlugin.getPrintableComponent();
    }

    private static JComponent getPrintableColHeaderForSelectedPlot(AuroraTab selectedPlugin){
        if (selectedPlugin instanceof PrintableAuroraTab){
            return ((PrintableAuroraTab) selectedPlugin).getPrintableColumnHeader();
        }
        return null;
    }

    /**
     * Builds the title string using the name of the current file and the title of the selected plot
     *
     * @param selectedPlugin the plot
     * @return the title
     */
    private static String getTitleForSelectedPlot(AuroraTab selectedPlugin)
    {
        String tabTitle = selectedPlugin.getTabTitle();
        String fileName = SchedulingFileManager.getCurrentFilename();
        // Example: file "plan.xml" and tab "Gantt" give "plan.xml - Gantt". A null filename is
        // formatted as "null".
        return String.format("%s - %s", fileName, tabTitle);
    }

    /**
     * Activates the print preview for the selected plot
     *
     * @param selectedPlugin the plot to preview
     */
    private static void printPreview(PrintableAuroraTab selectedPlugin)
    {
        AbstractPrinter printer = getPrinterForSelectedPlot(selectedPlugin);
        if (printer != null) {
            // The tab itself is passed as the settings provider, and the title becomes, e.g.,
            // "Print Preview - plan.xml - Gantt".
            printPreview(selectedPlugin, printer, "Print Preview - " + printer.getTitle());
        }
    }

    public static void printPreview(PrinterSettingsProvider settingsProvider, AbstractPrinter printer, String title)
    {
        GuiUtil.setWaitCursor();

        // Settings are fetched again here, so printers built with null attributes get the resolved
        // set.
        PrinterSettings printSettings = getPrinterSettings(settingsProvider);
        PrintRequestAttributeSet pras = printSettings == null ? null : printSettings.getPrintAttributes();
        if (pras == null) {
            GuiUtil.setDefaultCursor();
            return;
        }

        // The same set goes to the printer, the factory and the preview frame, so all three see
        // the same page settings. setPrinter overwrites the factory's previous printer, so it only
        // knows the most recently opened print window.
        printer.setAttributeSet(pras);
        factory.setPrinter(printer);
        PreviewPrintableFrame frame = new PreviewPrintableFrame(title, Locale.getDefault(), printer,
                pras, printSettings.getPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE, true, true);
        frame.setSavingPrintDefaults(false);
        frame.setDialogFactory(factory);
        // Saves the printer's attributes to the provider and the global default when the preview
        // window closes.
        frame.addWindowListener(new PrintWindowListener(settingsProvider, printer));

        JFrame mainWindow = GuiFacade.getMainWindow();
        // MAXIMIZED_BOTH combines the horizontal and vertical bits, so a window maximized in
        // either direction takes this branch. Example: a 1920x1040 window at (0,0) gives a
        // 1720x840 preview at (100,100).
        if ((mainWindow.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0) {
            // main window maximized: leave a border around the preview
            frame.setSize(mainWindow.getWidth() - 200, mainWindow.getHeight() - 200);
            frame.setLocation(mainWindow.getX() + 100, mainWindow.getY() + 100);
        } else {
            // main window not maximized: cover it entirely with preview frame
            frame.setBounds(mainWindow.getBounds());
        }

        GuiUtil.setDefaultCursor();
        frame.show();
    }

    /**
     * Prints the plot
     *
     * @param selectedPlugin the plot to print
     */
    private static void print(PrintableAuroraTab selectedPlugin)
    {
        AbstractPrinter printer = getPrinterForSelectedPlot(selectedPlugin);
        if (printer != null) {
            print(selectedPlugin, printer, "Print - " + printer.getTitle());
        }
    }

    /**
     * Shows the print dialog and saves the attributes after show returns. Printing starts only
     * when the dialog reports a selected print service; with no selection nothing is printed, but
     * the attributes are still saved.
     */
    public static void print(PrinterSettingsProvider settingsProvider, AbstractPrinter printer, String title)
    {
        GuiUtil.setWaitCursor();

        PrinterSettings printerSettings = getPrinterSettings(settingsProvider);
        PrintRequestAttributeSet pras = printerSettings == null ? null : printerSettings.getPrintAttributes();
        if (pras == null) {
            GuiUtil.setDefaultCursor();
            return;
        }

        printer.setAttributeSet(pras);
        factory.setPrinter(printer);

        AbstractPrintDialog dialog = factory.buildPrintDialog(GuiFacade.getMainWindow(), Locale
                .getDefault(), pras, printerSettings.getPrintService(),
                DocFlavor.SERVICE_FORMATTED.PRINTABLE);
        dialog.setTitle(title);
        // do not record the selected printer as the default
        dialog.setToUpdateDefaultPrintService(false);

        // This listener also saves when the dialog closes, so attributes can be saved both here
        // and after show returns.
        dialog.addWindowListener(new PrintWindowListener(settingsProvider, printer));

        GuiUtil.setDefaultCursor();
        dialog.show();
        savePrintAttrs(settingsProvider, printer);

        if (dialog.getSelectedPrintService() != null) {

            PrintManager.printPrintable(printer, dialog.getPrintInfoHolder(), true);

        }
    }

    /**
     * Activates the page setup dialog for the selected plot
     *
     * @param selectedPlugin the plot to set up
     */
    private static void pageSetup(PrintableAuroraTab selectedPlugin) {

        AbstractPrinter printer = getPrinterForSelectedPlot(selectedPlugin);
        if (printer != null) {
            pageSetup(selectedPlugin, printer, "Page Setup - " + printer.getTitle());
        }
    }

    /**
     * Same pattern as print, but no job is started and no window listener is added. Attributes are
     * saved only after show returns.
     */
    public static void pageSetup(PrinterSettingsProvider settingsProvider, AbstractPrinter printer, String title)
    {
        GuiUtil.setWaitCursor();

        PrinterSettings printerSettings = getPrinterSettings(settingsProvider);
        PrintRequestAttributeSet pras = printerSettings == null ? null : printerSettings.getPrintAttributes();
        if (pras == null) {
            GuiUtil.setDefaultCursor();
            return;
        }

        printer.setAttributeSet(pras);
        factory.setPrinter(printer);

        AbstractPrintDialog dialog = factory.buildPageSetupDialog(GuiFacade.getMainWindow(), Locale
                .getDefault(), pras, printerSettings.getPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE, printer);

        dialog.setToUpdateDefaultPrintService(false);
        dialog.setTitle(title);

        GuiUtil.setDefaultCursor();
        dialog.show();
        savePrintAttrs(settingsProvider, printer);
    }

    /**
     * Builds two independent HashPrintRequestAttributeSet copies, so the tab's settings and the
     * global default never share one mutable set. Each gets the library's default print service,
     * not necessarily the one chosen in a dialog. With a null provider only the global default is
     * updated.
     */
    public static void savePrintAttrs(PrinterSettingsProvider settingsProvider, AttributeSetPrintable printable) {
        PrinterSettings plotSettings = new PrinterSettings();
        plotSettings.setPrintAttributes(new HashPrintRequestAttributeSet(printable.getAttributeSet()));
        plotSettings.setPrintService(PrintManager.getDefaultPrintService(), true);
        if (settingsProvider != null) {
            settingsProvider.setPrinterSettings(plotSettings);
        }

        PrinterSettings globalDefaultSettings = new PrinterSettings();
        globalDefaultSettings.setPrintAttributes(new HashPrintRequestAttributeSet(printable.getAttributeSet()));
        globalDefaultSettings.setPrintService(PrintManager.getDefaultPrintService(), true);
        GuiFacade.getSchedulingGui().setDefaultPrinterSettings(globalDefaultSettings);
    }

    /**
     * Optionally shows a progress bar, renders the tab to an image, and writes the image with
     * saveImage. A null image writes nothing. pbk is non-null only when sendProgress is true, and
     * the same flag guards destroying it.
     */
    public static void createImage(PrintableAuroraTab selectedTab, String filename, boolean sendProgress)
    {
        ProgressBarKeeper pbk = null;
        if(sendProgress) {
            pbk = ProgressBarKeeper.barKeeper();
            Map<Integer, Integer> modules = new HashMap<>();
            modules.put(PRINT_MANAGER_MODULE, 100);
            pbk.createProgressBar("Exporting Display as Image...", modules);
            pbk.updateProgressBar(-1, 0, true);
        }
        // The export flag is true only while the tab renders its image, not while the file is
        // written.
        GuiUtil.setImageExportInProgress(true);
        BufferedImage image = selectedTab.getExportableImage(0, PROGRESS_TO_CREATE_IMAGE, sendProgress);
        GuiUtil.setImageExportInProgress(false);

        if(image != null)
        {
            saveImage(image, filename);
        }
        if(sendProgress)
        {
            pbk.destroyProgressBar();
        }
    }

    /**
     * The format comes from the text after the last '.', lowercased. "out.PNG" gives "png" and is
     * written by ImageIO. "out.tif", and "out" with no period (a null extension), fall through to
     * GIF. IO failures are logged, not rethrown, and a file left by a failed write is not removed.
     */
    public static void saveImage(BufferedImage image, String imageFile)
    {
        try {
            OutputStream out = new FileOutputStream(imageFile);
            if (out != null) {
                try {
                    String extension = null;
                    // The last period anywhere in the path is used, so "dir.v2/out" yields the
                    // extension "v2/out" and is written as a GIF.
                    int period = imageFile.lastIndexOf('.');
                    if (period != -1) {
                        extension = imageFile.substring(period + 1).toLowerCase();
                    }

                    // anything else is written as a GIF
                    List<String> imageIOSupportedExtensions = Arrays.asList("png", "jpg", "jpeg", "bmp");
                    if (imageIOSupportedExtensions.contains(extension)) {
                        ImageIO.write(image, extension, out);
                    } else if (System.getProperty("java.version").startsWith("1.5")) {
                        new GifEncoder(image, out).encode();
                    } else {
                        ImageIO.write(image, "gif", out);
                    }
                } catch (IOException e) {
                    LOGGER.error("Unexpected exception", e);
                } finally {
                    // Closing in finally releases the file even after a write error. An
                    // IOException from close itself is caught by the outer handler.
                    out.close();
                }
            }
        } catch(FileNotFoundException e) {
            LOGGER.error("Unexpected exception", e);
        } catch(IOException e) {
            LOGGER.error("Unexpected exception", e);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Saves the current print attributes when a print window is closing or closed.
    // ----------------------------------------------------------------------------------------
    public static class PrintWindowListener extends WindowAdapter {
        AttributeSetPrintable _printable;
        private final PrinterSettingsProvider _settingsProvider;

        public PrintWindowListener(PrinterSettingsProvider settingsProvider, AttributeSetPrintable printable) {
            _settingsProvider = settingsProvider;
            _printable = printable;
        }

        /**
         * On a normal close both events fire, so attributes are saved twice. Each save builds
         * fresh copies from the same printable, so the second save stores the same values.
         */
        @Override
        public void windowClosing(WindowEvent e) {
            savePrintAttrs(_settingsProvider, _printable);
        }

        @Override
        public void windowClosed(WindowEvent e) {
            savePrintAttrs(_settingsProvider, _printable);
        }
    }

    /**
     * Prints the top active printable tab, or warns when none is selected. It returns true in both
     * cases.
     */
    private static class PrintListener implements Subscriber {

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            PrintableAuroraTab selectedPlugin = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
            if (selectedPlugin != null) {
                print(selectedPlugin);
            } else {
                JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(), "Select a display to print.",
                        "Nothing to Print", JOptionPane.WARNING_MESSAGE);
            }
            return true;
        }

    }

        /**
         * Passes the tab's own stored settings to PrintResolutionHelper. Unlike the print paths it
         * skips the getPrinterSettings fallbacks, so those settings may be null.
         */
        private static class TargetPrinterUpdater implements Subscriber {

        @Override
            public boolean receiveMsg(AuroraMessage msg) {
                PrintableAuroraTab selectedPlugin = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
                if (selectedPlugin != null) {
                    PrintResolutionHelper.getInstance().manuallyUpdatePrinterSettings(selectedPlugin.getPrinterSettings());
                } else {
                    JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(), "Select a printable display.",
                            "Nothing to Configure", JOptionPane.WARNING_MESSAGE);
                }
                return true;
            }

        }

    /**
     * Same flow as PrintListener, opening the preview instead of printing.
     */
    private static class PrintPreviewListener implements Subscriber {

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            PrintableAuroraTab selectedPlugin = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
            if (selectedPlugin != null) {
                printPreview(selectedPlugin);
            } else {
                JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(), "Select a display to print.",
                        "Nothing to Print", JOptionPane.WARNING_MESSAGE);
            }
            return true;
        }

    }

    /**
     * Same flow as PrintListener, opening the page setup dialog.
     */
    private static class PageSetupListener implements Subscriber {

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            PrintableAuroraTab selectedPlugin = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
            if (selectedPlugin != null) {
                pageSetup(selectedPlugin);
            } else {
                JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(), "Select a display to print.",
                        "Nothing to Print", JOptionPane.WARNING_MESSAGE);
            }
            return true;
        }

    }

    /**
     * Its private constructor means only this class creates it, in initialize.
     */
    static class ImagingListener implements Subscriber {

        private ImagingListener() {}

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
        	// Each message gets its own thread, and receiveMsg returns before the export has run.
        	// The chooser and dialogs are therefore shown from this thread, not the Swing event
        	// thread.
        	Thread thread = new Thread( new Runnable() {
        		
        		public void run() {
        			String replyMsg = msg.getReplyMessage();
        			PrintableAuroraTab selectedTab = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
        			// When the message has no reply message, the thread does nothing at all.
        			if (replyMsg != null && selectedTab == null) {
        			    JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(), "Select a display to export.",
        			            "Nothing to Export", JOptionPane.WARNING_MESSAGE);
        			} else if (replyMsg != null) {
        	            JFileChooser jFileChooser = DialogManager.getInstance().createSaveFileChooser();
        	            String imageExportDirectoryProperty = "Aurora.printing.imageExport.directory";
        	            jFileChooser.setDialogTitle("Image Export Location");
        	            jFileChooser.setApproveButtonText("Export Image");

        	            // Done before the directory is changed below, so the preselected file is
        	            // the chooser's original directory.
        	            jFileChooser.setSelectedFile(jFileChooser.getCurrentDirectory());

        	            // Default directory is last visited, or else the directory containing what you
        	            // are looking at
        	            String pathName = System.getProperty(imageExportDirectoryProperty, "");
        	            // The empty default marks the property as unset. A previously recorded
        	            // export directory takes priority over the opened file's location.
        	            if (!pathName.equals("")) {
        	                File lastDir = new File(pathName);
        	                jFileChooser.setCurrentDirectory(lastDir);
        	            } else if (GuiFacade.getSchedulingGui() != null && GuiFacade.getSchedulingGui().getSolutionInspectionGui() != null) {
        	                File openFile = GuiFacade.getSchedulingGui ().getSolutionInspectionGui().getOpenedFile();
        	                if (openFile != null) {
        	                    // Recorded before the chooser is shown, so later exports start in
        	                    // that directory even if this one is not approved.
        	                    System.setProperty(imageExportDirectoryProperty, openFile.getAbsoluteFile().getParent());
        	                }
        	                // JFileChooser uses the parent of a non-directory file, and with null
        	                // it falls back to its default directory.
        	                jFileChooser.setCurrentDirectory(openFile);
        	            }


        	            // returnVal is APPROVE_OPTION if a file was chosen
        	            int returnVal = jFileChooser.showDialog(DialogManager.getInstance().requestDialogParent(), "Export Image");
        	            File file = jFileChooser.getSelectedFile();

        	            if (returnVal == JFileChooser.APPROVE_OPTION) {
        	                // Record the last directory visited
        	                File lastDir = jFileChooser.getCurrentDirectory();
        	                // A system property lasts only for the life of the JVM, so the
        	                // remembered directory resets on restart.
        	                System.setProperty(imageExportDirectoryProperty, lastDir.toString());

        	                String filename = replyMsg;
        	                if (file != null) {
        	                    filename = file.toString();
        	                    // The image is created only when a file was selected. createImage
        	                    // runs on this thread, so it finishes before the reply below is
        	                    // sent.
        	                    createImage(selectedTab, filename, true);
        	                }

        	                //Send the msg back
        	                AuroraMessage reply = msg.createReplyMessage(null);
        	                // The reply is sent whenever the dialog is approved, even if no image
        	                // was written.
        	                GuiFacade.getDispatcher().sendMessage(reply);
        	            }
        	        }
        		}        		
        	});
        	thread.start();
            return true;
        }

    }

    /**
     * Counts the completed initialization steps; printing counts as initialized once all steps are done.
     */
    private static class InitializationTracker {

        /**
         * The two steps are the background library start and the end of initialize.
         */
        private static final int NUM_STEPS = 2;
        /**
         * Static, and only ever incremented. Example: background start first gives 1 (false), then
         * the end of initialize gives 2 (true). If the background start fails, the count stays at
         * 1.
         */
        private static int completedInitializationSteps = 0;

        private synchronized void notifyStepCompleted()
        {
            // synchronized on the one tracker instance that both steps share, so the increments
            // from the two threads cannot interleave.
            initialized = ++completedInitializationSteps == NUM_STEPS;
        }

    }
    
    public static boolean isPrintOperationInProgress() {
    	return printOperationInProgress;
    }
    
    /**
     * Sets the system property on every call, to "true" while an operation is in progress and
     * "false" otherwise.
     */
    public static void setPrintOperationInProgress(boolean printingInProgress) {
    	printOperationInProgress = printingInProgress;
    	if(printingInProgress) {
    		System.setProperty("sun.java2d.print.shapetext", "true");
    	}
    	else {
    		System.setProperty("sun.java2d.print.shapetext", "false");
    	}
    }

}
