package com.drarator.aurora.database;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.util.ConfigObject;

/**
 * Data-access layer that is shared by all logic-layer data-access mechanisms in
 * Aurora. Some functions operate on database collections transparently, and
 * some on object models, domain actions, and chatLog messages.
 * Concrete implementations of this class must be provided if the domain is to be used with a database.
 * Configuration values will also be required.
 */
public abstract class AuroraDatabaseHelper {

	/**
	 * Holds the most recently constructed helper; every constructor overwrites it, so the last
	 * subclass instance created is the one getInstance returns.
	 */
	protected static AuroraDatabaseHelper _instance;

	public static final String KEY_CONFIG_HELPER = "DbConfigHelper";
	public static final String USING_DB = "UsingDb";
	public static final String DB_USERNAME_KEY = "DatabaseUser";
	public static final String DB_PASSWORD_KEY = "DatabasePassword";
	public static final String DB_URL_KEY = "DatabaseUrl";
	public static final double DB_LOAD_PERCENT = 75;

	/**
	 * With no concrete helper constructed yet, this falls back to the no-database helper. The
	 * check is not synchronized, so concurrent first calls can each construct one.
	 */
	public static AuroraDatabaseHelper getInstance() {
		if (_instance == null) {
			_instance = new AuroraDatabaseHelper_NoDatabase();
		}
		return _instance;
	}

//////////////////////////////////////////////////

	protected DbConfigurationHelper _configurationHelper = null;

	/**
	 * Provides default implementation which just stored instance in a static.
	 * Concrete implementations that override should take care of that.
	 */
	public AuroraDatabaseHelper() {
		_instance = this;
	}

	public boolean isUsingDb(ConfigObject config) {
		// An explicit UsingDb flag wins; without it, having a database URL configured turns the
		// database on.
		boolean useDb = config.getBooleanParam(USING_DB, config.hasParam(DB_URL_KEY));
		if (!useDb) {
			return false;
		}
		String username = config.getStringParam(DB_USERNAME_KEY);
		String password = config.getStringParam(DB_PASSWORD_KEY);
		// Even when enabled, a missing user name or password reports false. Only null is rejected;
		// an empty string still counts as present.
		if (username == null || password == null) {
			return false;
		}
		return true;
	}

	public boolean isDbCollection(Object obj)
	{
		return false;
	}

	/**
	 * If null, suggest using a DomainDatabaseConfigurationHelper to initialize
	 * this before storing it here.
	 */
	public void setConfigurationHelper(DbConfigurationHelper configurationHelper) {
		_configurationHelper = configurationHelper;
	}
	/**
	 * A null argument leaves the current helper unchanged, unlike the other overload, which stores
	 * the null.
	 */
	public void setConfigurationHelper(DomainDatabaseConfigurationHelper configurationHelper) {
		if (configurationHelper != null) {
			_configurationHelper = configurationHelper.getConfigurationHelper();
		}
	}

	/**
	 * A helper already set takes precedence over the class named in the config. Initialization
	 * runs on every call, which the helper's contract permits.
	 */
	public void doConfiguration(ConfigObject config) {
		if (_configurationHelper == null) {
			Class<?> dbConfigClass = config.getClassParam(KEY_CONFIG_HELPER);
			if (dbConfigClass != null) {
				_configurationHelper = loadConfigurationHelper(dbConfigClass);
			}
		}
		if (_configurationHelper != null) {
			_configurationHelper.initializeDbConfigurations();
		}
	}

	/**
	 * Instantiates the given configuration helper class. Returns null if the
	 * class cannot be instantiated.
	 */
	public DbConfigurationHelper loadConfigurationHelper(Class<?> loaderClass) {
		// The class needs an accessible no-argument constructor. Any failure is reported and gives
		// null, including a class that is not a DbConfigurationHelper (ClassCastException), and
		// doConfiguration then skips initialization.
		try {
			return (DbConfigurationHelper) loaderClass.newInstance();
		} catch (Exception e) {
			CentralExceptionHandler.forServer().handleException(e);
			return null;
		}
	}

	public void shutdown() {
		// allows implementation to shutdown gracefully
	}

	/**
	 * @return handler for saving/loading object models to/from the database.
	 *         Because not All domains will have object models, or all the same
	 *         type, always returns a new instance.
	 */
	public abstract ObjectModelDatabaseHelperInterface getObjectModelDatabaseHelper(ObjectModel objectModel);

	/**
	 * @return interface called on request handler to exec a supported database call (like method call)
	 */
	public abstract DatabaseInterfaceDelegator<?> getDatabaseInterfaceDelegator(CommunicationLink requestHandler, CommunicationLink server);

	/**
	 * Generates object which actually makes database calls
	 * @param client to send "supported call" messages to
	 * @param handler to use to execute messages
	 * @param ceh to report database errors to
	 * @param config to use as arguments to interface
	 * @return database interface impl
	 */
	public abstract DatabaseInterfaceImpl<?> getDatabaseInterfaceImpl(CommunicationLink client, DatabaseHandler handler, CentralExceptionHandler ceh, ConfigObject config);

	/**
	 * @return DatabaseHandler 
	 */
	public abstract DatabaseHandler<?,?> getDatabaseHandler();

//////////////////////////////////////

	/**
	 * Extend and use in concert with DatabaseInterfaceImpl.
	 */
	public static class DbConfigurationHelper {
		/**
		 * May be called more than once with impunity.
		 */
		public void initializeDbConfigurations() {
			// nothing to do here if append order doesn't matter.
		}
	}
}
