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
import com.dralelix.jach.domain.addenda.ReturnAddendaRecord;
import com.dralelix.jach.domain.detail.WEBEntryDetail;
import com.pelterix.guiproj.delegate.ACHDetailRecordFacade;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.CheckDigitHelper;
import com.pelterix.guiproj.delegate.model.Balances;
import com.pelterix.guiproj.delegate.model.TransactionCodeData;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Builds a return file in which each selected transaction gets its own batch. The line count kept
 * on the new document must match every record added.
 */
@Slf4j
@AllArgsConstructor
public class ReturnGenerator {

    private AchFacade facade;

    /**
     * Populates an ACH Reversal Document based on the reversed document's transactions and a list of ones to be reversed.
     * 
     * @param achDocument The original document
     * @param transactionsList A list of transactions flagged by the user to reverse
     * @return The newly generated document
     */
    public ACHDocument generateDocument(ACHDocument achDocument, List<SelectedTransactionToReturn> transactionsList) throws Exception {
        log.trace("ReturnGenerator::generateDocument called...");
        
        // The line count starts at the file header and then grows by one each for the batch
        // header, the detail, the addenda (counted in createTransaction) and the batch control.
        // The file control is counted last.
        ACHDocument newDoc = new ACHDocument();
        newDoc.setFileHeader(createFileHeader(achDocument));
        incrementNumberOfLines(newDoc);
        
        List<ACHBatch> newDocBatches = new ArrayList<>();
        // Batch numbers start at 1 and follow the order of transactionsList. An empty list yields
        // a file with only a header and a control, and no batches.
        int batchNum = 0;   // Facilitates the creation of batch#
        
        Iterator<SelectedTransactionToReturn> iter = transactionsList.iterator();
        while (iter.hasNext()) {
            SelectedTransactionToReturn aSelectedTransaction = iter.next();
            ACHBatch originalBatch = aSelectedTransaction.getBatch();
            // Throws ClassCastException if the original batch header is not a GeneralBatchHeader.
            GeneralBatchHeader originalBatchHeader = (GeneralBatchHeader) originalBatch.getBatchHeader();
            EntryDetail originalTransaction = aSelectedTransaction.getBatchDetail().getDetailRecord();
            BatchControl originalBatchControl = originalBatch.getBatchControl();
            
            batchNum++; // increment the batch#
            ACHBatch newBatch = new ACHBatch();
            newDocBatches.add(newBatch);
            
            // assign batch header
            GeneralBatchHeader newBatchHeader = createBatchHeader(originalBatchHeader, originalTransaction, batchNum);
            newBatch.setBatchHeader(newBatchHeader);
            incrementNumberOfLines(newDoc);
            
            // assign transaction and addenda, if any
            ACHBatchDetail newTransaction = createTransaction(newDoc, originalBatchHeader, aSelectedTransaction, batchNum);
            newBatch.addDetail(newTransaction);
            incrementNumberOfLines(newDoc);
            
            // assign batch control
            BatchControl newBatchControl = createBatchControl(achDocument, newBatch, originalBatchControl, 
                    aSelectedTransaction.getBatchDetail().getDetailRecord(), batchNum);
            newBatch.setBatchControl(newBatchControl);
            incrementNumberOfLines(newDoc);
            }
        // Batches must be attached before createFileControl, which derives its totals from newDoc.
        newDoc.setBatches(newDocBatches);
        
        newDoc.setFileControl(createFileControl(newDoc));
        incrementNumberOfLines(newDoc);
        
        return newDoc;
    }
    
