package com.pelterix.guiproj.delegate.generators;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.AddendaRecord;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.addenda.CORAddendaRecord;
import com.dralelix.jach.domain.detail.WEBEntryDetail;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.model.Balances;
import com.pelterix.guiproj.delegate.model.LengthChecker;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Builds a new ACH document with one zero-amount entry and COR addenda per selected transaction,
 * grouping entries by their original batch.
 */
@Slf4j
public class CorrectionGenerator {

	/**
	 * Supplies the counts, hashes and balances written into the control records.
	 */
	private AchFacade facade;

	public CorrectionGenerator(AchFacade facade) {
		this.facade = facade;
	}

	/**
	 * New batches follow the order in which their original batch is first met in transactionList.
	 * Batches must be set on newDoc before createFileControl, which reads batch count, hash and
	 * balances from it. The line counter rises once per file header, batch header, detail,
	 * addenda, batch control and file control.
	 */
	public ACHDocument generateDocument(ACHDocument achDocument,
			List<SelectedTransactionToCorrect> transactionList) throws Exception {
		log.trace("CorrectionGenerator::generateDocument called...");

		ACHDocument newDoc = new ACHDocument();

		newDoc.setFileHeader(createFileHeader(achDocument));

		// Increase line count for each header or control
		incrementNumberOfLines(newDoc);

		// For each selected transaction
		List<ACHBatch> newDocBatches = new ArrayList<ACHBatch>();
		// Incremented before first use, so batch numbers start at 1.
		int batchNum = 0;
		int entryNum = 0;
		// Keyed by the original batch so that selections from the same batch land in one new
		// batch.
		Map<ACHBatch, ACHBatch> batchTracker = new HashMap<ACHBatch, ACHBatch>();

		Iterator<SelectedTransactionToCorrect> iter = transactionList.iterator();
		while (iter.hasNext()) {
			SelectedTransactionToCorrect aSelectedTransaction = iter.next();

			ACHBatch originalBatch = aSelectedTransaction.getBatch();
			GeneralBatchHeader originalBatchHeader = (GeneralBatchHeader) originalBatch
					.getBatchHeader();
			EntryDetail originalTransaction = aSelectedTransaction.getBatchDetail()
					.getDetailRecord();
			BatchControl originalBatchControl = originalBatch.getBatchControl();

			// Reuse the new batch already created for this original batch, if any
			ACHBatch existingNewBatch = batchTracker.get(originalBatch);
			ACHBatch newBatch;
			if (existingNewBatch == null) {
				// Batch does not exist. Start tracking for later check.
				batchNum++;
				newBatch = new ACHBatch();
				newDocBatches.add(newBatch);
				batchTracker.put(originalBatch, newBatch);
			} else {
				newBatch = existingNewBatch;
			}

			// Batch Header - one per batch
			if (existingNewBatch == null) {
				GeneralBatchHeader newBatchHeader = createBatchHeader(originalBatchHeader,
						originalTransaction, batchNum);
				newBatch.setBatchHeader(newBatchHeader);
				// Increase line count for each header or control
				incrementNumberOfLines(newDoc);
			}

			// Batch Transaction. Including addenda.
			// Each entry takes its own running number so trace numbers stay unique within the file.
			ACHBatchDetail newTransaction = createTransaction(newDoc, originalBatchHeader,
					aSelectedTransaction, ++entryNum);
			// createTransaction copied the original amount. Zeroing it here means the entry, and
			// the balances computed from it, carry no money.
			newTransaction.getDetailRecord().setAmount(BigDecimal.ZERO);
			newBatch.addDetail(newTransaction);
			// Increase line count for each detail or addenda
			incrementNumberOfLines(newDoc);

			// Batch Control - one per batch
			if (existingNewBatch == null) {
				// Must be done after the batch is assembled!
				// Calculates batch control values
				BatchControl newBatchControl = createBatchControl(achDocument, newBatch,
						originalBatchControl, aSelectedTransaction.getBatchDetail()
								.getDetailRecord(),
						batchNum);
				newBatch.setBatchControl(newBatchControl);
				// Increase line count for each header or control
				incrementNumberOfLines(newDoc);
			} else {
				// Rebuilt now that the batch holds another transaction
				newBatch.setBatchControl(createBatchControl(achDocument, newBatch, originalBatchControl,
						aSelectedTransaction.getBatchDetail().getDetailRecord(),
						newBatch.getBatchControl().getBatchNumber()));
			}
		}

		// Done looping through all the transactions now.
		// Assemble the batches in the doc
		newDoc.setBatches(newDocBatches);

		// Assemble new FileControl record.
		// Use data calculated earlier to fill fields.
		newDoc.setFileControl(createFileControl(newDoc));
		// Increase line count for each header or control
		incrementNumberOfLines(newDoc);

		return newDoc;
	}

