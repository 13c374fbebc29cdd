/*
 * Builds a new ACH document that reverses a list of selected entries taken from an existing
 * document. generateDocument walks the selections in list order and creates one reversal batch per
 * original batch the first time that batch appears. Each batch gets a header copied from the
 * original and a running batch number. Each entry gets the reversal transaction code and a running
 * entry number, and the batch's control is rebuilt after every added entry. The document's line
 * counter is bumped once per file header, batch header, entry, batch control and file control, and
 * the file control is filled through the AchFacade only after all batches are attached.
 */
package com.pelterix.guiproj.delegate.generators;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.detail.WEBEntryDetail;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.model.Balances;
import com.pelterix.guiproj.delegate.model.TransactionCodeData;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;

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

@Slf4j
@AllArgsConstructor
public class ReversalGenerator {
	
	/**
	 * Computes every count, hash, block count and balance placed in the batch and file controls;
	 * set through the Lombok all-args constructor.
	 */
	private AchFacade facade;
	
	/**
	 * The original document supplies only the file header fields and the balance context; every
	 * entry comes from the selections. An empty list yields a document with just a file header and
	 * file control, counted as two lines.
	 */
	public ACHDocument generateDocument(ACHDocument achDocument, List<SelectedTransactionToReverse> reversalTransactions) throws Exception {
		log.trace("ReversalGenerator::generateDocument called...");
		//create new document
		ACHDocument newDoc = new ACHDocument();
		
		//create a new file header based on the original document
		newDoc.setFileHeader(createFileHeader(achDocument));
		
		incrementNumberOfLines(newDoc);
		
		List<ACHBatch> newDocBatches = new ArrayList<>();
		
		// Both counters are incremented before use, so the first batch and the first entry are
		// numbered 1; entryNum runs across the whole file, not per batch.
		int batchNum = 0;
		int entryNum = 0;
		
		//traverse entry detail records set in the selected transactions.
		Map<ACHBatch, ACHBatch> batchTracker = new HashMap<>();
		for(Iterator<SelectedTransactionToReverse> iter = reversalTransactions.iterator();iter.hasNext();) {
			SelectedTransactionToReverse aSelectedTransaction = iter.next();
			ACHBatch originalBatch = aSelectedTransaction.getBatch();
			// The original header must be a GeneralBatchHeader, otherwise this cast throws
			// ClassCastException.
			GeneralBatchHeader originalBatchHeader = (GeneralBatchHeader)originalBatch.getBatchHeader();
			EntryDetail originalTransaction = aSelectedTransaction.getBatchDetail().getDetailRecord();
			BatchControl originalBatchControl = originalBatch.getBatchControl();
			//create new batch, batch header, and batch control
			ACHBatch newBatch;
			ACHBatch existingNewBatch = batchTracker.get(originalBatch); 
			if (existingNewBatch == null) {
				batchNum++;
				newBatch = new ACHBatch();
				newDocBatches.add(newBatch);
				
				
				batchTracker.put(originalBatch, newBatch);
			}
			else {
				newBatch = existingNewBatch;
			}
			
			GeneralBatchHeader newBatchHeader = null;
			if (existingNewBatch == null) {
				newBatchHeader = createBatchHeader(originalBatchHeader, originalTransaction, batchNum);
				newBatch.setBatchHeader(newBatchHeader);
			
				// Counts the batch header line, once per new batch.
				incrementNumberOfLines(newDoc);
			}
			
			
			// Each entry takes its own running number so trace numbers stay unique within the file.
			ACHBatchDetail newTransaction = createTransaction(newDoc, originalBatchHeader, aSelectedTransaction, ++entryNum);
			newBatch.addDetail(newTransaction);
			
			// Counts the entry line; entries carry no addenda, so nothing more is added.
			incrementNumberOfLines(newDoc);
			
			// The control is built when the batch is first seen and rebuilt, without adding a line,
			// each time another entry joins it, so its counts, hash and totals cover every entry.
			if (existingNewBatch == null) {
				BatchControl newBatchControl = createBatchControl(achDocument, newBatch, originalBatchControl, aSelectedTransaction.getBatchDetail().getDetailRecord(), batchNum);
				newBatch.setBatchControl(newBatchControl);
				
				incrementNumberOfLines(newDoc);
			} else {
				// Keeps the batch number the control got when the batch was first created.
				newBatch.setBatchControl(createBatchControl(achDocument, newBatch, originalBatchControl,
						aSelectedTransaction.getBatchDetail().getDetailRecord(), newBatch.getBatchControl().getBatchNumber()));
			}
			
		}
		
		// Batches are attached only here, and createFileControl reads the batch count from the
		// document, so this must come first.
		newDoc.setBatches(newDocBatches);
		
		newDoc.setFileControl(createFileControl(newDoc));
		
		// The file control line is counted after it is computed; three entries in two batches give
		// 2 + 2×2 + 3 = 9 lines.
		incrementNumberOfLines(newDoc);
		
		return newDoc;
		
	}

