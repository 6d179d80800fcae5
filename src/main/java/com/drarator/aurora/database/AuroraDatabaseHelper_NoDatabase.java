/*
 * Supplies do-nothing versions of every database component that the abstract helper's factory
 * methods return, so a domain without a database can still obtain object-model helpers,
 * delegators, interface impls and handlers. The base getInstance creates this class when no
 * instance has registered itself yet, and the inherited constructor stores it as the shared
 * instance. Each factory call builds a new object; reads and writes report false, lookups return
 * null, and save, delete, commit and rollback do nothing, so callers must cope with null sessions,
 * connections, query results and delete helpers.
 */
package com.drarator.aurora.database;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.util.ConfigObject;

import java.sql.Connection;
import java.util.List;

public class AuroraDatabaseHelper_NoDatabase extends AuroraDatabaseHelper {

	@Override
	public ObjectModelDatabaseHelperInterface getObjectModelDatabaseHelper(ObjectModel objectModel) {
		// A fresh helper per call, as the base contract describes; the model argument is not used.
		return new ObjectModelDatabaseHelper_NoOp();
	}

	@Override
	public DatabaseInterfaceDelegator<?> getDatabaseInterfaceDelegator(CommunicationLink requestHandler,
																	   CommunicationLink server) {
		// Both links go to the base constructor unchanged; only the session lookup is stubbed out.
		return new DatabaseInterfaceDelegator_NoOp(requestHandler, server);
	}

	@Override
	public DatabaseInterfaceImpl<?> getDatabaseInterfaceImpl(CommunicationLink client,
			DatabaseHandler handler, CentralExceptionHandler ceHandler, ConfigObject config) {
		return new DatabaseInterfaceImpl_NoOp(client, handler, ceHandler, config);
	}

	@Override
	public DatabaseHandler<?,?> getDatabaseHandler() {
		return new DatabaseHandler_NoOp();
	}

	//////////////////////////////////////////////////////////////////
	// NullObject implementations

	public static class ObjectModelDatabaseHelper_NoOp implements ObjectModelDatabaseHelperInterface {

		@Override
		public boolean writeToDB(boolean writeAll, boolean assignNewVersion) {
			// False tells the caller nothing was saved, whatever the flags.
			return false;
		}

		@Override
		public boolean readFromDB(long modelNumToLoad, boolean override) {
			// False for any model number, so callers see every load as failed.
			return false;
		}
	}

	protected static class DatabaseInterfaceDelegator_NoOp
			extends DatabaseInterfaceDelegator<Object> {

		public DatabaseInterfaceDelegator_NoOp(CommunicationLink requestHandler,
											   CommunicationLink server) {
			super(requestHandler, server);
		}

		@Override
		protected Object getCurrentSession() {
			// With no database there is no session, so the base delegator always receives null
			// here.
			return null;
		}
	}

	protected static class DatabaseInterfaceImpl_NoOp
		extends DatabaseInterfaceImpl<Object> {

		public DatabaseInterfaceImpl_NoOp(CommunicationLink client, DatabaseHandler handler,
				CentralExceptionHandler ceHandler, ConfigObject config) {
			super(client, handler, ceHandler, config);
		}

		@Override
		protected Object getCurrentSession() {
			// Same null session as the delegator above, seen by the base interface impl.
			return null;
		}
	}

	public static class DatabaseHandler_NoOp extends DatabaseHandler<Object, Object> {

		@Override
		protected void save(Object session, Object obj) throws Exception {
		}

		@Override
		protected void delete(Object session, Object obj)  throws Exception {
		}

		@Override
		protected Connection getConnection(Object session) {
			return null;
		}

		@Override
		protected void commit(Object transaction) {
		}

		@Override
		protected void rollback(Object transaction) throws Exception {
		}

		@Override
		protected <U> U queryUnique(String hql) throws Exception {
			return null;
		}

		@Override
		protected List query(String hql) throws Exception {
			// Returns null rather than an empty list, so any caller that iterates the result must
			// check for null first.
			return null;
		}

		@Override
		protected Object getTransaction(Object session) {
			return null;
		}

		@Override
		protected void saveOrUpdate(Object session, ModelInfo object) {
		}

		@Override
		protected Object getSession() {
			return null;
		}

		@Override
		protected DeleteHelper createDeleteHelper() {
			// Null means there is no delete helper to hand out.
			return null;
		}

	}

}