    /**
     * Generates the file header of the document.  Key fields copied from the original file header
     * @param doc The original document
     * @return The new file header
     */
    private FileHeader createFileHeader(ACHDocument doc) throws Exception {
        log.trace("ReturnGenerator::createFileHeader called...");
        FileHeader fileHeader = new FileHeader();
        
        // copy some of the fields from the original ACH file
        fileHeader.setPriorityCode(doc.getFileHeader().getPriorityCode());
        fileHeader.setImmediateDestination(doc.getFileHeader().getImmediateDestination());
        fileHeader.setImmediateOrigin(doc.getFileHeader().getImmediateOrigin());
        // The same instant feeds both the creation date and the time, so the two cannot disagree
        // across midnight.
        Date todayDate = new Date();
        fileHeader.setFileCreationDate(todayDate);
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("HHmm");   // HHmm is 24 hr format for hours and minutes
        fileHeader.setFileCreationTime(simpleDateformat.format(todayDate));
        fileHeader.setFileIdModifier(doc.getFileHeader().getFileIdModifier());
        
        // defaults
        fileHeader.setRecord("094");
        fileHeader.setBlockingFactor("10");
        fileHeader.setFormatCode("1");
        
        // other copied fields
        fileHeader.setImmediateDestinationName(doc.getFileHeader().getImmediateDestinationName());
        fileHeader.setImmediateOriginName(doc.getFileHeader().getImmediateOriginName());
        
        return fileHeader;
    }
    
    /**
     * Generates the reversal's file control
     * @param reverseDoc Newly generated document with none of the control info filled in
     * @return The new file control
     */
    private FileControl createFileControl(ACHDocument reverseDoc) throws Exception {
        log.trace("ReturnGenerator::createFileControl called...");
        FileControl fileControl = new FileControl();
        
        fileControl.setBatchCount(reverseDoc.getBatchCount());
        fileControl.setBlockCount(facade.calculateBlockCount(reverseDoc));
        
        // calculate total number of entry detail records and addendas for entire document
        try {
            fileControl.setEntryAddendaCount(facade.calculateTransAndAddendaCount(reverseDoc, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // calculate file hash
        fileControl.setEntryHashTotals(facade.calculateFileHash(reverseDoc, false));
        
        // set total debits and credits from the calculated file balances
        Balances balances = facade.calculateFileBalances(reverseDoc, false);
        fileControl.setTotalDebits(balances.getDebits());
        fileControl.setTotalCredits(balances.getCredits());
        return fileControl;
    }
    
    /**
     * Creates the ACHBatchDetail record with a return addendum.
     * 
     * @param doc The new document being generated
     * @param originalBatchHeader The batch header of the batch this transaction belongs to
     * @param selectedTransaction The selected transaction to be reversed
     * @param batchNum The reversal batch number
     * @return The new batch detail
     */
    public ACHBatchDetail createTransaction(ACHDocument doc, GeneralBatchHeader originalBatchHeader, SelectedTransactionToReturn selectedTransaction,
            int batchNum) throws Exception {
        log.trace("ReturnGenerator::createTransaction( called...");
        ACHBatchDetail batchDetail = new ACHBatchDetail();
        // The return entry swaps roles: the original originator's DFI becomes the receiving DFI.
        EntryDetail entryDetail = new WEBEntryDetail();
        
        /*
         * Convert incoming transaction code into its return code
         */
        TransactionCodeData transactionCode = TransactionCodeLookupService.getInstance().getTransactionCodeData(
                selectedTransaction.getBatchDetail().getDetailRecord().getTransactionCode());
        entryDetail.setTransactionCode(transactionCode.getReturnCode());
        
        // set ODFI since it is the originator
        entryDetail.setReceivingDfiIdentification(originalBatchHeader.getOriginatorDFIIdentifier());
        
        // Calculate the RDFI check digit from the ODFI
        try {
            entryDetail.setCheckDigit((short) CheckDigitHelper.calculateCheckDigit(originalBatchHeader.getOriginatorDFIIdentifier()));
        } catch (Exception e) {
            log.error("Attempting to extract check digit from ODFI error: {}", e.getMessage());
            e.printStackTrace();
            throw new Exception("Extracting check digit from ODFI: " + e.getMessage());
        }
        
        // update the DFI account number optional
        Optional<String> str = ACHDetailRecordFacade.getDfiAccountNumber(Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord()));
        if (str.isPresent()) {
            ACHDetailRecordFacade.updateDfiAccountNumber(Optional.ofNullable(entryDetail), str.get());
        }
        
        // update the transaction amount
        entryDetail.setAmount(selectedTransaction.getBatchDetail().getDetailRecord().getAmount());
        
        // Update the identification number optional
        Optional<String> identificationNumberStr = ACHDetailRecordFacade.getIdentificationNumber(
                Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord()));
        if (identificationNumberStr.isPresent()) {
            ACHDetailRecordFacade.updateIdentificationNumber(Optional.ofNullable(entryDetail), identificationNumberStr.get());
        }
        
        // Update individual name or receiving company name optional
        Optional<String> receivingCompanyNameStr = ACHDetailRecordFacade.getIndividualNameORReceivingCompanyName(
                Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord()));
        if (receivingCompanyNameStr.isPresent()) {
            ACHDetailRecordFacade.updateIndividualNameORReceivingCompanyName(Optional.ofNullable(entryDetail), receivingCompanyNameStr.get());
        }
        
        // Update discretionary data optional
        Optional<String> discretionaryDataStr = ACHDetailRecordFacade.getDiscretionaryData(
                Optional.ofNullable(selectedTransaction.getBatchDetail().getDetailRecord()));
        if (discretionaryDataStr.isPresent()) {
            ACHDetailRecordFacade.updateDiscretionaryData(Optional.ofNullable(entryDetail), discretionaryDataStr.get());
        }
        
        // Set the addenda record indicator
        entryDetail.setAddendaRecordIndicator((short) 1);
        
        // Update the batch trace numbers
        String batchNumString = Integer.toString(batchNum);
        batchNumString = StringUtils.leftPad(batchNumString, 7, '0');
        
        // Assigning RDFI + zero-padded batch number
        if (StringUtils.isNotBlank(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification()) && 
                NumberUtils.isDigits(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification())) {
            entryDetail.setTraceNumber(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification() + batchNumString);
        } else {
            log.warn("RDFI is blank or not digits. Setting trace number with no RDFI");
            entryDetail.setTraceNumber(StringUtils.leftPad(batchNumString, 15, '0'));
        }
        
        batchDetail.setDetailRecord(entryDetail);
        
        // Add ReturnAddendaRecord
        Optional<AddendaRecord> newAddenda = generateAddenda(batchDetail, selectedTransaction);
        if (newAddenda.isPresent()) {
            batchDetail.addAddendaRecord(newAddenda.get());
            incrementNumberOfLines(doc);
        }
        
        return batchDetail;
    }
    
