/*
 * Declares what a database client offers: holding a JDBC connection, updating data from a list of
 * strings, and checking for ABA values.
 */
package com.pelterix.guiproj.util.db;

import java.sql.Connection;
import java.util.List;

public interface DatabaseClient {

	Connection getConnection();
	
	void setConnection(Connection connection);
	
	boolean updateAllData(List<String> credentials ) throws DatabaseException;

	boolean abaFound(String abaVal) throws DatabaseException;

	boolean abaFoundLike(String abaVal) throws DatabaseException;
}
