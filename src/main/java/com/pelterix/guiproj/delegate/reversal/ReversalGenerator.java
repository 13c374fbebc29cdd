package com.pelterix.guiproj.delegate.reversal;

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
import com.dralelix.jach.domain.addenda.ReturnAddendaRecord;
import com.dralelix.jach.domain.detail.WEBEntryDetail;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.model.Balances;
import com.pelterix.guiproj.delegate.model.TransactionCodeData;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.delegate.reversal.model.ReversalTransaction;
import com.pelterix.guiproj.ui.helpers.CheckDigitHelper;
import com.pelterix.guiproj.ui.helpers.LengthChecker;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Used for creating a ACHDocument with Debit and Credit Reversal Transactions from a ACHDocument
// that should be reversed.
public class ReversalGenerator {

	/**
	 * Decides the addenda type: REVERSAL adds a return addenda, CORRECTION adds a COR addenda
	 * whose corrected data comes from the comment.
	 */
	public static enum ReversalOrCorrection {
		REVERSAL, CORRECTION
	}

	// Logger
	private static final Logger log = LoggerFactory.getLogger(ReversalGenerator.class);

	private AchFacade facade;
	private ReversalOrCorrection type;

	public ReversalGenerator(final AchFacade facade, final ReversalOrCorrection type) {
		this.facade = facade;
		this.type = type;
	}

	// Generate the reversal document
	public ACHDocument generateReverseDocument(final ACHDocument doc, final Set<ReversalTransaction> reversalTransactions) throws Exception {
		ACHDocument reverseDoc = new ACHDocument();

		reverseDoc.setFileHeader(this.createReversalFileHeader(doc));

		// Increment the reverse document number of lines count to account for header
		// lines
		this.incrementNumberOfLines(reverseDoc);
		// One batch is created per reversal transaction

		final List<ACHBatch> reverseBatches = new ArrayList<>();
		// Incremented before use, so the first batch is number 1.
		int batchNum = 0;
		final Iterator<ReversalTransaction> iter = reversalTransactions.iterator();
		while (iter.hasNext()) {
			final ReversalTransaction reversalTransaction = iter.next();

			final ACHBatch originalBatch = reversalTransaction.getBatch();
			// The original batch header must be a GeneralBatchHeader, or this cast throws
			// ClassCastException.
			final GeneralBatchHeader originalBatchHeader = (GeneralBatchHeader) originalBatch.getBatchHeader();
			final EntryDetail originalTransaction = reversalTransaction.getBatchDetail().getDetailRecord();
			final BatchControl originalBatchControl = originalBatch.getBatchControl();

			// Create a new batch
			batchNum++;
			final ACHBatch newBatch = new ACHBatch();
			reverseBatches.add(newBatch);

			// Create the new batch header
			final GeneralBatchHeader reversalBatchHeader = this.createReversalBatchHeader(originalBatchHeader,
					originalTransaction, batchNum);
			newBatch.setBatchHeader(reversalBatchHeader);
			// Increment the reverse document number of lines count to account for batch
			// header line
			this.incrementNumberOfLines(reverseDoc);

			// Create the new transaction for the batch
			final ACHBatchDetail reversal = this.createReversalTransaction(reverseDoc, originalBatchHeader,
					reversalTransaction, batchNum, reversalTransaction.getReversalCode(), reversalTransaction.getComment());
			newBatch.addDetail(reversal);

			// Increment the reverse document number of lines count to account for a
			// transaction line
			this.incrementNumberOfLines(reverseDoc);

			// Create the new batch control
			final BatchControl reversalBatchControl = this.createReversalBatchControl(newBatch, originalBatchControl,
					reversalTransaction.getBatchDetail().getDetailRecord(), batchNum);
			newBatch.setBatchControl(reversalBatchControl);
			// Increment the reverse document number of lines count to account for batch
			// control line
			this.incrementNumberOfLines(reverseDoc);
		}

		// Batches must be attached before the file control is built, because its counts, hash and
		// balances are computed from reverseDoc.
		reverseDoc.setBatches(reverseBatches);
		reverseDoc.setFileControl(this.createReversalFileControl(reverseDoc));
		// Increment the reverse document number of lines count to account for file
		// control line
		this.incrementNumberOfLines(reverseDoc);
		return reverseDoc;
	}

