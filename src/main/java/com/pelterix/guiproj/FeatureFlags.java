/*
 * Holds static switches for the application's features, set from the license type by
 * setFeatureFlags. The profile methods build on one another: standard first calls lite to clear
 * the switches lite manages and then enables a few, and enterprise calls standard and then enables
 * the rest. The switches start false. An INVALID license leaves every switch as it was, so earlier
 * assignments such as the command-line audit option stay in effect.
 */
package com.pelterix.guiproj;

import com.pelterix.guiproj.util.license.LicenseService;
import com.pelterix.guiproj.util.license.LicenseType;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeatureFlags {

    /**
     * Final constants, so no license profile can turn file opening or saving off.
     */
    public static final boolean FILE_OPEN = true;
    public static final boolean FILE_SAVE = true;

    public static boolean IMPORT;
    public static boolean REBALANCE;
    public static boolean RENUMBER;
    public static boolean REVERSE;

    public static boolean RETURN;
    public static boolean NOC;
    public static boolean REINITIATE;
    public static boolean RECLAIM;
    
    public static boolean CSV2ACH;

    public static boolean BALANCE_BATCH;
    public static boolean BULK_APPEND_ADDENDA;

    public static boolean LOG_MESSAGES;

    public static boolean INSIGHTS;
    
    public static boolean DIALOGS_STANDARD;
    public static boolean DIALOGS_RAW;

    public static boolean ABA_VALIDATION;
    public static boolean ABA_VALIDATION_PARTIAL;
    public static boolean ABA_UPDATE;

    public static boolean BANK_ACCOUNT_VALIDATION;

    public static boolean CLI_BULK_UPDATE;
    public static boolean CLI_VALIDATE;

    public static boolean AUDIT_LOGGING;

    
    /**
     * Clears every switch except REINITIATE, RECLAIM, AUDIT_LOGGING and the two dialog switches,
     * which keep whatever value they had before.
     */
    protected static void lite() {

     // === CANNOT UNSET ===
        //  FILE_OPEN
        //  FILE_SAVE 


        REBALANCE = false;
        RENUMBER = false;
        REVERSE = false;

        RETURN = false;
        NOC = false;

        IMPORT = false;

        CSV2ACH = false;

        BALANCE_BATCH = false;
        BULK_APPEND_ADDENDA = false;

        LOG_MESSAGES = false;

        INSIGHTS = false;

        ABA_VALIDATION = false;
        ABA_VALIDATION_PARTIAL = false;
        ABA_UPDATE = false;

        BANK_ACCOUNT_VALIDATION = false;

        CLI_BULK_UPDATE = false;
        CLI_VALIDATE = false;
    }


    /**
     * Because lite runs first, each switch that lite clears ends up the same whatever its earlier
     * value.
     */
    protected static void standard() {

        // Turn everything OFF first
        lite();

        // Turn on only those that are supported in standard version
        REBALANCE = true;
        RENUMBER = true;
        REVERSE = true;

        RETURN = true;
        NOC = true;
    }

    
    protected static void enterprise() {

        // Turn on everything
        standard();

        REINITIATE = true;
        RECLAIM = true;

        IMPORT = true;
        
        CSV2ACH = true;

        BALANCE_BATCH = true;
        BULK_APPEND_ADDENDA = true;

        LOG_MESSAGES = true;

        INSIGHTS = true;

        ABA_VALIDATION = true;
        ABA_UPDATE = true;
        ABA_VALIDATION_PARTIAL = true;

        BANK_ACCOUNT_VALIDATION = true;

        CLI_BULK_UPDATE = true;
        CLI_VALIDATE = true;
        
        AUDIT_LOGGING = true;
    }


    public static void setFeatureFlags() {

        // Any type other than INVALID and the three profiles reaches the default branch, which
        // only logs a warning and changes no switch.
        if (LicenseService.getInstance().getType() != LicenseType.INVALID) {
            switch (LicenseService.getInstance().getType()) {
                case LITE:
                    lite();
                    break;
                case STANDARD:
                    standard();
                    break;
                case ENTERPRISE:
                    enterprise();
                    break;
                default:
                    log.warn("FeatureFlags -- No license type matched.");
                    break;
            }

        }
    }
}
