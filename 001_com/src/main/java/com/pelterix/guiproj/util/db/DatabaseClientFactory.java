/*
 * Opens one shared H2 database connection from a fixed file path on first use, wraps it in an
 * H2DatabaseClient and caches it in a static Optional for later callers. The method is
 * synchronized, so concurrent first calls open at most one connection. A missing file or a failed
 * connect sets a sticky failure flag, and from then on callers get an empty Optional instead of a
 * retry.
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
     * Once true, getInstance returns empty without touching the file again; nothing in this class
     * resets it.
     */
    private static boolean initializationFailed = false;

    /**
     * Filled only after a successful connect; later calls return this same Optional.
     */
    private static Optional<DatabaseClient> databaseClient = Optional.empty();



    public static synchronized Optional<DatabaseClient> getInstance() throws DatabaseException {
        
        log.trace("getInstance -- invoked...");

        // Only the call that first detects a failure throws DatabaseException; later calls see
        // this flag and get empty.
        if( initializationFailed ) {
            return Optional.empty();
        }

        if( databaseClient.isPresent() ) {
            return databaseClient;
        }

        log.trace("getInstance -- passed first 2 checks...");

        // Relative to the working directory; H2 stores the data in name plus ".mv.db", so
        // existence is checked with the extension while the URL uses the bare name.
        String dbFilename = "./database/achgenie-db_2_1_210";
        String dbFilenameExtension = ".mv.db";
        String dbFilenameWithExtension = dbFilename + dbFilenameExtension;
        File dbfile = new File(dbFilenameWithExtension);

        // Checked first because H2 by default creates a new empty database when the URL points at
        // a missing file.
        if( ! dbfile.exists() ) {
            String msg = "Database file does NOT exist: " + dbFilenameWithExtension;
            log.error(msg);
            initializationFailed = true;
            throw new DatabaseException(msg);
        } else {
            log.debug("Database file exists: " + dbFilenameWithExtension);
        }

        File dbFile = new File(dbFilename);
        String dbPath = dbFile.getAbsolutePath();

        log.debug("H2 Database file path (without extension): " + dbPath);

        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            byte[] usernameBytes = new byte[] {0x6E, 0x61, 0x63, 0x68, 0x61, 0x75, 0x73, 0x65, 0x72};
            String username = new String(usernameBytes);
            byte[] passwordBytes = "DB_PASSWORD_PLACEHOLDER".getBytes();
            String password = new String(passwordBytes);
            // The two trace settings turn off H2's trace file and its console trace output.
            connection = DriverManager.getConnection("jdbc:h2:" + dbPath + ";TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0", username, password);
            DatabaseClient _databaseClient = new H2DatabaseClient();
            _databaseClient.setConnection(connection);
            // Cached only after setConnection, so the cache never holds a client without its
            // connection.
            databaseClient = Optional.ofNullable(_databaseClient);

        } catch (SQLException e) {
            initializationFailed = true;
            try {
                if( connection != null ) {
                    connection.close();
                }
            } catch (SQLException ce) {
                // If closing fails, this exception replaces the original connect error, which is
                // then not logged.
                log.error(ce.getMessage());
                throw new DatabaseException(ce);
            }
            log.error(e.getMessage());
            throw new DatabaseException(e);
        } finally {
            try {
                if( rs != null ) {
                    rs.close();
                }
                if( stmt != null ) {
                    stmt.close();
                }
            } catch (SQLException e) {
                log.error(e.getMessage());
                throw new DatabaseException(e);
            }
        }
        return databaseClient;
    }
}