	private FileHeader createReversalFileHeader(final ACHDocument doc) throws Exception {
		final FileHeader fileHeader = new FileHeader();
		// Routing fields and names are carried over from the source file header. Only the creation
		// date and time are new.
		fileHeader.setPriorityCode(doc.getFileHeader().getPriorityCode());
		fileHeader.setImmediateDestination(doc.getFileHeader().getImmediateDestination());
		fileHeader.setImmediateOrigin(doc.getFileHeader().getImmediateOrigin());

		final Date todayDate = new Date();
		fileHeader.setFileCreationDate(todayDate);
		// Time and date come from the same Date so they describe one moment.
		fileHeader.setFileCreationTime(new SimpleDateFormat("HHmm").format(todayDate));

		fileHeader.setFileIdModifier(doc.getFileHeader().getFileIdModifier());
		// Fixed ACH file header values: 94-character records, 10 records per block and format code
		// 1.
		fileHeader.setRecord("094");
		fileHeader.setBlockingFactor("10");
		fileHeader.setFormatCode("1");
		fileHeader.setImmediateDestinationName(doc.getFileHeader().getImmediateDestinationName());
		fileHeader.setImmediateOriginName(doc.getFileHeader().getImmediateOriginName());

		return fileHeader;
	}

	private FileControl createReversalFileControl(final ACHDocument reverseDoc) throws Exception {
		final FileControl fileControl = new FileControl();
		fileControl.setBatchCount(reverseDoc.getBatchCount());

		// Calculate block count
		fileControl.setBlockCount(this.facade.calculateBlockCount(reverseDoc));

		// Calculate entry and addenda count
		// throws Exception
		try {
			// If counting fails, the stack trace is printed and the file control is built without
			// this count.
			fileControl.setEntryAddendaCount(this.facade.calculateTransAndAddendaCount(reverseDoc, false));
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Calculate entry hash totals
		fileControl.setEntryHashTotals(this.facade.calculateFileHash(reverseDoc, false));

		// Calculate debits and credits
		final Balances balances = this.facade.calculateFileBalances(reverseDoc, false);
		fileControl.setTotalDebits(balances.getDebits());
		fileControl.setTotalCredits(balances.getCredits());
		return fileControl;
	}

	/**
	 * Public, and it increments reverseDoc's line count once, for the addenda it adds. Throws if
	 * the original transaction code is itself a reversal.
	 */
	public ACHBatchDetail createReversalTransaction(final ACHDocument reverseDoc, final GeneralBatchHeader originalBatchHeader,
			final ReversalTransaction reversalTransaction, final int batchNum, final String reversalReasonCode,
			final Optional<String> comment) throws Exception {
		final ACHBatchDetail batchDetail = new ACHBatchDetail();

		// Use WEBEntryDetail for Internet-Initiated/Mobile Entry (WEB) transactions
		final EntryDetail entryDetail = new WEBEntryDetail();

		// Look up reversal transaction code based on incoming transaction code
		final TransactionCodeData transactionCode = TransactionCodeLookupService.getInstance()
				.getTransactionCodeData(reversalTransaction.getBatchDetail().getDetailRecord().getTransactionCode());
		// A reversal code of 99 marks a code that is already a reversal, so the whole document
		// fails rather than skipping this entry.
		if (transactionCode.getReversalCode() == 99) {
			// Do NOT reverse a reversal
			throw new Exception("Can NOT reverse a reversal transaction code: " + transactionCode.getCode());
		}
		entryDetail.setTransactionCode(transactionCode.getReversalCode());

		// Receiving DFI ID taken from the originator DFI ID of the original batch
		entryDetail.setReceivingDfiIdentification(originalBatchHeader.getOriginatorDFIIdentifier());

		// Set check digit (ninth character on receiving bank's/RDFI's bank routing
		// number)
		try {
			// If the check digit can't be computed, the error is logged and rethrown.
			entryDetail.setCheckDigit(
					(short) CheckDigitHelper.calculateCheckDigit(originalBatchHeader.getOriginatorDFIIdentifier()));
		} catch (final Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}

		// Copy DFI Account Number from the original transaction
		final Optional<String> dfiAccountNumberStr = ACHDetailRecordFacade
				.getDfiAccountNumber(Optional.ofNullable(reversalTransaction.getBatchDetail().getDetailRecord()));
		// Optional fields are copied only when present in the original entry.
		if (dfiAccountNumberStr.isPresent()) {
			// Update reversal transaction
			ACHDetailRecordFacade.updateDfiAccountNumber(Optional.ofNullable(entryDetail), dfiAccountNumberStr.get());
		}

		// Amount
		entryDetail.setAmount(reversalTransaction.getBatchDetail().getDetailRecord().getAmount());

		// Copy Identification Number from the original transaction
		final Optional<String> identificationNumberStr = ACHDetailRecordFacade
				.getIdentificationNumber(Optional.ofNullable(reversalTransaction.getBatchDetail().getDetailRecord()));
		if (identificationNumberStr.isPresent()) {
			// Update reversal transaction
			ACHDetailRecordFacade.updateIdentificationNumber(Optional.ofNullable(entryDetail),
					identificationNumberStr.get());
		}

		final Optional<String> receivingCompanyNameStr = ACHDetailRecordFacade.getIndividualNameORReceivingCompanyName(
				Optional.ofNullable(reversalTransaction.getBatchDetail().getDetailRecord()));
		if (receivingCompanyNameStr.isPresent()) {
			// Update reversal transaction
			ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.ofNullable(entryDetail),
					receivingCompanyNameStr.get());
		}

		final Optional<String> discretionaryDataStr = ACHDetailRecordFacade
				.getDiscretionaryData(Optional.ofNullable(reversalTransaction.getBatchDetail().getDetailRecord()));
		if (discretionaryDataStr.isPresent()) {
			// Update reversal transaction
			ACHDetailRecordFacade.updateDiscretionaryData(Optional.ofNullable(entryDetail),
					discretionaryDataStr.get());
		}

		// Indicator 1 because exactly one addenda record is attached below.
		entryDetail.setAddendaRecordIndicator((short) 1);

		// Trace number is the original receiving DFI ID followed by the
		// zero-padded batch number, or just the padded batch number if that ID
		// is blank or not numeric

		String batchNumString = Integer.toString(batchNum);
		// Example: receiving DFI "12345678" and batch 3 give "12345678" + "0000003" =
		// "123456780000003". A blank or non-numeric DFI gives "000000000000003".
		batchNumString = StringUtils.leftPad(batchNumString, 7, '0');

		if (StringUtils.isNotBlank(reversalTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification())
				&& NumberUtils.isDigits(
						reversalTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification())) {
			entryDetail.setTraceNumber(reversalTransaction.getBatchDetail().getDetailRecord()
					.getReceivingDfiIdentification() + batchNumString);
		} else {
			entryDetail.setTraceNumber(StringUtils.leftPad(batchNumString, 15, '0'));
		}

		batchDetail.setDetailRecord(entryDetail);

		// Must follow setDetailRecord, because generateAddenda reads the new entry's trace number
		// from batchDetail.
		final AddendaRecord addenda = this.generateAddenda(batchDetail, reversalTransaction, reversalReasonCode,
				comment);
		batchDetail.addAddendaRecord(addenda);

		// Increment the reverse document number of lines count to account for an
		// addenda record
		this.incrementNumberOfLines(reverseDoc);

		return batchDetail;
	}