    /**
     * Populates the ReturnAddendaRecord
     * 
     * @param batchDetail The current batch detail
     * @param selectedTransaction The selected transaction
     * @return The new addenda record
     */
    private Optional<AddendaRecord> generateAddenda(ACHBatchDetail batchDetail, SelectedTransactionToReturn selectedTransaction) throws Exception {
        log.trace("ReturnGenerator::generateAddenda called...");
        ReturnAddendaRecord addendaRecord = new ReturnAddendaRecord();
        
        addendaRecord.setReturnReasonCode(selectedTransaction.getReversalCode());
        // new BigInteger throws NumberFormatException if the original trace number is null or not
        // numeric. That failure aborts generation of the whole file.
        addendaRecord.setOriginalEntryTraceNumber(new BigInteger(selectedTransaction.getBatchDetail().getDetailRecord().getTraceNumber()));
        addendaRecord.setOriginalReceivingDFIID(selectedTransaction.getBatchDetail().getDetailRecord().getReceivingDfiIdentification());

        // if trace number of entry detail is a number, use it in the addenda
        if (NumberUtils.isDigits(batchDetail.getDetailRecord().getTraceNumber())) {
            addendaRecord.setTraceNumber(new BigInteger(batchDetail.getDetailRecord().getTraceNumber()));
            return Optional.ofNullable(addendaRecord);
        } else {
            throw new Exception("Trace number " + batchDetail.getDetailRecord().getTraceNumber() + " has non-digits.");
        }
    }
    
