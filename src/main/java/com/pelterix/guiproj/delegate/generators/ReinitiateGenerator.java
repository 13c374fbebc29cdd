package com.pelterix.guiproj.delegate.generators;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.detail.WEBEntryDetail;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.model.Balances;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Builds a new ACH file that re-sends the selected entries with their original transaction codes,
 * grouped into one new batch per distinct original batch in order of first appearance. Neither the
 * source document nor the selections are changed.
 */
@Slf4j
@AllArgsConstructor
public class ReinitiateGenerator {

	private AchFacade facade;
	
	public ACHDocument generateDocument(ACHDocument achDocument, 
			List<SelectedTransactionToReverse> reversalTransactions)
					throws Exception {

		log.trace("{}::generateDocument called...", this.getClass().getName());

		ACHDocument newDoc = new ACHDocument();
		newDoc.setFileHeader(createFileHeader(achDocument));
		// Lines are counted by hand: file header, each batch header, entry and batch control, then
		// the file control. One batch of two entries gives 1 + (1+2+1) + 1 = 6.
		incrementNumberOfLines(newDoc);		// count the file header line

		List<com.dralelix.jach.document.ACHBatch> newDocBatches = new ArrayList<ACHBatch>();

		com.dralelix.jach.document.ACHBatch originalBatch;
		com.dralelix.jach.document.ACHBatch newBatch;
		com.dralelix.jach.domain.GeneralBatchHeader originalBatchHeader;
		com.dralelix.jach.domain.EntryDetail originalTransaction;
		com.dralelix.jach.domain.BatchControl originalBatchControl;
		com.dralelix.jach.domain.GeneralBatchHeader newBatchHeader;
		int batchNum = 0;
		int entryNum = 0;
		ACHBatch existingNewBatch;

		// Keyed by the original batch, so all selections from one original batch share a single
		// new batch.
		Map<ACHBatch, ACHBatch> batchTracker = new HashMap<ACHBatch, ACHBatch>();

		// Add the transaction to the document.  If the batch is new, then create the new dest batch object
		Iterator<SelectedTransactionToReverse> iter = reversalTransactions.iterator();
		while( iter.hasNext() )	{

			// get the aSelectedTransaction
			SelectedTransactionToReverse aSelectedTransaction = iter.next();				

			originalBatch = aSelectedTransaction.getBatch();
			originalBatchHeader = (com.dralelix.jach.domain.GeneralBatchHeader) originalBatch.getBatchHeader();
			originalTransaction = aSelectedTransaction.getBatchDetail().getDetailRecord();
			originalBatchControl = originalBatch.getBatchControl();

			// Check if an equivalent destination is already setup
			existingNewBatch = batchTracker.get(originalBatch);

			if( existingNewBatch == null )	{
				// Only a newly created batch takes a new number, so numbering runs 1, 2, 3 without
				// gaps.
				batchNum++;
				newBatch = new com.dralelix.jach.document.ACHBatch();
				newDocBatches.add(newBatch);
				batchTracker.put(originalBatch, newBatch);
			}
			else	{
				newBatch = existingNewBatch;
			}

			// The header is set first because createBatchControl reads the originating DFI from
			// it.
			if( existingNewBatch==null )	{
				newBatchHeader = createBatchHeader(originalBatchHeader, originalTransaction, batchNum);
				newBatch.setBatchHeader(newBatchHeader);
				incrementNumberOfLines(newDoc);
			}

			// Each entry takes its own running number so trace numbers stay unique within the file.
			ACHBatchDetail newTransaction = createTransaction(newDoc, originalBatchHeader, aSelectedTransaction, ++entryNum);
			newBatch.addDetail(newTransaction);
			incrementNumberOfLines(newDoc);

			// The control is counted once, at creation. Later entries in the same batch rebuild it
			// with fresh totals and its stored batch number, and the line count stays the same.
			if( existingNewBatch == null )	{
				com.dralelix.jach.domain.BatchControl newBatchControl = createBatchControl(achDocument, newBatch, originalBatchControl, aSelectedTransaction.getBatchDetail().getDetailRecord(), batchNum);
				newBatch.setBatchControl(newBatchControl);
				incrementNumberOfLines(newDoc);
			}
			else	{
				// refresh the control totals now that the batch holds another transaction
				newBatch.setBatchControl(createBatchControl(achDocument, newBatch, originalBatchControl, aSelectedTransaction.getBatchDetail().getDetailRecord(), newBatch.getBatchControl().getBatchNumber()));
			}

		}

		// add closing record
		newDoc.setBatches(newDocBatches);
		// Built after setBatches so the batch count, blocks, hash and totals include every new
		// batch.
		newDoc.setFileControl(createFileControl(newDoc));
		incrementNumberOfLines(newDoc);

		return(newDoc);	
	}