	private AddendaRecord generateAddenda(final ACHBatchDetail batchDetail,
			final ReversalTransaction reversalTransaction, final String reversalReasonCode,
			final Optional<String> comment) throws Exception {

		if (this.type == ReversalOrCorrection.REVERSAL) {
			// Create Return Addenda Record for Reversal
			final ReturnAddendaRecord addendaRecord = new ReturnAddendaRecord();

			addendaRecord.setReturnReasonCode(reversalReasonCode);

			// Parsing the original trace number throws NumberFormatException if it contains
			// non-digits.
			addendaRecord.setOriginalEntryTraceNumber(
					new BigInteger(reversalTransaction.getBatchDetail().getDetailRecord().getTraceNumber()));

			addendaRecord.setOriginalReceivingDFIID(
					reversalTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification());

			if (NumberUtils.isDigits(batchDetail.getDetailRecord().getTraceNumber())) {
				addendaRecord.setTraceNumber(new BigInteger(batchDetail.getDetailRecord().getTraceNumber()));
				return addendaRecord;
			}
			throw new Exception("Trace number " + batchDetail.getDetailRecord().getTraceNumber() + " has non-digits.");
		} else {
			// Create Correction Addenda Record for Correction
			final CORAddendaRecord addendaRecord = new CORAddendaRecord();

			addendaRecord.setChangeCode(reversalReasonCode);

			addendaRecord.setOriginalEntryTraceNumber(reversalTransaction.getBatchDetail().getDetailRecord().getTraceNumber());
			addendaRecord.setOriginalRDFIID(
					reversalTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification());

			if (NumberUtils.isDigits(batchDetail.getDetailRecord().getTraceNumber())) {
				addendaRecord.setTraceNumber(batchDetail.getDetailRecord().getTraceNumber());
				if (comment.isPresent()) {
					// The comment is cut to the information field's maximum length. Without a
					// comment, corrected data is not set.
					final String commentTrimmed = StringUtils.left(comment.get(), LengthChecker.A_INFORMATION.max());
					addendaRecord.setCorrectedData(commentTrimmed);
				}
				return addendaRecord;
			}
			throw new Exception("Trace number " + batchDetail.getDetailRecord().getTraceNumber() + " has non-digits.");
		}
	}