	private FileHeader createFileHeader(ACHDocument doc) throws Exception {
		log.trace("CorrectionGenerator::createFileHeader called...");

		FileHeader fileHeader = new FileHeader();

		// Copied from the original document
		fileHeader.setPriorityCode(doc.getFileHeader().getPriorityCode());
		fileHeader.setImmediateDestination(doc.getFileHeader().getImmediateDestination());
		fileHeader.setImmediateOrigin(doc.getFileHeader().getImmediateOrigin());

		// One Date feeds both the creation date and the creation time, so the two never disagree
		// around midnight.
		Date todayDate = new Date();
		fileHeader.setFileCreationDate(todayDate);

		// 24-hour local time; for example, 14:05 becomes "1405".
		fileHeader.setFileCreationTime(new SimpleDateFormat("HHmm").format(todayDate));

		fileHeader.setFileIdModifier(doc.getFileHeader().getFileIdModifier());
		// In the ACH file header, 094 is the record size, 10 the blocking factor and 1 the format
		// code.
		fileHeader.setRecord("094");
		fileHeader.setBlockingFactor("10");
		fileHeader.setFormatCode("1");
		fileHeader.setImmediateDestinationName(doc.getFileHeader().getImmediateDestinationName());
		fileHeader.setImmediateOriginName(doc.getFileHeader().getImmediateOriginName());

		return fileHeader;
	}

