/*
 * Holds one lazily created instance; the private constructor leaves getDBOpsInstance as the only
 * way to get it.
 */
package com.gallarel.app.dikeinspection.databaseclasses;

public class DataBaseOperations {

	private static DataBaseOperations dbops;
	private DataBaseOperations() {
	}
	
	public static DataBaseOperations getDBOpsInstance() {
		if (dbops == null) {
			dbops = new DataBaseOperations();
		}
		return dbops;
	}

}