	/**
	 * Copies identity and routing fields from the original file header and stamps the current
	 * time.
	 */
	private FileHeader createFileHeader(ACHDocument doc) throws Exception {
		log.trace("ReversalGenerator::createFileHeader called...");
		FileHeader fileHeader = new FileHeader();
		
		fileHeader.setPriorityCode(doc.getFileHeader().getPriorityCode());
		fileHeader.setImmediateDestination(doc.getFileHeader().getImmediateDestination());
		fileHeader.setImmediateOrigin(doc.getFileHeader().getImmediateOrigin());
		
		Date todayDate = new Date();
		fileHeader.setFileCreationDate(todayDate);
		// One Date feeds both date and time so they agree; 14:05 becomes "1405".
		fileHeader.setFileCreationTime(new SimpleDateFormat("HHmm").format(todayDate));
		fileHeader.setFileIdModifier(doc.getFileHeader().getFileIdModifier());
		// These three values are fixed constants, not copied from the original header.
		fileHeader.setRecord("094");
		fileHeader.setBlockingFactor("10");
		fileHeader.setFormatCode("1");
		fileHeader.setImmediateDestinationName(doc.getFileHeader().getImmediateDestinationName());
		fileHeader.setImmediateOriginName(doc.getFileHeader().getImmediateOriginName());
		
		return fileHeader;
		
	
	}
	
	/**
	 * Derives every file total from the finished reversal document through the facade.
	 */
	private FileControl createFileControl(ACHDocument reverseDoc) throws Exception {
		log.trace("ReversalGenerator::createFileControl called...");
		
		FileControl fileControl = new FileControl();
		
		fileControl.setBatchCount(reverseDoc.getBatchCount());
		
		fileControl.setBlockCount(facade.calculateBlockCount(reverseDoc));
		
		// A failure here is printed and passed on to the caller, like other facade failures.
		try {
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
	 * Always builds a WEBEntryDetail, whatever class the original entry had, and copies its
	 * routing, account, amount and name data.
	 */
	public ACHBatchDetail createTransaction(ACHDocument doc, GeneralBatchHeader originalBatchHeader, SelectedTransactionToReverse selectedTransaction, int entryNumber) throws Exception {
		log.trace("ReversalGenerator::createTransaction( called...");
		ACHBatchDetail batchDetail = new ACHBatchDetail();
		
		EntryDetail entryDetail = new WEBEntryDetail();
		
		// Looks up the original code and takes its paired reversal code, so a credit entry is
		// reversed by the code the lookup pairs with it.
		TransactionCodeData transactionCode = TransactionCodeLookupService.getInstance().getTransactionCodeData(selectedTransaction.getBatchDetail().getDetailRecord().getTransactionCode());
		entryDetail.setTransactionCode(transactionCode.getReversalCode());
		entryDetail.setReceivingDfiIdentification(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification());
		entryDetail.setCheckDigit(selectedTransaction.getBatchDetail().getDetailRecord().getCheckDigit());
		
		// Each optional field is copied only when the facade finds a value; otherwise the new
		// entry keeps its default.
		Optional<String> dfiAccountNumberStr = ACHDetailRecordFacade.getDfiAccountNumber(Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord()));
		
		if (dfiAccountNumberStr.isPresent()) {
			ACHDetailRecordFacade.updateDfiAccountNumber(Optional.ofNullable(entryDetail), dfiAccountNumberStr.get());
		}
		
		entryDetail.setAmount(selectedTransaction.getBatchDetail().getDetailRecord().getAmount());
		
		Optional<String> identificationNumberStr = ACHDetailRecordFacade.getIdentificationNumber(Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord()));
		
		if (identificationNumberStr.isPresent()) {
		
			ACHDetailRecordFacade.updateIdentificationNumber(Optional.ofNullable(entryDetail), identificationNumberStr.get());
		}
		
		
		Optional<String> receivingCompanyNameStr = ACHDetailRecordFacade.getIndividualNameORReceivingCompanyName(Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord()));
		