	private FileControl createFileControl(ACHDocument reverseDoc) throws Exception {
		log.trace("CorrectionGenerator::createFileControl called...");

		FileControl fileControl = new FileControl();

		fileControl.setBatchCount(reverseDoc.getBatchCount());

		fileControl.setBlockCount(facade.calculateBlockCount(reverseDoc));

		try {
			fileControl.setEntryAddendaCount(
					facade.calculateTransAndAddendaCount(reverseDoc, false));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		fileControl.setEntryHashTotals(facade.calculateFileHash(reverseDoc, false));

		Balances balances = facade.calculateFileBalances(
				reverseDoc, false);

		fileControl.setTotalDebits(balances.getDebits());
		fileControl.setTotalCredits(balances.getCredits());

		return fileControl;

	}

	/**
	 * Copies routing, account, amount, name and discretionary fields from the selected entry.
	 * Optional fields absent on the original stay unset.
	 */
	public ACHBatchDetail createTransaction(ACHDocument doc, GeneralBatchHeader originalBatchHeader,
			SelectedTransactionToCorrect selectedTransaction, int entryNumber) throws Exception {
		log.trace("CorrectionGenerator::createTransaction( called...");

		ACHBatchDetail batchDetail = new ACHBatchDetail();

		EntryDetail entryDetail = new WEBEntryDetail();
		entryDetail.setTransactionCode(
				selectedTransaction.getBatchDetail().getDetailRecord().getTransactionCode());
		entryDetail.setReceivingDfiIdentification(selectedTransaction.getBatchDetail()
				.getDetailRecord().getReceivingDfiIdentification());
		entryDetail.setCheckDigit(
				selectedTransaction.getBatchDetail().getDetailRecord().getCheckDigit());

		// Copy fields from the original transaction
		Optional<String> str = ACHDetailRecordFacade.getDfiAccountNumber(
				Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord()));

		if (str.isPresent()) {
			ACHDetailRecordFacade.updateDfiAccountNumber(Optional.ofNullable(entryDetail),
					str.get());
		}

		entryDetail.setAmount(selectedTransaction.getBatchDetail().getDetailRecord().getAmount());

		Optional<String> identificationNumberStr = ACHDetailRecordFacade
				.getIdentificationNumber(Optional.ofNullable(
						selectedTransaction.getBatchDetail().getDetailRecord()));

		if (identificationNumberStr.isPresent()) {
			ACHDetailRecordFacade.updateIdentificationNumber(Optional.ofNullable(entryDetail),
					identificationNumberStr.get());
		}

		Optional<String> receivingCompanyNameStr = ACHDetailRecordFacade
				.getIndividualNameORReceivingCompanyName(Optional.ofNullable(
						selectedTransaction.getBatchDetail().getDetailRecord()));

		if (receivingCompanyNameStr.isPresent()) {
			ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(
					Optional.ofNullable(entryDetail), receivingCompanyNameStr.get());
		}

		Optional<String> discretionaryDataStr = ACHDetailRecordFacade
				.getDiscretionaryData(Optional.ofNullable(
						selectedTransaction.getBatchDetail().getDetailRecord()));

		if (discretionaryDataStr.isPresent()) {
			ACHDetailRecordFacade.updateDiscretionaryData(Optional.ofNullable(entryDetail),
					discretionaryDataStr.get());
		}

		// Set to 1 because generateAddenda always returns a record.
		entryDetail.setAddendaRecordIndicator((short) 1);

		// Trace number is not automatically generated. Must be created manually.
		String entryNumberString = Integer.toString(entryNumber);
		// The trace number is the original receiving DFI identification followed by the given
		// sequence number padded to 7 digits. For example, 12345678 and number 3 give
		// 123456780000003. leftPad never truncates, so numbers above 9999999 make it longer.
		entryNumberString = StringUtils.leftPad(entryNumberString, 7, '0');

		entryDetail.setTraceNumber(
				selectedTransaction.getBatchDetail().getDetailRecord()
						.getReceivingDfiIdentification()
						+ entryNumberString);

		batchDetail.setDetailRecord(entryDetail);

		// Automatically add an addendum to each correction
		Optional<AddendaRecord> newAddenda = generateAddenda(batchDetail, selectedTransaction);
		// The caller counts only the detail record, so the addenda line is counted here.
		if (newAddenda.isPresent()) {
			batchDetail.addAddendaRecord(newAddenda.get());
			incrementNumberOfLines(doc);
		}

		return batchDetail;
	}

	/**
	 * The change code comes from the selection's reversal code. The trace number is first taken
	 * from the original entry, then replaced by the new entry's once that passes the digit check.
	 */
	private Optional<AddendaRecord> generateAddenda(ACHBatchDetail batchDetail,
			SelectedTransactionToCorrect selectedTransaction) throws Exception {
		log.trace("CorrectionGenerator::generateAddenda called...");

		CORAddendaRecord addendaRecord = new CORAddendaRecord();

		// Import all the data already available
		addendaRecord.setChangeCode(selectedTransaction.getReversalCode());
		addendaRecord.setOriginalEntryTraceNumber(selectedTransaction.getBatchDetail().getDetailRecord().getTraceNumber());
		addendaRecord.setTraceNumber(
				selectedTransaction.getBatchDetail().getDetailRecord().getTraceNumber());

		addendaRecord.setOriginalRDFIID(selectedTransaction.getBatchDetail().getDetailRecord()
				.getReceivingDfiIdentification());

		// validate since this one is important
		if (NumberUtils.isDigits(batchDetail.getDetailRecord().getTraceNumber())) {
			// Reached only for digit-only trace numbers. isDigits is false for null or empty
			// strings too, so a missing trace number also throws.
			addendaRecord.setTraceNumber(batchDetail.getDetailRecord().getTraceNumber());
		} else {
			throw new Exception("Trace number "
					+ batchDetail.getDetailRecord().getTraceNumber() + " has non-digits.");
		}

		// User comments are automatically trimmed to allowed size
		if (selectedTransaction.getComment().isPresent()) {
			// StringUtils.left cuts the comment to LengthChecker.A_INFORMATION.max() characters
			// without error; shorter comments pass unchanged.
			String commentTrimmed = StringUtils.left(selectedTransaction.getComment().get(),
					LengthChecker.A_INFORMATION.max());
			addendaRecord.setCorrectedData(commentTrimmed);
		}

		// addendaRecord is never null here, so the result is always present.
		return Optional.ofNullable(addendaRecord);
	}

