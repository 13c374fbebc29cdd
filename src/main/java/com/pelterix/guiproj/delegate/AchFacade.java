/*
 * Wraps the jACH reader and writer to load and save ACH documents and to edit them in place.
 * Records are changed as objects, reformatted through the library writer, and swapped into the
 * document's line vector by updateLine, which takes 1-based line numbers. The balance, entry-hash,
 * entry/addenda-count, block-count and renumbering routines all follow that pattern: they
 * recompute values from batches and entries, then rewrite batch control and file control lines.
 * Adjusting file totals goes through the batch routines first, so batch control lines and any
 * offset entry amount are corrected before the file control is compared. Entries are classed as
 * credit or debit through TransactionCodeLookupService, and a few behaviours are switched by
 * UserSettings flags.
 */
package com.pelterix.guiproj.delegate;

import com.dralelix.jach.ACH;
import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.AddendaRecord;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.BatchHeader;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.addenda.BaseCORAddendaRecord;
import com.dralelix.jach.domain.addenda.GeneralAddendaRecord;
import com.dralelix.jach.logic.ACHWriter;
import com.pelterix.guiproj.delegate.model.Balances;
import com.pelterix.guiproj.delegate.model.TransactionCodeData;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.delegate.model.TransactionType;
import com.pelterix.guiproj.delegate.validation.ACHDocumentValidationService;
import com.pelterix.guiproj.util.UserSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
@Data
public class AchFacade {
	
	/**
	 * Library entry point used for reading, writing and per-record formatting; the write paths
	 * turn block aligning on here, and it stays on for this instance in later calls.
	 */
	private ACH ach;
	
	
	public AchFacade()
	{
		// Each facade owns its own ACH instance, so a setting applied to one facade's ach does not
		// reach another facade.
		ach = new ACH();
	}
	
	public ACHDocument read(String achFileName) throws IOException
	{
		// The try-with-resources closes the stream whether parsing returns or throws; I/O and
		// parse exceptions propagate to the caller.
		try (InputStream is = new FileInputStream(achFileName))
		{
			return ach.read(is);
		}
	}

	/*
	 * Pads lines to length 94 (as per the ACH file spec) and writes ACH document to
	 * the file name provided. Does not use jACH API for writing the document.
	 */
	public void writeRawlines(ACHDocument achDocument, String achFileName) throws IOException 
	{
		// Creates or truncates the target file before any line is written.
		OutputStream outputStream = new FileOutputStream(achFileName);
		Vector<String> lines = achDocument.getLines();

		for (String achFileLine: lines) 
		{
	        // Shorter lines get trailing spaces, so a 90-character record gains four; rightPad
	        // leaves longer lines as they are, so a 100-character line is written at 100.
	        String achFileLine94 = StringUtils.rightPad(achFileLine, 94, ' ');
	        // getBytes() with no argument encodes with the platform default charset.
	        byte[] bytesArray = achFileLine94.getBytes();
	        outputStream.write(bytesArray);
	        // Each record, including the last, ends with a single line feed and no carriage
	        // return.
	        outputStream.write('\n');
	    }

		outputStream.flush();
		outputStream.close();
	}

	public void write(ACHDocument achDocument, String achFileName) throws Exception 
	{
		log.debug("AchFacade::write( achFileName " + achFileName + " )");
		// Output is staged in a sibling ".tmp" file, for example "out.ach.tmp" for "out.ach", so
		// the target is only touched after the library has written the whole document.
		try (OutputStream outputStream = new FileOutputStream(achFileName + ".tmp"))
		{
			// Turns block aligning on for the shared ach instance before writing; the setting
			// remains afterwards.
			ach.withBlockAligning(true);
			ach.write(achDocument,outputStream);
			outputStream.flush();
			// Closing here, before the copy below, ensures the temporary file holds every written
			// byte when it is copied; the later automatic close from try-with-resources then has
			// no further effect.
			outputStream.close();

			File tmpFile = new File(achFileName + ".tmp");
			// copyFile overwrites any existing file at the target name.
			FileUtils.copyFile(tmpFile,new File(achFileName));

			// A failed delete is only logged, and the write still counts as successful.
			boolean deleteFlag = tmpFile.delete();
			if(deleteFlag == false)
			{
				log.warn("Temporary file delete failed.");
			}
		}
		catch (Exception e)
		{
			log.error("Exception caught in AchFacade::write() " + e.getMessage());
			log.error("Document write FAILED");
			// Every failure in the block, including the copy, is rethrown as a plain Exception
			// that carries the original message; the original exception is not attached as the
			// cause.
			throw new Exception("Document write FAILED.\n" + e.getMessage());
		}
	}