	private GeneralBatchHeader createReversalBatchHeader(final GeneralBatchHeader originalBatchHeader,
			final EntryDetail entryDetail, final int batchNum) {
		final GeneralBatchHeader batchHeader = new GeneralBatchHeader();
		// All of these fields are copied from the original batch header except the originator DFI
		// and the batch number.
		batchHeader.setServiceClassCode(originalBatchHeader.getServiceClassCode());
		// Company name from original batch header
		batchHeader.setCompanyName(originalBatchHeader.getCompanyName());
		// Company discretionary data from original batch header
		batchHeader.setCompanyDiscretionaryData(originalBatchHeader.getCompanyDiscretionaryData());
		// Company ID from original batch header
		batchHeader.setCompanyID(originalBatchHeader.getCompanyID());
		// Standard entry class code from original batch header
		batchHeader.setStandardEntryClassCode(originalBatchHeader.getStandardEntryClassCode());
		// Company entry description from original batch header
		batchHeader.setCompanyEntryDescription(originalBatchHeader.getCompanyEntryDescription());
		// Company descriptive date from original batch header
		batchHeader.setCompanyDescriptiveDate(originalBatchHeader.getCompanyDescriptiveDate());

		// Effective entry date from original batch header
		batchHeader.setEffectiveEntryDate(originalBatchHeader.getEffectiveEntryDate());
		// Originator status code from original batch header
		batchHeader.setOriginatorStatusCode(originalBatchHeader.getOriginatorStatusCode());

		// Originator DFI ID set from entry detail
		batchHeader.setOriginatorDFIIdentifier(entryDetail.getReceivingDfiIdentification());
		// Batch number
		batchHeader.setBatchNumber(batchNum);
		return batchHeader;
	}

	private BatchControl createReversalBatchControl(final ACHBatch newBatch, final BatchControl originalBatchControl,
			@SuppressWarnings("unused") final EntryDetail entryDetail, final int batchNum) throws Exception {
		final BatchControl batchControl = new BatchControl();
		// Counts, hash and balances come from newBatch, so its header and detail must already be
		// set. Its originating DFI is taken from the new header so the two records match.
		batchControl.setServiceClassCode(originalBatchControl.getServiceClassCode());
		batchControl.setEntryAddendaCount(this.facade.calculateTransAndAddendaCount(newBatch));
		batchControl.setEntryHash(BigInteger.valueOf(this.facade.calculateBatchHash(newBatch)));

		final Balances balances = this.facade.calculateBatchBalances(null, newBatch, false);
		batchControl.setTotalDebits(balances.getDebits());
		batchControl.setTotalCredits(balances.getCredits());

		batchControl.setCompanyIdentification(originalBatchControl.getCompanyIdentification());
		batchControl.setOriginatingDfiIdentification(
				((GeneralBatchHeader) newBatch.getBatchHeader()).getOriginatorDFIIdentifier());
		batchControl.setBatchNumber(batchNum);

		return batchControl;
	}

	/**
	 * Called once for each record added, so numberOfLines matches the records written.
	 */
	private void incrementNumberOfLines(final ACHDocument doc) {
		final int currentNumberOfLines = doc.getNumberOfLines();
		doc.setNumberOfLines(currentNumberOfLines + 1);
	}

}
