/*
 * Holds public static Range constants, each built from two integers and grouped by name prefix
 * (F_, FC_, B_, BC_, T_, A_). The class has no methods, so callers read the constants directly. In
 * every pair the first number is not above the second. Equal numbers, as in (9, 9), admit a single
 * value, while pairs starting at 0 also admit zero.
 */
package com.pelterix.guiproj.ui.helpers;

public class LengthChecker {

	public static final Range F_RECORD_TYPE_CODE = new Range(1, 1);
	public static final Range F_PRIORITY_CODE = new Range(2, 2);
	public static final Range F_IMMEDIATE_DESTINATION = new Range(9, 9);
	public static final Range F_IMMEDIATE_ORIGIN = new Range(9, 9);
	public static final Range F_FILE_CREATION_DATE = new Range(6, 6);
	public static final Range F_FILE_CREATION_TIME = new Range(4, 4);
	public static final Range F_FILE_ID_MODIFIER = new Range(1, 1);
	public static final Range F_IMMEDIATE_DESTINATION_NAME = new Range(0, 23);
	public static final Range F_IMMEDIATE_ORIGIN_NAME = new Range(0, 23);
	/**
	 * The RAW destination and origin pairs are (10, 10), one above the (9, 9) of
	 * F_IMMEDIATE_DESTINATION and F_IMMEDIATE_ORIGIN.
	 */
	public static final Range F_RAW_IMMEDIATE_DESTINATION = new Range(10, 10);
	public static final Range F_RAW_IMMEDIATE_ORIGIN = new Range(10, 10);
	public static final Range F_RECORD_SIZE = new Range(3, 3);
	public static final Range F_BLOCKING_FACTOR = new Range(2, 2);
	public static final Range F_FORMAT_CODE = new Range(1, 1);
	public static final Range F_REFERENCE_CODE = new Range(8, 8);

	/**
	 * Every FC_ range starts at 0, unlike most F_ ranges, which pin one value; the debit and
	 * credit totals reach 12, the widest of this group.
	 */
	public static final Range FC_BATCH_COUNT = new Range(0, 6);
	public static final Range FC_BLOCK_COUNT = new Range(0, 6);
	public static final Range FC_ENTRY_COUNT = new Range(0, 8);
	public static final Range FC_ENTRY_HASH = new Range(0, 10);
	public static final Range FC_TOTAL_DEBIT = new Range(0, 12);
	public static final Range FC_TOTAL_CREDIT = new Range(0, 12);

	public static final Range B_RECODE_TYPE_CODE = new Range(1, 1);
	public static final Range B_COMPANY_NAME = new Range(1, 16);
	public static final Range B_COMPANY_DISCRETIONARY_DATA = new Range(0, 20);
	/**
	 * B_COMPANY_ID uses the same (1, 10) pair as BC_COMPANY_IDENTIFICATION.
	 */
	public static final Range B_COMPANY_ID = new Range(1, 10);
	public static final Range B_SEC_CODE = new Range(3, 3);
	public static final Range B_COMPANY_ENTRY_DESCRIPTION = new Range(1, 10);
	public static final Range B_COMPANY_DESCRIPTIVE_DATE = new Range(0, 6);
	public static final Range B_EFFECTIVE_ENTRY_DATE = new Range(6, 6);
	public static final Range B_RESERVED = new Range(0, 3);
	public static final Range B_ORIGINATOR_STATUS_CODE = new Range(1, 1);
	/**
	 * The (8, 8) pair matches the exactly-8-digit input that CheckDigitHelper.calculateCheckDigit
	 * accepts after stripping; BC_ORIGINATING_DFI_ID repeats it.
	 */
	public static final Range B_ORIGINATING_DFI_ID = new Range(8, 8);
	/**
	 * B_BATCH_NUMBER spans 1 to 7, while B_RAW_BATCH_NUMBER fixes 7, the top of that span;
	 * BC_BATCH_NUMBER repeats (1, 7).
	 */
	public static final Range B_BATCH_NUMBER = new Range(1, 7);
	public static final Range B_SERVICE_CLASS_CODE = new Range(3, 3);
	public static final Range B_RAW_BATCH_NUMBER = new Range(7, 7);

	public static final Range BC_TRANSACTION_COUNT = new Range(0, 6);
	public static final Range BC_ENTRY_HASH = new Range(0, 10);
	public static final Range BC_TOTAL_DEBIT = new Range(0, 12);
	public static final Range BC_TOTAL_CREDIT = new Range(0, 12);
	public static final Range BC_COMPANY_IDENTIFICATION = new Range(1, 10);
	public static final Range BC_ORIGINATING_DFI_ID = new Range(8, 8);
	public static final Range BC_BATCH_NUMBER = new Range(1, 7);

	public static final Range T_RECODE_TYPE_CODE = new Range(1, 1);
	public static final Range T_TRANSACTION_CODE = new Range(2, 2);
	/**
	 * T_RDFI (8, 8) and T_CHECK_DIGIT (1, 1) line up with CheckDigitHelper.checkDigit, which needs
	 * an 8-digit string and a single-character check digit and throws on any other length.
	 */
	public static final Range T_RDFI = new Range(8, 8);
	public static final Range T_CHECK_DIGIT = new Range(1, 1);
	public static final Range T_DFI_ACCOUNT_NUMBER = new Range(1, 17);
	/**
	 * T_AMOUNT spans 1 to 11 while T_RAW_AMOUNT fixes 10, so 11 fits the first range but not the
	 * second.
	 */
	public static final Range T_AMOUNT = new Range(1, 11);
	public static final Range T_IDENTIFICATION_NUMBER = new Range(0, 15);
	public static final Range T_RECEVING_COMPANY_NAME = new Range(1, 22);
	public static final Range T_DISCRETIONARY_DATA = new Range(0, 2);
	public static final Range T_ADDENDAR_RECORD_INDICATOR = new Range(1, 1);
	public static final Range T_TRACE_NUMBER = new Range(15, 15);
	public static final Range T_RAW_AMOUNT = new Range(10, 10);
	/**
	 * The T_CTX_ constants have their own bounds; the receiving company name tops out at 16 here,
	 * against 22 in T_RECEVING_COMPANY_NAME.
	 */
	public static final Range T_CTX_ADDENDA_RECORD_COUNT = new Range(1, 4);
	public static final Range T_CTX_RECEIVING_COMPANY_NAME = new Range(1, 16);
	public static final Range T_CTX_RESERVED = new Range(1, 2);

	public static final Range A_RECORD_TYPE = new Range(1, 1);
	public static final Range A_ADDENDA_TYPE = new Range(2, 2);
	public static final Range A_ENTRY_DETAIL_SEQUENCE = new Range(1, 7);
	public static final Range A_ADDENDA_SEQUENCE_NUMBER = new Range(4, 4);
	/**
	 * At (0, 80), this pair has the largest upper bound of all the constants.
	 */
	public static final Range A_PAYMENT_RELATED_INFO = new Range(0, 80);
	public static final Range A_CHANGE_CODE = new Range(3, 3);
	public static final Range A_ORIGINAL_ENTRY_TRACE_NUMBER = new Range(1, 15);
	public static final Range A_ORIGINAL_RDFI_ID = new Range(1, 8);
	public static final Range A_CORRECTED_DATA = new Range(1, 29);
	public static final Range A_TRACE_NUMBER = new Range(15, 15);
	public static final Range A_INFORMATION = new Range(0, 44);

}
