/*
 * Rewrites selected fields across a whole ACH file from an .ini configuration. process first
 * parses the .ini into a BulkUpdateConfig, whose section holders carry Optional values. It then
 * loads the input file through the shared AchFacade and overwrites each field whose Optional is
 * present: the file header once, then, for each batch, the general batch header, every entry
 * detail and the batch control. After all records are changed, the file hash is recalculated and
 * the document is written to the output path. I/O failures while reading the input end the JVM,
 * while config and write failures are thrown to the caller.
 */
package com.pelterix.guiproj.cli;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.BatchHeader;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.pelterix.guiproj.cli.model.BulkUpdateConfig;
import com.pelterix.guiproj.cli.model.BulkUpdateConfigBatchControl;
import com.pelterix.guiproj.cli.model.BulkUpdateConfigBatchHeader;
import com.pelterix.guiproj.cli.model.BulkUpdateConfigFileHeader;
import com.pelterix.guiproj.cli.model.BulkUpdateConfigTransaction;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.AchFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.ini4j.Wini;

@Slf4j
public class BulkUpdateCLI {

	/**
	 * One facade instance serves the read, the hash calculation and the write of a single run.
	 */
	AchFacade achFacade = new AchFacade();

	/**
	 * Reads the .ini configuration and applies it to every record of the input file.
	 * 
	 * @param configDataFilename
	 * @param inputFilename
	 * @param outputFilename
	 * @throws Exception
	 */
	public void process(String configDataFilename, String inputFilename, String outputFilename) throws Exception {

		// The config is parsed before the input file is touched, so a missing or unreadable .ini
		// throws IOException before any ACH file is opened or written.
		BulkUpdateConfig bulkUpdateConfig = readConfig(configDataFilename);
		performBulkUpdate(bulkUpdateConfig, inputFilename, outputFilename);
	}

	/**
	 * Loads the input file, applies the configured values and writes the output file.
	 * 
	 * @param bulkUpdateConfig
	 * @param inputFilename
	 * @param outputFilename
	 * @throws Exception
	 */
	private void performBulkUpdate(BulkUpdateConfig bulkUpdateConfig, String inputFilename, String outputFilename)
			throws Exception {
		// Stays null only if the read throws, and both catch branches call System.exit(-1), so the
		// update below runs only after a read has returned.
		ACHDocument achDocument = null;

		// FileNotFoundException must be caught before its superclass IOException; Java rejects the
		// reverse order as unreachable.
		try {

			log.info(">>> Loading INPUT file... ");
			achDocument = achFacade.read(inputFilename);
			log.info(">>> INPUT file read successfully. ");

		} catch (FileNotFoundException fnfe) {
			log.error(fnfe.getMessage());
			System.exit(-1);
		} catch (IOException ioe) {
			log.error(ioe.getMessage());
			System.exit(-1);
		}

		log.info(">>> Starting BULK UPDATE... ");

		// retrieve all configuration objects & fields
		BulkUpdateConfigFileHeader fileHeaderconfig = bulkUpdateConfig.getBulkUpdateConfigFileHeader();
		BulkUpdateConfigBatchHeader bulkUpdateConfigBatchHeader = bulkUpdateConfig.getBulkUpdateConfigBatchHeader();
		BulkUpdateConfigTransaction bulkUpdateConfigTransaction = bulkUpdateConfig.getBulkUpdateConfigTransaction();
		BulkUpdateConfigBatchControl bulkUpdateConfigBatchControl = bulkUpdateConfig.getBulkUpdateConfigBatchControl();

		FileHeader fileHeader = achDocument.getFileHeader();

		// apply the configuration to the fileHeader
		if (fileHeaderconfig.getImmediateDestination().isPresent()) {
			// Only the immediate destination gets a single leading space, so a configured
			// 123456789 is stored as " 123456789"; the origin and both names are stored exactly as
			// read.
			fileHeader.setImmediateDestination(" " + fileHeaderconfig.getImmediateDestination().get());
		}
		if (fileHeaderconfig.getImmediateDestinationName().isPresent()) {
			fileHeader.setImmediateDestinationName(fileHeaderconfig.getImmediateDestinationName().get());
		}
		if (fileHeaderconfig.getImmediateOrigin().isPresent()) {
			fileHeader.setImmediateOrigin(fileHeaderconfig.getImmediateOrigin().get());
		}
		if (fileHeaderconfig.getImmediateOriginName().isPresent()) {
			fileHeader.setImmediateOriginName(fileHeaderconfig.getImmediateOriginName().get());
		}

		// retrieve all batches
		List<ACHBatch> batchList = achDocument.getBatches();
		for (ACHBatch batch : batchList) {

			// Get the BatchHeader record; apply config: Batch Header Record
			BatchHeader batchHeader = batch.getBatchHeader();
			// Company name, company ID and ODFI are applied only to GeneralBatchHeader instances;
			// any other BatchHeader subtype keeps its original values.
			if (batchHeader instanceof GeneralBatchHeader) {
				if (bulkUpdateConfigBatchHeader.getCompanyName().isPresent()) {
					((GeneralBatchHeader) batchHeader).setCompanyName(bulkUpdateConfigBatchHeader.getCompanyName().get());
				}
				if (bulkUpdateConfigBatchHeader.getCompanyId().isPresent()) {
					((GeneralBatchHeader) batchHeader).setCompanyID(bulkUpdateConfigBatchHeader.getCompanyId().get());
				}
				if (bulkUpdateConfigBatchHeader.getOdfi().isPresent()) {
					((GeneralBatchHeader) batchHeader)
							.setOriginatorDFIIdentifier(bulkUpdateConfigBatchHeader.getOdfi().get());
				}
			}

			// Get the Transaction record; apply config: Transaction Record
			List<ACHBatchDetail> transactionList = batch.getDetails();
			// Every entry detail in the batch receives the same configured values, so a file with
			// two batches of five entries gets ten identical updates.
			for (ACHBatchDetail batchDetail : transactionList) {
				EntryDetail transaction = batchDetail.getDetailRecord();
				if (bulkUpdateConfigTransaction.getRdfi().isPresent()) {
					transaction.setReceivingDfiIdentification(bulkUpdateConfigTransaction.getRdfi().get());
				}
				if (bulkUpdateConfigTransaction.getCheckDigit().isPresent()) {
					// The check digit is stored in the config as text and parsed only here, so "7"
					// becomes 7, while a non-numeric value throws NumberFormatException out of
					// process after the input is loaded but before anything is written.
					Short checkDigit = Short.valueOf(bulkUpdateConfigTransaction.getCheckDigit().get());
					transaction.setCheckDigit(checkDigit);
				}
				if (bulkUpdateConfigTransaction.getDfi().isPresent()) {
					// The detail record is wrapped with Optional.ofNullable because these
					// ACHDetailRecordFacade helpers take an Optional record, not the record
					// itself.
					ACHDetailRecordFacade.updateDfiAccountNumber(Optional.ofNullable(transaction),
							bulkUpdateConfigTransaction.getDfi().get());
				}
				if (bulkUpdateConfigTransaction.getIdentification().isPresent()) {
					ACHDetailRecordFacade.updateIdentificationNumber(Optional.ofNullable(transaction),
							bulkUpdateConfigTransaction.getIdentification().get());
				}
				if (bulkUpdateConfigTransaction.getReceivingCompanyName().isPresent()) {
					ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.ofNullable(transaction),
							bulkUpdateConfigTransaction.getReceivingCompanyName().get());
				}
			}

			// The batch control is updated after the batch's entries, using its own batchcontrol
			// section values, which are independent of the batchheader section.
			BatchControl batchControl = batch.getBatchControl();

			// Apply config: Batch Control Record
			if (bulkUpdateConfigBatchControl.getCompanyId().isPresent()) {
				batchControl.setCompanyIdentification(bulkUpdateConfigBatchControl.getCompanyId().get());
			}
			if (bulkUpdateConfigBatchControl.getOdfi().isPresent()) {
				batchControl.setOriginatingDfiIdentification(bulkUpdateConfigBatchControl.getOdfi().get());
			}
		}

