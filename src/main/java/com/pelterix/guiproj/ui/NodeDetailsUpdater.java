/*
 * Renders one selected part of a parsed ACH document as a plain-text report in a Swing text area.
 * The part can be the file header and control, a batch's header and control, an entry detail, or a
 * COR, general or return addenda record. Each public static method builds the full report in a
 * StringBuilder, ending each line with the platform line separator, and then replaces the area's
 * text in a single setText call. All methods are static synchronized, so they share the class
 * monitor and no two of them run at once. The batch writer also logs header fields at trace level
 * and takes credit and debit counts from an AchFacade, falling back on the batch's own counts when
 * the facade returns null.
 */
package com.pelterix.guiproj.ui;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.BatchHeader;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.addenda.CORAddendaRecord;
import com.dralelix.jach.domain.addenda.GeneralAddendaRecord;
import com.dralelix.jach.domain.addenda.ReturnAddendaRecord;
import com.dralelix.jach.domain.detail.CIEEntryDetail;
import com.dralelix.jach.domain.detail.PPDEntryDetail;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.model.TransactionCodeData;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.delegate.model.TransactionType;

import java.text.SimpleDateFormat;

import javax.swing.JTextArea;

import lombok.extern.slf4j.Slf4j;

/**
 * Lombok generates the static log field from this annotation; the batch writer uses it for trace
 * output and the entry writer for a warning.
 */
@Slf4j
public class NodeDetailsUpdater {
	/**
	 * Read once when the class loads and used for every line break, so reports use the host
	 * platform's separator rather than a hard-coded newline.
	 */
	private static final String NEWLINE = System.lineSeparator();
	
