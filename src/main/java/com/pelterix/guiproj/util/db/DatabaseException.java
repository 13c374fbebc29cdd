package com.pelterix.guiproj.util.db;

/**
 * Checked error of the ABA database: it cannot be opened, or a query or update failed.
 */
public class DatabaseException extends Exception {

	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(Throwable cause) {
		super(cause);
	}
}