	/**
	 * 
	 * @param doc - used to get the configuration required to create the new document.  No changes are made to this document.
	 * @return the file header of the new document
	 * @throws Exception
	 */
	private com.dralelix.jach.domain.FileHeader createFileHeader(ACHDocument doc) throws Exception {

		log.trace("ReversalGenerator::createFileHeader called...");

		com.dralelix.jach.domain.FileHeader fileHeader = new com.dralelix.jach.domain.FileHeader();
		// Routing, priority, modifier and name fields come from the source header, so the new file
		// addresses the same parties.
		fileHeader.setPriorityCode(doc.getFileHeader().getPriorityCode());

		fileHeader.setImmediateDestination(doc.getFileHeader().getImmediateDestination());
		fileHeader.setImmediateOrigin(doc.getFileHeader().getImmediateOrigin());

		Date todayDate = new Date();
		fileHeader.setFileCreationDate(todayDate);
		// The time is formatted as HHmm in the JVM's default time zone, so 09:30 gives "0930".
		fileHeader.setFileCreationTime(new SimpleDateFormat("HHmm").format(todayDate));
		fileHeader.setFileIdModifier(doc.getFileHeader().getFileIdModifier());
		// Record size 94, blocking factor 10 and format code 1 are fixed rather than copied.
		fileHeader.setRecord("094");
		fileHeader.setBlockingFactor("10");
		fileHeader.setFormatCode("1");

		fileHeader.setImmediateDestinationName(doc.getFileHeader().getImmediateDestinationName());
		fileHeader.setImmediateOriginName(doc.getFileHeader().getImmediateOriginName());

		return(fileHeader);

	}

	/**
	 * 
	 * @param reverseDoc
	 * @return the file control record summarizing the new document
	 * @throws Exception
	 */
	private com.dralelix.jach.domain.FileControl createFileControl(ACHDocument reverseDoc) throws Exception {

		log.trace("ReversalGenerator::createFileControl called...");

		com.dralelix.jach.domain.FileControl fileControl = new FileControl();
		fileControl.setBatchCount(reverseDoc.getBatchCount());
		fileControl.setBlockCount(facade.calculateBlockCount(reverseDoc));
		try {
			// A counting failure is only printed, which leaves the entry/addenda count unset while
			// the file control is still returned.
			fileControl.setEntryAddendaCount(facade.calculateTransAndAddendaCount(reverseDoc, false));
		} catch (Exception e) {
			e.printStackTrace();
		}

		fileControl.setEntryHashTotals(facade.calculateFileHash(reverseDoc, false));

		Balances balances = facade.calculateFileBalances(reverseDoc, false);
		fileControl.setTotalDebits(balances.getDebits());
		fileControl.setTotalCredits(balances.getCredits());

		return(fileControl);

	}

	/**
	 * 
	 * This method just creates a new transaction based on the reversal trans.  
	 * 
	 * @param doc - used to get the configuration required to create the new document.  No changes are made to this document.
	 * @param originalBatchHeader
	 * @param selectedTransaction - not modified during this method
	 * @param entryNumber
	 * @return the new transaction
	 * @throws Exception
	 */
	public com.dralelix.jach.document.ACHBatchDetail createTransaction(ACHDocument doc, com.dralelix.jach.domain.GeneralBatchHeader originalBatchHeader, SelectedTransactionToReverse selectedTransaction, int entryNumber) throws Exception {

		log.trace("ReversalGenerator::createTransaction( called...");

		com.dralelix.jach.document.ACHBatchDetail batchDetail = new com.dralelix.jach.document.ACHBatchDetail();
		// Every entry is built as a WEB entry, regardless of the original's class.
		com.dralelix.jach.domain.EntryDetail entryDetail = new WEBEntryDetail();	
		// The transaction code is copied unchanged, so the new entry repeats the original kind of
		// entry.
		entryDetail.setTransactionCode(selectedTransaction.getBatchDetail().getDetailRecord().getTransactionCode()); 
		entryDetail.setReceivingDfiIdentification(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification());
		entryDetail.setCheckDigit(selectedTransaction.getBatchDetail().getDetailRecord().getCheckDigit());
		
		// Optional fields are copied only when present on the original; absent ones keep the new
		// entry's default.
		Optional<String> dfiAccountNumberStr = ACHDetailRecordFacade.getDfiAccountNumber(Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord())) ;
		if(dfiAccountNumberStr.isPresent())
			ACHDetailRecordFacade.updateDfiAccountNumber(Optional.ofNullable(entryDetail), dfiAccountNumberStr.get()) ;
		
		entryDetail.setAmount(selectedTransaction.getBatchDetail().getDetailRecord().getAmount());
		
