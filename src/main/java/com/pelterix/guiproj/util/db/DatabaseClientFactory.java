/*
 * Lazily builds one shared database client, backed by an H2 file on disk, and hands it out to
 * every caller. The first call checks that the file exists, opens a JDBC connection, wraps it in
 * an H2DatabaseClient and caches it. Any failure sets a flag that sticks, so later calls return an
 * empty Optional instead of retrying or throwing. The method is synchronized, so two threads
 * making the first call at once cannot each open a connection.
 */
package com.pelterix.guiproj.util.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DatabaseClientFactory {

	/**
	 * Never reset once set to true, so a single failed start disables the database for the rest of
	 * the run.
	 */
	private static boolean initializationFailed = false;

	private static Optional<DatabaseClient> databaseClient = Optional.empty();

	public static synchronized Optional<DatabaseClient> getInstance() throws DatabaseException{

		log.trace("getInstance -- invoked...");
		// Checked before the cache, so only the first failing call throws; every later call just
		// gets an empty result.
		if (initializationFailed) {
			return Optional.empty();
		}
		if (databaseClient.isPresent()) {		
			return databaseClient;
		} else {
			log.trace("getInstance -- passed first 2 checks...");
			// The H2 URL takes the path without ".mv.db", because H2 adds that extension itself;
			// the full name is only used for the existence check.
			String dbFilename = "./database/achgenie-db_2_1_210";
			String dbFilenameExtension = ".mv.db";
			String dbFilenameWithExtension = dbFilename + dbFilenameExtension;
			File dbfile = new File(dbFilenameWithExtension);
			// A missing file is reported before any connection attempt, so H2 does not quietly
			// create a new empty database at that path.
			if (!dbfile.exists()) {
				String msg = "Database file does NOT exist: " + dbFilenameWithExtension;
				log.error(msg);
				initializationFailed = true;
				throw new DatabaseException(msg);
			} else {
				log.debug("Database file exists: " + dbFilenameWithExtension);
			}
			File dbFile = new File(dbFilename);
			// The relative path resolves against the JVM's working directory, so the database is
			// found only when the program is started from the directory that contains "database".
			String dbPath = dbFile.getAbsolutePath();
			log.debug("H2 Database file path (without extension): " + dbPath);
			Connection connection = null;
			Statement stmt = null;
			ResultSet rs = null;
			try {
				byte[] usernameBytes = "DB_USERNAME_PLACEHOLDER".getBytes();
				String username = new String(usernameBytes);
				byte[] passwordBytes = "DB_PASSWORD_PLACEHOLDER".getBytes();
				String password = new String (passwordBytes);
				// The two trace settings turn off H2's trace file and console output.
				connection = DriverManager
						.getConnection("jdbc:h2:" + dbPath + ";TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0;", 
								username, 
								password);
				DatabaseClient client = new H2DatabaseClient();
				client.setConnection(connection);
				// The client was just constructed, so this Optional is never empty.
				databaseClient = Optional.ofNullable(client); 
				return databaseClient;
			} catch(SQLException e) {
				// Set before closing the connection, so the flag is already in place even if the
				// close itself throws.
				initializationFailed = true;
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (SQLException ce) {
					log.error(ce.getMessage());
					throw new DatabaseException(ce);
				}
				log.error(e.getMessage());
				throw new DatabaseException(e);
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				} catch (SQLException e) {
					log.error(e.getMessage());
					throw new DatabaseException(e);
				}
			}
		}
	}
}