		if (receivingCompanyNameStr.isPresent())
			ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.ofNullable(entryDetail), receivingCompanyNameStr.get());
		
		Optional<String> discretionaryDataStr = ACHDetailRecordFacade.getDiscretionaryData(Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord()));
		
		if(discretionaryDataStr.isPresent())
			ACHDetailRecordFacade.updateDiscretionaryData(Optional.ofNullable(entryDetail), discretionaryDataStr.get());
			
		// No addenda are carried over, so the indicator is always 0.
		entryDetail.setAddendaRecordIndicator((short) 0);
		
		//set correct trace number
		String entryNumberString = Integer.toString(entryNumber);
		// Sequence number 3 becomes "0000003".
		entryNumberString = StringUtils.leftPad(entryNumberString, 7, '0');
		
		// A null or blank DFI id short-circuits before isDigits; such ids and non-numeric ones
		// give a 15-digit padded sequence (entry 12 gives "000000000000012"), otherwise the id is
		// prefixed, so "12345678" with entry 12 gives "123456780000012".
		if (!StringUtils.isNotBlank(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification()) || !NumberUtils.isDigits(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification()))
			entryDetail.setTraceNumber(StringUtils.leftPad(entryNumberString, 15,'0'));
		else
			entryDetail.setTraceNumber(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification() + entryNumberString);
		
		batchDetail.setDetailRecord(entryDetail);
		return batchDetail;
		
	}
	
	/**
	 * Copies the original header's codes and company data, setting only the description, effective
	 * date and batch number anew.
	 */
	private GeneralBatchHeader createBatchHeader(GeneralBatchHeader originalBatchHeader, EntryDetail entryDetail, int batchNum){
		log.trace("ReversalGenerator::createBatchHeader called...");
		GeneralBatchHeader batchHeader = new GeneralBatchHeader();
		
		batchHeader.setServiceClassCode(originalBatchHeader.getServiceClassCode()); //200 mixed debits and credits; 220 credits only; 225 debits only
		batchHeader.setCompanyName(originalBatchHeader.getCompanyName()); //company name
		batchHeader.setCompanyDiscretionaryData(originalBatchHeader.getCompanyDiscretionaryData());
		batchHeader.setCompanyID(originalBatchHeader.getCompanyID()); //alphameric
		batchHeader.setStandardEntryClassCode(originalBatchHeader.getStandardEntryClassCode()); //different class codes for the different types of transactions (each class having a specific layout)
		// Marks every reversal batch with a fixed entry description.
		batchHeader.setCompanyEntryDescription("REVERSAL");
		batchHeader.setCompanyDescriptiveDate(originalBatchHeader.getCompanyDescriptiveDate());
		// The effective entry date is the generation date, not the original batch's date.
		batchHeader.setEffectiveEntryDate(new Date());
		batchHeader.setOriginatorStatusCode(originalBatchHeader.getOriginatorStatusCode());
		batchHeader.setOriginatorDFIIdentifier(originalBatchHeader.getOriginatorDFIIdentifier());
		batchHeader.setBatchNumber(batchNum);
		
		return batchHeader;
	}
	
	/**
	 * Totals cover only the entries in newBatch at the time of the call, which is why
	 * generateDocument calls this again after each added entry.
	 */
	private BatchControl createBatchControl(ACHDocument achDocument, ACHBatch newBatch, BatchControl originalBatchControl, EntryDetail entryDetail, int batchNum) throws Exception {
		log.trace("ReversalGenerator::createBatchControl called...");
		
		BatchControl batchControl = new BatchControl();
		
		batchControl.setServiceClassCode(originalBatchControl.getServiceClassCode()); //200-mixture; 220-credit; 225-debit
		
		batchControl.setEntryAddendaCount(facade.calculateTransAndAddendaCount(newBatch));
		
		// The facade returns the hash as a primitive, wrapped here into BigInteger.
		batchControl.setEntryHash(BigInteger.valueOf(facade.calculateBatchHash(newBatch)));
		
		// Balances are worked out with the original document passed alongside the new batch.
		Balances balances = facade.calculateBatchBalances(achDocument, newBatch, false);
		batchControl.setTotalDebits(balances.getDebits());
		batchControl.setTotalCredits(balances.getCredits());
		batchControl.setCompanyIdentification(originalBatchControl.getCompanyIdentification());
		// Reads the new batch's header, so the header must be set before this runs.
		batchControl.setOriginatingDfiIdentification(((GeneralBatchHeader)newBatch.getBatchHeader()).getOriginatorDFIIdentifier());
		batchControl.setBatchNumber(batchNum);
		
		return batchControl;
	}
	
	/**
	 * Reads and writes back the document's running line count, one line per call.
	 */
	private void incrementNumberOfLines(ACHDocument doc) {
		
		int currentNumberOfLines = doc.getNumberOfLines();
		
		doc.setNumberOfLines(currentNumberOfLines + 1);
	}
}
