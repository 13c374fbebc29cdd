/*
 * Holds shared, unchangeable references to Range objects, each built from two integers, for the
 * fields of several record kinds grouped by prefix: F_ and FC_, B_ and BC_, T_ with its T_CTX_
 * variants, and A_. Where both numbers match, as in Range(9, 9), the pair pins one exact value;
 * where the first is 0 or 1, a span is given. The class has no methods, so any checking happens in
 * code that reads these constants.
 */
package com.pelterix.guiproj.ui.helpers;

import com.pelterix.guiproj.delegate.model.Range;

public class LengthChecker {
    /**
     * Range objects are not compile-time constants, so callers read these at run time and a
     * changed value takes effect without recompiling them.
     */
    public final static Range F_RECORD_TYPE_CODE = new Range(1, 1);
    public final static Range F_PRIORITY_CODE = new Range(2, 2);
    public final static Range F_IMMEDIATE_DESTINATION= new Range(9, 9);
    public final static Range F_IMMEDIATE_ORIGIN= new Range(9, 9);
    public final static Range F_FILE_CREATION_DATE= new Range(6, 6);
    public final static Range F_FILE_CREATION_TIME= new Range(4, 4);
    public final static Range F_FILE_ID_MODIFIER= new Range(1, 1);
    public final static Range F_IMMEDIATE_DESTINATION_NAME= new Range(0, 23);
    public final static Range F_IMMEDIATE_ORIGIN_NAME= new Range(0, 23);
    /**
     * Both RAW_ pairs here are one larger than the unprefixed ones, 10 against 9.
     */
    public final static Range F_RAW_IMMEDIATE_DESTINATION= new Range(10, 10);
    public final static Range F_RAW_IMMEDIATE_ORIGIN= new Range(10, 10);
    public final static Range F_RECORD_SIZE= new Range(3, 3);
    public final static Range F_BLOCKING_FACTOR= new Range(2, 2);
    public final static Range F_FORMAT_CODE= new Range(1, 1);
    public final static Range F_REFERENCE_CODE= new Range(8, 8);
    
    /**
     * All six FC_ pairs start at 0; their upper numbers run from 6 to 12.
     */
    public final static Range FC_BATCH_COUNT = new Range (0,6);
    public final static Range FC_BLOCK_COUNT = new Range (0,6);
    public final static Range FC_ENTRY_COUNT = new Range (0,8);
    public final static Range FC_ENTRY_HASH = new Range (0,10);
    public final static Range FC_TOTAL_DEBIT = new Range (0,12);
    public final static Range FC_TOTAL_CREDIT = new Range (0,12);
    
    public final static Range B_RECODE_TYPE_CODE = new Range(1, 1);
    public final static Range B_COMPANY_NAME = new Range(1, 16);
    public final static Range B_COMPANY_DISCRETIONARY_DATA = new Range(0, 20);
    public final static Range B_COMPANY_ID = new Range(1, 10);
    public final static Range B_SEC_CODE = new Range(3, 3);
    public final static Range B_COMPANY_ENTRY_DESCRIPTION = new Range(1, 10);
    public final static Range B_COMPANY_DESCRIPTIVE_DATE = new Range(0, 6);
    public final static Range B_EFFECTIVE_ENTRY_DATE = new Range(6, 6);
    public final static Range B_RESERVED = new Range(0, 3);
    public final static Range B_ORIGINATOR_STATUS_CODE = new Range(1, 1);
    public final static Range B_ORIGINATING_DFI_ID = new Range(8, 8);
    public final static Range B_BATCH_NUMBER = new Range(1, 7);
    public final static Range B_SERVICE_CLASS_CODE = new Range(3, 3);
    /**
     * B_RAW_BATCH_NUMBER fixes 7, the upper end of B_BATCH_NUMBER's 1 to 7.
     */
    public final static Range B_RAW_BATCH_NUMBER = new Range(7, 7);
    
    /**
     * These repeat several FC_ and B_ values, such as 0 to 12 for the totals, but are separate
     * objects, so editing one pair does not change its twin.
     */
    public final static Range BC_TRANSACTION_COUNT = new Range (0,6);
    public final static Range BC_ENTRY_HASH = new Range (0,10);
    public final static Range BC_TOTAL_DEBIT = new Range (0,12);
    public final static Range BC_TOTAL_CREDIT = new Range (0,12);
    public final static Range BC_COMPANY_IDENTIFICATION = new Range (1,10);
    public final static Range BC_ORIGINATING_DFI_ID = new Range (8,8);
    public final static Range BC_BATCH_NUMBER = new Range (1,7);
    
    public final static Range T_RECODE_TYPE_CODE = new Range(1, 1);
    public final static Range T_TRANSACTION_CODE = new Range(2, 2);
    public final static Range T_RDFI = new Range(8, 8);
    public final static Range T_CHECK_DIGIT = new Range(1, 1);
    public final static Range T_DFI_ACCOUNT_NUMBER = new Range(1, 17);
    public final static Range T_AMOUNT = new Range(1, 11);
    public final static Range T_IDENTIFICATION_NUMBER = new Range(0, 15);
    public final static Range T_RECEVING_COMPANY_NAME = new Range(1, 22);
    public final static Range T_DISCRETIONARY_DATA = new Range(0, 2);
    public final static Range T_ADDENDAR_RECORD_INDICATOR = new Range(1, 1);
    public final static Range T_TRACE_NUMBER = new Range(15, 15);
    /**
     * T_RAW_AMOUNT's fixed 10 lies inside the 1 to 11 of T_AMOUNT rather than matching its upper
     * end.
     */
    public final static Range T_RAW_AMOUNT = new Range(10, 10);

    /**
     * The T_CTX_ pairs sit beside the T_ ones; the company-name upper number is 16 here against 22
     * in T_RECEVING_COMPANY_NAME.
     */
    public final static Range T_CTX_ADDENDA_RECORD_COUNT = new Range(1, 4);
    public final static Range T_CTX_RECEIVING_COMPANY_NAME = new Range(1, 16);
    public final static Range T_CTX_RESERVED = new Range(1, 2);
    
    public final static Range A_RECORD_TYPE = new Range(1, 1);
    public final static Range A_ADDENDA_TYPE = new Range(2, 2);
    public final static Range A_ENTRY_DETAIL_SEQUENCE = new Range(1, 7);
    public final static Range A_ADDENDA_SEQUENCE_NUMBER = new Range(1, 4);
    /**
     * At 80, this upper number is the largest in the class.
     */
    public final static Range A_PAYMENT_RELATED_INFO = new Range(0, 80);
    public final static Range A_CHANGE_CODE = new Range(3, 3);
    public final static Range A_ORIGINAL_ENTRY_TRACE_NUMBER = new Range(1, 15);
    public final static Range A_ORIGINAL_RDFI_ID = new Range(1, 8);
    public final static Range A_CORRECTED_DATA = new Range(1, 29);
    public final static Range A_TRACE_NUMBER = new Range(15, 15);
    public final static Range A_INFORMATION = new Range(0, 44);
}
