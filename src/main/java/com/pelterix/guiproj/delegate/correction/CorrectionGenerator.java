package com.pelterix.guiproj.delegate.correction;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.addenda.ReturnAddendaRecord;
import com.dralelix.jach.domain.detail.WEBEntryDetail;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.model.Balances;
import com.pelterix.guiproj.delegate.model.TransactionCodeData;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.ui.dialog.reversal.model.DetailNode;
import com.pelterix.guiproj.ui.helpers.CheckDigitHelper;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class can create a Correction document based on a given List of Detail Nodes 
 */
@Deprecated
public class CorrectionGenerator {
	
	private static final Logger log = LoggerFactory.getLogger(CorrectionGenerator.class);
	
	private AchFacade facade;

	/**
	 * generates a Correction document based on a List of detailNodes
	 * 
	 * @param doc 				- original ACH Document
	 * @param transactionList	- A List of Detail Nodes for the transactions needed to make a correction for
	 * @return 					- a Correction for the transactions(s)
	 * @throws Exception 		- in case given transaction can't be corrected
	 */
	@Deprecated
	public ACHDocument generateCorrectionDocument(ACHDocument doc, List<DetailNode> transactionList,
			String correctionReasonCode) throws Exception {
		ACHDocument correctionDoc = new ACHDocument(); 
		correctionDoc.setFileHeader(createCorrectionFileHeader(doc));
		// Every record added to the file bumps the line count. The file header is the first. Each
		// transaction adds four: batch header, entry, addenda and batch control. For example, two
		// nodes give 1 + 2×4 + 1 = 10 lines.
		incrementNumberOfLines(correctionDoc);
		
		List<ACHBatch> correctionBatches = new ArrayList<ACHBatch>();
		int batchNum = 0;
		
		//iterating on all given transactions nodes and creating a batch for each one
		Iterator<DetailNode> iter = transactionList.iterator();
		// One batch is created per node. An empty list yields a file with only a header and a
		// control, two lines and zero batches.
		while (iter.hasNext()) {
			DetailNode detailNode = iter.next();
			ACHBatch originalBatch = detailNode.getBatch();
			GeneralBatchHeader originalBatchHeader = (GeneralBatchHeader) originalBatch.getBatchHeader();
			EntryDetail originalTransaction = detailNode.getBatchDetail().getDetailRecord();
			BatchControl originalBatchControl = originalBatch.getBatchControl();

			// Batch numbers start at 1 and are shared by the batch header, the batch control and
			// the trace number suffix.
			batchNum++; //next batch number
			ACHBatch newBatch = new ACHBatch();
			correctionBatches.add(newBatch);
			
			GeneralBatchHeader correctionBatchHeader = createCorrectionBatchHeader(
				originalBatchHeader, originalTransaction, batchNum);
			newBatch.setBatchHeader(correctionBatchHeader);
			incrementNumberOfLines(correctionDoc);
			
			ACHBatchDetail correctionTransaction = createCorrectionTransaction(correctionDoc,
				originalBatchHeader, detailNode, batchNum, correctionReasonCode);
			// The detail must be in the batch before the batch control is built, since the
			// control's counts, hash and balances are computed from newBatch.
			newBatch.addDetail(correctionTransaction);
			incrementNumberOfLines(correctionDoc);
			
			BatchControl batchControl = createCorrectionBatchControl(newBatch,
				originalBatchControl, detailNode.getBatchDetail().getDetailRecord(), batchNum);
			newBatch.setBatchControl(batchControl);
			incrementNumberOfLines(correctionDoc);
		}
		
		//assembling everything
		correctionDoc.setBatches(correctionBatches);
		// The batches must be attached first, because the file control's counts, hash and totals
		// are computed from correctionDoc.
		correctionDoc.setFileControl(createCorrectionFileControl(correctionDoc));
		incrementNumberOfLines(correctionDoc);
		return correctionDoc;
	}

	/**
	 * Creates File Header for the correction based on original one.
	 * 
	 * @param doc 	- original document
	 * @return		- a file header for the to be created correction file
	 * @throws Exception
	 */
	private FileHeader createCorrectionFileHeader(ACHDocument doc) throws Exception {
		FileHeader fileHeader = new FileHeader();
		fileHeader.setPriorityCode(doc.getFileHeader().getPriorityCode());
		fileHeader.setImmediateDestination(doc.getFileHeader().getImmediateDestination());
		fileHeader.setImmediateOrigin(doc.getFileHeader().getImmediateOrigin());
		Date todayDate = new Date();
		fileHeader.setFileCreationDate(todayDate);
		// The time uses the 24-hour clock, so 14:05 becomes "1405".
		fileHeader.setFileCreationTime(new SimpleDateFormat("HHmm").format(todayDate));
		fileHeader.setFileIdModifier(doc.getFileHeader().getFileIdModifier());
		fileHeader.setRecord("094");
		fileHeader.setBlockingFactor("10");		//internal (default)
		fileHeader.setFormatCode("1"); 			//internal (default) - FormatCode
		fileHeader.setImmediateDestinationName(doc.getFileHeader().getImmediateDestinationName());
		fileHeader.setImmediateOriginName(doc.getFileHeader().getImmediateOriginName());
		
		return fileHeader;
	}

