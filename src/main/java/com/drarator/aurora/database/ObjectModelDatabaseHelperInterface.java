package com.drarator.aurora.database;

/**
 * In the no-database variant both methods return false, so false can mean "no database" as well as
 * a failed operation.
 */
public interface ObjectModelDatabaseHelperInterface {

    /**
     * Method called to save an AbstractObjectModel to the database. Returns
     * true if the save was successful. This code assumes that the object
     * model number and the version are set.
     */
    public boolean writeToDB(boolean writeAll, boolean assignNewVersion);


    /**
     * Method called to read an AbstractObjectModel from the database. Returns
     * true if the read was successful. This code assumes that the object
     * model number is set.
     */
    public boolean readFromDB(long modelNumToLoad, boolean override);

}
