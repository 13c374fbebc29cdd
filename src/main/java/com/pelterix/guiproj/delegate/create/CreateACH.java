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
public class CreateACH {
	
	private ACHDocument	achDocument	= new ACHDocument();
	private AchFacade		achFacade		= new AchFacade();
	
	public ACHDocument createACH( CsvToAchMetadata csvToAchMetadata, List<CsvLineElements> csvLines ) throws Exception {
		final int companyBatchNumber = 1;
		// Each record takes the next number in the order it is written. With three CSV lines, the
		// file control ends up as line 7.
		int lineNumber = 0;
		int batchNumber = 1;
		
		//
		// File Header
		//
		log.info("CreateACH -- File Header  --->>>");
		FileHeader fileHeader = new FileHeader();
		lineNumber ++;
		fileHeader.setLineNumber(lineNumber);
		fileHeader.setFileCreationDate(new Date());
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
		fileHeader.setFileCreationTime(timeFormat.format(new Date()));
		fileHeader.setBlockingFactor("10");
		fileHeader.setFileIdModifier("1");
		fileHeader.setFormatCode("1");
		// The destination field is a blank followed by the routing number. The same applies to the
		// origin below. A null metadata value throws NullPointerException here.
		fileHeader.setImmediateDestination(" " + csvToAchMetadata.getFH_ImmediateDestination().strip());
		fileHeader.setImmediateDestinationName(csvToAchMetadata.getFH_ImmediateDestinationName().strip());
		fileHeader.setImmediateOrigin(" " + csvToAchMetadata.getFH_ImmediateOrigin().strip());
		fileHeader.setImmediateOriginName(csvToAchMetadata.getFH_ImmediateOriginName().strip());
		fileHeader.setPriorityCode("01");
		// Get the file header record in String format so that it can be saved in the achDocument.
		String fileHeaderAsString = achFacade.getFileHeaderString(fileHeader);
		achFacade.addLine(achDocument, fileHeaderAsString);
		// Now save the fileHeader object in the achDocument
		achDocument.setFileHeader(fileHeader);
		log.info("CreateACH -- File Header  <<<---");
		
		//
		// Batch List
		//
		List<ACHBatch> batches = new ArrayList<>();
		achDocument.setBatches(batches);
		
		//
		// Batch 1
		//
		ACHBatch batch = new ACHBatch();
		batches.add(batch);
		
		//
		// Batch Header
		//
		log.info("CreateACH -- Batch Header --->>>");
		GeneralBatchHeader batchHeader = new GeneralBatchHeader();
		batch.setBatchHeader(batchHeader);
		
		lineNumber++;
		batchHeader.setLineNumber(lineNumber);
		batchHeader.setServiceClassCode("200");
		batchHeader.setCompanyName(csvToAchMetadata.getBH_companyName());
		batchHeader.setCompanyID(csvToAchMetadata.getBH_companyIdentification());
		batchHeader.setStandardEntryClassCode(csvToAchMetadata.getBH_secCode());
		batchHeader.setCompanyEntryDescription(csvToAchMetadata.getBH_companyEntryDescription());
		batchHeader.setCompanyDescriptiveDate(csvToAchMetadata.getBH_companyDescriptiveDate());
		Date effective_entry_date_formatted;
		try {
			// SimpleDateFormat is lenient by default, so out-of-range parts such as month 13 roll
			// over instead of failing. Text that cannot be parsed at all is rethrown as
			// CreateACHException.
			effective_entry_date_formatted = new SimpleDateFormat("yyMMdd").parse(csvToAchMetadata.getBH_effectiveEntryDate());
		} catch( ParseException e ) {
			e.printStackTrace();
			log.error("Date {} parsing error in CsvDialog submit", csvToAchMetadata.getBH_effectiveEntryDate());
			throw new CreateACHException(e.getMessage());
		}
		batchHeader.setEffectiveEntryDate(effective_entry_date_formatted);
		batchHeader.setOriginatorStatusCode("1");
		batchHeader.setOriginatorDFIIdentifier(csvToAchMetadata.getBH_odfi());
		// The same constant goes into the batch control, so header and control always agree.
		batchHeader.setBatchNumber(companyBatchNumber);
		// Get the batch header record in String format so that it can be saved in the achDocument.
		String batchHeaderAsString = achFacade.getBatchHeaderString(batchHeader);
		achFacade.addLine(achDocument, batchHeaderAsString);
		log.info("CreateACH -- Batch Header <<<---");
		
		//
		// Transaction List
		//
		List<ACHBatchDetail> transList = new ArrayList<>();
		batch.setDetails(transList);
		
		// With an empty list, the batch is still written with a header and a control but no
		// entries.
		for( CsvLineElements csvLine : csvLines ) {
			
			//
			// Transaction
			//
			ACHBatchDetail currentDetail = new ACHBatchDetail();
			CCDEntryDetail transaction = new CCDEntryDetail();
			
			lineNumber ++;
			transaction.setLineNumber(lineNumber);
			currentDetail.setDetailRecord(transaction);
			transaction.setDfiAccountNumber(csvLine.getAccount());
			// A negative amount gives code 22. Zero or positive gives 27.
			transaction.setTransactionCode(csvLine.getAmount().compareTo(BigDecimal.ZERO) < 0 ? 22 : 27);
			transaction.setAmount(csvLine.getAmount().abs());
			transaction.setReceivingCompanyName(csvLine.getReceivingCompanyName());
			// The rdfi is split into its first 8 characters and its 9th, which becomes the check
			// digit. The check digit is not verified here. A null or shorter rdfi makes
			// Integer.valueOf throw NumberFormatException.
			transaction.setReceivingDfiIdentification(StringUtils.substring(csvLine.getRdfi(), 0, 8));
			transaction.setCheckDigit(Integer.valueOf(StringUtils.substring(csvLine.getRdfi(), 8, 9)).shortValue());
			transaction.setAddendaRecordIndicator(Integer.valueOf(0).shortValue());
			// This is computed before transList.add, so size() + 1 is this entry's 1-based
			// position. For example, with ODFI "12345678" the third entry gets trace
			// "123456780000003". leftPad never truncates past 7 digits.
			transaction.setTraceNumber(StringUtils.substring(csvToAchMetadata.getBH_odfi(), 0, 8) + StringUtils.leftPad(String.valueOf(transList.size() + 1), 7, "0"));
			// Get the tranaction record in String format so that it can be saved in the achDocument.
			String transactionAsString = achFacade.getTransactionString(transaction);
			achFacade.addLine(achDocument, transactionAsString);
			transList.add(currentDetail);
			
		}
		
		//
		// Batch Control
		//
		/*
		 * Some of the batch control results have been initialized to 0 because the
		 * method adjustFileBalances() will re-calculate the correct solution.
		 */
		BatchControl batchControl = new BatchControl();
		batch.setBatchControl(batchControl);
		
		lineNumber++;
		batchControl.setLineNumber(lineNumber);
		batchControl.setBatchNumber(companyBatchNumber);
		batchControl.setCompanyIdentification(csvToAchMetadata.getBH_companyIdentification());
		batchControl.setEntryAddendaCount(0);
		batchControl.setEntryHash(BigInteger.ZERO);
		batchControl.setOriginatingDfiIdentification(csvToAchMetadata.getBH_odfi());
		batchControl.setServiceClassCode("200");
		batchControl.setTotalCredits(BigDecimal.ZERO);
		batchControl.setTotalDebits(BigDecimal.ZERO);
		// Get the batch control record in String format so that it can be saved in the achDocument.
		String batchControlAsString = achFacade.getBatchControlString(batchControl);
		achFacade.addLine(achDocument, batchControlAsString);
		
		//
		// File Control
		//
		/*
		 * Leave the initialization of these elements to 0 because the
		 * method adjustFileBalances() will re-calculate the correct solution.
		 */
		log.info("CreateACH -- File Control  --->>>");
		FileControl fileControl = new FileControl();
		lineNumber ++;
		fileControl.setLineNumber(lineNumber);
		fileControl.setBatchCount(companyBatchNumber);
		// The batch count is recalculated later by achFacade.updateBatchCount(achDocument)
		int blockCount = achFacade.calculateBlockCount(achDocument);
		fileControl.setBatchCount(blockCount);
		fileControl.setEntryAddendaCount(0);
		fileControl.setEntryHashTotals(0l);
		fileControl.setTotalCredits(BigDecimal.ZERO);
		fileControl.setTotalDebits(BigDecimal.ZERO);
		// Get the File Control record in String format so that it can be saved in the achDocument.
		String fileControlAsString = achFacade.getFileControlString(fileControl);
		achFacade.addLine(achDocument, fileControlAsString);
		// Now save the fileControl object in the achDocument
		achDocument.setFileControl(fileControl);
		log.info("CreateACH -- File Control  <<<---");

		//		
		// Update the balance fields in the achDocument
		//
		achFacade.adjustFileBalances(achDocument);
		achFacade.calculateTransAndAddendaCount(achDocument, true);
		// By now lineNumber counts every record written: four fixed records plus one per CSV line.
		achDocument.setNumberOfLines(lineNumber);
		// Now update the achDocument block count
		achFacade.updateBlockCount(achDocument);
		achFacade.calculateFileHash(achDocument, true);
		achFacade.updateBatchCount(achDocument);

		return achDocument;
	}
	
}