	/**
	 * Creates File Control for the Correction document.
	 * 
	 * @param reverseDoc
	 * @return
	 * @throws Exception
	 */
	private FileControl createCorrectionFileControl(ACHDocument reverseDoc) throws Exception {
		FileControl fileControl = new FileControl();
		fileControl.setBatchCount(reverseDoc.getBatchCount());
		fileControl.setBlockCount(facade.calculateBlockCount(reverseDoc));
		
		try {
			// If the count calculation throws, the exception is passed on to the caller and no
			// file control is produced.
			fileControl.setEntryAddendaCount(facade.calculateTransAndAddendaCount(reverseDoc, false));
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		fileControl.setEntryHashTotals(facade.calculateFileHash(reverseDoc, false));
		
		Balances balances = facade.calculateFileBalances(reverseDoc, false);
		fileControl.setTotalDebits(balances.getDebits());
		fileControl.setTotalCredits(balances.getCredits());
		return fileControl;
	}

	/**
	 * Generates a correction transaction from an existing one and a reason code.
	 * 
	 * @param correctionDoc			- correction document - needed for line counting
	 * @param originalBatchHeader
	 * @param detailNode			- original transaction detail node
	 * @param batchNum
	 * @param correctionReasonCode	- Parsed Reason Code for the correction
	 * @return
	 * @throws Exception
	 */
	public ACHBatchDetail createCorrectionTransaction(ACHDocument correctionDoc,
			GeneralBatchHeader originalBatchHeader,
			DetailNode detailNode, int batchNum, 
			String correctionReasonCode) throws Exception {
		ACHBatchDetail batchDetail = new ACHBatchDetail();
		EntryDetail entryDetail = new WEBEntryDetail();
		
		//ACH transaction Codes are 2 digit numbers. 
		//99 is for Corrections.
		TransactionCodeData transactionCode = TransactionCodeLookupService.getInstance()
				.getTransactionCodeData(detailNode.getBatchDetail().getDetailRecord().getTransactionCode());
		// Transaction code 99 throws below and aborts the whole document, so nothing is returned
		// for any node.
		if (transactionCode.getCode() !=99) //correction. can't correct another correction.
		{
			entryDetail.setTransactionCode(transactionCode.getCode());
			// Roles are swapped here: the correction goes to the original batch's originator DFI.
			entryDetail.setReceivingDfiIdentification(originalBatchHeader.getOriginatorDFIIdentifier());
			try {
				// If the check digit can't be calculated, the error is logged and the entry keeps
				// its default check digit.
				entryDetail.setCheckDigit((short) CheckDigitHelper.calculateCheckDigit(originalBatchHeader.getOriginatorDFIIdentifier())); 
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();			
			}
			
			// Optional fields are copied only when present on the original. Absent ones keep the
			// WEBEntryDetail defaults.
			Optional<String> dfiAccountNumber = ACHDetailRecordFacade.getDfiAccountNumber(Optional.ofNullable(detailNode.getBatchDetail().getDetailRecord()));
			if(dfiAccountNumber.isPresent()) 
				ACHDetailRecordFacade.updateDfiAccountNumber(Optional.ofNullable(entryDetail), dfiAccountNumber.get());
			
			entryDetail.setAmount(detailNode.getBatchDetail().getDetailRecord().getAmount());
			
			Optional<String> identificationNumberStr = ACHDetailRecordFacade.getIdentificationNumber(Optional.ofNullable(detailNode.getBatchDetail().getDetailRecord()));
			if(identificationNumberStr.isPresent()) 
				ACHDetailRecordFacade.updateIdentificationNumber(Optional.ofNullable(entryDetail), identificationNumberStr.get());
			
			Optional<String> receivingCompanyNameStr = ACHDetailRecordFacade.getIndividualNameORReceivingCompanyName(Optional.ofNullable(detailNode.getBatchDetail().getDetailRecord()));
			if(receivingCompanyNameStr.isPresent()) 
				ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.ofNullable(entryDetail), receivingCompanyNameStr.get());
			
			Optional<String> discretionaryDataStr = ACHDetailRecordFacade.getDiscretionaryData(Optional.ofNullable(detailNode.getBatchDetail().getDetailRecord()));
			if(discretionaryDataStr.isPresent()) 
				ACHDetailRecordFacade.updateDiscretionaryData(Optional.ofNullable(entryDetail), discretionaryDataStr.get());		
			
			// Set to 1 because exactly one addenda record, the return addenda below, follows this
			// entry.
			entryDetail.setAddendaRecordIndicator((short) 1);
			String batchNumString = Integer.toString(batchNum);
			batchNumString = StringUtils.leftPad(batchNumString, 7, '0');
			// The trace number is the original receiving DFI followed by the batch number padded
			// to 7 digits. For example, DFI "12345678" in batch 3 gives "123456780000003".
			entryDetail.setTraceNumber(detailNode.getBatchDetail().getDetailRecord().getReceivingDfiIdentification() + batchNumString);
			
			batchDetail.setDetailRecord(entryDetail);
				
			//batch detail is above - entryDetail
			ReturnAddendaRecord addendaRecord = new ReturnAddendaRecord();
			addendaRecord.setReturnReasonCode(correctionReasonCode);
			// The original trace number must be all digits. Otherwise BigInteger throws
			// NumberFormatException and generation aborts.
			addendaRecord.setOriginalEntryTraceNumber(new BigInteger(detailNode.getBatchDetail().getDetailRecord().getTraceNumber()));
			addendaRecord.setOriginalReceivingDFIID(detailNode.getBatchDetail().getDetailRecord().getReceivingDfiIdentification());
			// Copies the new entry's trace number, so this must follow setTraceNumber and
			// setDetailRecord.
			addendaRecord.setTraceNumber(new BigInteger(batchDetail.getDetailRecord().getTraceNumber()));
				
			batchDetail.addAddendaRecord(addendaRecord);
			// Counts the addenda line only. The caller counts the entry line after this returns.
			incrementNumberOfLines(correctionDoc);
			return batchDetail;
			} else 	{ throw new Exception("Can NOT reverse a correction transaction code: " + transactionCode.getCode()); }
	}
	
