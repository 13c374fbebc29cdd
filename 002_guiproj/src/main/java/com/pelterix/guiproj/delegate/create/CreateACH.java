/*
 * Builds a single-batch ACH document from CSV-derived metadata and parsed CSV lines, writing
 * records in file order: file header, one batch header, one entry detail per CSV line, batch
 * control, then file control. Each record is filled in, rendered to text through AchFacade and
 * appended with addLine, while a running counter gives the records line numbers starting at 1.
 * After the file control is added, a series of facade calls runs over the finished document. An
 * effective entry date that fails to parse is shown in an error dialog and surfaced as
 * CreateACHException.
 */
package com.pelterix.guiproj.delegate.create;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.detail.CCDEntryDetail;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.create.model.CsvLineElements;
import com.pelterix.guiproj.delegate.create.model.CsvToAchMetadata;
import com.pelterix.guiproj.ui.dialog.DialogHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class  CreateACH {

  /**
   * Document that createACH fills and returns; it is created once per instance, so a second
   * createACH call on the same instance appends to the same document.
   */
  private ACHDocument achDocument;
  private AchFacade achFacade;
  
  public CreateACH() {
    achDocument = new ACHDocument();
    achFacade = new AchFacade();
  }
  
  /**
   * Line numbers run 1 for the file header, 2 for the batch header, 3 through n+2 for n CSV lines,
   * n+3 for batch control and n+4 for file control. For example, 4 CSV lines give 8 lines, and
   * that final count is stored as the document's number of lines.
   */
  public ACHDocument createACH(CsvToAchMetadata csvToAchMetadata, List<CsvLineElements> csvLines) throws Exception {
    
    int lineNumber = 0;
    int batchNumber = 1;
 
    log.info("CreateACH -- File Header  --->>>");
    // --- File Header ---
    FileHeader fileHeader = new FileHeader();

    lineNumber++;
    fileHeader.setLineNumber(lineNumber);
    fileHeader.setFileCreationDate(new Date());
    SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
    fileHeader.setFileCreationTime(timeFormat.format(new Date()));
    fileHeader.setBlockingFactor("10");
    fileHeader.setFileIdModifier("1");
    fileHeader.setFormatCode("1");
    // The destination and origin values are stripped of surrounding whitespace and then given one
    // leading space; a null metadata value makes strip throw NullPointerException before any
    // record is added.
    fileHeader.setImmediateDestination(" " + csvToAchMetadata.getFH_ImmediateDestination().strip());
    fileHeader.setImmediateDestinationName(csvToAchMetadata.getFH_ImmediateDestinationName().strip());
    fileHeader.setImmediateOrigin(" " + csvToAchMetadata.getFH_ImmediateOrigin().strip());
    fileHeader.setImmediateOriginName(csvToAchMetadata.getFH_ImmediateOriginName().strip());
    fileHeader.setPriorityCode("01");
    String fileHeaderAsString = achFacade.getFileHeaderString(fileHeader);
    achFacade.addLine(achDocument, fileHeaderAsString);
    achDocument.setFileHeader(fileHeader);
    log.info("CreateACH -- File Header  <<<---");
    
    List<ACHBatch> batches = new ArrayList<>();
    achDocument.setBatches(batches);
    
    ACHBatch batch = new ACHBatch();
    batches.add(batch);
 
    log.info("CreateACH -- Batch Header --->>>");
    // --- Batch Header ---
    GeneralBatchHeader batchHeader = new GeneralBatchHeader();
    batch.setBatchHeader(batchHeader);
    lineNumber++;
    batchHeader.setLineNumber(lineNumber);
    batchHeader.setServiceClassCode("200");   // 200 - credits and debits, 220 - credits, 225 - debits
    batchHeader.setCompanyName(csvToAchMetadata.getBH_companyName());
    batchHeader.setCompanyID(csvToAchMetadata.getBH_companyIdentification());
    batchHeader.setStandardEntryClassCode(csvToAchMetadata.getBH_secCode());// PPD CCD etc
    batchHeader.setCompanyEntryDescription(csvToAchMetadata.getBH_companyEntryDescription());
    batchHeader.setCompanyDescriptiveDate(csvToAchMetadata.getBH_companyDescriptiveDate());
    
    Date effective_entry_date_formatted;
    try {
      // SimpleDateFormat parses leniently by default, so out-of-range fields such as month 13 roll
      // over into a later date instead of failing; only text that cannot be read against yyMMdd
      // reaches the catch.
      effective_entry_date_formatted = new SimpleDateFormat("yyMMdd").parse(csvToAchMetadata.getBH_effectiveEntryDate());
    } catch (ParseException e) {
      e.printStackTrace();
      log.error("Date {} parsing error in CsvDialog submit", csvToAchMetadata.getBH_effectiveEntryDate());
      // The user sees the dialog before the exception propagates, and the caller receives
      // CreateACHException carrying the parser's message.
      DialogHelper.errorMessage("Date parsing error: " +csvToAchMetadata.getBH_effectiveEntryDate());
      throw new CreateACHException(e.getMessage());
    }
    batchHeader.setEffectiveEntryDate(effective_entry_date_formatted);
    batchHeader.setOriginatorStatusCode("1");
    batchHeader.setOriginatorDFIIdentifier(csvToAchMetadata.getBH_odfi());
    batchHeader.setBatchNumber(1);
    String batchHeaderAsString = achFacade.getBatchHeaderString(batchHeader);
    achFacade.addLine(achDocument, batchHeaderAsString);
    log.info("CreateACH -- Batch Header <<<---");
    
    List<ACHBatchDetail> transList = new ArrayList<>();
    batch.setDetails(transList);
     // --- Add the Transactions ---
    for (CsvLineElements csvLine : csvLines) {

      ACHBatchDetail currentDetail = new ACHBatchDetail();

      CCDEntryDetail transaction = new CCDEntryDetail();
      lineNumber++;
      transaction.setLineNumber(lineNumber);
      currentDetail.setDetailRecord(transaction);
      transaction.setDfiAccountNumber(csvLine.getAccount());
      // The sign of the CSV amount picks the transaction code and the stored amount is its
      // absolute value: -150.00 gives code 22 and amount 150.00, while 150.00 or zero gives code
      // 27.
      transaction.setTransactionCode(csvLine.getAmount().compareTo(BigDecimal.ZERO) < 0 ? 22 : 27);
      transaction.setAmount(csvLine.getAmount().abs());
      // The RDFI value is split into its first eight characters and a ninth check digit, so
      // "123456789" gives "12345678" and 9. A value shorter than nine characters, or one with a
      // non-digit ninth character, makes Integer.valueOf throw NumberFormatException.
      transaction.setReceivingDfiIdentification(StringUtils.substring(csvLine.getRdfi(), 0, 8));
      transaction.setCheckDigit(Integer.valueOf(StringUtils.substring(csvLine.getRdfi(), 8, 9)).shortValue());
      transaction.setAddendaRecordIndicator(Integer.valueOf(0).shortValue());
      // The trace number is the first eight characters of the ODFI followed by a seven-digit
      // sequence. The sequence is read before this detail is added to transList, so the first
      // entry gets 0000001 and the third gets 0000003.
      transaction.setTraceNumber(StringUtils.substring(csvToAchMetadata.getBH_odfi(), 0, 8) 
          + StringUtils.leftPad(String.valueOf(transList.size() + 1), 7, "0"));
      String transactionAsString = achFacade.getTransactionString(transaction);
      achFacade.addLine(achDocument, transactionAsString);
      transList.add(currentDetail);
    }

    // --- Batch Control ---
    BatchControl batchControl = new BatchControl();
    // The counts, hash and totals set here are zero when this line is rendered; the facade calls
    // at the end of the method work on the completed document.
    batch.setBatchControl(batchControl);
    lineNumber++;
    batchControl.setLineNumber(lineNumber);
    batchControl.setBatchNumber(1);
    batchControl.setCompanyIdentification(csvToAchMetadata.getBH_companyIdentification());
    batchControl.setEntryAddendaCount(0);
    batchControl.setEntryHash(BigInteger.ZERO);
    batchControl.setOriginatingDfiIdentification(csvToAchMetadata.getBH_odfi());
    batchControl.setServiceClassCode("200");
    batchControl.setTotalCredits(BigDecimal.ZERO);
    batchControl.setTotalDebits(BigDecimal.ZERO);
    String batchControlAsString = achFacade.getBatchControlString(batchControl);
    achFacade.addLine(achDocument, batchControlAsString);

    log.info("CreateACH -- File Control  --->>>");
    FileControl fileControl = new FileControl();
    lineNumber++;
    fileControl.setLineNumber(lineNumber);
    fileControl.setBatchCount(1);
    int blockCount = achFacade.calculateBlockCount(achDocument);
    fileControl.setBatchCount(blockCount);
    fileControl.setEntryAddendaCount(0);
    fileControl.setEntryHashTotals(0L);
    fileControl.setTotalCredits(BigDecimal.ZERO);
    fileControl.setTotalDebits(BigDecimal.ZERO);
    String fileControlAsString = achFacade.getFileControlString(fileControl);
    achFacade.addLine(achDocument, fileControlAsString);
    achDocument.setFileControl(fileControl);
    log.info("CreateACH -- File Control  <<<---");
    
    // These calls run only after every record has been appended and the file control set on the
    // document, and the line count is stored before updateBlockCount runs; moving them earlier
    // would have them work on a partial document.
    achFacade.adjustFileBalances(achDocument);
    achFacade.calculateTransAndAddendaCount(achDocument, true);
    achDocument.setNumberOfLines(lineNumber);
    achFacade.updateBlockCount(achDocument);
    achFacade.calculateFileHash(achDocument, true);
    achFacade.updateBatchCount(achDocument);
    
    return achDocument;
  }
}
