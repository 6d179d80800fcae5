/*
 * Runs the main scheduling window on top of AuroraGui. create stores the configuration, loads
 * default terminology, subscribes to window-destroyed and fatal-error messages, and builds the
 * plugin tab manager and the editor tab factory. Methods that read _config or _auroraTabManager
 * depend on create having run first. Plot tabs are created by name through the tab manager and put
 * into the main tab pane only when a GUI exists. A "GuiWindowDestroyed" message leads to exit,
 * which broadcasts "GuiTerminateMsg", and fatal errors go to ErrorListener. Protected factory
 * methods let subclasses replace the main tab, the factories, the global properties and the
 * session packets.
 */
package com.drarator.aurora.ui.view;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.domain.temporal.gui.TemporalMenuBar;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsParent;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.logic.persistence.UIStatePacket;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.AuroraTabManager;
import com.drarator.aurora.ui.plugins.DefaultPluginFactory;
import com.drarator.aurora.ui.plugins.PluginFactory;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket;
import com.drarator.aurora.ui.printing.AuroraPrintManager;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.printing.PrinterSettingsStatePacket;
import com.drarator.aurora.ui.view.globaldisplay.GlobalPropertyDisplay;
import com.drarator.aurora.ui.view.globaldisplay.I_GlobalProperty;
import com.drarator.aurora.ui.view.history.HistoryNavigationManager;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.persistence.EditTabStatePacket;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.aurora.util.terminology.ConfigurableTermMapping;
import com.drarator.aurora.util.terminology.DefaultTerminologyProvider;
import com.drarator.boeing.ui.logic.FileSaveVerificationNotifier;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main window for showing and interacting with the scheduling GUI.
 */