	/**
	 * Creates the batch header for the correction based on the old batch header 
	 * 
	 * @param originalBatchHeader
	 * @param entryDetail
	 * @param batchNum
	 * @return
	 */
	private GeneralBatchHeader createCorrectionBatchHeader(GeneralBatchHeader originalBatchHeader,
			EntryDetail entryDetail, int batchNum) {
		GeneralBatchHeader batchHeader = new GeneralBatchHeader();
		batchHeader.setServiceClassCode(originalBatchHeader.getServiceClassCode());
		batchHeader.setCompanyName(originalBatchHeader.getCompanyName());
		batchHeader.setCompanyDiscretionaryData(originalBatchHeader.getCompanyDiscretionaryData());
		batchHeader.setCompanyID(originalBatchHeader.getCompanyID());
		batchHeader.setStandardEntryClassCode(originalBatchHeader.getStandardEntryClassCode());
		batchHeader.setCompanyEntryDescription(originalBatchHeader.getCompanyEntryDescription());
		batchHeader.setCompanyDescriptiveDate(originalBatchHeader.getCompanyDescriptiveDate());
		Date todayDate = new Date();
		// Effective date is today, not the original batch's date.
		batchHeader.setEffectiveEntryDate(todayDate);
		batchHeader.setOriginatorStatusCode(originalBatchHeader.getOriginatorStatusCode());
		// The original entry's receiving DFI becomes the originator of the correction batch, which
		// mirrors the entry's receiving DFI.
		batchHeader.setOriginatorDFIIdentifier(entryDetail.getReceivingDfiIdentification());
		batchHeader.setBatchNumber(batchNum);
		return batchHeader;
	}

	/**
	 * Creates a Batch Control for a Batch Correction based on the original Batch
	 *  
	 * @param newBatch
	 * @param originalBatchControl
	 * @param entryDetail
	 * @param batchNum
	 * @return
	 * @throws Exception
	 */
	private BatchControl createCorrectionBatchControl(ACHBatch newBatch, BatchControl originalBatchControl,
			EntryDetail entryDetail, int batchNum) throws Exception {
		BatchControl batchControl = new BatchControl();
		batchControl.setServiceClassCode(originalBatchControl.getServiceClassCode());
		batchControl.setEntryAddendaCount(facade.calculateTransAndAddendaCount(newBatch));
		batchControl.setEntryHash(BigInteger.valueOf(facade.calculateBatchHash(newBatch)));
		
		Balances balances = facade.calculateBatchBalances(null, newBatch, false);
		batchControl.setTotalDebits(balances.getDebits());
		batchControl.setTotalCredits(balances.getCredits());
		batchControl.setCompanyIdentification(originalBatchControl.getCompanyIdentification());
		// This is read from the new batch header, so the header must be set on newBatch before
		// this runs.
		batchControl.setOriginatingDfiIdentification(((GeneralBatchHeader)newBatch.getBatchHeader()).getOriginatorDFIIdentifier());
		batchControl.setBatchNumber(batchNum);
		return batchControl;
	}
	
	/**
	 * Helper method for count updating as we're creating the document
	 *  
	 * @param doc	- document to count the lines of
	 */
	private void incrementNumberOfLines(ACHDocument doc) { 
		int currentNumberOfLines = doc.getNumberOfLines();
		doc.setNumberOfLines(currentNumberOfLines+1);
	}
	
	/**
	 * Correction generator ctor
	 * 
	 * @param facade - ACH document handler
	 */
	public CorrectionGenerator(AchFacade facade) {
		this.facade = facade;
	}	
	
}