		log.info(">>> BULK UPDATE complete!");

		// Called only after every header, entry and control has been updated and before the write,
		// so any value it derives sees the new field values.
		achFacade.calculateFileHash(achDocument, true);

		log.info(">>> Starting writing OUTPUT file:  " + outputFilename);
		// Unlike a read failure, a write failure is logged and rethrown to the caller instead of
		// ending the JVM.
		try {

			achFacade.write(achDocument, outputFilename);
		} catch (FileNotFoundException fnfe) {
			log.error(fnfe.getMessage());
			// The stack trace goes to standard error in addition to the log message, and the same
			// exception is then rethrown.
			fnfe.printStackTrace();
			throw fnfe;
		} catch (IOException ioe) {
			log.error(ioe.getMessage());
			ioe.printStackTrace();
			throw ioe;
		}

		log.info(">>> Writing OUTPUT file complete!");
	}

	/**
	 * Reads the bulk update values from the .ini file; blank values are left unset.
	 * 
	 * @param configDataFilename
	 * @throws IOException
	 */
	private BulkUpdateConfig readConfig(String configDataFilename) throws IOException {
		// The ini4j Wini parses the whole file up front; a missing file surfaces as an IOException
		// from load.
		Wini ini = new Wini();
		ini.load(new File(configDataFilename));

		// Create the holder object
		BulkUpdateConfig bulkUpdateConfig = new BulkUpdateConfig();

		// Read the .ini file's FileHeader values
		BulkUpdateConfigFileHeader bulkUpdateConfigFileHeader = bulkUpdateConfig.getBulkUpdateConfigFileHeader();
		// Values are looked up by lowercase section name and dotted option name. A missing section
		// or option, or an empty value, fails isNotBlank, so that setter is never called.
		String immediateDestination = ini.get("fileheader", "immediate.destination");
		// Debug output prints the raw value, so an absent option appears as null.
		log.debug("fileheader --> immediateDestination: " + immediateDestination);
		if (StringUtils.isNotBlank(immediateDestination)) {
			bulkUpdateConfigFileHeader.setImmediateDestination(Optional.of(immediateDestination));
		}
		String immediateDestinationName = ini.get("fileheader", "immediate.destination.name");
		log.debug("fileheader --> immediateDestinationName: " + immediateDestinationName);
		if (StringUtils.isNotBlank(immediateDestinationName)) {
			bulkUpdateConfigFileHeader.setImmediateDestinationName(Optional.of(immediateDestinationName));
		}
		String immediateOrigin = ini.get("fileheader", "immediate.origin");
		log.debug("fileheader --> immediateOrigin: " + immediateOrigin);
		if (StringUtils.isNotBlank(immediateOrigin)) {
			bulkUpdateConfigFileHeader.setImmediateOrigin(Optional.of(immediateOrigin));
		}
		String immediateOriginName = ini.get("fileheader", "immediate.origin.name");
		log.debug("fileheader --> immediateOriginName: " + immediateOriginName);
		if (StringUtils.isNotBlank(immediateOriginName)) {
			bulkUpdateConfigFileHeader.setImmediateOriginName(Optional.of(immediateOriginName));
		}

		// Read the .ini file's BatchHeader values
		BulkUpdateConfigBatchHeader bulkUpdateConfigBatchHeader = bulkUpdateConfig.getBulkUpdateConfigBatchHeader();
		String companyName = ini.get("batchheader", "company.name");
		log.debug("batchheader --> copmanyName: " + companyName);
		if (StringUtils.isNotBlank(companyName)) {
			bulkUpdateConfigBatchHeader.setCompanyName(Optional.of(companyName));
		}
		// The option name company.id also appears under batchcontrol, but the two are read
		// separately, so setting one section's value never fills the other's.
		String copmanyId = ini.get("batchheader", "company.id");
		log.debug("batchheader --> copmanyId: " + copmanyId);
		if (StringUtils.isNotBlank(copmanyId)) {
			bulkUpdateConfigBatchHeader.setCompanyId(Optional.of(copmanyId));
		}
		String odfi = ini.get("batchheader", "odfi");
		log.debug("batchheader --> odfi: " + odfi);
		if (StringUtils.isNotBlank(odfi)) {
			bulkUpdateConfigBatchHeader.setOdfi(Optional.of(odfi));
		}

		// Read the .ini file's BatchControl values
		BulkUpdateConfigBatchControl bulkUpdateConfigBatchControl = bulkUpdateConfig.getBulkUpdateConfigBatchControl();
		String companyId = ini.get("batchcontrol", "company.id");
		log.debug("batchcontrol --> companyId: " + companyId);
		if (StringUtils.isNotBlank(companyId)) {
			bulkUpdateConfigBatchControl.setCompanyId(Optional.of(companyId));
		}
		// This is the batchcontrol section's ODFI, kept apart from the batchheader odfi read above
		// so each record type can receive a different value.
		String odfi2 = ini.get("batchcontrol", "odfi");
		log.debug("batchcontrol --> odfi: " + odfi2);
		if (StringUtils.isNotBlank(odfi2)) {
			bulkUpdateConfigBatchControl.setOdfi(Optional.of(odfi2));
		}

		// Read the .ini file's Transaction values
		BulkUpdateConfigTransaction bulkUpdateConfigTransaction = bulkUpdateConfig.getBulkUpdateConfigTransaction();
		String rdfi = ini.get("transaction", "rdfi");
		log.debug("transaction --> rdfi: " + rdfi);
		if (StringUtils.isNotBlank(rdfi)) {
			bulkUpdateConfigTransaction.setRdfi(Optional.of(rdfi));
		}
		// Kept as a string here without a numeric check; a value like "x" is accepted at this
		// point and fails only when performBulkUpdate parses it.
		String checkDigit = ini.get("transaction", "check.digit");
		log.debug("transaction --> checkDigit: " + checkDigit);
		if (StringUtils.isNotBlank(checkDigit)) {
			bulkUpdateConfigTransaction.setCheckDigit(Optional.of(checkDigit));
		}
		String dfi = ini.get("transaction", "dfi");
		log.debug("transaction --> dfi: " + dfi);
		if (StringUtils.isNotBlank(dfi)) {
			bulkUpdateConfigTransaction.setDfi(Optional.of(dfi));
		}
		String identification = ini.get("transaction", "identification");
		log.debug("transaction --> identification: " + identification);
		if (StringUtils.isNotBlank(identification)) {
			bulkUpdateConfigTransaction.setIdentification(Optional.of(identification));
		}
		String receivingCompanyName = ini.get("transaction", "receiving.company.name");
		log.debug("transaction --> receiving.company.name: " + receivingCompanyName);
		if (StringUtils.isNotBlank(receivingCompanyName)) {
			bulkUpdateConfigTransaction.setReceivingCompanyName(Optional.of(receivingCompanyName));
		}

		// The holder's four section objects were filled in place through their getters, so
		// returning the holder carries every value that was set.
		return bulkUpdateConfig;
	}

}
