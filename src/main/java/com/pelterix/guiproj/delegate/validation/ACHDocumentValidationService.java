package com.pelterix.guiproj.delegate.validation;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.BatchHeader;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.NonIATEntryDetail;
import com.dralelix.jach.domain.NonIATEntryDetailChild;
import com.dralelix.jach.domain.addenda.GeneralAddendaRecord;
import com.dralelix.jach.domain.detail.CIEEntryDetail;
import com.dralelix.jach.domain.detail.COREntryDetail;
import com.dralelix.jach.domain.detail.CTXEntryDetail;
import com.dralelix.jach.domain.detail.PPDEntryDetail;
import com.dralelix.jach.domain.detail.WEBEntryDetail;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.CheckDigitHelper;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.delegate.model.Balances;
import com.pelterix.guiproj.delegate.model.LengthChecker;
import com.pelterix.guiproj.delegate.model.SecCodes;
import com.pelterix.guiproj.delegate.model.ServiceClassCodes;
import com.pelterix.guiproj.delegate.model.TransactionCodeLookupService;
import com.pelterix.guiproj.util.StopWatch;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;

@Slf4j
public class ACHDocumentValidationService {

	/**
	 * Set when a batch's balances cannot be calculated. That failure is rethrown out of validate,
	 * so file control is not reached on that call. The flag is reset at the start of each validate
	 * call, so a failure in one call does not affect later calls.
	 */
	private boolean  batchCalculationFailed = false;

	public int validate(ACHDocument achDocument, boolean developmentEnvironmentFlag) throws Exception {

		log.trace("ACHachDocumentValidationService -- validate()");

		AchFacade achFacade = new AchFacade();

		StopWatch stopWatch = new StopWatch();

		// Timing is logged only when the caller marks a development environment.
		if (developmentEnvironmentFlag) {

			log.trace(">>> StopWatch -- ACH achDocument Validate START >>> {}", stopWatch.getElapsedTime());

		}

		// An invalid document returns 0 before any errors are cleared or recorded, so a return of
		// 0 does not by itself mean the file passed.
		if (!achDocument.isValid()) {

			log.error("achDocument is INVALID -- Resolve errors, then reload.");

			return 0;

		}// End of -- if (!achDocument.isValid())

		int errorCount = 0;
		
		// Errors are cleared first so that errors from an earlier run on the same document do not
		// pile up under the new count.
		achDocument.clearFieldValidationError();

		batchCalculationFailed = false;

		// STEP 1 -- validate File Header
		errorCount += validateFileHeader(achDocument, achDocument.getFileHeader(),
				achDocument.getFileHeader().getLineNumber());

		if (developmentEnvironmentFlag) {

			log.trace(">>> StopWatch -- after  validateFileHeader>>> {}", stopWatch.getElapsedTime());

		}

		// STEP 2 -- get the Batches and validate each Batch
		List<ACHBatch> batches = achDocument.getBatches();

		for (ACHBatch batch : batches) {

			errorCount += validateBatchHeader(achDocument, batch);

			// A new set for each batch, so duplicate trace numbers are caught only within one
			// batch. The same trace number in two different batches is not flagged.
			Set<String> tracenum = new HashSet<>();

			// STEP 2.1 -- get the Batch Transactions and validate each Transaction

			List<ACHBatchDetail> batchTransactions = batch.getDetails();

			int transLineNumber = 0;

			for (ACHBatchDetail batchDetail : batchTransactions) {

				// The guard avoids building the message string when trace logging is off.
				if (log.isTraceEnabled()) {

					log.trace("validate trans -- " + batchDetail.getDetailRecord().getTraceNumber());

				}

				transLineNumber = batchDetail.getDetailRecord().getLineNumber();

				errorCount += validateTransaction(achDocument, batch, batchDetail, transLineNumber);

				// The duplicate check runs after the transaction's own checks. The first
				// occurrence is kept, and each later copy adds one more error. HashSet accepts
				// null, so a second null trace number also counts as a duplicate.
				if (tracenum.contains(batchDetail.getDetailRecord().getTraceNumber())) {

					if (log.isWarnEnabled()) {

						log.warn("validateTransaction -- trace number already exists in batch: {}",
								batchDetail.getDetailRecord().getTraceNumber());

					}

					achDocument.addFieldValidationError(transLineNumber, "Transaction -- Trace Number already exists: "
							+ batchDetail.getDetailRecord().getTraceNumber());

					errorCount++;

				} else {

					tracenum.add(batchDetail.getDetailRecord().getTraceNumber());

				}// End of -- if condition

			}// End of -- for (ACHBatchDetail batchDetail : batchTransactions)

			// This can throw when balances cannot be calculated. The exception ends the batch
			// loop, and file control is never checked on that call.
			errorCount += validateBatchControl(achFacade, achDocument, batch);

		}// End of -- for (ACHBatch batch : batches)

		if (developmentEnvironmentFlag) {

			log.trace(">>> StopWatch -- BEFORE validateFileControl>>> {}", stopWatch.getElapsedTime());

		}

		// STEP 3 -- validate File Control

		errorCount += validateFileControl(achFacade, achDocument, achDocument.getFileControl(),
				achDocument.getFileControl().getLineNumber());

		if (developmentEnvironmentFlag) {

			log.trace(">>> StopWatch -- ACH achDocument Validate END >>> {}", stopWatch.getElapsedTime());

		}

		return errorCount;

	}// End of -- public int validate(ACHDocument achDocument, boolean developmentEnvironmentFlag)