public class SchedulingGui extends AuroraGui implements Printable, Subscriber, UIDefaultsParent {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulingGui.class);

	/**
	 * Four icon sizes are passed to setIconImages, so the platform can choose the size closest to
	 * each use.
	 */
	public static final List<Image> AURORA_ICONS=Arrays.asList(
			Toolkit.getDefaultToolkit().createImage(SchedulingGui.class.getResource("icons/Aur_icon16.png")),
			Toolkit.getDefaultToolkit().createImage(SchedulingGui.class.getResource("icons/Aur_icon32.png")),
			Toolkit.getDefaultToolkit().createImage(SchedulingGui.class.getResource("icons/Aur_icon64.png")),
			Toolkit.getDefaultToolkit().createImage(SchedulingGui.class.getResource("icons/Aur_icon128.png")));

	/**
	 * Read by both completeInitialization and createTopComponent, so it must be set before either
	 * runs for the history toolbar to be initialized and shown.
	 */
	public static boolean SUPPORT_HISTORY_NAVIGATION=false;
	
	protected ConfigObject _config;
	
	private DefaultTerminologyProvider _defaultTerminologyProvider;
		
	/** 
	 * Manages the list of plots to show in the menu and tool bar
	 */
	private AuroraTabManager _auroraTabManager;
	
	/**
	 * Constructs the editor tabs
	 */
	protected EditorTabFactory _editorTabFactory;

	private PrinterSettings _defaultPrinterSettings;
	
	/**
	 * Created together with the window, but initialized only when SUPPORT_HISTORY_NAVIGATION is
	 * true at completeInitialization.
	 */
	private HistoryNavigationManager _historyNavigationManager=new HistoryNavigationManager(this);
	
	/**
	 * Create a GUI.
	 * 
	 * @param dataModel -
	 *            the data model to use
	 */
	public SchedulingGui(SchedulingGuiDataModel dataModel) {
		this("Scheduler", dataModel);
	}

	public SchedulingGui(String title, SchedulingGuiDataModel dataModel) {
		super(title, dataModel);
		initGuiUtils();
	}
	
	public boolean domainSupportsIndivUnschedule(){
		// Uses true when the configuration has no "support_indiv_unschedule" parameter; needs
		// _config, which create sets.
		return _config.getBooleanParam("support_indiv_unschedule", true);
	}
	
	@Override
	public String getApplicationName(){
		return "Aurora";
	}
	
	public SchedulingGuiDataModel getDataModel() {
		return _dataModel;
	}
	
	@Override
	public SchedulingMenuBar getJMenuBar() {
		// Callers such as the window listener and ErrorListener rely on the installed menu bar
		// being a SchedulingMenuBar.
		return (SchedulingMenuBar) super.getJMenuBar();
	}
	
	@Override
	public AuroraTabManager getAuroraTabManager() {
		return _auroraTabManager;
	}

	public EditorTabFactory getEditorTabFactory() {
		return _editorTabFactory;
	}
	
	public PrinterSettings getDefaultPrinterSettings() {
		return _defaultPrinterSettings;
	}

	public void setDefaultPrinterSettings(PrinterSettings settings) {
		_defaultPrinterSettings=settings;
	}
	
	
	/**
	 * Initializes the scheduling GUI utilities.
	 */
	protected void initGuiUtils() {
		new SchedulingGuiUtil();

	}

	/**
	 * Sets up the layout, message subscriptions, tab manager and editor tab factory.
	 * 
	 * @param config -
	 *            the configuration for this GUI.
	 */
	public void create(ConfigObject config) {

		_config = config;

		_defaultTerminologyProvider = new DefaultTerminologyProvider();
		// The provider is created first because loadDefaultTerminology reads it, and
		// getDefaultsProviders returns it once it exists.
		loadDefaultTerminology();

		getContentPane().setLayout(new BorderLayout());

		LOGGER.info("layout complete");
		
		Dispatcher dispatcher=MessagingFacade.uiDispatcher();
		// receiveMsg turns this subscription into a call to exit.
		dispatcher.subscribe(this, "GuiWindowDestroyed");
		
		LOGGER.info("Creating error listener");
		dispatcher.subscribe(new ErrorListener(), "FatalErrorMsg");
		
		// Built from the configuration; it must exist before addNewPlot or
		// createAndRegisterMainTab is called.
		_auroraTabManager=new AuroraTabManager(createPluginFactory(config));
		
		_editorTabFactory=createEditorTabFactory();
	}

	protected EditorTabFactory createEditorTabFactory() {
		return new SchedulingEditorTabFactory(_dataModel);
	}

	protected PluginFactory createPluginFactory(ConfigObject config) {
		return new DefaultPluginFactory(config);
	}

	public AuroraTab addNewPlot(String tabType, SchedulingGuiDataModel dataModel) {
		return addNewPlot(tabType, dataModel, true);
	}

	/**
	 * Any exception from creating or adding the tab is passed to the central handler, so callers
	 * get null both on failure and when the manager returns no tab.
	 */
	public AuroraTab addNewPlot(String tabType, SchedulingGuiDataModel dataModel, boolean selected) {
		try {
			return addNewPlot(tabType, tabType, dataModel, selected);
		} catch (Exception e) {
			CentralExceptionHandler.forClient().handleException(e);
			return null;
		}
	}
	
	public AuroraTab addNewPlot(String tabType, String tabTitle, SchedulingGuiDataModel dataModel) {
		return addNewPlot(tabType, tabTitle, dataModel, true);
	}
	
	public AuroraTab addNewPlot(String tabType, String tabTitle, SchedulingGuiDataModel dataModel, boolean select) {
		AuroraTab tab=_auroraTabManager.instantiatePluginByName(tabType, tabTitle, false, dataModel, _config);
		// Without a GUI the tab is still created and returned, but it is not placed in the tab
		// pane.
		if(tab!=null && GuiFacade.hasGui()) {
			addAuroraTab(tab, select);
		}
		return tab;
	}
	
	/**
	 * Only registers the tab with the manager; addAuroraTab is what puts a tab into the tab pane.
	 */
	public void addNewAuroraTab(AuroraTab tab, SchedulingGuiDataModel dataModel) {
		_auroraTabManager.tabAdded(tab);
	}
	
	public void addAuroraTab(AuroraTab tab, boolean select){
		getMainTabs().addTab(tab.getTabTitle(), tab);
		// Listeners are notified after the tab is in the pane and before it is selected.
		notifyChildTabAdded(tab);
		if(select) {
			getMainTabs().setSelectedComponent(tab);
		}
	}

	private void loadDefaultTerminology() {
		ConfigurableTermMapping mapping=UIDefaultsManager.loadQuietly(_defaultTerminologyProvider);
		
		// A null mapping leaves the current terminology in place.
		if(mapping!=null){
			GuiFacade.getTerminologyManager().setConfigurableMappings(mapping.getTerminologyMappings());
		}
	}
	
	public void initializePrinting() {
		try {
			ClassLoader loader=Thread.currentThread().getContextClassLoader();
			// Loading this class tests whether the printer library is present; if it is missing,
			// only a warning is logged, printing stays off, and startup continues.
			loader.loadClass("jpdf.printer.AbstractPrinter");
			AuroraPrintManager.initialize();
		}
		catch(ClassNotFoundException ex) {
			LOGGER.warn("Printing disabled: "+ex.getMessage());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void completeInitialization(){
		super.completeInitialization();
		initFeedbackTracker();
		
		new FileSaveVerificationNotifier();
		new CausalChainPlotCreator();
		// The history manager starts only when the static switch is on at this point.
		if(SUPPORT_HISTORY_NAVIGATION) {
			_historyNavigationManager.initialize();
		}
			
	}

	protected void initFeedbackTracker() {
		TitularFileFeedbackTracker.getSingleton();
	}
	

	@Override
	protected void setIcon() {
		setIconImages(AURORA_ICONS);
	}
	
	@Override
	protected WindowListener createWindowListener(){
		return new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window goes through the menu bar's exit attempt instead of ending
				// the program directly.
				getJMenuBar().attemptExit();
			}
		};
	}
	
	public ConfigObject getConfigurations(){
		return _config;
	}
	
	@Override
	public JMenuBar createMenuBar(ConfigObject config) {
		// The menu bar is built once and cached, so createToolBar and createTopComponent use the
		// toolbar of the same instance.
		if(_menuBar==null) {
			_menuBar = new TemporalMenuBar(getDataModel(),this,config);
		}
		return _menuBar;
	}
	
	@Override
	protected ContextMenuBuilder createDomainContextMenuBuilder(ConfigObject config) {
		// no domain-specific context menu builder
		return null;
	}

	@Override
	public JToolBar createToolBar(ConfigObject config) {
		return ((SchedulingMenuBar)createMenuBar(config)).getToolBar();
	}
	
	@Override
	public JComponent createTopComponent(ConfigObject config) {
		JPanel panel=new JPanel();
		panel.setLayout(new BorderLayout());
		
		// Reads _menuBar directly, so createMenuBar must have run before this method.
		panel.add(((SchedulingMenuBar)_menuBar).getToolBar(),BorderLayout.WEST);
		
		JPanel eastPanel=new JPanel(new BorderLayout());
		
		List<I_GlobalProperty> globalProperties=initializeGlobalProperties();
		// A null or empty list leaves the east panel without a property display.
		if(globalProperties!=null && !globalProperties.isEmpty()) {
			GlobalPropertyDisplay propertyDisplay = new GlobalPropertyDisplay(_dataModel);
			for(I_GlobalProperty globalProp: globalProperties) {
				propertyDisplay.addGlobalProperty(globalProp);
			}
			eastPanel.add(propertyDisplay);
		}
		if(SUPPORT_HISTORY_NAVIGATION) {
			eastPanel.add(_historyNavigationManager.getToolBar(),BorderLayout.EAST);
		}
		panel.add(eastPanel,BorderLayout.EAST);
		return panel;
	}

	/**
	 * To be overridden by subclasses when needed.
	 * @return The global properties displayed in the top component, or
	 *     <code>null</code> if there are none.
	 */
    protected List<I_GlobalProperty> initializeGlobalProperties() {
    	return null;
    }

	@Override
	protected MainAuroraTab createAndRegisterMainTab() {
		MainAuroraTab tab=createMainTab();
		// The metadata title serves as both tab title and plot type name, and the
		// class-to-metadata mapping lets the manager recognize this tab's type.
		String plotType = AuroraTab.getMetadata(tab).getString("title");
		tab.setTabTitle(plotType);
		tab.setPlotTypeName(plotType);
		_auroraTabManager.addPluginNameMapping(tab.getClass(), AuroraTab.getMetadata(tab));
		return tab;
	}

	protected MainAuroraTab createMainTab() {
		return new MainSchedulingTab();
	}

	@Override
	public MainAuroraTab getMainTab() {
		return super.getMainTab();
	}
	
	public List<UIStatePacket> getPersistentSessionStatePackets() {
		List<UIStatePacket> sessionPackets=new ArrayList<UIStatePacket>();
		// Returns one packet each for edit tabs, plugins and printer settings, in that order.
		sessionPackets.add(createEditTabStatePacket());
		sessionPackets.add(createPluginStatePacket());
		sessionPackets.add(createPrinterSettingsPacket());
		
		return sessionPackets;
	}
	
	protected UIStatePacket createPrinterSettingsPacket() {
		return new PrinterSettingsStatePacket();
	}
	
	protected UIStatePacket createEditTabStatePacket() {
		return new  EditTabStatePacket();
	}
	
	protected UIStatePacket createPluginStatePacket() {
		return new UIPluginStatePacket();
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		if (msg.getMsgName().equals("GuiWindowDestroyed")) {
			exit();
		}
		// Returns true for every message, including those other than "GuiWindowDestroyed".
		return true;
	}
	
	public void exit() {
		try {
			AuroraPrintManager.shutdown();
			System.out.println("Exiting based on window close");
			AuroraMessage msg=new AuroraMessage("GuiTerminateMsg");
			// The context records that the termination came from a destroyed window.
			msg.addContext("SchedulingGui.exit", null, "terminate triggered by "+"GuiWindowDestroyed");
		    GuiFacade.getDispatcher().sendMessage(msg);
		}
		catch(Exception ex)	{
			LOGGER.error("Unexpected exception",ex);
		}
	}
	
	//Handle printing requests
	@Override
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		// The window prints as a single page: index 0 is drawn, and index 1 or higher gets
		// NO_SUCH_PAGE.
		if (pi > 0) {
			return Printable.NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D)g;
		// Moves the origin to the printable area so painting starts inside the page margins; the
		// window is painted at its own size, without scaling.
		g2.translate(pf.getImageableX(), pf.getImageableY());
		paint(g2);
		return Printable.PAGE_EXISTS;
	}

	
	/**
	 * Handles "FatalErrorMsg": it shows the "message" field, and a positive "fatal" field ends the
	 * application.
	 */
	public class ErrorListener implements Subscriber {

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			// Any progress bar is removed before the error dialog appears.
			ProgressBarKeeper.barKeeper().destroyProgressBar();
			System.out.println("Received fatal error message");
			String message = (String)msg.getField("message");
			Integer fatalityRating=(Integer)msg.getField("fatal");

			// For example, a fatal value of 1 ends the application, while null or 0 only shows a
			// warning.
			boolean kill=(fatalityRating!=null && fatalityRating > 0);

			boolean save=false;
			if(GuiFacade.hasGui()){
				if(kill){
					message += "\nAurora will now terminate. Would you like to save before exiting?";

					int option=JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), message, "Fatal Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

					save=(option==JOptionPane.YES_OPTION);
				}
				else{
					JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message, "Error", JOptionPane.WARNING_MESSAGE);
				}
			}

			// Without a GUI, save stays false, so a fatal error exits at once with no prompt.
			if(kill){
				if(save){
					FileSaveCoordinator.SavePreferences savePreferences=new FileSaveCoordinator.SavePreferences();
					// Forces a save-as dialog, so the user picks where to save before exiting.
					savePreferences.setForceSaveAs(true);
					getJMenuBar().performImmediateSaveAndExit(savePreferences, true);
				}
				else getJMenuBar().performImmediateExit();
			}
			return true;
		}	
	}

	@Override
	public Iterable<UIDefaultsProvider<?>> getDefaultsProviders() {
		// The terminology provider is created in create, so the list is empty until then.
		return _defaultTerminologyProvider == null ? ImmutableList.of() : ImmutableList.<UIDefaultsProvider<?>>of(_defaultTerminologyProvider);
	}
}