		Optional<String> identificationNumberStr = ACHDetailRecordFacade.getIdentificationNumber(Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord())) ;
		if(identificationNumberStr.isPresent())
			ACHDetailRecordFacade.updateIdentificationNumber(Optional.ofNullable(entryDetail), identificationNumberStr.get()) ;
		
		Optional<String> receivingCompanyNameStr = ACHDetailRecordFacade.getIndividualNameORReceivingCompanyName(Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord())) ;
		if(receivingCompanyNameStr.isPresent())
			ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.ofNullable(entryDetail), receivingCompanyNameStr.get()) ;
		
		Optional<String> discretionaryDataStr = ACHDetailRecordFacade.getDiscretionaryData(Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord())) ;
		if(discretionaryDataStr.isPresent())
			ACHDetailRecordFacade.updateDiscretionaryData(Optional.ofNullable(entryDetail), discretionaryDataStr.get()) ;		

		// No addenda are written, so each entry is one line.
		entryDetail.setAddendaRecordIndicator(Short.valueOf("0"));

		String entryNumberString = Integer.toString(entryNumber);
		entryNumberString = StringUtils.leftPad(entryNumberString, 7, '0');

		// The trace number is the receiving DFI identification plus the given sequence number padded to
		// seven digits, so "87654321" and number 1 give "876543210000001". A blank or non-digit DFI
		// gives the number padded to 15 digits, "000000000000001".
		if( StringUtils.isNotBlank(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification()) &&
				NumberUtils.isDigits(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification())
				)	{
			entryDetail.setTraceNumber(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification() + entryNumberString);
		}
		else	{
			entryDetail.setTraceNumber(StringUtils.leftPad(entryNumberString, 15, '0'));
		}

		batchDetail.setDetailRecord(entryDetail);

		return(batchDetail);

	}

	/**
	 * 
	 * @param originalBatchHeader
	 * @param entryDetail - not used
	 * @param batchNum
	 * @return the new batch header
	 */
	private com.dralelix.jach.domain.GeneralBatchHeader createBatchHeader(com.dralelix.jach.domain.GeneralBatchHeader originalBatchHeader, com.dralelix.jach.domain.EntryDetail entryDetail, int batchNum)	{

		log.trace("ReversalGenerator::createBatchHeader called...");

		com.dralelix.jach.domain.GeneralBatchHeader batchHeader = new com.dralelix.jach.domain.GeneralBatchHeader();
		batchHeader.setServiceClassCode(originalBatchHeader.getServiceClassCode());
		batchHeader.setCompanyName(originalBatchHeader.getCompanyName());
		batchHeader.setCompanyDiscretionaryData(originalBatchHeader.getCompanyDiscretionaryData());

		// should the company ID be the same?
		// yes it should be the same
		batchHeader.setCompanyID(originalBatchHeader.getCompanyID());

		batchHeader.setStandardEntryClassCode(originalBatchHeader.getStandardEntryClassCode());

		// same descriptive date as the original batch
		batchHeader.setCompanyEntryDescription("RETRY PYMT");
		batchHeader.setCompanyDescriptiveDate(originalBatchHeader.getCompanyDescriptiveDate());

		// The effective entry date is the generation date.
		batchHeader.setEffectiveEntryDate(new Date());
		batchHeader.setOriginatorStatusCode(originalBatchHeader.getOriginatorStatusCode());
		batchHeader.setOriginatorDFIIdentifier(originalBatchHeader.getOriginatorDFIIdentifier());
		batchHeader.setBatchNumber(batchNum);

		return(batchHeader);

	}

	/**
	 * 
	 * @param achDocument
	 * @param newBatch
	 * @param originalBatchControl
	 * @param entryDetail - not used
	 * @param batchNum
	 * @return the batch control record for the new batch
	 * @throws Exception 
	 */
	private com.dralelix.jach.domain.BatchControl createBatchControl(ACHDocument achDocument, ACHBatch newBatch, com.dralelix.jach.domain.BatchControl originalBatchControl, com.dralelix.jach.domain.EntryDetail entryDetail, int batchNum) throws Exception {

		log.trace("ReversalGenerator::createBatchControl called...");

		com.dralelix.jach.domain.BatchControl batchControl = new com.dralelix.jach.domain.BatchControl();
		batchControl.setServiceClassCode(originalBatchControl.getServiceClassCode());

		// Totals are taken from newBatch as it stands, so this must run after the newest entry has
		// been added.
		batchControl.setEntryAddendaCount(facade.calculateTransAndAddendaCount(newBatch));
		batchControl.setEntryHash(BigInteger.valueOf(facade.calculateBatchHash(newBatch)));

		Balances balances = facade.calculateBatchBalances(achDocument, newBatch, false);
		batchControl.setTotalDebits(balances.getDebits());
		batchControl.setTotalCredits(balances.getCredits());

		batchControl.setCompanyIdentification(originalBatchControl.getCompanyIdentification());
		batchControl.setOriginatingDfiIdentification(((com.dralelix.jach.domain.GeneralBatchHeader) newBatch.getBatchHeader()).getOriginatorDFIIdentifier());

		batchControl.setBatchNumber(batchNum);

		return(batchControl);

	}

	/**
	 * Adds one line to the document's line count.
	 * 
	 * @param doc
	 */
	private void incrementNumberOfLines(ACHDocument doc)	{
		int currentNumberOfLines = doc.getNumberOfLines();
		doc.setNumberOfLines(currentNumberOfLines + 1);
	}

}
