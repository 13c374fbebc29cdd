/*
 * Holds one ACH file in two forms: the domain view (file header, batches of details with addenda,
 * file control) and the raw text lines with their parsed record objects. It also stores the
 * validation errors found for each line. numberOfLines is tracked apart from the lines vector, so
 * callers must keep it matching through setNumberOfLines. Transaction and addenda totals are
 * computed lazily from the batches and cached.
 */
package com.dralelix.jach.document;

import com.dralelix.jach.domain.ACHRecord;
import com.dralelix.jach.domain.AddendaRecord;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class ACHDocument {

    /**
     * Filler line made only of the digit 9, appended by addPaddingLines.
     */
    public static final String PADDING_STRING = "9999999999999999999999999999999999999999999999999999999999999999999999999999999999999999999999";

    private boolean modified = false;
    private boolean valid = true;

    private FileHeader fileHeader;
    private List<ACHBatch> batches = new ArrayList<ACHBatch>();
    /**
     * Null until first read or explicitly set; setting it to null makes getTransactionCount count
     * again.
     */
    private Integer transactionCount;
    private Integer addendaCount;
    private FileControl fileControl;
    /**
     * lineAdd does not change this; only setNumberOfLines, lineRemove (minus one) and
     * addPaddingLines do.
     */
    private int numberOfLines;

    private Vector<String> lines = new Vector<String>();
    /**
     * Null until setAchRecordObjects is called, and getAchRecordObjectAt returns an empty Optional
     * in that state.
     */
    private Vector<ACHRecord> achRecordObjects = null;

    /**
     * Maps a line number to its error messages; a cleared line keeps its entry with an empty list.
     */
    private Map<Integer,List<String>> errorListPerLine = new HashMap<Integer, List<String>>();
    /**
     * Each row holds two cells: the line number as a decimal string, then the message.
     */
    private Vector<Vector<String>> fieldValidationErrorRows = new Vector<Vector<String>>();
    private Vector<Vector<String>> bankAccountalidationErrorRows = new Vector<Vector<String>>();


    public ACHDocument() {
    }

    public ACHDocument addBatch(ACHBatch batch) {
        // Recreates the list when setBatches stored null, so adding a batch does not fail.
        batches = batches == null ? new ArrayList<ACHBatch>() : batches;
        batches.add(batch);
        return this;
    }

    public FileHeader getFileHeader() {
        return fileHeader;
    }

    public ACHDocument setFileHeader(FileHeader fileHeader) {
        this.fileHeader = fileHeader;
        return this;
    }

    public List<ACHBatch> getBatches() {
        return batches;
    }

    public ACHDocument setBatches(List<ACHBatch> batches) {
        this.batches = batches;
        return this;
    }

    public FileControl getFileControl() {
        return fileControl;
    }

    public ACHDocument setFileControl(FileControl fileControl) {
        this.fileControl = fileControl;
        return this;
    }

    /**
     * Returns 0 when batches were set to null.
     */
    public final int getBatchCount() {
        return Optional.ofNullable(batches)
                .map(List::size)
                .orElse(0);
    }

    public int getNumberOfLines() {
        return numberOfLines;
    }

    public ACHDocument setNumberOfLines(int numberOfLines) {
        this.numberOfLines = numberOfLines;
        return this;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void lineAdd(String line) {
        lines.add(line);
    }
    
    public String lineRemove(int index) {
        numberOfLines--;
        return lines.remove(index);
    }
    
    public Vector<String> getLines() {
        return lines;
    }
    
    /**
     * Based on numberOfLines, not lines.size(). For example, 23 lines leave remainder 3 and need 7
     * padding lines to reach 30, while 30 lines need none.
     */
    public int paddingLinesNeeded() {
        int remainder = numberOfLines % 10;
        if (remainder == 0) return 0;
        return 10 - remainder;
    }

    /**
     * Appends PADDING_STRING filler lines and adds the same count to numberOfLines. A second call adds
     * nothing, because the total is then a multiple of 10.
     */
    public void addPaddingLines() {
        
        int paddingLineCount = paddingLinesNeeded();
        
        for (int i=0; i < paddingLineCount; i++) {
            lines.add(PADDING_STRING);
        }
        numberOfLines += paddingLineCount;
    }


    public Map<Integer, List<String>> getErrorListPerLine() {
        return errorListPerLine;
    }

    public final List<String> getErrorListForLine(Integer lineNumber) {
        return errorListPerLine.get(lineNumber);
    }

    public final void setErrorListForLine(Integer lineNumber, List<String> errors) {
        errorListPerLine.put(lineNumber, errors);
    }

    /**
     * The first error for a line creates and stores its list, so later errors for the same line
     * are appended to it.
     */
    public void addErrorForLine(Integer lineNumber, String error) {

        List<String> errorList = errorListPerLine.get(lineNumber);
        if (errorList == null){
            errorList = new ArrayList<String>();
            errorListPerLine.put(lineNumber, errorList);
        }
        
        errorList.add(error);
    }

    /**
     * A missing entry and an empty list both count as no errors.
     */
    public final boolean lineHasErrors(Integer lineNumber) {
        List<String> errorList = errorListPerLine.get(lineNumber);
        return (errorList != null && errorList.size() > 0) ;
    }

    /**
     * Empties the list in place but keeps the map entry, so lineHasErrors reports false afterward.
     */
    public final void clearErrorListForLine(Integer lineNumber) {
        if (this.errorListPerLine != null) {
            List<String> errorList = errorListPerLine.get(lineNumber);
            if (errorList != null && errorList.size() > 0) {
                errorList.clear();
            }
        }
    }

    public Vector<Vector<String>> getFieldValidationErrorRows() {
        return fieldValidationErrorRows;
    }

    @Deprecated
    public void addFieldValidationErrorRow(Vector<String> errorRow) {
        fieldValidationErrorRows.add(errorRow);
    }
    public void addFieldValidationError(int lineNumber, String error) {
        Vector<String> errorRow = new Vector<String>();
        errorRow.add(Integer.toString(lineNumber));
        errorRow.add(error);
        fieldValidationErrorRows.add(errorRow);
    }

    public void clearFieldValidationError() {
        fieldValidationErrorRows.clear();
    }

    /**
     * Each row's first cell must parse as an integer, or Integer.valueOf throws.
     */
    public void removeFieldValidationErrorsForLine(int lineNumber) {

        if (this.fieldValidationErrorRows == null) return;
        
        int sizeOfVector = this.fieldValidationErrorRows.size();
        Vector<String> aRow;
        for (int i=0; i < sizeOfVector; i++) {
            aRow = fieldValidationErrorRows.get(i);
            
            int lineNumberInCurrentRow = Integer.valueOf(aRow.get(0));
            if (lineNumberInCurrentRow == lineNumber) {
                fieldValidationErrorRows.remove(i);
                i--;
                sizeOfVector--;
            }
        }

    }
    
    
    public void addBankAccountdValidationError(int lineNumber, String error) {
        Vector<String> aRow = new Vector<String>();
        
        aRow.add(Integer.toString(lineNumber));
        // Blank or null messages are stored as Unknown, so every row has readable text.
        aRow.add(StringUtils.isBlank(error) ? "Unknown" : error);
        bankAccountalidationErrorRows.add(aRow);
    }
    
    public Vector<Vector<String>> getBankAccountalidationErrorRows() {
        return bankAccountalidationErrorRows;
    }

    public void clearBankAccountalidationErrorRows() {
        bankAccountalidationErrorRows.clear();
    }

    /**
     * Sums the detail counts over all batches on the first call and caches the total, so later
     * batch changes show only after setTransactionCount(null). For example, batches with 3 and 4
     * details give 7.
     */
    public Integer getTransactionCount() {

        if (transactionCount == null) {

            List<ACHBatch> batches = getBatches();
            int transactionCountLocal = 0;

            for (Iterator<ACHBatch> batchIter = batches.iterator(); batchIter.hasNext(); ) {
                ACHBatch achBatch = batchIter.next();
                List<ACHBatchDetail> achBatchDetailList = achBatch.getDetails();
                transactionCountLocal += achBatchDetailList.size();
            }

            transactionCount = transactionCountLocal;
        }
        return transactionCount;
    }

    public void setTransactionCount(Integer transactionCount) {
        this.transactionCount = transactionCount;
    }

    /**
     * Counts the addenda records of every detail in every batch and caches the result like the
     * transaction count; two details with 1 and 2 addenda give 3.
     */
    public Integer getAddendaCount() {

        if (addendaCount == null) {

            List<ACHBatch> batches = getBatches();
            int addendaCountLocal = 0;

            for (Iterator<ACHBatch> batchIter = batches.iterator(); batchIter.hasNext(); ) {
                ACHBatch achBatch = batchIter.next();
                List<ACHBatchDetail> achBatchDetailList = achBatch.getDetails();

                for (Iterator<ACHBatchDetail> batchDetailIter = achBatchDetailList.iterator(); batchDetailIter.hasNext(); ) {

                    ACHBatchDetail achBatchDetail = batchDetailIter.next();
                    List<AddendaRecord> addendaRecords = achBatchDetail.getAddendaRecords();

                    addendaCountLocal += addendaRecords.size();
                }
            }

            addendaCount = addendaCountLocal;
        }
        return addendaCount;
    }

    public void setAddendaCount(Integer addendaCount) {
        this.addendaCount = addendaCount;
    }

    public Vector<ACHRecord> getAchRecordObjects() {
        return achRecordObjects;
    }

    public void setAchRecordObjects(Vector<ACHRecord> achACHRecordObjects) {
        this.achRecordObjects = achACHRecordObjects;
    }

    /**
     * index is one-based, so index 1 reads element 0. An out-of-range index throws from Vector.get
     * instead of giving an empty Optional.
     */
    public Optional<ACHRecord> getAchRecordObjectAt(int index) {
        if (achRecordObjects != null)
            return Optional.ofNullable(achRecordObjects.get(index-1));
        else
            return Optional.empty();
    }

    public final boolean isModified() {
        return modified;
    }

    public final void setModified(boolean modified) {
        this.modified = modified;
    }
}
