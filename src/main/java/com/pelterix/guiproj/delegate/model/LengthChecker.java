/*
 * Holds one shared Range constant per field of the ACH records named in the section comments: file
 * header (type 1), file control (type 9), batch header (type 5), batch control (type 8), entry
 * detail (type 6) with CTX and IAT variants, and addenda (type 7). The class has no methods or
 * state, and each constant is built once when the class loads. In every constant the first number
 * is no larger than the second. Equal pairs, such as 9 and 9, mark fixed-width fields, and a first
 * number of 0 appears on fields whose content may be empty.
 */
package com.pelterix.guiproj.delegate.model;

public class LengthChecker {

	// ============================================
	// FILE HEADER RECORD (Type 1) - Fields
	// ============================================
	public static final Range F_RECORD_TYPE_CODE = new Range(1, 1);
	public static final Range F_PRIORITY_CODE = new Range(2, 2);
	/**
	 * Destination and origin take 9 characters here, the length of a routing number. The raw
	 * variants below take 10, matching the wider header positions that hold those numbers.
	 */
	public static final Range F_IMMEDIATE_DESTINATION = new Range(9, 9);
	public static final Range F_IMMEDIATE_ORIGIN = new Range(9, 9);
	public static final Range F_FILE_CREATION_DATE = new Range(6, 6);
	public static final Range F_FILE_CREATION_TIME = new Range(4, 4);
	public static final Range F_FILE_ID_MODIFIER = new Range(1, 1);
	/**
	 * Names run from 0 to 23 characters, so an empty name still falls within the range.
	 */
	public static final Range F_IMMEDIATE_DESTINATION_NAME = new Range(0, 23);
	public static final Range F_IMMEDIATE_ORIGIN_NAME = new Range(0, 23);
	public static final Range F_RAW_IMMEDIATE_DESTINATION = new Range(10, 10);
	public static final Range F_RAW_IMMEDIATE_ORIGIN = new Range(10, 10);
	/**
	 * Record size, blocking factor and format code are fixed at 3, 2 and 1 characters.
	 */
	public static final Range F_RECORD_SIZE = new Range(3, 3);
	public static final Range F_BLOCKING_FACTOR = new Range(2, 2);
	public static final Range F_FORMAT_CODE = new Range(1, 1);

	// ============================================
	// FILE HEADER RECORD (Type 1) - Optional Fields
	// ============================================
	public static final Range F_REFERENCE_CODE = new Range(8, 8);

	// ============================================
	// FILE CONTROL RECORD (Type 9) - Fields
	// ============================================
	public static final Range FC_BATCH_COUNT = new Range(0, 6);
	/**
	 * Every control count and total starts at 0. Counts allow up to 6 or 8 digits, entry hashes 10
	 * and dollar totals 12.
	 */
	public static final Range FC_BLOCK_COUNT = new Range(0, 6);
	public static final Range FC_ENTRY_COUNT = new Range(0, 8);
	public static final Range FC_ENTRY_HASH = new Range(0, 10);
	public static final Range FC_TOTAL_DEBIT = new Range(0, 12);
	public static final Range FC_TOTAL_CREDIT = new Range(0, 12);

	// ============================================
	// BATCH HEADER RECORD (Type 5) - Fields
	// ============================================
	public static final Range B_RECODE_TYPE_CODE = new Range(1, 1);
	/**
	 * Company name, ID and entry description need at least one character, with at most 16, 10 and
	 * 10.
	 */
	public static final Range B_COMPANY_NAME = new Range(1, 16);
	public static final Range B_COMPANY_DISCRETIONARY_DATA = new Range(0, 20);
	public static final Range B_COMPANY_ID = new Range(1, 10);
	public static final Range B_SEC_CODE = new Range(3, 3);
	public static final Range B_COMPANY_ENTRY_DESCRIPTION = new Range(1, 10);
	public static final Range B_COMPANY_DESCRIPTIVE_DATE = new Range(0, 6);
	/**
	 * The effective entry date is always exactly 6 characters, while the descriptive date may be
	 * empty or up to 6.
	 */
	public static final Range B_EFFECTIVE_ENTRY_DATE = new Range(6, 6);
	public static final Range B_RESERVED = new Range(0, 3);
	public static final Range B_ORIGINATOR_STATUS_CODE = new Range(1, 1);
	public static final Range B_ORIGINATING_DFI_ID = new Range(8, 8);
	public static final Range B_BATCH_NUMBER = new Range(1, 7);
	public static final Range B_SERVICE_CLASS_CODE = new Range(3, 3);
	/**
	 * The raw batch number is fixed at 7 characters, while B_BATCH_NUMBER accepts from 1 to 7.
	 */
	public static final Range B_RAW_BATCH_NUMBER = new Range(7,7);