	/**
	 * validate the File Header
	 */
	private int validateFileHeader(final ACHDocument achDocument, final FileHeader fileHeader, final int lineNumber) {

		if (log.isTraceEnabled()) {

			log.trace("ACHachDocumentValidationService -- validateFileHeader()");

		}

		int errorCount = 0;

		Optional<String> result = Optional.empty();

		// [WARNING] record type code must be 1
		result = getGenericFieldValidator().validate(fileHeader.getRecordTypeCode(),
				LengthChecker.F_RECORD_TYPE_CODE.min(), LengthChecker.F_RECORD_TYPE_CODE.max(), Optional.ofNullable("1"));

		if (result.isPresent()) {

			log.warn("validateFileHeader -- record type code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "FileHeader -- Record Type Code -- " + result.get());

			errorCount++;

		}//End of --  if (result.isPresent())

		// [WARNING] priority code must be 01
		result = getGenericFieldValidator().validate(fileHeader.getPriorityCode().trim(),
				LengthChecker.F_PRIORITY_CODE.min(), LengthChecker.F_PRIORITY_CODE.max(), Optional.ofNullable("^01$"));
		
		if (result.isPresent()) {

			log.warn("validateFileHeader -- Priority Code -- needs to be 01 -- " + result.get());

			achDocument.addFieldValidationError(lineNumber,
					"FileHeader -- Priority Code -- needs to be 01 -- " + result.get());

			errorCount++;

		}// End of -- if (result.isPresent())

		// [ERROR] Immediate Destination must be entered
		result = getFullABAFieldValidator().validate(fileHeader.getImmediateDestination(),
				LengthChecker.F_RAW_IMMEDIATE_DESTINATION.min(), LengthChecker.F_RAW_IMMEDIATE_DESTINATION.max(),
				Optional.ofNullable("^\\s[0-9]*$"));
		
		if (result.isPresent()) {

			log.warn("validateFileHeader -- Immediate Destination -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "FileHeader -- Immediate Destination -- " + result.get());

			errorCount++;

		}// End of -- if (result.isPresent())

		// [ERROR] Immediate Origin must be entered
		result = getFullABAFieldValidator().validate(fileHeader.getImmediateOrigin(),
				LengthChecker.F_RAW_IMMEDIATE_ORIGIN.min(), LengthChecker.F_RAW_IMMEDIATE_ORIGIN.max(),
				Optional.ofNullable("^\\s[0-9]*$"));
		
		if (result.isPresent()) {

			log.warn("validateFileHeader -- immediate Origin -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "FileHeader -- Immediate Origin -- " + result.get());

			errorCount++;

		}//End of -- if (result.isPresent())

		// File Creation Date is only logged
		Date fileCreationDate = fileHeader.getFileCreationDate();

		log.debug("validateFileHeader -- File Creation Date: " + fileCreationDate);

		result = getGenericFieldValidator().validate(fileHeader.getFileIdModifier(),
				LengthChecker.F_FILE_ID_MODIFIER.min(), LengthChecker.F_FILE_ID_MODIFIER.max(), Optional.ofNullable(null));
		
		if (result.isPresent()) {

			log.warn("validateFileHeader -- file ID modifier -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "FileHeader -- File ID Modifier -- " + result.get());

			errorCount++;

		}// End of -- if (result.isPresent())

		result = getGenericFieldValidator().validate(fileHeader.getImmediateDestinationName(),
				LengthChecker.F_IMMEDIATE_DESTINATION_NAME.min(), LengthChecker.F_IMMEDIATE_DESTINATION_NAME.max(),
				Optional.ofNullable(".*"));
		
		if (result.isPresent()) {

			log.warn("validateFileHeader -- immediate destination name -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "FileHeader -- Immediate Destination Name -- " + result.get());

			errorCount++;

		}//End of -- if (result.isPresent())

		result = getGenericFieldValidator().validate(fileHeader.getImmediateOriginName(),
				LengthChecker.F_IMMEDIATE_ORIGIN_NAME.min(), LengthChecker.F_IMMEDIATE_ORIGIN_NAME.max(),
				Optional.ofNullable(".*"));
		
		if (result.isPresent()) {

			log.warn("validateFileHeader -- immediate origin name -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "FileHeader -- Immediate Origin Name -- " + result.get());

			errorCount++;

		}//End of -- if (result.isPresent())

		return errorCount;

	}//End of -- private int validateFileHeader(final ACHDocument achDocument, final FileHeader fileHeader, final int lineNumber)

	/**
	 * validate the transactions
	 */
	private int validateTransaction(ACHDocument achDocument, ACHBatch batch, ACHBatchDetail batchDetail, int lineNumber) {

		int errorCount = 0;

		EntryDetail transactionDetail = batchDetail.getDetailRecord();

		Optional<String> result = Optional.empty();

		// [WARNING] transaction record type code must be 6
		result = getGenericFieldValidator().validate(transactionDetail.getRecordTypeCode(),
				LengthChecker.T_RECODE_TYPE_CODE.min(), LengthChecker.T_RECODE_TYPE_CODE.max(), Optional.ofNullable("6"));
		
		if (result.isPresent()) {

			log.warn("validateTransaction -- record type code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "Record Type Code -- " + result.get());

			errorCount++;

		}// End of -- if (result.isPresent())

		result = Optional.empty();

		// [WARNING] transaction code must be valid
		Integer transCode = transactionDetail.getTransactionCode();
		String transCodeAsString = transCode.toString();

		result = getGenericFieldValidator().validate(transCodeAsString, LengthChecker.T_TRANSACTION_CODE.min(),
				LengthChecker.T_TRANSACTION_CODE.max(), Optional.ofNullable(null));
		
		if (result.isPresent()) {

			log.warn("validateTransaction -- Transaction Code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, result.get());
			errorCount++;

		}//End of -- if (result.isPresent())
		
		// An unknown code shows up only as IllegalArgumentException. Any other exception from the
		// lookup is not caught here and propagates out of validate.
		try {
			TransactionCodeLookupService.getInstance().getTransactionCodeData(transCode);
		} catch (IllegalArgumentException eae) {
			log.warn("validateTransaction -- Transaction Code "+transCodeAsString+" is not an expected value.");
			achDocument.addFieldValidationError(lineNumber, "Transaction Code "+transCodeAsString+" is not an expected value.");
			errorCount++;
		}//End of -- try-catch

		result = Optional.empty();

		// [WARNING] RDFI must be entered
		result = getPartialABAFieldValidator().validate(transactionDetail.getReceivingDfiIdentification(),
				LengthChecker.T_RDFI.min(), LengthChecker.T_RDFI.max(), Optional.ofNullable("^[0-9]*$"));
		
		if (result.isPresent()) {

			log.warn("validateTransaction -- RDFI -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "Transaction -- RDFI -- " + result.get());

			errorCount++;

		}//End of -- if (result.isPresent())

		result = Optional.empty();

		// [ERROR] Check digit may not be empty
		Short checkDigit = transactionDetail.getCheckDigit();

		// A missing check digit and a failed check each add one error. An exception from the check
		// is also counted as one error, with its message.
		if (checkDigit != null) {

			String checkDigitAsString = checkDigit.toString();
			String rdfi = transactionDetail.getReceivingDfiIdentification();
			
			// The check runs even if the RDFI already failed above, so a single bad RDFI can yield
			// two errors.
			try {
				//Validate Check Digit
				if (!CheckDigitHelper.checkDigit(rdfi, checkDigitAsString)) {
					log.warn("validateTransaction -- Check Digit FAILED");
					
					achDocument.addFieldValidationError(lineNumber, "Transaction -- Check Digit FAILED");
					
					errorCount++;
					
				}//End of -- if statement
				
			} catch (Exception e) {
				
				log.warn("validateTransaction -- Check Digit -- " + e.getMessage());
				
				log.debug(Arrays.toString(e.getStackTrace()));
				
				achDocument.addFieldValidationError(lineNumber, "Transaction -- Check Digit -- " + e.getMessage());
				
				errorCount++;
			
			}//End of -- try-catch 
		
		} else {
			
			log.warn("validateTransaction -- Check Digit CANNOT be empty");
			
			achDocument.addFieldValidationError(lineNumber, "Transaction -- Check Digit CANNOT be empty");
			
			errorCount++;
			
		}//End of -- if (checkDigit != null)

		result = Optional.empty();

		// [ERROR] DFI account number may not be empty ONLY for
		// NonIATEntryDetail

		if (transactionDetail instanceof NonIATEntryDetail) {

			NonIATEntryDetail ppdEntryDetail = (NonIATEntryDetail) transactionDetail;
			
			if (ppdEntryDetail.getDfiAccountNumber() != null) {

				// Trimmed so that padding does not count toward the length limits.
				String val = ppdEntryDetail.getDfiAccountNumber().trim();

				result = getGenericFieldValidator().validate(val, LengthChecker.T_DFI_ACCOUNT_NUMBER.min(),
						LengthChecker.T_DFI_ACCOUNT_NUMBER.max(), Optional.ofNullable(null));

				if (result.isPresent()) {

					log.warn("validateTransaction -- DFI account number -- " + result.get());

					achDocument.addFieldValidationError(lineNumber,
							"Transaction -- DFI account number -- " + result.get());

					errorCount++;

				}//End of -- if (result.isPresent())

			} else {
				
				log.warn("validateTransaction -- DFI account number can NOT be empty ");
				
				achDocument.addFieldValidationError(lineNumber, "Transaction -- DFI account number can NOT be empty");
				
				errorCount++;
				
			}//End of -- if condition

		}//End of -- if (transactionDetail instanceof NonIATEntryDetail)

		result = Optional.empty();

		// [ERROR] amount may not be empty
		BigDecimal amount = transactionDetail.getAmount();		
		// toPlainString avoids exponent notation such as 1E+3, which the pattern would reject. At
		// most 8 integer digits and 2 decimals are allowed, so "12345678.90" passes and
		// "123456789.00", "1.234" or any negative value fail.
		String amountString = amount.toPlainString();

		result = getGenericFieldValidator().validate(amountString, LengthChecker.T_AMOUNT.min(),
				LengthChecker.T_AMOUNT.max(), Optional.ofNullable("^\\d{1,8}(\\.[\\d]{0,2})?$"));

		if (result.isPresent()) {

			log.warn("validateTransaction -- amount -- " + result.get());

			achDocument.addFieldValidationError(lineNumber,  "Transaction -- amount -- " + result.get());

			errorCount++;

		}//End of -- if (result.isPresent())

		result = Optional.empty();

		// [ERROR] empty or invalid Identification Number

		String identificationNumber = null;

		// Only PPD, CIE and WEB details carry an identification number here. For any other type
		// the value stays null and the check is skipped.
		if (transactionDetail instanceof PPDEntryDetail) {

			PPDEntryDetail ppdEntryDetail = (PPDEntryDetail) transactionDetail;

			if (ppdEntryDetail.getIdentificationNumber() != null) {

				identificationNumber = ppdEntryDetail.getIdentificationNumber().trim();

			}//End of -- if condition

		} else if (transactionDetail instanceof CIEEntryDetail) {

			CIEEntryDetail cieEntryDetail = (CIEEntryDetail) transactionDetail;

			identificationNumber = cieEntryDetail.getIdentificationNumber();

		} else if (transactionDetail instanceof WEBEntryDetail) {

			WEBEntryDetail cieEntryDetail = (WEBEntryDetail) transactionDetail;

			identificationNumber = cieEntryDetail.getIdentificationNumber();

		}//End of -- if-else statement

		if (identificationNumber != null) {

			identificationNumber = identificationNumber.trim();

			result = getGenericFieldValidator().validate(identificationNumber,
					LengthChecker.F_IMMEDIATE_ORIGIN_NAME.min(), LengthChecker.F_IMMEDIATE_ORIGIN_NAME.max(),
					Optional.ofNullable(".*"));

			if (result.isPresent()) {

				log.warn("validateTransaction -- immediate origin name -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, result.get());

				errorCount++;

			}//End of -- if (result.isPresent())

		}//End of -- if (identificationNumber != null)

		result = Optional.empty();

		// [WARNING] number of addenda records not matched

		if (transactionDetail instanceof CTXEntryDetail) {

			CTXEntryDetail ctxEntryDetail = (CTXEntryDetail) transactionDetail;

			Short enteredAddendaCount = ctxEntryDetail.getNumberOfAddendaRecords();

			int actualAddendaCount = batchDetail.getAddendaRecords().size();

			if (enteredAddendaCount.intValue() != actualAddendaCount) {

				log.warn("validateTransaction -- addenda count {} does not match actual addenda count {}",
						enteredAddendaCount, actualAddendaCount);

				achDocument.addFieldValidationError(lineNumber,
						"Transaction -- addenda count " + enteredAddendaCount 
						+ " does not match actual addenda count " + actualAddendaCount);

				errorCount++;

			}// End of -- if (enteredAddendaCount.intValue() != actualAddendaCount)

		}// End of -- if (transactionDetail instanceof CTXEntryDetail)

		// [ERROR] receiving company name may not be empty
		// trimmed
		String receiving_company_name = null;

		// The first matching type wins, so a detail that is also a NonIATEntryDetailChild takes
		// its name from getIndividualName.
		if (transactionDetail instanceof NonIATEntryDetailChild) {

			NonIATEntryDetailChild childNonIATEntryDetail = (NonIATEntryDetailChild) transactionDetail;

			receiving_company_name = childNonIATEntryDetail.getIndividualName().trim();

		} else if (transactionDetail instanceof CIEEntryDetail) {

			CIEEntryDetail cieEntryDetail = (CIEEntryDetail) transactionDetail;

			receiving_company_name = cieEntryDetail.getReceivingCompanyName().trim();

		}//End of -- if-else statement

		if (receiving_company_name != null) {

			result = getGenericFieldValidator().validate(receiving_company_name,
					LengthChecker.T_RECEVING_COMPANY_NAME.min(), LengthChecker.T_RECEVING_COMPANY_NAME.max(),
					Optional.ofNullable(".*"));

			if (result.isPresent()) {

				log.warn("validateTransaction -- receiving_company_name -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, result.get());

				errorCount++;

			}// End of -- if (result.isPresent())

		}//End of -- if (receiving_company_name != null)

		result = Optional.empty();

		// [WARNING] discretionary data too long

		String discretionary_data = null;

		// Only PPD and COR details supply discretionary data. A null value skips the length check.
		if (transactionDetail instanceof PPDEntryDetail) {

			PPDEntryDetail ppdEntryDetail = (PPDEntryDetail) transactionDetail;
						
			if (ppdEntryDetail.getDiscretionaryData() != null) {
				
				discretionary_data = ppdEntryDetail.getDiscretionaryData().trim();
				
			} 

		} else if (transactionDetail instanceof COREntryDetail) {

			COREntryDetail corEntryDetail = (COREntryDetail) transactionDetail;
			
			if (corEntryDetail.getDiscretionaryData() != null) {
				
				discretionary_data = corEntryDetail.getDiscretionaryData().trim();

			} 

		}//End of -- if-else statement

		if (discretionary_data != null) {

			result = getGenericFieldValidator().validate(discretionary_data,
					LengthChecker.T_DISCRETIONARY_DATA.min(), LengthChecker.T_DISCRETIONARY_DATA.max(),
					Optional.ofNullable(null));

			if (result.isPresent()) {

				log.warn("validateTransaction -- discretionary data -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, result.get());

				errorCount++;

			}//End of -- if (result.isPresent())

		}//End of -- if (discretionary_data != null)

		// [ERROR] Addenda Record Indicator must be 0 or 1
		result = Optional.empty();

		Short addenda_record_indicator = transactionDetail.getAddendaRecordIndicator();
		String addenda_record_indicator_string = addenda_record_indicator.toString();

		if (StringUtils.isNotEmpty(addenda_record_indicator_string)) {
		
			result = getGenericFieldValidator().validate(addenda_record_indicator_string,
					LengthChecker.T_ADDENDAR_RECORD_INDICATOR.min(), LengthChecker.T_ADDENDAR_RECORD_INDICATOR.max(),
					Optional.of("^(0|1)$"));

			if (result.isPresent()) {

				log.warn("validateTransaction -- Addenda Record Indicator -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, result.get());

				errorCount++;

			}// End of -- if (result.isPresent())

		}// End of -- if (StringUtils.isNotEmpty(addenda_record_indicator_string))

		// [ERROR] Trace number is empty or the first 8 digits in the Trace Number
		// field is not matching the ODFI in the Batch Header

		result = Optional.empty();

		// Trace number
		String trace_number = transactionDetail.getTraceNumber();

		// A null or empty trace number skips every trace check, including the ODFI match below.
		if (StringUtils.isNotEmpty(trace_number)) {

			result = getGenericFieldValidator().validate(trace_number, LengthChecker.T_TRACE_NUMBER.min(),
					LengthChecker.T_TRACE_NUMBER.max(), Optional.ofNullable("^0?[0-9]*$"));

			if (result.isPresent()) {

				log.warn("validateTransaction -- trace_number -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, result.get());

				errorCount++;

			}// End of -- if (result.isPresent())
			
			// Check for first 8 digits in the Trace Number field matching the ODFI in the batch record
			String odfiInTrace = StringUtils.substring(trace_number, 0, 8);

			log.trace("ODFI in trace Number: {}", odfiInTrace);

			// if empty, show error
			if (StringUtils.isEmpty(odfiInTrace)) {

				log.warn("validateTransaction -- ODFI is empty in trace number ");

				achDocument.addFieldValidationError(lineNumber, "Transaction -- ODFI is empty in trace number");

				errorCount++;

			} else if (!odfiInTrace.equals(batch.getBatchHeader().getOriginatorDFIIdentifier())) {

				log.warn("validateTransaction -- ODFI in trace number not matching Batch Header ODFI");

				achDocument.addFieldValidationError(lineNumber,
						"Transaction -- ODFI in trace number not matching Batch Header ODFI");

				errorCount++;

			}// End of -- first if statement
			
		}//End of -- if (StringUtils.isNotEmpty(trace_number)) 
		
		result = Optional.empty();
		
		return errorCount;

	}//End of -- private int validateTransaction(ACHDocument achDocument, ACHBatch batch, ACHBatchDetail batchDetail, int lineNumber) 

	/**
	 * validate the batch header
	 */
	private int validateBatchHeader(final ACHDocument achDocument, final ACHBatch batch) {

		Optional<String> result = Optional.empty();

		int errorCount = 0;

		BatchHeader batchHeader = batch.getBatchHeader();

		int lineNumber = batch.getBatchHeader().getLineNumber();

		// [WARNING] must be 5
		result = getGenericFieldValidator().validate(batchHeader.getRecordTypeCode(),
				LengthChecker.B_RECODE_TYPE_CODE.min(), LengthChecker.B_RECODE_TYPE_CODE.max(), Optional.ofNullable("5"));
		
		if (result.isPresent()) {

			log.warn("validateBatchHeader -- record type code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "BatchHeader -- Record Type Code -- " + result.get());

			errorCount++;

			result = Optional.empty();

		}// End of -- if (result.isPresent())

		// [WARNING] unrecognized service class code
		result = getGenericFieldValidator().validate(batchHeader.getServiceClassCode(),
				LengthChecker.B_SERVICE_CLASS_CODE.min(), LengthChecker.B_SERVICE_CLASS_CODE.max(), Optional.empty());
		
		if (result.isPresent()) {

			log.warn("validateBatchHeader -- service class code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "BatchHeader -- Service Class Code -- " + result.get());

			errorCount++;

			result = Optional.empty();

		}// End of -- if (result.isPresent())

		// This list check is separate from the length check above, so one bad service class code
		// can count twice.
		if(!ServiceClassCodes.getServiceClassCodesList().contains(batchHeader.getServiceClassCode())) {
			log.warn("validateBatchHeader -- service class code "+batchHeader.getServiceClassCode()+" not valid.");
			achDocument.addFieldValidationError(lineNumber, "BatchHeader -- Service Class Code -- "+batchHeader.getServiceClassCode()+" not valid.");
			errorCount++;
		}//End of -- if(!ServiceClassCodes.getServiceClassCodesList().contains(batchHeader.getServiceClassCode()))
		
		// [ERROR] Company Name cannot be empty
		if (batchHeader instanceof GeneralBatchHeader)
		{
			
			result = getGenericFieldValidator().validate(((GeneralBatchHeader) batchHeader).getCompanyName(),
					LengthChecker.B_COMPANY_NAME.min(), LengthChecker.B_COMPANY_NAME.max(), Optional.ofNullable(null));
			
		if (result.isPresent()) {

				log.warn("validateBatchHeader -- company name -- " + result.get());

				achDocument.addFieldValidationError(lineNumber,
						"BatchHeader -- Company Name -- " + result.get());

				errorCount++;

				result = Optional.empty();

			}// End of -- if (result.isPresent())

		}// End of -- if (batchHeader instanceof GeneralBatchHeader)
		
		// [ERROR] company Discretionary Data is too long

		if (batchHeader instanceof GeneralBatchHeader) {
			
			GeneralBatchHeader generalBatchHeader = (GeneralBatchHeader) batchHeader;

			String companyDiscretionaryData = generalBatchHeader.getCompanyDiscretionaryData();
			
			if (StringUtils.isNotEmpty(companyDiscretionaryData)) {
		
				result = getGenericFieldValidator().validate(companyDiscretionaryData,
						LengthChecker.B_COMPANY_DISCRETIONARY_DATA.min(),
						LengthChecker.B_COMPANY_DISCRETIONARY_DATA.max(), Optional.ofNullable(null));
				
				if (result.isPresent()) {

					log.warn("validateBatchHeader -- company discretionary data -- " + result.get());

					achDocument.addFieldValidationError(lineNumber,
							"BatchHeader -- Company Discretionary Data -- " + result.get());

					errorCount++;

					result = Optional.empty();

				}// End of -- if (result.isPresent())
				
			}// End of -- if (StringUtils.isNotEmpty(companyDiscretionaryData))
			
		}//End of --  if (batchHeader instanceof GeneralBatchHeader)

		// [ERROR] company id must be entered
		if (batchHeader instanceof GeneralBatchHeader) {

			result = getGenericFieldValidator().validate(((GeneralBatchHeader) batchHeader).getCompanyID(),
					LengthChecker.B_COMPANY_ID.min(), LengthChecker.B_COMPANY_ID.max(), Optional.ofNullable(null));
			
			if (result.isPresent()) {

				log.warn("validateBatchHeader -- company id -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, "BatchHeader -- Company ID -- " + result.get());

				errorCount++;

				result = Optional.empty();

			}// End of -- if (result.isPresent())

		}// End of -- if (batchHeader instanceof GeneralBatchHeader)

		// [WARNING] unrecognized SEC code
		result = getGenericFieldValidator().validate(batchHeader.getStandardEntryClassCode(),
				LengthChecker.B_SEC_CODE.min(), LengthChecker.B_SEC_CODE.max(), Optional.empty());
		
		if (result.isPresent()) {

			log.warn("validateBatchHeader -- sec code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "BatchHeader -- Sec Code -- " + result.get());

			errorCount++;

			result = Optional.empty();

		}//End of -- if (result.isPresent())

		// As with the service class code, an unknown SEC code can be counted by both the length
		// check and this list check.
		if(!SecCodes.getSecCodesList().contains(batchHeader.getStandardEntryClassCode())) {
			log.warn("validateBatchHeader -- sec code "+batchHeader.getStandardEntryClassCode()+" not valid.");
			achDocument.addFieldValidationError(lineNumber, "BatchHeader -- Sec Code -- "+batchHeader.getStandardEntryClassCode()+" not valid.");
			errorCount++;
		}//End of -- if(!SecCodes.getSecCodesList().contains(batchHeader.getStandardEntryClassCode()))
		
		// [ERROR] company Entry Description must be entered
		result = getGenericFieldValidator().validate(batchHeader.getCompanyEntryDescription(),
				LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.min(), LengthChecker.B_COMPANY_ENTRY_DESCRIPTION.max(),
				Optional.ofNullable(".*"));
		
		if (result.isPresent()) {

			log.warn("validateBatchHeader -- company entry description -- " + result.get());

			achDocument.addFieldValidationError(lineNumber,
					"BatchHeader -- Company Entry Description -- " + result.get());

			errorCount++;

			result = Optional.empty();

		}// End of -- if (result.isPresent())
		
		AchFacade myFacade = new AchFacade();
		
		// StringUtils.equals is case-sensitive and the value is not trimmed. "acctverify" or
		// "ACCTVERIFY " with trailing padding fails for a micro-payment batch.
		if (myFacade.isMicroPayment(batch) && !StringUtils.equals("ACCTVERIFY", batchHeader.getCompanyEntryDescription())) {
			
			log.warn("validateBatchHeader -- company entry description -- must be ACCTVERIFY for a micro transaction batch");

			achDocument.addFieldValidationError(lineNumber,
					"BatchHeader -- Company Entry Description -- must be ACCTVERIFY for a micro transaction batch");

			errorCount++;

			
		}//End of -- if (isMicroPayment)
		
		if (batchHeader instanceof GeneralBatchHeader) {

			GeneralBatchHeader generalBatchHeader = (GeneralBatchHeader) batchHeader;

			// [ERROR] company Descriptive Date is too long

			String companyDescriptiveDate = generalBatchHeader.getCompanyDescriptiveDate();
			
			if (StringUtils.isNotEmpty(companyDescriptiveDate)) {
		
				result = getGenericFieldValidator().validate(companyDescriptiveDate,
						LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.min(),
						LengthChecker.B_COMPANY_DESCRIPTIVE_DATE.max(), Optional.ofNullable(null));
				
				if (result.isPresent()) {

					log.warn("validateBatchHeader -- company descriptive data -- " + result.get());

					achDocument.addFieldValidationError(lineNumber,
							"BatchHeader -- Company descriptive data -- " + result.get());

					errorCount++;

					result = Optional.empty();

				}// End of -- if (result.isPresent())
				
			}// End of -- if (StringUtils.isNotEmpty(companyDescriptiveDate))
			
		}//End of -- if (batchHeader instanceof GeneralBatchHeader)

		// [ERROR] effective entry date must be entered
		if (batchHeader.getEffectiveEntryDate() == null) {

			log.warn("validateBatchHeader -- Effective entry date CANNOT be empty.");

			achDocument.addFieldValidationError(lineNumber, "BatchHeader -- Effective entry date CANNOT be empty.");

			errorCount++;

		}// End of -- if (batchHeader.getEffectiveEntryDate() == null)

		// [ERROR] Originator Status Code only allows 0, 1, 2

		if (!StringUtils.equals(batchHeader.getOriginatorStatusCode(), "0")
				&& !StringUtils.equals(batchHeader.getOriginatorStatusCode(), "1")
				&& !StringUtils.equals(batchHeader.getOriginatorStatusCode(), "2")) {

			log.warn("validateBatchHeader -- Originator status code must be 0, 1, or 2.");

			achDocument.addFieldValidationError(lineNumber,
					"BatchHeader -- Originator status code must be 0, 1, or 2.");

			errorCount++;

		}// End of -- if originator status code is not 0, 1 or 2

		// [ERROR] Originating DFI Identification must be entered

		if (batchHeader instanceof GeneralBatchHeader) {

			result = getPartialABAFieldValidator().validate(((GeneralBatchHeader) batchHeader).getOriginatorDFIIdentifier(),
					LengthChecker.B_ORIGINATING_DFI_ID.min(), LengthChecker.B_ORIGINATING_DFI_ID.max(),
					Optional.ofNullable(null));
			
			if (result.isPresent()) {

				log.warn("validateBatchHeader -- Originating DFI ID -- " + result.get());

				achDocument.addFieldValidationError(lineNumber,
						"BatchHeader -- Originating DFI ID -- " + result.get());

				errorCount++;

				result = Optional.empty();

			}// End of -- if (result.isPresent())

		}// End of -- if (batchHeader instanceof GeneralBatchHeader)

		// [ERROR] batch number is invalid
		result = getGenericFieldValidator().validate(batchHeader.getBatchNumber().toString(),
				LengthChecker.B_BATCH_NUMBER.min(), LengthChecker.B_BATCH_NUMBER.max(), Optional.ofNullable("^[0-9]*$"));
		
		if (result.isPresent()) {

			log.warn("validateBatchHeader -- batch number -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "BatchHeader -- Batch number -- " + result.get());

			errorCount++;

			result = Optional.empty();

		}// End of -- if (result.isPresent())

		return errorCount;

	}//End of -- private int validateBatchHeader(ACHDocument achDocument, ACHBatch batch) 

	/**
	 * validate the batch Control
	 */
	private int validateBatchControl(final AchFacade achFacade, final ACHDocument achDocument, final ACHBatch batch)
			throws Exception {

		Optional<String> result = Optional.empty();

		int errorCount = 0;

		BatchHeader batchHeader = batch.getBatchHeader();

		BatchControl batchControl = batch.getBatchControl();

		int lineNumber = batch.getBatchControl().getLineNumber();

		// record type code must be 8
		result = getGenericFieldValidator().validate(batchControl.getRecordTypeCode(),
				LengthChecker.F_RECORD_TYPE_CODE.min(), LengthChecker.F_RECORD_TYPE_CODE.max(), Optional.ofNullable("8"));
		
		if (result.isPresent()) {

			log.warn("validateBatchControl -- record type code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "BatchControl -- Record Type Code -- " + result.get());

			errorCount++;

			result = Optional.empty();

		}// End of -- if (result.isPresent())

		// [WARNING] unrecognized service class code
		result = getGenericFieldValidator().validate(batchControl.getServiceClassCode(),
				LengthChecker.B_SERVICE_CLASS_CODE.min(), LengthChecker.B_SERVICE_CLASS_CODE.max(), Optional.empty());
		
		if (result.isPresent()) {

			log.warn("validateBatchHeader -- service class code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "Service Class Code -- " + result.get());

			errorCount++;

			result = Optional.empty();

		}// End of -- if (result.isPresent())
		
		// Checked on its own, so the batch control can fail even when the batch header's service
		// class code passed.
		if(!ServiceClassCodes.getServiceClassCodesList().contains(batchControl.getServiceClassCode())) {
			log.warn("validateBatchHeader -- service class code "+batchControl.getServiceClassCode()+" not valid.");
			achDocument.addFieldValidationError(lineNumber, "BatchControl -- Service Class Code -- "+batchControl.getServiceClassCode()+" not valid.");
			errorCount++;
		}//End of -- if(!ServiceClassCodes.getServiceClassCodesList().contains(batchControl.getServiceClassCode()))
		
		// [ERROR] Trans Addenda Count may not be empty
		result = batchControl.getEntryAddendaCount() == null ? Optional.of("CANNOT be empty")
				: getGenericFieldValidator().validate(batchControl.getEntryAddendaCount().toString(),
				LengthChecker.B_COMPANY_NAME.min(), LengthChecker.B_COMPANY_NAME.max(), Optional.ofNullable(null));
		
		if (result.isPresent()) {

			log.warn("validateBatchControl -- Trans Addenda Count -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "BatchControl -- Trans Addenda Count -- " + result.get());

			errorCount++;

			result = Optional.empty();

		}// End of -- if (result.isPresent())

		// [ERROR] number of trans Addenda not matched
		 try { 
			int actualTransAndAddendaCount = achFacade.calculateTransAndAddendaCount(batch);

			boolean condition = batchControl.getEntryAddendaCount()!=null &&
					
					(batchControl.getEntryAddendaCount().intValue() != actualTransAndAddendaCount);

			if (condition) {

				log.warn("validateBatchControl -- Trans and Addenda Count " + batchControl.getEntryAddendaCount().intValue()
						+ " not matching actual: " + actualTransAndAddendaCount);

				achDocument.addFieldValidationError(lineNumber, "BatchControl -- Trans and Addenda Count "
						+ batchControl.getEntryAddendaCount().intValue() + " not matching actual: " + actualTransAndAddendaCount);

				errorCount++;

			}// End of -- if (condition)
			 
		 } catch (Exception e) {
				
				log.error("Exception: " + e);
				e.printStackTrace();
				
				log.warn(e.getMessage());
				
				achDocument.addFieldValidationError(lineNumber, "BatchControl -- Trans and Addenda Count " + e.getMessage());
				
				errorCount++;
			}//End of -- try-catch 

		result = Optional.empty();

		BigInteger bashHash = batchControl.getEntryHash();

		// convert hash to string
		String bashHashAsString = bashHash.toString();

		// hash value must not be empty
			result = getGenericFieldValidator().validate(bashHashAsString, LengthChecker.BC_ENTRY_HASH.min(),
					LengthChecker.BC_ENTRY_HASH.max(), Optional.ofNullable(null));
			
			if (result.isPresent()) {

				log.warn("validateBatchControl -- Hash -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, "Hash -- " + result.get());

				errorCount++;

				result = Optional.empty();

			}// End of -- if (result.isPresent())

		// check hash value
			try {
				
				long calculatedHash = achFacade.calculateBatchHash(batch);

				// The long from calculateBatchHash is widened to BigInteger, and BigInteger.equals
				// compares by value.
				if (!(batchControl.getEntryHash()).equals(BigInteger.valueOf(calculatedHash))) {
		
					log.warn("validateBatchControl -- hash " + batchControl.getEntryHash().toString()
							+ " not matching calculated hash value " + calculatedHash);

					achDocument.addFieldValidationError(lineNumber, "BatchControl -- hash " + batchControl.getEntryHash().toString()
							+ " not matching calculated hash value " + calculatedHash);

					errorCount++;

				}// End of -- if (!(batchControl.getEntryHash()).equals(calculatedHash))

			} catch (Exception nfe) {

				log.error("BatchControl -- hash -- Error parsing RDFI -- " + nfe.getMessage());

				log.error("Exception: " + nfe);

				achDocument.addFieldValidationError(lineNumber, "BatchControl -- hash -- Error parsing RDFI: " + nfe.getMessage());

				errorCount++;

			}// End of -- try-catch

		result = Optional.empty();

			try {
				
				// Every step in this try block, including the field checks, sits under one catch.
				// Any exception marks the batch calculation as failed and is rethrown, which ends
				// the whole validate call.
				Balances calculatedBalances = achFacade.calculateBatchBalances(achDocument, batch, false);

				// total debits
				BigDecimal totalDebits = batchControl.getTotalDebits().setScale(2);
				
				String totalDebitsString = totalDebits.toPlainString();
			
				result = getGenericFieldValidator().validate(totalDebitsString, LengthChecker.BC_TOTAL_DEBIT.min(),
						LengthChecker.BC_TOTAL_DEBIT.max(), Optional.ofNullable("^\\d{1,10}(\\.[\\d]{0,2})?$"));
				
				if (result.isPresent()) {
	
					log.warn("validateBatchControl -- Total Debits -- " + result.get());
	
					achDocument.addFieldValidationError(lineNumber,"BatchControl -- Total Debits -- " + result.get());
	
					errorCount++;
	
				}// End of -- if (result.isPresent())
	
			// compare with calculated total debits
				if (!totalDebits.equals(calculatedBalances.getDebits())) {
					
					log.warn("validateBatchControl -- Total debits " + totalDebits + " not matching actual debits "
							+ calculatedBalances.getDebits() + " in this batch");
					
					achDocument.addFieldValidationError(lineNumber, "BatchControl -- Total debits "+totalDebits+" not matching actual debits " +
							calculatedBalances.getDebits() + " in this batch");
					
					errorCount++;
					
				}// End of -- if (!totalDebits.equals(calculatedBalances.getDebits()))
	
			// total credits

			BigDecimal totalCredits = batchControl.getTotalCredits().setScale(2);
			
			String totalCreditsString = totalCredits.toPlainString();
			
			result = getGenericFieldValidator().validate(totalCreditsString,
					LengthChecker.BC_TOTAL_CREDIT.min(), LengthChecker.BC_TOTAL_CREDIT.max(), Optional.ofNullable("^\\d{1,10}(\\.[\\d]{0,2})?$"));
					
			if (result.isPresent()) {
	
				log.warn("validateBatchControl -- Total Credits -- " + result.get());
	
				achDocument.addFieldValidationError(lineNumber, "BatchControl -- Total Credits -- " + result.get());
	
				errorCount++;
	
				result = Optional.empty();
	
			}// End of -- if (result.isPresent())
				
				// compare with calculated total credits
				if (!totalCredits.equals(calculatedBalances.getCredits())) {

					log.warn("validateBatchControl -- Total credits " + totalCredits + " not matching actual credits "
							+ calculatedBalances.getCredits() + " in this batch");

					achDocument.addFieldValidationError(lineNumber,
							"BatchControl -- Total credits " + totalCredits + " not matching actual credits "
									+ calculatedBalances.getCredits() + " in this batch");

					errorCount++;

				}//End of -- if (!totalCredits.equals(calculatedBalances.getCredits()))
		
//	Additional check that debit matches credit if balanced
		if (batch.isBalancedBatch()) {
	
	
			if (!calculatedBalances.getCredits().equals(calculatedBalances.getDebits())) {

				log.warn("[WARNING] Balanced Batch -- Calculated total credits " + calculatedBalances.getCredits()
						+ " not matching calculated total debits " + calculatedBalances.getDebits());

				achDocument.addFieldValidationError(lineNumber,
						"[WARNING] Balanced Batch -- Calculated total credits " + calculatedBalances.getCredits()
								+ " not matching calculated total debits " + calculatedBalances.getDebits());

				errorCount++;

			}//end of check that calculated debits equal calculated credits
				
				// compare entered total credits with entered total debits
				if (!totalCredits.equals(totalDebits)) {

					log.warn("[WARNING] BatchControl -- Total credits " + totalCredits + " not matching total debits " + totalDebits);

					achDocument.addFieldValidationError(lineNumber,
							"[WARNING] BatchControl -- Total credits " + totalCredits + " not matching total debits " + totalDebits);

					errorCount++;

				}//End of -- if (!totalCredits.equals(totalDebits))	
			
				
		}//End isBalanced -- if (batch.isBalancedBatch())

			} catch(Exception e){
	
				batchCalculationFailed=true;
				
				log.error("Batch Control\nCannot calculate balances -- " + e.getMessage());
	
				throw new Exception("Batch Control\nCannot calculate balances -- " + e.getMessage());
	
			}//End of -- try-catch

		// company identification

		result = getGenericFieldValidator().validate(batchControl.getCompanyIdentification(),
				LengthChecker.BC_COMPANY_IDENTIFICATION.min(), LengthChecker.BC_COMPANY_IDENTIFICATION.max(),
				Optional.ofNullable(null));
		
		if (result.isPresent()) {

			log.warn("validateBatchControl -- Company Identification -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "BatchControl -- Company Identification " + result.get());

			errorCount++;

			result = Optional.empty();

		}// End of -- if (result.isPresent())

		// validate Batch Control Company ID == Batch Header Company ID

		if (batchHeader instanceof GeneralBatchHeader) {

			log.info("START -- validate Batch Control COMPANY ID to match Batch Header COMPANY ID");

			String headerCompanyID = ((GeneralBatchHeader) batchHeader).getCompanyID();
			
			String controlCompanyID = batchControl.getCompanyIdentification();
			
			// The IDs are compared only when both are non-empty. The comparison is exact, so
			// padding on either side counts as a mismatch.
			if (StringUtils.isNotEmpty(headerCompanyID) && StringUtils.isNotEmpty(controlCompanyID)) {
			
				if (!headerCompanyID.equals(controlCompanyID)) {

					log.warn("validateBatchControl -- Batch Control Company ID " + controlCompanyID
							+ " not matching Batch Header Company ID " + headerCompanyID);

					achDocument.addFieldValidationError(lineNumber, "BatchControl -- Batch Control Company ID "
							+ controlCompanyID + " not matching Batch Header Company ID " + headerCompanyID);

					errorCount++;

				}// End of -- if (!headerCompanyID.equals(controlCompanyID))
				
			}//End of -- if (StringUtils.isNotEmpty(headerCompanyID) && StringUtils.isNotEmpty(controlCompanyID))
			
			log.info("END -- validate Batch Control COMPANY ID to match Batch Header COMPANY ID");

		}//End of -- if (batchHeader instanceof GeneralBatchHeader)
		
		// originatingDfiIdentification
		
		result = getPartialABAFieldValidator().validate(batchControl.getOriginatingDfiIdentification(),
				LengthChecker.BC_ORIGINATING_DFI_ID.min(), LengthChecker.BC_ORIGINATING_DFI_ID.max(), Optional.ofNullable("^[0-9]*$"));
		
		if(result.isPresent()) {

			log.warn("validateBatchControl -- Originating DFI ID -- " + result.get());

			achDocument.addFieldValidationError(lineNumber,
					"BatchControl -- Originating DFI ID -- " + result.get());

			errorCount++;

			result = Optional.empty();

		}//End of -- if(isPresent)

		// validate the ODFI identification match the ODFI in the Batch Header

		String headerODFI = batchHeader.getOriginatorDFIIdentifier();

		String controlODFI = batchControl.getOriginatingDfiIdentification();

		// The ODFIs are compared only when both are non-empty, as an exact string match.
		if (StringUtils.isNotEmpty(controlODFI) && StringUtils.isNotEmpty(headerODFI)) {

			if (!headerODFI.equals(controlODFI)) {

				log.warn("validateBatchControl -- Batch Control ODFI " + controlODFI
						+ " not matching Batch Header ODFI " + headerODFI);

				achDocument.addFieldValidationError(lineNumber, "BatchControl -- Batch Control ODFI " + controlODFI
						+ " not matching Batch Header ODFI " + headerODFI);

				errorCount++;

			}// End of -- if (!headerODFI.equals(controlODFI))

		}// End of -- if (StringUtils.isNotEmpty(controlODFI) && StringUtils.isNotEmpty(headerODFI))

		// [ERROR] batch number cannot be empty and must be numbers only

		if (batchControl.getBatchNumber() == null) {

			log.warn("validateBatchControl -- batch number is EMPTY");

			achDocument.addFieldValidationError(lineNumber, "BatchControl -- Batch number is EMPTY");

			errorCount++;

		} else {

			result = getGenericFieldValidator().validate(batchControl.getBatchNumber().toString(),
					LengthChecker.BC_BATCH_NUMBER.min(), LengthChecker.BC_BATCH_NUMBER.max(),
					Optional.ofNullable("^[0-9]*$"));
			
			if (result.isPresent()) {

				log.warn("validateBatchControl -- batch number -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, "BatchControl -- Batch number -- " + result.get());

				errorCount++;

				result = Optional.empty();

			}// End of -- if (result.isPresent())

		}//End of -- if-else statement

		return errorCount;

	}//End of -- private int validateBatchControl(final AchFacade achFacade, final ACHDocument achDocument, final ACHBatch batch) 

	/**
	 * validate the file control
	 */
	private int validateFileControl(final AchFacade achFacade, final ACHDocument achDocument, final FileControl fileControl,
			final int lineNumber) throws Exception {

		int errorCount = 0;

		Optional<String> result = Optional.empty();

		// Record Type code must be 9
		result = getGenericFieldValidator().validate(fileControl.getRecordTypeCode(),
				LengthChecker.F_RECORD_TYPE_CODE.min(), LengthChecker.F_RECORD_TYPE_CODE.max(), Optional.ofNullable("9"));
		
		if (result.isPresent()) {

			log.warn("validateFileControl -- record type code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "FileControl -- Record Type Code -- " + result.get());

			errorCount++;

		}// End of -- if (result.isPresent())

		// number of batches may not be empty
		result = Optional.empty();

		result = getGenericFieldValidator().validate(fileControl.getBatchCount().toString(),
				LengthChecker.FC_BATCH_COUNT.min(), LengthChecker.FC_BATCH_COUNT.max(), Optional.ofNullable(null));
		
		if (result.isPresent()) {

			log.warn("validateFileControl -- Batch Count -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "FileControl -- Batch Count -- " + result.get());

			errorCount++;

		}// End of -- if (result.isPresent())
		
		// calculate the actual batch count
		int actualBatchCount = achDocument.getBatchCount();

		// batch count does not match actual batch count
		if (actualBatchCount != fileControl.getBatchCount().intValue()) {

			log.warn("validateFileControl -- Batch Count " + fileControl.getBatchCount()
					+ " not matching actual batch count: " + actualBatchCount);

			achDocument.addFieldValidationError(lineNumber, "FileControl -- Batch Count " + fileControl.getBatchCount()
					+ " not matching actual batch count: " + actualBatchCount);

			errorCount++;

		}//End of -- if

		// block count may not be empty

		result = Optional.empty();

		result = getGenericFieldValidator().validate(fileControl.getBlockCount().toString(),
				LengthChecker.FC_BLOCK_COUNT.min(), LengthChecker.FC_BLOCK_COUNT.max(), Optional.ofNullable(null));
		
		if (result.isPresent()) {

			log.warn("validateFileControl -- block count -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "FileControl -- block count -- " + result.get());

			errorCount++;

		}// End of -- if (result.isPresent())

		// calculate the actual block count
		int actualBlockCount = achFacade.calculateBlockCount(achDocument);

		// block count does not match the actual block count
		if (actualBlockCount != fileControl.getBlockCount().intValue()) {

			log.warn("validateFileControl -- block count " + fileControl.getBlockCount() + " does not match actual block count " + actualBlockCount);

			achDocument.addFieldValidationError(lineNumber,	"FileControl -- Block count " + fileControl.getBlockCount() + " does not match actual block count " + actualBlockCount);

			errorCount++;

		}//End of -- if

		result = Optional.empty();

		// Entry count / Trans Addenda Count not matched
			result = getGenericFieldValidator().validate(fileControl.getEntryAddendaCount().toString(),
					LengthChecker.FC_ENTRY_COUNT.min(), LengthChecker.FC_ENTRY_COUNT.max(), Optional.ofNullable(null));
			
			if (result.isPresent()) {

				log.warn("validateFileControl -- Trans Addenda Count -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, "FileControl -- Trans Addenda Count -- " + result.get());

				errorCount++;

			}// End of -- if (result.isPresent())

		Integer transCount = achDocument.getTransactionCount();
		
		// On null, JUnit's Assert throws AssertionError. That is an Error, not an Exception, so it
		// escapes the method's throws clause and any caller that catches only Exception.
		Assert.assertNotNull("transCount should not be null",  transCount);
		
		log.debug("FileControl -- transCount = "+ transCount);

		Integer addendaCount = achDocument.getAddendaCount();
		
		Assert.assertNotNull("addendaCount should not be null",  addendaCount);

		log.debug("FileControl -- addendaCount = "+ addendaCount);
		
		// The declared count must equal transactions plus addenda for the whole file. For example,
		// 10 entries and 3 addenda must give 13.
		boolean condition = (transCount!=null) && (addendaCount!=null) && (fileControl.getEntryAddendaCount().intValue() != (transCount.intValue() + addendaCount.intValue()));

		if (condition) {

			log.warn("validateFileControl -- Trans and Addenda Count " + fileControl.getEntryAddendaCount().intValue()
					+ " not matching actual: " + (transCount.intValue() + addendaCount.intValue()));

			achDocument.addFieldValidationError(lineNumber, "FileControl -- Trans and Addenda Count "
					+ fileControl.getEntryAddendaCount().intValue() + " not matching actual: "
					+ (transCount.intValue() + addendaCount.intValue()));

			errorCount++;

		}//End of -- if (condition)
			
		result = Optional.empty();

		// hash total may not be empty
			result = getGenericFieldValidator().validate(fileControl.getEntryHashTotals().toString(), LengthChecker.FC_ENTRY_HASH.min(), LengthChecker.FC_ENTRY_HASH.max(), Optional.ofNullable(null));
				
			if (result.isPresent()) {

				log.warn("validateFileControl -- Hash Entry -- " + result.get());

				achDocument.addFieldValidationError(lineNumber, "FileControl -- Hash -- " + result.get());

				errorCount++;

			}// End of -- if (result.isPresent())

		// hash total does not match the file hash total
			try {
				
				long calculatedHash = achFacade.calculateFileHash(achDocument, false);

				// The declared hash is compared as a long with the hash from calculateFileHash.
				if (fileControl.getEntryHashTotals().longValue() != calculatedHash) {
					
					log.warn("validateFileControl -- hash " + fileControl.getEntryHashTotals().toString()	+ " not matching calculated hash value " + calculatedHash);

					achDocument.addFieldValidationError(lineNumber, "FileControl -- hash " + fileControl.getEntryHashTotals().toString()	+ " not matching calculated hash value " + calculatedHash);

					errorCount++;

				}//end of -- if 

			} catch (Exception nfe) {

				log.error("validateFileControl -- hash -- error parsing RDFI -- " + nfe.getMessage());

				achDocument.addFieldValidationError(lineNumber, "FileControl -- hash -- error parsing RDFI: " + nfe.getMessage());

				errorCount++;

			}//End of -- try-catch

		result = Optional.empty();

		// Total debits and credits are only checked when the batch balances could be calculated
		if (!batchCalculationFailed) {

			try {

				Balances calculatedBalances = achFacade.calculateFileBalances(achDocument, false);
				
				// Total Debits dollar amount may not be empty
				BigDecimal totalDebits = fileControl.getTotalDebits() == null ? null
						: fileControl.getTotalDebits().setScale(2);
					
					if(totalDebits==null) {
						log.warn("validateFileControl -- Total debits is empty or null");
						achDocument.addFieldValidationError(lineNumber, "FileControl -- Total debits is empty or null");
						errorCount++;
					} else {

					String totalDebitsString = totalDebits.toPlainString();
				
					// The file control totals accept at most 10 integer digits and 2 decimals,
					// the same as the batch control.
					result = getGenericFieldValidator().validate(totalDebitsString, LengthChecker.BC_TOTAL_DEBIT.min(),
							LengthChecker.BC_TOTAL_DEBIT.max(), Optional.ofNullable("^\\d{1,10}(\\.[\\d]{0,2})?$"));
					
					if (result.isPresent()) {

						log.warn("validateFileControl -- Total Debits -- " + result.get());

						achDocument.addFieldValidationError(lineNumber, result.get());

						errorCount++;

					}// End of -- if (result.isPresent())

					// total debits doesn't match actual

						if (!totalDebits.equals(calculatedBalances.getDebits())) {

							log.warn("validateFileControl -- Total debits " + totalDebits + " not matching actual debits "
									+ calculatedBalances.getDebits() + " in file control");

							achDocument.addFieldValidationError(lineNumber,
									"FileControl -- Total debits " + totalDebits + " not matching actual debits "
											+ calculatedBalances.getDebits() + " in file control");

							errorCount++;

						}// End of -- if (!totalDebits.equals(calculatedBalances.getDebits()))

					}//End of -- if else

				result = Optional.empty();

				// Total Credit amount may not be empty
					BigDecimal totalCredits = fileControl.getTotalCredits() == null ? null
							: fileControl.getTotalCredits().setScale(2);
					
					if(totalCredits==null) {
						log.warn("validateFileControl -- Total credits is empty or null");
						achDocument.addFieldValidationError(lineNumber, "FileControl -- Total credits is empty or null");
						errorCount++;
					}else {
					
					String totalCreditsString = totalCredits.toPlainString();
										
					result = getGenericFieldValidator().validate(totalCreditsString, LengthChecker.BC_TOTAL_CREDIT.min(),
							LengthChecker.BC_TOTAL_CREDIT.max(), Optional.ofNullable("^\\d{1,10}(\\.[\\d]{0,2})?$"));
					
					if (result.isPresent()) {

						log.warn("validateFileControl -- Total Credits -- " + result.get());

						achDocument.addFieldValidationError(lineNumber, result.get());

						errorCount++;

					}// End of -- if (result.isPresent())

					// total credits doesn't match actual

					if (!totalCredits.equals(calculatedBalances.getCredits())) {

						log.warn("validateFileControl -- Total credits " + totalCredits + " not matching actual credits "
								+ calculatedBalances.getCredits() + " in file control");

						achDocument.addFieldValidationError(lineNumber,
								"FileControl -- Total credits " + totalCredits + " not matching actual credits "
										+ calculatedBalances.getCredits() + " in file control");

						errorCount++;

					}//End of -- if (!totalCredits.equals(calculatedBalances.getCredits()))
						
					}//End of -- if else

			} catch (Exception e) {

				// Any failure in the file balance checks is rethrown and ends validation without
				// returning a count.
				log.error("File Control\nCannot calculate balances -- " + e.getMessage());

				throw new Exception("File Control\nCannot calculate balances -- " + e.getMessage());

			}//End of -- try-catch
			
		}//End of -- if (!batchCalculationFailed)

		return errorCount;

	}//End of -- private int validateFileControl(AchFacade achFacade, ACHDocument achDocument, FileControl fileControl, int lineNumber) 

	/**
	 * validate the general addenda record.
	 * 
	 * record type code must be 7
	 */
	private int validateGeneralAddendaRecord(final ACHDocument achDocument, GeneralAddendaRecord addenda,
			final int lineNumber) {

		int errorCount = 0;

		Optional<String> result = Optional.empty();

		result = getGenericFieldValidator().validate(addenda.getRecordTypeCode(), LengthChecker.F_RECORD_TYPE_CODE.min(),
				LengthChecker.F_RECORD_TYPE_CODE.max(), Optional.ofNullable("7"));
		
		if (result.isPresent()) {

			log.warn("validateGeneralAddendaRecord -- record type code -- " + result.get());

			achDocument.addFieldValidationError(lineNumber, "Record Type Code -- " + result.get());

			errorCount++;

		}// End of -- if (result.isPresent())

		result = Optional.empty();

		return errorCount;

	}
	
	/**
	 * Created on first use and then shared by every check on this instance. There is no
	 * synchronization here.
	 */
	private ValidateGenericField getGenericFieldValidator() {
		
		if(validateGenericField == null) {
			validateGenericField = new ValidateGenericField();
		}
		return validateGenericField;
	}
	
	ValidateDateField getDateFieldValidator() {
		
		if(validateDateField == null) {
			validateDateField = new ValidateDateField();
		}
		return validateDateField;
	}
	
	/**
	 * ABALookup.abaValidationActive is read only on the first call. The validator chosen then is
	 * cached, so later changes to the flag do not swap it.
	 */
	ValidateGenericField getFullABAFieldValidator() {
		
		if(validateFullABAField == null) {
			if(ABALookup.abaValidationActive) {
				validateFullABAField = new ValidateFullABAField();
			} else {
				validateFullABAField = new ValidateGenericField();
			}
			
		}
		return validateFullABAField;
	}
	
	/**
	 * As with the full ABA validator, the flag is read once and the choice is cached for this
	 * instance.
	 */
	ValidateGenericField getPartialABAFieldValidator() {
		
		if(validatePartialABAField == null) {
			if(ABALookup.abaValidationActive) {
				validatePartialABAField = new ValidatePartialABAField();
			} else {
				validatePartialABAField = new ValidateGenericField();
			}
			
		}
		return validatePartialABAField;
	}

	ValidateTimeField getTimeFieldValidator() {
	
		if(validateTimeField == null) {
			validateTimeField = new ValidateTimeField();
		}
		return validateTimeField;
	}
	
	private ValidateGenericField validateGenericField = null;
	private ValidateDateField validateDateField = null;
	private ValidateGenericField validateFullABAField = null;
	private ValidateGenericField validatePartialABAField = null;
	private ValidateTimeField validateTimeField = null;
	
}//End of -- ACHDocumentValidationService