	/**
	 * The batch header must be a GeneralBatchHeader; any other subtype fails the cast with
	 * ClassCastException.
	 */
	public static synchronized void writeBatchHeader(JTextArea detailsArea,ACHBatch bn) {
		// bh and gbh are the same object: bh is used for getters declared on BatchHeader, and gbh
		// for the company fields that only the general header offers.
		BatchHeader bh = bn.getBatchHeader(); 
		GeneralBatchHeader gbh = ((GeneralBatchHeader)bh);

		// The log strings are concatenated before each trace call, so that work is done even when
		// trace logging is disabled; these lines do not affect the text area.
		log.trace("=== Batch details === ");
		log.trace("Batch # " + bh.getBatchNumber());
		log.trace("Company ID: " + gbh.getCompanyID());
		log.trace("Company Name: " + gbh.getCompanyName());
		log.trace("originatorDFIIdentifier: " + gbh.getOriginatorDFIIdentifier());
		// The logged date uses the value's own toString, unlike the report below, which formats it
		// as yyMMdd.
		log.trace("effectiveEntryDate: " + gbh.getEffectiveEntryDate());
		log.trace("Company Description: " + bh.getCompanyEntryDescription());
		log.trace("Batch Line # " + bh.getLineNumber());
		log.trace("Batch Service Class Code: " + bh.getServiceClassCode());

		StringBuilder detailStringBuilder = new StringBuilder();
		// The header block ends with two separators, which leave one blank line before the control
		// block.
		detailStringBuilder.append(">>> BATCH HEADER ");
		detailStringBuilder.append(NEWLINE);
		// The batch number appears here and again at the end of the header block; both lines read
		// the same getter.
		detailStringBuilder.append("Batch # " + bh.getBatchNumber());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Service Class Code: " + bh.getServiceClassCode());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Company Name: " + gbh.getCompanyName());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Company Discretionary Data: " + gbh.getCompanyDiscretionaryData());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Company ID: " + gbh.getCompanyID());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("SEC Code: " + bh.getStandardEntryClassCode());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Company Entry Description: " + gbh.getCompanyEntryDescription());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Company Descriptive Date: " + gbh.getCompanyDescriptiveDate());
		detailStringBuilder.append(NEWLINE);
		// A new SimpleDateFormat is built per call, so no formatter instance is shared between
		// threads. yyMMdd gives six digits, two each for year, month and day. A null effective
		// date makes format throw.
		detailStringBuilder.append("Effective Entry Date: " + new SimpleDateFormat("yyMMdd").format(gbh.getEffectiveEntryDate()));
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Originator Status Code: " + gbh.getOriginatorStatusCode());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("ODFI: " + gbh.getOriginatorDFIIdentifier());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Batch Number: " + bh.getBatchNumber());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append(NEWLINE);

		// The control record, its two totals and the batch header must all be non-null, because
		// each is dereferenced without a check before setText runs.
		BatchControl bc = bn.getBatchControl(); 
		detailStringBuilder.append(">>> BATCH CONTROL ");
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Service Class Code: " + bc.getServiceClassCode());
		detailStringBuilder.append(NEWLINE);
		// These counts and the hash are shown as stored in the control record and are not
		// recomputed from the batch's entries.
		detailStringBuilder.append("Trans/Addenda Count: " + bc.getEntryAddendaCount());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Hash Entry: " + bc.getEntryHash());
		detailStringBuilder.append(NEWLINE);
		// toPlainString never uses exponent form: new BigDecimal("1E+3") prints as 1000 rather
		// than 1E+3.
		detailStringBuilder.append("Total Debits: " + bc.getTotalDebits().toPlainString());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Total Credits: " + bc.getTotalCredits().toPlainString());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Company Identification: " + bc.getCompanyIdentification());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Originating DFI: " + bc.getOriginatingDfiIdentification());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Batch Number: " + bc.getBatchNumber());
		detailStringBuilder.append(NEWLINE);

		// A new facade is created on each call, and the two record counts below come from it
		// rather than from the control record.
		AchFacade myFacade = new AchFacade();
		// A null count sends the line to the batch's own tally. A non-null count, zero included,
		// is shown as is.
		Integer numCredit = myFacade.countCreditTransactions(bn);
		if (numCredit == null) {
			// Fall back on the batch's own getNumberOfCreditTransactions method
			detailStringBuilder.append("Total Credit Records: " + bn.getNumberOfCreditTransactions());
		} else {
			detailStringBuilder.append("Total Credit Records: " + numCredit);
		}
		detailStringBuilder.append(NEWLINE);

		// Debits follow the same rule as credits: a null count falls back on the batch, and any
		// other value, zero included, is printed as is.
		Integer numDebit = myFacade.countDebitTransactions(bn);
		if (numDebit == null) {
			// Fall back on the batch's own getNumberOfDebitTransactions method
			detailStringBuilder.append("Total Debit Records: " + bn.getNumberOfDebitTransactions());
		} else {
			detailStringBuilder.append("Total Debit Records: " + numDebit);
		}
		detailStringBuilder.append(NEWLINE);

		// The area is written once, after the whole report is built, so it never holds a partial
		// report.
		detailsArea.setText(detailStringBuilder.toString());
	}

	/**
	 * The amount is dereferenced without a null check, so a detail with a null amount throws
	 * before the area is touched.
	 */
	public static synchronized void writeNodeDetail(JTextArea detailsArea,ACHBatchDetail detail) {
		StringBuilder detailStringBuilder = new StringBuilder();
		detailStringBuilder.append(">>> TRANSACTION RECORD ");
		detailStringBuilder.append(NEWLINE);
		// The code is read once as an int and used both for the displayed value and for the type
		// lookup.
		int transactionCode = detail.getDetailRecord().getTransactionCode();
		detailStringBuilder.append("Trans Code: " + transactionCode);

		// If the lookup throws IllegalArgumentException, a warning is logged and the line keeps
		// just the bare code with no suffix.
		try {
			// Only IllegalArgumentException is caught here; any other exception from the lookup
			// propagates and leaves the area unchanged.
			TransactionCodeData tcd = TransactionCodeLookupService.getInstance().getTransactionCodeData(transactionCode);
			// Any type other than CREDIT prints DEBIT; for a code of CREDIT type the line reads
			// Trans Code followed by the code and then (CREDIT).
			if (tcd.getTransactionType() == TransactionType.CREDIT) {
				detailStringBuilder.append(" (CREDIT)");
			} else {
				detailStringBuilder.append(" (DEBIT)");
			}
		} catch (IllegalArgumentException e) {
			log.warn("Transaction code NOT found when attempting to show CREDIT or DEBIT in node detail");
		}
		detailStringBuilder.append(NEWLINE);

		// The RDFI and the check digit are printed on separate lines, each exactly as the detail
		// record returns it.
		detailStringBuilder.append("RDFI: " + detail.getDetailRecord().getReceivingDfiIdentification());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Check digit: " + detail.getDetailRecord().getCheckDigit());
		detailStringBuilder.append(NEWLINE);		
		detailStringBuilder.append("Trans Amount: " + detail.getDetailRecord().getAmount().toPlainString());
		detailStringBuilder.append(NEWLINE);

		
		// The instanceof checks run on the runtime class, so a PPD or CIE entry is detected even
		// though the getter's declared type is EntryDetail.
		EntryDetail entryDetail = detail.getDetailRecord();
		// Only PPD and CIE entries get an identification line, trimmed of surrounding spaces. For
		// other entry types, or a null number, the line is left out.
		if (entryDetail instanceof PPDEntryDetail) {
			PPDEntryDetail ppdEntryDetail = (PPDEntryDetail)entryDetail;
			if (ppdEntryDetail.getIdentificationNumber() != null) {
				String val = ppdEntryDetail.getIdentificationNumber().trim();
				detailStringBuilder.append("Identification: " + val);
				detailStringBuilder.append(NEWLINE);
			}
		} else if (entryDetail instanceof CIEEntryDetail) {
			CIEEntryDetail cieEntryDetail = (CIEEntryDetail) entryDetail;
			if (cieEntryDetail.getIdentificationNumber() != null) {
				String val = cieEntryDetail.getIdentificationNumber().trim();
				detailStringBuilder.append("Identification: " + val);
				detailStringBuilder.append(NEWLINE);
			}
		}

		// The addenda indicator and the trace number close every transaction report, whatever the
		// entry type.
		detailStringBuilder.append("Addenda Indicator: " + detail.getDetailRecord().getAddendaRecordIndicator());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Trace # " + detail.getDetailRecord().getTraceNumber());
		detailStringBuilder.append(NEWLINE);

		detailsArea.setText(detailStringBuilder.toString());
	}

	/**
	 * The overload is picked at compile time from the argument's declared type, not its runtime
	 * class.
	 */
	public static synchronized void writeAddendaDetail(JTextArea detailsArea,CORAddendaRecord addendaRecord) {
		StringBuilder detailStringBuilder = new StringBuilder();
		detailStringBuilder.append(">>> COR ADDENDA RECORD ");
		detailStringBuilder.append(NEWLINE);
		// Each getter is concatenated directly, so a null field appears as the text null rather
		// than an empty value.
		detailStringBuilder.append("Record type code: " + addendaRecord.getRecordTypeCode());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Addenda type code: " + addendaRecord.getAddendaTypeCode());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Original Entry Trace Number: " + addendaRecord.getOriginalEntryTraceNumber());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Original RDFI ID: " + addendaRecord.getOriginalRDFIID());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Corrected Data: " + addendaRecord.getCorrectedData());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Trace Number: " + addendaRecord.getTraceNumber());
		detailStringBuilder.append(NEWLINE);
		detailsArea.setText(detailStringBuilder.toString());
	}

	/**
	 * Used when the argument's declared type is GeneralAddendaRecord; the two optional fields
	 * print as empty values instead of null.
	 */
	public static synchronized void writeAddendaDetail(JTextArea detailsArea,GeneralAddendaRecord addendaRecord) {
		StringBuilder detailStringBuilder = new StringBuilder();
		// The same local holds each optional value in turn; it is reassigned before each use, so
		// its initial empty string is never printed.
		String text = "";
		detailStringBuilder.append(">>> GENERAL ADDENDA RECORD ");
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Record type code: " + addendaRecord.getRecordTypeCode());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Addenda type code: " + addendaRecord.getAddendaTypeCode());
		detailStringBuilder.append(NEWLINE);
		// Payment related information may be null
		text = addendaRecord.getPaymentRelatedInformation() != null ? addendaRecord.getPaymentRelatedInformation() : "";
		detailStringBuilder.append("Payment Related Info: " + text);
		detailStringBuilder.append(NEWLINE);
		// The addenda sequence number has no null guard, so a null value prints as the text null,
		// unlike the entry sequence number below.
		detailStringBuilder.append("Addenda Sequence #: " + addendaRecord.getAddendaSequenceNumber());
		detailStringBuilder.append(NEWLINE);
		// A null entry sequence number also prints as an empty value.
		text = addendaRecord.getEntryDetailSequenceNumber() != null ? addendaRecord.getEntryDetailSequenceNumber().toString() : "";
		detailStringBuilder.append("Entry Sequence #: " + text);
		detailStringBuilder.append(NEWLINE);
		detailsArea.setText(detailStringBuilder.toString());
	}

	/**
	 * Prints the addenda type code before the record type code, the reverse of the order used by
	 * the other two addenda writers.
	 */
	public static synchronized void writeAddendaDetail(JTextArea detailsArea,ReturnAddendaRecord addendaRecord) {
		StringBuilder detailStringBuilder = new StringBuilder();

		detailStringBuilder.append(">>> RETURN ADDENDA ");
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Addenda type code: " + addendaRecord.getAddendaTypeCode());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Record type code: " + addendaRecord.getRecordTypeCode());
		detailStringBuilder.append(NEWLINE);

		// Unlike the general addenda writer, null information drops the whole line instead of
		// printing an empty value.
		if (addendaRecord.getAddendaInformation() != null) {
			detailStringBuilder.append("Info: " + addendaRecord.getAddendaInformation());
			detailStringBuilder.append(NEWLINE);
		}

		// These three fields are concatenated without checks, so a null value shows as the text
		// null.
		detailStringBuilder.append("ORDFI: " + addendaRecord.getOriginalReceivingDFIID());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Return reason code: " + addendaRecord.getReturnReasonCode());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Original Entry Trace # " + addendaRecord.getOriginalEntryTraceNumber());
		detailStringBuilder.append(NEWLINE);
		detailsArea.setText(detailStringBuilder.toString());
	}

	/**
	 * Shows the file header and file control records of the whole document, separated by one blank
	 * line.
	 */
	public static synchronized void writeFileNodeDetails(JTextArea detailsArea,ACHDocument achDocument) {
		// The header, the control record and the file creation date must be non-null; each is
		// dereferenced directly.
		FileHeader header = achDocument.getFileHeader();
		StringBuilder detailStringBuilder = new StringBuilder();
		detailStringBuilder.append(">>> FILE HEADER ");
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("File Header line number: " + header.getLineNumber());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Immediate destination: " + header.getImmediateDestination());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Immediate origin: " + header.getImmediateOrigin());
		detailStringBuilder.append(NEWLINE);
		// The creation date is printed with its own toString, not with the yyMMdd formatter that
		// the batch writer applies to the effective entry date.
		detailStringBuilder.append("File creation date: " + header.getFileCreationDate().toString());
		detailStringBuilder.append(NEWLINE);
		// The creation time and file id modifier are printed exactly as the header returns them.
		detailStringBuilder.append("File creation time: " + header.getFileCreationTime());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("File id modifier: " + header.getFileIdModifier());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Immediate content name: " + header.getImmediateDestinationName());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Immediate origin name: " + header.getImmediateOriginName());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append(NEWLINE);
		// The file control record is read only after the whole header section has been appended,
		// so a null control record throws before setText and the area keeps its previous text.
		FileControl fileControl = achDocument.getFileControl();
		detailStringBuilder.append(">>> FILE CONTROL ");
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Batch count: " + fileControl.getBatchCount());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Block count: " + fileControl.getBlockCount());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Entry/Addenda count: " + fileControl.getEntryAddendaCount());
		detailStringBuilder.append(NEWLINE);
		// The hash totals and counts come straight from the control record and are not derived
		// from the batches.
		detailStringBuilder.append("Hash Totals: " + fileControl.getEntryHashTotals());
		detailStringBuilder.append(NEWLINE);
		// toPlainString requires both totals to be non-null and keeps amounts out of exponent
		// form, matching the batch control output.
		detailStringBuilder.append("Total Debits: " + fileControl.getTotalDebits().toPlainString());
		detailStringBuilder.append(NEWLINE);
		detailStringBuilder.append("Total Credits: " + fileControl.getTotalCredits().toPlainString());
		detailStringBuilder.append(NEWLINE);

		detailsArea.setText(detailStringBuilder.toString());
	}


}