	/**
	 * Generates ACH file based on current content of ACHDocument, with line number "modifyLineNum" replaced by "modifyString".
	 * Generated ACH file is using the filename provided.
	 * 
	 * @param achDocument currently hosted ACH document
	 * @param outputFileName final ACH file name, where the generated ACH hold changed value of line number "modifyLineNum"
	 * @param modifyString new String that will replace original String of the line number "modifyLineNum" when writing the document
	 * @param modifyLineNum line number that will be changed to new String "modifyString" when writing the document
	 * @return true if successful, otherwise false.
	 */	
	public boolean saveModifiedRawLineToACH(ACHDocument achDocument, String outputFileName, String modifyString, int modifyLineNum)
	{
		if(outputFileName == null) 
		{
			// A null name is reported as failure without touching the file system.
			return false;
		}
		
		try (OutputStream outputStream = new FileOutputStream(outputFileName))
		{
			// Uses the same persistent block-aligning setting as write, but writes straight to the
			// target file with no temporary copy.
			ach.withBlockAligning(true);
			ach.writeModifiedRawLine(achDocument, outputStream, modifyString, modifyLineNum);
			outputStream.close();
			
		}
		catch (Exception e)
		{
			// Any exception is logged and turned into a false result, so callers see only success
			// or failure.
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public void adjustFileBalances(ACHDocument achDocument) throws Exception
	{
		Balances calcualtedFileBalances;
		
		// Passing true routes every batch through adjustBatchBalances, so batch controls and
		// offset amounts are fixed first and the sums returned are the corrected batch totals.
		calcualtedFileBalances = calculateFileBalances(achDocument, true);
		boolean adjustedBalances = false;
				
		FileControl fileControl = achDocument.getFileControl();
		
		// BigDecimal.equals compares scale as well as value, so 10.0 against 10.00 counts as a
		// mismatch and triggers an update.
		if(fileControl.getTotalCredits().equals(calcualtedFileBalances.getCredits()) == false)
		{
			log.info("File control credits not matching actual total credits... Adjusting...");
			fileControl.setTotalCredits(calcualtedFileBalances.getCredits());
			adjustedBalances = true;
		}

		if(fileControl.getTotalDebits().equals(calcualtedFileBalances.getDebits()) == false)
		{
			log.info("File control debits not matching actual total debits... Adjusting...");
			fileControl.setTotalDebits(calcualtedFileBalances.getDebits());
			adjustedBalances = true;
		}
		
		// The file control line is rewritten only when a total changed, whereas
		// adjustBatchBalances rewrites batch control lines unconditionally.
		if(adjustedBalances)
		{
			String recordString = fileControl.getRecord();
			int lineNumber = fileControl.getLineNumber();
			updateLine(achDocument, lineNumber, recordString);
		}	
	}
	
	public Balances calculateFileBalances(ACHDocument achDocument, boolean adjustBalances) throws Exception
	{		
		// Starting at scale 2 keeps the sums at cent scale; each add yields the larger of the two
		// scales.
		BigDecimal credits = BigDecimal.ZERO.setScale(2);
		BigDecimal debits = BigDecimal.ZERO.setScale(2);
		Balances balances; 
		
		List<ACHBatch> batches = achDocument.getBatches();
		
		for (ACHBatch batch : batches) 
		{
			log.debug("batch type " + batch.getBatchType());
			
			balances = null;
			
			// With true, every batch's control record and line are updated as a side effect; with
			// false, only the offset and balanced flags set by calculateBatchBalances can change.
			if(adjustBalances)
			{
				balances = adjustBatchBalances(achDocument, batch);
			}
			else
			{
				balances = calculateBatchBalances(achDocument, batch, false);
			}
			
			debits = debits.add(balances.getDebits());
			credits = credits.add(balances.getCredits());			
		}
		
		log.debug("total credits " + credits);
		log.debug("total debits " + debits);

		// For example, batches with credits 15.00 and 0.00 and debits 15.00 and 7.50 give credits
		// 15.00 and debits 22.50; the constructor takes credits first.
		return new Balances(credits, debits);
	}
	
	public void renumber(
			ACHDocument achDocument, 
			boolean renumberBatches, 
			boolean renumberTransactions, 
			boolean renumberAddenda) throws IOException {
		log.trace(">>> renumberBatches called...");
		// Batches are numbered from 1 in list order, and the counter advances for every batch even
		// when renumberBatches is false.
		int batchCounter = 0;
		List<ACHBatch> batches = achDocument.getBatches();
		for(ACHBatch batch : batches) {
			++batchCounter;
			log.debug("batch {} ", batchCounter);
			if(renumberBatches) {
				log.trace("renumberBatches is TRUE");
				log.trace("Upading BATCH HEADER");
				BatchHeader batchHeader = batch.getBatchHeader();
				batchHeader.setBatchNumber(batchCounter);
				String recordString = batchHeader.getRecord();
				int lineNumber = batchHeader.getLineNumber();
				// The header and control lines are both rewritten so the batch number matches in
				// both.
				updateLine(achDocument, lineNumber, recordString);
				
				log.trace("Upading BATCH CONTROL");
				BatchControl batchControl = batch.getBatchControl();
				batchControl.setBatchNumber(batchCounter);
				String recordString1 = batchControl.getRecord();
				int lineNumber1 = batchControl.getLineNumber();
				updateLine(achDocument, lineNumber1, recordString1);	
			}
			if(renumberTransactions || renumberAddenda) {
				log.trace("renumberTransactions || renumberAddenda is TRUE");
				// The entry counter restarts at zero for each batch, so sequence numbers are per
				// batch.
				long transactionCounter = 0;
				for(ACHBatchDetail batchDetail : batch.getDetails()) {
					++transactionCounter;
					log.trace("transactionCounter: {}", transactionCounter);
					EntryDetail transaction = batchDetail.getDetailRecord();
					// leftPad only pads and never truncates, so counters above 9999999 produce
					// more than seven digits.
					String onlyTransactionSequenceNumber = StringUtils.leftPad(String.valueOf(transactionCounter), 7, "0");
					// The trace number is the batch's originating DFI identifier followed by the
					// padded counter; identifier "12345678" and the third entry give
					// "123456780000003". It is built even when only addenda are renumbered,
					// because COR addenda take it below.
					String newTraceNumber = batch.getBatchHeader().getOriginatorDFIIdentifier() + onlyTransactionSequenceNumber; 
					if(renumberTransactions) {
						log.trace("renumberTransactions is TRUE: {} ", transaction.getTraceNumber());
						log.trace("renumberTransactions is TRUE: {} ", transaction.getTraceNumber());
						transaction.setTraceNumber(newTraceNumber);
						log.trace("renumberTransactions new value: {} ", transaction.getTraceNumber());
						// A fresh facade, and so a fresh ACH writer, formats the entry, while
						// every other record in this method is formatted and written through this
						// instance.
						AchFacade achFacade = new AchFacade();
						String transactionAsString = achFacade.getTransactionString(transaction);
						achFacade.updateLine(achDocument, transaction.getLineNumber(), transactionAsString);
					}
					if(renumberAddenda) {
						log.trace("renumberAddenda is TRUE");
						Integer addendaCounter = 0;
						for(AddendaRecord addenda : batchDetail.getAddendaRecords()) {
							++addendaCounter;
							if(addenda instanceof GeneralAddendaRecord) {
								log.trace("addenda is instanceof GeneralAddendaRecord");
								GeneralAddendaRecord a = (GeneralAddendaRecord)addenda;
								// General addenda are numbered from 1 within their entry and point
								// back to it through transactionCounter; the second addendum of
								// the fourth entry gets sequence 2 and entry detail sequence 4.
								a.setAddendaSequenceNumber(addendaCounter);
								a.setEntryDetailSequenceNumber(transactionCounter);
								String recordString = a.getRecord();
								int lineNumber = a.getLineNumber();
								updateLine(achDocument, lineNumber, recordString);
							} else if (addenda instanceof BaseCORAddendaRecord) {
								log.trace("addenda is instanceof BaseCORAddendaRecord");
								BaseCORAddendaRecord a = (BaseCORAddendaRecord)addenda;
								// COR addenda carry the full new trace number even when
								// renumberTransactions is false, in which case the entry itself
								// keeps its old trace number.
								a.setTraceNumber(newTraceNumber);
								String recordString = a.getRecord();
								int lineNumber = a.getLineNumber();
								updateLine(achDocument, lineNumber, recordString);
							}
							else {
								// Other addenda types are left unchanged and only logged.
								log.warn("addenda type {} is not currently handled.", addenda.getClass().getName());
							}
						}
					}
				}
				
			}
		}
		log.trace("<<< renumberBatches FINISHED0.");
	}	

	public Balances adjustBatchBalances(ACHDocument achDocument, ACHBatch achBatch) throws Exception
	{
		Balances balances;
		
		// With true, an offset entry at the end of the batch may have its amount and line
		// rewritten before the totals come back.
		balances = calculateBatchBalances(achDocument, achBatch, true);
		
		BatchControl batchControl = achBatch.getBatchControl();
		
		if(batchControl.getTotalCredits().equals(balances.getCredits()) == false)
		{
			log.info("Batch control credits not matching actual batch credits... Adjusting...");
			batchControl.setTotalCredits(balances.getCredits());
		}

		if(batchControl.getTotalDebits().equals(balances.getDebits()) == false)
		{
			log.info("Batch control debits not matching actual batch debits... Adjusting...");
			batchControl.setTotalDebits(balances.getDebits());
		}
		
		// The batch control line is rewritten even when neither total changed.
		String recordString = batchControl.getRecord();
		int lineNumber = batchControl.getLineNumber();
		updateLine(achDocument, lineNumber, recordString);
		
		return balances;
	}
	
	/**
	 * Walks the entries in order, summing credit and debit amounts, and detects a trailing offset
	 * entry.
	 */
	public Balances calculateBatchBalances(ACHDocument achDocument, ACHBatch achBatch, boolean adjustBalances) throws Exception {
		log.trace("AchFacade::calculateBatchBalances is called with adjustBalances as {}", adjustBalances);
		BigDecimal credits = BigDecimal.ZERO.setScale(2);
		BigDecimal debits = BigDecimal.ZERO.setScale(2);
		// Holds the transaction types seen so far, so its size shows whether all earlier entries
		// share one type.
		Set<TransactionType> creditDebitTracker = new HashSet<>(2);
		List<ACHBatchDetail> batchTransactions = achBatch.getDetails();
		for(int transIndex = 0; transIndex < batchTransactions.size(); ++transIndex) {
			ACHBatchDetail d = batchTransactions.get(transIndex);
			int transactionCode = d.getDetailRecord().getTransactionCode();
			// Any type other than CREDIT is summed as a debit below.
			TransactionCodeData tcd = TransactionCodeLookupService.getInstance().getTransactionCodeData(transactionCode);
			// Offset rule: the setting (default true) is on, this is the last entry, every earlier
			// entry has one type, and this entry differs. Credit, credit, debit marks the debit; a
			// one-entry batch never qualifies, because the tracker is still empty at its last
			// index.
			boolean condition = UserSettings.get("last-transaction-is-OFFSET-flag", true) &&
					transIndex == batchTransactions.size() - 1 && creditDebitTracker.size() == 1 &&
					creditDebitTracker.contains(tcd.getTransactionType()) == false;
			
			if (condition) {
				// The flag is set in both modes, and nothing here clears it on an entry that no
				// longer qualifies.
				d.setBalanacedOffsetRecord(true);
				if(adjustBalances) {
					// A credit offset takes the debit total so far, and a debit offset takes the
					// credit total. Debits of 10.00 and 5.00 followed by a 20.00 credit turn the
					// credit into 15.00, so once it is added both totals are 15.00.
					if (tcd.getTransactionType() == TransactionType.CREDIT) {
						log.debug("Need to set total DEBITS amount of {} on last OFFSET transaction", debits);
						// equals is scale-sensitive, so 15.0 against 15.00 still rewrites the
						// amount and line with the same value.
						if (d.getDetailRecord().getAmount().equals(debits) == false) {
							d.getDetailRecord().setAmount(debits);
							// The line is rewritten only if the entry has a non-zero line number.
							updateTransactionRecordLine(achDocument, d);
						}
					} else {
						log.debug("Need to set total CREDITS amount of {} on last OFFSET transaction", credits);
						if (d.getDetailRecord().getAmount().equals(credits) == false) {
							d.getDetailRecord().setAmount(credits);
							updateTransactionRecordLine(achDocument, d);
						}
					}
				}
			}
			// The type is recorded after the offset check, so that check sees only the earlier
			// entries.
			creditDebitTracker.add(tcd.getTransactionType());
			// The amount is read after any adjustment above, so the offset's new amount is what
			// gets summed.
			BigDecimal amount = d.getDetailRecord().getAmount();
			if(tcd.getTransactionType() == TransactionType.CREDIT)
			{
				log.trace("Credits: " + amount);
				credits = credits.add(amount);
			}
			else
			{
				log.trace("Debits: " + amount);
				debits = debits.add(amount);
			}
		}
		
		// The batch is marked balanced when both types occur; nothing here sets it back to false.
		if(creditDebitTracker.size() > 1) {
			achBatch.setBalancedBatch(true);
		}
		
		log.trace("=== Batch Balances === ");
		log.trace("Credits: " + credits.toPlainString());
		log.trace("Debits: " + debits.toPlainString());
		log.trace("====================== ");
		
		return new Balances(credits, debits);
	}

	@SuppressWarnings("unused")
	@Deprecated
	public Balances calculateBatchBalancesOLD(ACHDocument achDocument, ACHBatch achBatch, boolean adjustBalances) throws Exception
	{
		BigDecimal credits = BigDecimal.ZERO.setScale(2);
		BigDecimal debits = BigDecimal.ZERO.setScale(2);
		int transactionCode;
		TransactionCodeData tcd;
		TransactionType beforeLastTransType = TransactionType.CREDIT;
		
		List<ACHBatchDetail> batchTransactions = achBatch.getDetails();
		int transIndex;
		ACHBatchDetail d;

		for(transIndex = 0; transIndex < batchTransactions.size() - 1; transIndex++)
		{
			d = batchTransactions.get(transIndex);
			transactionCode= d.getDetailRecord().getTransactionCode();
			tcd = TransactionCodeLookupService.getInstance().getTransactionCodeData(transactionCode);
			
			BigDecimal amount = d.getDetailRecord().getAmount();
			
			if(tcd.getTransactionType() == TransactionType.CREDIT)
			{
				log.trace("Credits: " + amount);
				credits = credits.add(amount);
			}
			else
			{
				log.trace("Debits: " + amount);
				debits = debits.add(amount);
			}
			
			beforeLastTransType = tcd.getTransactionType();
		}
		
		d = batchTransactions.get(transIndex);
		BigDecimal amount = d.getDetailRecord().getAmount();
		transactionCode = d.getDetailRecord().getTransactionCode();
		tcd = TransactionCodeLookupService.getInstance().getTransactionCodeData(transactionCode);
		
		if(batchTransactions.size() > 1 && beforeLastTransType != tcd.getTransactionType())
		{
			log.trace("Balanced offset transaction record: " + d.getDetailRecord().getTraceNumber());
			achBatch.setBalancedBatch(true);
			d.setBalanacedOffsetRecord(true);
			
			if(tcd.getTransactionType() == TransactionType.DEBIT)
			{
				// For example, debit 3.00, credit 12.00, debit 9.00 returns debits 12.00; the
				// earlier 3.00 debit drops out of the result.
				debits = credits;
				
				if(adjustBalances)
				{
					d.getDetailRecord().setAmount(credits);
				}
			}
			else
			{
				credits = debits;
				
				if(adjustBalances)
				{
					d.getDetailRecord().setAmount(debits);
				}
			}
			
			if(adjustBalances)
			{
				// The same zero-line-number guard as updateTransactionRecordLine.
				if(d.getDetailRecord().getLineNumber() != 0)
				{
					String recordString = getTransactionString(d.getDetailRecord());
					int lineNumber = d.getDetailRecord().getLineNumber();
					updateLine(achDocument, lineNumber, recordString);
				}
			}
		}
		else
		{
			// With no differing last entry, both flags are cleared and the last amount is summed
			// normally.
			achBatch.setBalancedBatch(false);
			d.setBalanacedOffsetRecord(false);
			
			if(tcd.getTransactionType() == TransactionType.CREDIT)
			{
				log.trace("Credits: " + amount);
				credits = credits.add(amount);
			}
			else
			{
				log.trace("Debits: " + amount);
				debits = debits.add(amount);
			}
		}
		
		log.trace("=== Batch Balances === ");
		log.trace("Credits: " + credits.toPlainString());
		log.trace("Debits: " + debits.toPlainString());
		log.trace("====================== ");
		
		return new Balances(credits, debits);
	}
	
	@SuppressWarnings("unused")
	@Deprecated
	public Balances getTransactionBalances000(ACHBatchDetail d) throws Exception
	{
		BigDecimal debits = BigDecimal.ZERO;
		BigDecimal credits = BigDecimal.ZERO;
		BigDecimal amount = d.getDetailRecord().getAmount();
		final int transactionCode = d.getDetailRecord().getTransactionCode();
		
		TransactionCodeData tcd; 
		log.trace("=== Transaction balances === ");
		
		try
		{
			 tcd = TransactionCodeLookupService.getInstance().getTransactionCodeData(transactionCode);
			 
			 if(tcd.getTransactionType() == TransactionType.CREDIT)
			 {
				 credits = amount;
				 log.trace("Credits: " + credits.toPlainString());
			 }
			 else if(tcd.getTransactionType() == TransactionType.DEBIT)
			 {
				 debits = amount;
				 log.trace("Debits: " + debits.toPlainString());
			 }
			 else
			 {
				 log.error("Transaction type not matched: " + tcd.getTransactionType());
			 }
		}
		catch(IllegalArgumentException iae)
		{
			log.error("Unable to find transaction code: " + transactionCode + " in trans with trace # " +  d.getDetailRecord().getTraceNumber());
			log.error(iae.getMessage());
			throw new Exception(iae.getMessage());
		}
		
		log.trace("============================ ");
		
		return new Balances(credits, debits);
	}
	
	/**
	 * Counts entries plus all their addenda; three entries with 1, 0 and 2 addenda give 6.
	 */
	public int calculateTransAndAddendaCount(ACHBatch batch) throws Exception {
		
		// A null batch or a null details list throws instead of counting as zero.
		if(batch == null) {
			log.error("calculateTransAndAddendaCount -- null batch passed");
			throw new Exception("calculateTransAndAddendaCount -- null batch passed");
		}
		if(batch.getDetails() == null) {
			log.error("calculateTransAndAddendaCount -- batch.getDetails() is null");
			throw new Exception("calculateTransAndAddendaCount -- batch.getDetails() is null");
		}
		
		int transCount = Optional.ofNullable(batch.getDetails())
		       .map(List::size)
		       .orElse(0);
		
		// An entry whose addenda list is null makes this stream throw a NullPointerException.
		int addendaCount =
			batch.getDetails()
				.stream()
				.flatMap(x -> x.getAddendaRecords().stream())
				.collect(Collectors.toList()).size();
				
		return transCount + addendaCount;
	}
	
	public int adjustTransAndAddendaCount(ACHBatch batch) throws Exception {
		int count = calculateTransAndAddendaCount(batch);
		// Only the batch control object changes; the document-level overload rewrites the line.
		batch.getBatchControl().setEntryAddendaCount(count);
		
		return count;
	}
	
	/**
	 * Sums each entry's receiving DFI identification as a number and keeps the low ten digits; an
	 * empty batch returns 0.
	 */
	public long calculateBatchHash(ACHBatch batch) throws Exception {
		
		List<ACHBatchDetail> transList = batch.getDetails();
		String rdfi = null;
		long rdfiSummation = 0;
		Iterator<ACHBatchDetail> transIter = transList.iterator();
		while(transIter.hasNext()) {
			ACHBatchDetail trans = transIter.next();
			rdfi = trans.getDetailRecord().getReceivingDfiIdentification();
			// A missing RDFI fails the whole calculation, and the message names the entry's trace
			// number.
			if(rdfi == null) {
				log.error("RDFI is EMPTY for transaction " + trans.getDetailRecord().getTraceNumber());
				throw new Exception("RDFI is EMPTY for transaction " + trans.getDetailRecord().getTraceNumber());
			}
			
			try {
				// Long.valueOf accepts only an optionally signed run of digits; letters or spaces
				// end in the catch below.
				long rdfi_integer_value = Long.valueOf(rdfi);
				rdfiSummation += rdfi_integer_value;
			} catch (NumberFormatException nfe) {
				log.error("Failed to parse RDFI: " + rdfi);
				throw new Exception("Failed to parse RDFI: " + rdfi + " of transaction " + trans.getDetailRecord().getTraceNumber());
			}
		}
		
		// For example, 12345678 + 87654321 = 99999999 is returned as is; only sums of 10^10 or
		// more lose their leading digits.
		long modulo = rdfiSummation % 10000000000L;

		return modulo;
	}
	
	public long updateBatchHash(ACHBatch batch) throws Exception {
		long batchHashValue = calculateBatchHash(batch);
		log.debug("updateBatchHash-- batchHashValue="  + batchHashValue);
		// Stores the hash on the batch control object as a BigInteger; the line is not rewritten
		// here.
		batch.getBatchControl().setEntryHash(BigInteger.valueOf(batchHashValue));
		return batchHashValue;
	}
	
	/**
	 * With updateFlag set, each batch control's entry hash is set, and the batch control and file
	 * control lines are rewritten in the document.
	 */
	public long calculateFileHash(ACHDocument achDocument, boolean updateFlag) throws Exception {
		
		long commulativeHash = 0;
		List<ACHBatch> batches = achDocument.getBatches();
		for(ACHBatch batch : batches) {
			long batchHash = 0;
			
			if(updateFlag) {
				batchHash = updateBatchHash(batch);
				// This line is rewritten here because updateBatchHash changes only the object.
				updateLine(achDocument, batch.getBatchControl().getLineNumber(), getBatchControlString(batch.getBatchControl()));
			} else {
				batchHash = calculateBatchHash(batch);
			}
			
			commulativeHash += batchHash;
		}
		
		// For example, batch hashes 9000000000 and 2000000005 sum to 11000000005, which is kept as
		// 1000000005.
		long modulo = commulativeHash % 10000000000L;
		
		if(updateFlag) {
			achDocument.getFileControl().setEntryHashTotals(modulo);
			updateLine(achDocument, achDocument.getFileControl().getLineNumber(), getFileControlString(achDocument.getFileControl()));
		}
		
		return modulo;
	}
	
	public String getFileHeaderString(FileHeader fileHeader) throws IOException {
		// Each of these getters formats one record through this facade's library writer, producing
		// the text that updateLine puts into the document.
		ACHWriter achWriter = ach.getWriter();
		return achWriter.writeRecord(fileHeader);
	}
	
	public String getFileControlString(FileControl fileControl) throws IOException {
		ACHWriter achWriter = ach.getWriter();
		return achWriter.writeRecord(fileControl);
	}
	
	public String getBatchHeaderString(BatchHeader batchHeader) throws IOException {
		ACHWriter achWriter = ach.getWriter();
		return achWriter.writeRecord(batchHeader);
	}
	
	public String getBatchControlString(BatchControl batchControl) throws IOException {
		ACHWriter achWriter = ach.getWriter();
		return achWriter.writeRecord(batchControl);
	}
	
	public String getTransactionString(EntryDetail trans) throws IOException {
		ACHWriter achWriter = ach.getWriter();
		return achWriter.writeRecord(trans);
	}
	
	public String getAddendaString(AddendaRecord addenda) throws IOException {
		ACHWriter achWriter = ach.getWriter();
		return achWriter.writeRecord(addenda);
	}
	
	public void updateTransactionRecordLine(ACHDocument achDocument, ACHBatchDetail d) throws IOException {
		// Line number 0 is skipped because updateLine subtracts 1 and index -1 would throw;
		// addBalanceTransaction sets no line number on the entry it creates.
		if(d.getDetailRecord().getLineNumber() != 0)
		{
			String recordString = getTransactionString(d.getDetailRecord());
			int lineNumber = d.getDetailRecord().getLineNumber();
			updateLine(achDocument, lineNumber, recordString);
		}		
	}
	
	@Deprecated
	public void addLine(ACHDocument achDocument, int lineNumber, String stringValue) {
		Vector<String> lines = achDocument.getLines();		
		lines.add(lineNumber-1, stringValue);
	}	
	
	public void addLine(ACHDocument achDocument, String stringValue) {
		Vector<String> lines = achDocument.getLines();		
		// Appends after the current last line.
		lines.add(stringValue);
	}

	
	public void updateLine(ACHDocument achDocument, int lineNumber, String stringValue) {
		Vector<String> lines = achDocument.getLines();		
		lines.remove(lineNumber-1);
		lines.add(lineNumber-1, stringValue);
	}	
		
	public int calculateBlockCount(ACHDocument document) {
		// A non-numeric blocking factor throws NumberFormatException, and "0" makes the division
		// below throw ArithmeticException.
		int blockingFactor = Integer.parseInt(document.getFileHeader().getBlockingFactor());
		int actualBlockCount = document.getNumberOfLines()/blockingFactor;
		// Rounds up to whole blocks: 23 lines with factor 10 give 2 full blocks plus 1, so 3.
		if ((document.getNumberOfLines() % blockingFactor) > 0) {
			actualBlockCount++;
		}
		return actualBlockCount;
	}
	
	public void updateBlockCount(ACHDocument achDocument) throws IOException {
		// The count reflects the lines present at the time of the call.
		int blockCount = calculateBlockCount(achDocument);
		achDocument.getFileControl().setBlockCount(blockCount);
		updateLine(achDocument, achDocument.getFileControl().getLineNumber(), getFileControlString(achDocument.getFileControl()));
	}
	
	public void updateBatchCount(ACHDocument achDocument) throws IOException {
		// Copies the document's batch count into the file control object and rewrites its line.
		achDocument.getFileControl().setBatchCount(achDocument.getBatchCount());
		updateLine(achDocument, achDocument.getFileControl().getLineNumber(), getFileControlString(achDocument.getFileControl()));
	}
	
	/**
	 * With adjustFlag set, each batch control count is set, and the batch control and file control
	 * lines are rewritten.
	 */
	public int calculateTransAndAddendaCount(ACHDocument achDocument, boolean adjustFlag) throws Exception {
		log.debug("=== calculateTransAndAddendaCount called...");
		if(achDocument == null) {
			throw new Exception("calculateTransAndAddendaCount -- document is null");
		}
		
		// Sums the per-batch counts; with adjustFlag set, each batch control line is rewritten as
		// the loop goes, and the file control gets the total afterwards.
		int count = 0;
		List<ACHBatch> batches = achDocument.getBatches();
		for(ACHBatch batch : batches) {
			
			if(adjustFlag) {
				count += adjustTransAndAddendaCount(batch);
				updateLine(achDocument, batch.getBatchControl().getLineNumber(), getBatchControlString(batch.getBatchControl()));
			} else {
				count += calculateTransAndAddendaCount(batch);
			}
		}
		
		if(adjustFlag) {
			achDocument.getFileControl().setEntryAddendaCount(count);			
			updateLine(achDocument, achDocument.getFileControl().getLineNumber(), getFileControlString(achDocument.getFileControl()));
		}
		
		return count;
	}
	
	/**
	 * Removes an entry from its batch and its entry and addenda lines from achDocument's lines,
	 * while the batch list is taken from document. Returns true only if the entry was in the
	 * batch's list.
	 */
	public boolean removeDetailRecord(ACHDocument achDocument, ACHBatchDetail batchDetailToRemove, ACHBatch batch, ACHDocument document)
	{
		List<ACHBatchDetail> detailRecordList = batch.getDetails();
		int removedLinesCount = 0;
		boolean removalStatus = detailRecordList.remove(batchDetailToRemove);
		
		if(removalStatus)
		{
			achDocument.lineRemove(batchDetailToRemove.getDetailRecord().getLineNumber());
			removedLinesCount++;
			
			if(batchDetailToRemove.getAddendaRecords().size() > 0)
			{
				for (AddendaRecord a : batchDetailToRemove.getAddendaRecords())
				{
					achDocument.lineRemove(a.getLineNumber() - removedLinesCount);
					removedLinesCount++;
				}
			}
			
			if(detailRecordList.size() == 0)
			{
				List<ACHBatch> batchList = document.getBatches();
				batchList.remove(batch);
				// The header comes before the removed lines, so its stored number needs no shift;
				// the control line is shifted by every removal so far. Header 9, entry 10, control
				// 11 removes 10, then 9, then 11-2=9.
				achDocument.lineRemove(batch.getBatchHeader().getLineNumber());
				removedLinesCount++;
				
				achDocument.lineRemove(batch.getBatchControl().getLineNumber() - removedLinesCount);
				removedLinesCount++;
			}
			
			if(detailRecordList.size() == 1)
			{
				// Only a batch flagged balanced is zeroed; these changes reach the objects only,
				// not the document lines.
				if(batch.isBalancedBatch() == true)
				{
					//Only one transaction left in a balanced batch: set its amount
					//and the batch control totals to ZERO
					detailRecordList.get(0).getDetailRecord().setAmount(BigDecimal.ZERO);
					batch.getBatchControl().setTotalCredits(BigDecimal.ZERO);
					batch.getBatchControl().setTotalDebits(BigDecimal.ZERO);
				}
			}
			
			// trimToSize only shrinks the vector's spare capacity.
			achDocument.getLines().trimToSize();
		}
		
		return (removalStatus) ? true : false;
	}
	
	public boolean deleteAddenda(ACHDocument achDocument, AddendaRecord addendaToDelete, ACHBatchDetail trans, ACHDocument document)
	{
		List<AddendaRecord> addendaList = trans.getAddendaRecords();
		// Removes one addendum from the entry's list and its line; the sequence numbers of the
		// remaining addenda are not touched here.
		boolean removalStatus = addendaList.remove(addendaToDelete);
		
		if(removalStatus)
		{
			achDocument.lineRemove(addendaToDelete.getLineNumber());
			// Sets back the same list instance that was just changed.
			trans.setAddendaRecords(addendaList);
			achDocument.getLines().trimToSize();
		}
		
		return (removalStatus) ? true : false;
	}
	
	/**
	 * Appends an offset entry to a one-sided batch; it returns without change for a null or empty
	 * list or for a batch already flagged balanced.
	 */
	public void addBalanceTransaction(ACHDocument achDocument, ACHBatch batch) throws Exception{
		List<ACHBatchDetail> transList = batch.getDetails();
		if(transList == null || transList.size() == 0 ){
			log.warn("addBalanceTransaction is called on NULL/empty batch");
			return;
		}
		
		if(batch.isBalancedBatch()){
			log.warn("addBalanceTransaction is called on already balanced batch");
			return;
		}
		
		// The first entry is the template for the new entry's class, receiving DFI, check digit,
		// identification and account numbers.
		ACHBatchDetail batchDetail = transList.get(0);
		EntryDetail transaction = batchDetail.getDetailRecord(); 
		
		Integer transCodeAsInt = transaction.getTransactionCode();		
		TransactionCodeData transactionCodeData = TransactionCodeLookupService.getInstance().getTransactionCodeData(transCodeAsInt);
		
		Balances batchBalances = calculateBatchBalances(achDocument, batch, false);
		// If credits are 0.00 the offset takes the debit total, otherwise the credit total.
		// Because credits start at scale 2, an all-debit batch compares equal to 0.00 here.
		BigDecimal theAmountBalance = (BigDecimal.ZERO.setScale(2).equals(batchBalances.getCredits())) ? batchBalances.getDebits() : batchBalances.getCredits();
				
		ACHBatchDetail newBatchDetail = new ACHBatchDetail();
		
		@SuppressWarnings("unchecked")
		Class<EntryDetail> type = (Class<EntryDetail>) transaction.getClass();		
		// newInstance needs an accessible no-argument constructor, and its exceptions propagate to
		// the caller.
		Object newTransactionObject = type.newInstance();
		EntryDetail newTransaction = (EntryDetail) newTransactionObject;
		
		newTransaction.setTransactionCode(transactionCodeData.getReversalCode());
		newTransaction.setAmount(theAmountBalance);
		newTransaction.setReceivingDfiIdentification(transaction.getReceivingDfiIdentification());
		// The offset entry carries no addenda.
		newTransaction.setAddendaRecordIndicator(Short.valueOf("0"));
		newTransaction.setCheckDigit(transaction.getCheckDigit());
		
		Optional<String> id = ACHDetailRecordFacade.getIdentificationNumber(Optional.of(transaction));
		if(id.isPresent()) {
			ACHDetailRecordFacade.updateIdentificationNumber(Optional.of(newTransaction), id.get());
		}
		
		Optional<String> dfi = ACHDetailRecordFacade.getDfiAccountNumber(Optional.of(transaction));
		if(dfi.isPresent()) {
			ACHDetailRecordFacade.updateDfiAccountNumber(Optional.of(newTransaction), dfi.get());
		}
		
		ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.of(newTransaction), "OFFSET");

		
		Long traceNumber = Long.valueOf(transaction.getTraceNumber());
		// Adds the list size before the append plus one to the first entry's trace; trace
		// 123456780000001 in a three-entry batch gives 123456780000005. A non-numeric trace throws
		// NumberFormatException.
		traceNumber += transList.size() + 1;		
		newTransaction.setTraceNumber(traceNumber.toString());
		
		newBatchDetail.setBalanacedOffsetRecord(true);
		
		batch.setBalancedBatch(true);
		
		newBatchDetail.setDetailRecord(newTransaction);
		
		// The entry joins the batch list only; no document line is added and its line number is
		// not set here.
		transList.add(newBatchDetail);
		
		// Both control totals equal the balance amount, since the offset matches the other side.
		batch.getBatchControl().setTotalCredits(theAmountBalance);
		batch.getBatchControl().setTotalDebits(theAmountBalance);
		
		// The count goes up by one for the new entry; no control line is rewritten in this method.
		batch.getBatchControl().setEntryAddendaCount(batch.getBatchControl().getEntryAddendaCount() + 1);
	}
	
	public int getNumberOfLines(ACHDocument achDocument) {
		return achDocument.getNumberOfLines();
	}
	
	public int paddingLinesNeeded(ACHDocument achDocument) {
		return achDocument.paddingLinesNeeded();
	}

	public void addPaddingLines(ACHDocument achDocument) {
		achDocument.addPaddingLines();
	}
	
	public Integer countCreditTransactions(ACHBatch batch) {
		// Counts credit entries once and caches the result on the batch; when a count is already
		// cached, null is returned instead of that count.
		if(batch.getNumberOfCreditTransactions() != null) {
			return null;
		}
		
		List<ACHBatchDetail> transList = batch.getDetails();
		int creditSum = 0;
		
		for(ACHBatchDetail trans : transList) {
			int transCode = trans.getDetailRecord().getTransactionCode();
			TransactionCodeData tcd = TransactionCodeLookupService.getInstance().getTransactionCodeData(transCode);
			if(tcd.getTransactionType() == TransactionType.CREDIT)
				creditSum++;
		}
		
		batch.setNumberOfCreditTransactions(creditSum);
		return creditSum;
	}
	
	public Integer countDebitTransactions(ACHBatch batch) {
		// Same caching as the credit count: null is returned when a debit count is already stored.
		if(batch.getNumberOfDebitTransactions() != null) {
			return null;
		}
		List<ACHBatchDetail> transList = batch.getDetails();
		int debitSum = 0;
		
		for(ACHBatchDetail trans : transList) {			
			int transCode = trans.getDetailRecord().getTransactionCode();
			TransactionCodeData tcd = TransactionCodeLookupService.getInstance().getTransactionCodeData(transCode);
			if(tcd.getTransactionType() == TransactionType.DEBIT)
				debitSum++;
		}
		
		batch.setNumberOfDebitTransactions(debitSum);
		return debitSum;
	}
	
	/**
	 * True only for exactly two entries, one credit and one debit in either order, each equal to
	 * 0.01 by compareTo, so 0.010 also matches.
	 */
	public boolean isMicroPayment(ACHBatch batch) {
		if(batch == null || batch.getDetails() == null) return false;
		
		// Only a batch of exactly 2 transactions qualifies
		if(batch.getDetails().size() == 2)  {
			
			// Deny if not a credit 1st and debit 2nd or vice-versa
			int transCodeA = batch.getDetails().get(0).getDetailRecord().getTransactionCode();
			TransactionCodeData tcdA = TransactionCodeLookupService.getInstance().getTransactionCodeData(transCodeA);
			int transCodeB = batch.getDetails().get(1).getDetailRecord().getTransactionCode();
			TransactionCodeData tcdB = TransactionCodeLookupService.getInstance().getTransactionCodeData(transCodeB);
			if((tcdA.getTransactionType() == TransactionType.DEBIT && tcdB.getTransactionType() == TransactionType.CREDIT) || (tcdA.getTransactionType() == TransactionType.CREDIT && tcdB.getTransactionType() == TransactionType.DEBIT)) {
				BigDecimal oneCent = new BigDecimal("0.01");
				if(batch.getDetails().get(0).getDetailRecord().getAmount().compareTo(oneCent) == 0 && batch.getDetails().get(1).getDetailRecord().getAmount().compareTo(oneCent) == 0) {
					return true;
				}
			} else {
				return false;
			}
		}
		return false;
	}
	
	public void importAchFile(ACHDocument achDocument, ACHDocument importDocument, boolean developmentEnvironmentFla) throws Exception {
		log.trace("importAchFile -- started");
		
		// The flag defaults to false, so without the setting an import runs no checks at all.
		if(UserSettings.get("import-validation-flag", false)) {
			ACHDocumentValidationService achDocumentValidationService = new ACHDocumentValidationService();
			
			// Any field validation error row in the open document blocks the import.
			if(achDocument.getFieldValidationErrorRows().size() > 0) {
				String errorMessage = "Resolve errors in currnently open file before importing.";
				log.error("Resolve errors in currnently open file before importing.");
				throw new Exception("Resolve errors in currnently open file before importing.");
			}
			
			// A non-zero result from the validator counts as errors in the imported file.
			if(achDocumentValidationService.validate(importDocument, developmentEnvironmentFla) != 0) {
				String errorMessage = "Imported ACH file needs to free from errors.";
				log.error("Imported ACH file needs to free from errors.");
				throw new Exception("Imported ACH file needs to free from errors.");
			}
		}
		
		// Only the batch objects are appended; this method touches neither the line vector nor the
		// file control totals, counts or hash.
		achDocument.getBatches().addAll(importDocument.getBatches());
		
		log.trace("importAchFile -- completed");
	}
	
}
