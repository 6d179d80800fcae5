package com.drarator.aurora.database;

/**
 * To be used when you need to generate multiple config helpers for multiple classes like Rules and Proofs.
 * Ideally some generic factory like replacement for a static.
 */
public class DomainDatabaseConfigurationHelper {
    /**
     * Returns a config helper for the mapped domain.
     */
    public AuroraDatabaseHelper.DbConfigurationHelper getConfigurationHelper() {
        // Returns a new base helper on each call, and its initialization does nothing. Subclasses
        // override this to supply a domain-specific helper.
        return new AuroraDatabaseHelper.DbConfigurationHelper();
    }
}