    /**
     * Create the batch's header record
     * @param originalBatchHeader The original header
     * @param entryDetail The original detail record the header is a parent to
     * @param batchNum The reversal batch number
     * @return The new batch header
     */
    private GeneralBatchHeader createBatchHeader(GeneralBatchHeader originalBatchHeader, EntryDetail entryDetail, int batchNum) {
        log.trace("ReturnGenerator::createBatchHeader called...");
        GeneralBatchHeader batchHeader = new GeneralBatchHeader();

        batchHeader.setServiceClassCode(originalBatchHeader.getServiceClassCode());
        batchHeader.setCompanyName(originalBatchHeader.getCompanyName());
        batchHeader.setCompanyDiscretionaryData(originalBatchHeader.getCompanyDiscretionaryData());
        batchHeader.setCompanyID(originalBatchHeader.getCompanyID());
        batchHeader.setStandardEntryClassCode(originalBatchHeader.getStandardEntryClassCode());
        batchHeader.setCompanyEntryDescription(originalBatchHeader.getCompanyEntryDescription());
        batchHeader.setCompanyDescriptiveDate(originalBatchHeader.getCompanyDescriptiveDate());
        // The effective entry date is the current date, not the original batch's date.
        batchHeader.setEffectiveEntryDate(new Date());
        batchHeader.setOriginatorStatusCode(originalBatchHeader.getOriginatorStatusCode());
        // Role swap: the original entry's RDFI becomes this batch's originator DFI, which is the
        // reverse of the receiving DFI set in createTransaction.
        batchHeader.setOriginatorDFIIdentifier(entryDetail.getReceivingDfiIdentification());
        batchHeader.setBatchNumber(batchNum);

        return batchHeader;
    }
    
    /**
     * Generates the Batch Control record
     * @param achDocument The original document
     * @param newBatch The newly constructed batch
     * @param originalBatchControl The original batch control record
     * @param entryDetail The original detail record of this batch
     * @param batchNum The reversal batch number
     * @return The new batch control
     */
    private BatchControl createBatchControl(ACHDocument achDocument, ACHBatch newBatch, BatchControl originalBatchControl, EntryDetail entryDetail, int batchNum)
            throws Exception {
        log.trace("ReturnGenerator::createBatchControl called...");
        BatchControl batchControl = new BatchControl();
        
        batchControl.setServiceClassCode(originalBatchControl.getServiceClassCode());
        batchControl.setEntryAddendaCount(facade.calculateTransAndAddendaCount(newBatch));
        // The batch hash comes back as a number and is widened to BigInteger for the control
        // field.
        batchControl.setEntryHash(BigInteger.valueOf(facade.calculateBatchHash(newBatch)));
        Balances balances = facade.calculateBatchBalances(achDocument, newBatch, false);
        batchControl.setTotalDebits(balances.getDebits());
        batchControl.setTotalCredits(balances.getCredits());
        
        batchControl.setCompanyIdentification(originalBatchControl.getCompanyIdentification());
        // Use the new batch header details to override the original batch control's
        batchControl.setOriginatingDfiIdentification(((GeneralBatchHeader) newBatch.getBatchHeader()).getOriginatorDFIIdentifier());
        batchControl.setBatchNumber(batchNum);
        return batchControl;
    }
    
    /**
     * Increments the total number of lines in the document
     * @param doc The new document being worked upon
     */
    private void incrementNumberOfLines(ACHDocument doc) {
        int currentNumberOfLines = doc.getNumberOfLines();
        doc.setNumberOfLines(currentNumberOfLines + 1);
    }
}