	// ============================================
	// BATCH CONTROL RECORD (Type 8) - Fields
	// ============================================
	public static final Range BC_TRANSACTION_COUNT = new Range(0, 6);
	public static final Range BC_ENTRY_HASH = new Range(0, 10);
	public static final Range BC_TOTAL_DEBIT = new Range(0, 12);
	public static final Range BC_TOTAL_CREDIT = new Range(0, 12);
	public static final Range BC_COMPANY_IDENTIFICATION = new Range(1, 10);
	public static final Range BC_ORIGINATING_DFI_ID = new Range(8, 8);
	public static final Range BC_BATCH_NUMBER = new Range(1, 7);

	// ============================================
	// ENTRY DETAIL RECORD (Type 6) - Fields
	// ============================================
	public static final Range T_RECODE_TYPE_CODE = new Range(1, 1);
	/**
	 * The transaction code takes 2 characters, the receiving DFI 8 and the check digit 1; together
	 * these cover the 9-digit routing number.
	 */
	public static final Range T_TRANSACTION_CODE = new Range(2, 2);
	public static final Range T_RDFI = new Range(8, 8);
	public static final Range T_CHECK_DIGIT = new Range(1, 1);
	public static final Range T_DFI_ACCOUNT_NUMBER = new Range(1, 17);
	public static final Range T_AMOUNT = new Range(1, 11);
	public static final Range T_IDENTIFICATION_NUMBER = new Range(0, 15);
	public static final Range T_RECEVING_COMPANY_NAME = new Range(1, 22);
	public static final Range T_DISCRETIONARY_DATA = new Range(0, 2);
	public static final Range T_ADDENDAR_RECORD_INDICATOR = new Range(1, 1);
	/**
	 * The trace number is fixed at 15 characters; A_TRACE_NUMBER below uses the same width for
	 * addenda.
	 */
	public static final Range T_TRACE_NUMBER = new Range(15, 15);
	/**
	 * The raw amount is fixed at 10 characters, while T_AMOUNT is given as a range starting at 1.
	 */
	public static final Range T_RAW_AMOUNT = new Range(10, 10);

	// ============================================
	// CTX ENTRY DETAIL - Fields
	// ============================================
	public static final Range T_CTX_ADDENDA_RECORD_COUNT = new Range(1, 4);
	/**
	 * CTX entries allow 1 to 4 characters for the addenda count and a shorter 16-character
	 * receiving company name than the 22 in T_RECEVING_COMPANY_NAME.
	 */
	public static final Range T_CTX_RECEIVING_COMPANY_NAME = new Range(1, 16);
	public static final Range T_CTX_RESERVED = new Range(1, 2);

	// ============================================
	// IAT ENTRY DETAIL - Fields
	// ============================================
	public static final Range T_IAT_NUMBER_OF_ADDENDA_RECORDS = new Range(1, 4);
	/**
	 * IAT entries allow up to 35 characters for the foreign receiver's account number, against 17
	 * for T_DFI_ACCOUNT_NUMBER.
	 */
	public static final Range T_IAT_AMOUNT = new Range(1, 10);
	public static final Range T_IAT_FOREIGN_RECEIVERS_ACCOUNT_NUMBER = new Range(1, 35);

	public static final Range T_IAT_OFAC_SCREENING_INDICATOR = new Range(1, 1);
	public static final Range T_IAT_SECONDARY_OFAC_SCREENING_INDICATOR = new Range(1, 1);

	// ============================================
	// ADDENDA RECORD (Type 7) - Fields
	// ============================================
	public static final Range A_RECORD_TYPE = new Range(1, 1);
	public static final Range A_ADDENDA_TYPE = new Range(2, 2);
	public static final Range A_ENTRY_DETAIL_SEQUENCE = new Range(1, 7); // Last 7 digits of trace number
	public static final Range A_ADDENDA_SEQUENCE_NUMBER = new Range(1, 4);
	/**
	 * Payment-related information may be empty or up to 80 characters; A_INFORMATION below allows
	 * 0 to 44.
	 */
	public static final Range A_PAYMENT_RELATED_INFO = new Range(0, 80);
	public static final Range A_CHANGE_CODE = new Range(3, 3);
	public static final Range A_ORIGINAL_ENTRY_TRACE_NUMBER = new Range(1, 15);
	public static final Range A_ORIGINAL_RDFI_ID = new Range(1, 8);
	/**
	 * Corrected data needs 1 to 29 characters, and the change code is fixed at 3.
	 */
	public static final Range A_CORRECTED_DATA = new Range(1, 29);
	public static final Range A_TRACE_NUMBER = new Range(15, 15);
	public static final Range A_INFORMATION = new Range(0, 44);
}
