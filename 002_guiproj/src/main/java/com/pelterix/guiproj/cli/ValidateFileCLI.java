/*
 * Loads an ACH document through AchFacade, runs ACHDocumentValidationService on it, then prints
 * the document's field validation error rows to standard output as "line : error" and returns how
 * many rows there were. An I/O failure while reading ends the JVM with status -1.
 */
package com.pelterix.guiproj.cli;

import com.dralelix.jach.document.ACHDocument;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.validation.ACHDocumentValidationService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ValidateFileCLI {

	AchFacade achFacade = new AchFacade();

	/**
	 * Validates the input file and prints each validation error.
	 * 
	 * @param inputFilename
	 * @param outputFilename
	 * @return the number of validation error rows
	 * @throws Exception
	 */
	public int process(String inputFilename, String outputFilename) throws Exception {
		// Left null only when the read throws, and both catch branches exit, so validation never
		// sees a null from a failed read.
		ACHDocument inputDocument = null;

		try {
			log.info(">>> Loading INPUT file... ");
			inputDocument = achFacade.read(inputFilename);
			log.info(">>> INPUT file read successfully. ");
		
		} catch (FileNotFoundException fnfe) {
			log.error(fnfe.getMessage());
			System.exit(-1);
		} catch (IOException ioe) {
			log.error(ioe.getMessage());
			System.exit(-1);
		}

		ACHDocumentValidationService advs = new ACHDocumentValidationService(); 
		advs.validate(inputDocument);

		Vector<Vector<String>> fieldValidationErrorRows = inputDocument.getFieldValidationErrorRows(); 

		for (Vector<String> fieldValidationErrorRow : fieldValidationErrorRows) {
			// A printable row holds exactly two entries, line number then message. Null or
			// other-sized rows print a generic message to standard error. Rows with a blank entry
			// are skipped silently.
			if (fieldValidationErrorRow != null && fieldValidationErrorRow.size() == 2) {

				String lineNumber = fieldValidationErrorRow.get(0);
				String lineError = fieldValidationErrorRow.get(1);

				if (StringUtils.isNotBlank(lineNumber) && StringUtils.isNotBlank(lineError)) {
					System.out.println(lineNumber + " : " + lineError);
				}

			} else {
				System.err.println("ERROR: Unable to print error.");
			}
		}

		// Every row is counted, including skipped or unprintable ones, so three rows where one has
		// a blank message still return 3.
		return fieldValidationErrorRows.size(); 
	}
}