	/**
	 * Copies the original header's fields, except the effective entry date, which is set to today,
	 * and the batch number, which is set to batchNum.
	 */
	private GeneralBatchHeader createBatchHeader(GeneralBatchHeader originalBatchHeader,
			EntryDetail entryDetail, int batchNum) {
		log.trace("CorrectionGenerator::createBatchHeader called...");

		GeneralBatchHeader batchHeader = new GeneralBatchHeader();

		batchHeader.setServiceClassCode(originalBatchHeader.getServiceClassCode());

		// These four fields are copied unchanged from the original batch
		batchHeader.setCompanyName(originalBatchHeader.getCompanyName());
		batchHeader.setCompanyDiscretionaryData(originalBatchHeader.getCompanyDiscretionaryData());
		batchHeader.setCompanyID(originalBatchHeader.getCompanyID());
		batchHeader.setStandardEntryClassCode(originalBatchHeader.getStandardEntryClassCode());

		batchHeader.setCompanyEntryDescription(originalBatchHeader.getCompanyEntryDescription());
		batchHeader.setCompanyDescriptiveDate(originalBatchHeader.getCompanyDescriptiveDate());

		// Set new date
		batchHeader.setEffectiveEntryDate(new Date());

		batchHeader.setOriginatorStatusCode(originalBatchHeader.getOriginatorStatusCode());
		batchHeader.setOriginatorDFIIdentifier(
				originalBatchHeader.getOriginatorDFIIdentifier());

		// Tracked separately to match the batch Control value
		batchHeader.setBatchNumber(batchNum);

		return batchHeader;
	}

	private BatchControl createBatchControl(ACHDocument achDocument, ACHBatch newBatch,
			BatchControl originalBatchControl,
			EntryDetail entryDetail,
			int batchNum) throws Exception {
		log.trace("CorrectionGenerator::createBatchControl called...");

		BatchControl batchControl = new BatchControl();
		batchControl.setServiceClassCode(originalBatchControl.getServiceClassCode());
		batchControl.setEntryAddendaCount(facade.calculateTransAndAddendaCount(newBatch));

		batchControl.setEntryHash(BigInteger.valueOf(facade.calculateBatchHash(newBatch)));

		Balances balances = facade.calculateBatchBalances(achDocument,
				newBatch, false);

		batchControl.setTotalDebits(balances.getDebits());
		batchControl.setTotalCredits(balances.getCredits());

		batchControl.setCompanyIdentification(originalBatchControl.getCompanyIdentification());

		// Reads the new batch's header, so the header must already be set on newBatch and must be
		// a GeneralBatchHeader.
		batchControl.setOriginatingDfiIdentification(
				((GeneralBatchHeader) newBatch.getBatchHeader()).getOriginatorDFIIdentifier());

		// This value must be the same as in the Batch Header
		batchControl.setBatchNumber(batchNum);

		return batchControl;
	}

	/**
	 * Counts one record line on the document. Each header, control, detail and addenda calls this
	 * exactly once.
	 */
	private void incrementNumberOfLines(ACHDocument doc) {
		int currentNumberOfLines = doc.getNumberOfLines();
		doc.setNumberOfLines(currentNumberOfLines + 1);
	}
}
