/*
 * Checked exception carrying only a message; readCSV uses it to report header, row and parsing
 * failures.
 */
package com.pelterix.guiproj.delegate.create.reader;

public class CsvReaderException extends Exception {
    private static final long serialVersionUID = 1L;

    public CsvReaderException(String message) {
        super(message);
    }
}
