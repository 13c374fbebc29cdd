/*
 * Reads an ACH file through AchFacade, runs the document validation service on it and prints each
 * field validation error as "line : message" to standard output. The method returns the number of
 * error rows.
 */
package com.pelterix.guiproj.cli;

import com.dralelix.jach.document.ACHDocument;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.validation.ACHDocumentValidationService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ValidateFileCLI {
	
	AchFacade		achFacade	= new AchFacade();
	
	public int process(String inputFilename, String outputFilename) throws Exception {
		ACHDocument inputDocument = null;
		
		// Load the INPUT File
		try {
			log.info(">>> Loading INPUT file... ");
			inputDocument = achFacade.read(inputFilename);
			log.info(">>> INPUT file read successfully. ");
		} catch (FileNotFoundException fnfe) {
			log.error(fnfe.getMessage());
			// Exiting here stops the JVM, so the validation below never runs on a document that
			// failed to load.
			System.exit(-1);
		} catch (IOException ioe) {
			log.error(ioe.getMessage());
			System.exit(-1);
		}
		
		// Validate the INPUT File
		ACHDocumentValidationService advs = new ACHDocumentValidationService();
		advs.validate(inputDocument,AchGui.DEVELOPMENT_ENVIRONMENT);
		Vector<Vector<String>> fieldValidationErrorRows = inputDocument.getFieldValidationErrorRows();
		for (Vector<String> fieldValidationErrorRow : fieldValidationErrorRows) {
			// Each row must hold exactly a line number followed by a message; a row of any other
			// shape is reported on standard error and skipped.
			if( fieldValidationErrorRow == null || fieldValidationErrorRow.size() != 2 ) {
				System.err.println("ERROR: Unable to print error.");
				continue;
			}
			String	lineNumber	= fieldValidationErrorRow.get(0);
			String	lineError	= fieldValidationErrorRow.get(1);
			if( StringUtils.isNotBlank(lineNumber) && StringUtils.isNotBlank(lineError) ) {
				System.out.println(lineNumber + " : " + lineError);
			}
		}
		
		// The count includes skipped and blank rows, so three rows with one malformed still return
		// 3.
		return fieldValidationErrorRows.size();
	}
	
}
