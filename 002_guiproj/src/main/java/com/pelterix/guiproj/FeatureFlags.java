/*
 * Holds the application's feature switches as static booleans that the rest of the program reads
 * directly. setFeatureFlags asks LicenseService for the license type and applies the matching tier
 * method. The tiers nest: enterprise calls standard, and standard calls lite, so each tier starts
 * from a cleared set and adds its own flags. The tier methods leave the final constants and
 * AUDIT_LOGGING alone, and an INVALID or unmatched type changes nothing.
 */
package com.pelterix.guiproj;

import com.pelterix.guiproj.util.license.LicenseService;
import com.pelterix.guiproj.util.license.LicenseType;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FeatureFlags {

	public static final boolean FILE_OPEN = true;
	public static final boolean FILE_SAVE = true;

	// License-dependent features
	public static boolean IMPORT = false;
	public static boolean REBALANCE = false;
	public static boolean RENUMBER = false;
	public static boolean REVERSE = false;
	public static boolean RETURN = false;
	public static boolean NOC = false;
	public static boolean CSV2ACH = false;
	public static boolean BALANCE_BATCH = false;

	// Features that require Enterprise
	public static boolean BULK_APPEND_ADDENDA = false;
	public static boolean LOG_MESSAGES = false;
	public static boolean INSIGHTS = false;

	public static final boolean DIALOGS_RAW = true;

	public static boolean ABA_VALIDATION = false;
	public static boolean ABA_VALIDATION_PARTIAL = false;
	public static boolean ABA_UPDATE = false;
	public static boolean ACCOUNT_VALIDATION = false;

	// CLI Specific flags
	public static boolean CLI_BULK_UPDATE = false;
	public static boolean CLI_VALIDATE = false;
	
	// For development and testing
	public static boolean AUDIT_LOGGING = false;
		
	/**
	 * Clears every tier-controlled flag, so a later call for a lower tier cannot leave flags from
	 * an earlier higher tier switched on.
	 */
	protected static void lite() {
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
		ACCOUNT_VALIDATION = false;
		CLI_BULK_UPDATE = false;
		CLI_VALIDATE = false;
	}

	protected static void standard() {
		lite();
		REBALANCE = true;
		RENUMBER = true;
		REVERSE = true;
		RETURN = true;
		NOC = true;		
	}

	/**
	 * Builds on standard(), so the five standard flags are set as well as the ones below.
	 */
	protected static void enterprise() {
		standard();
		IMPORT = true;
		CSV2ACH = true;
		BALANCE_BATCH = true;
		BULK_APPEND_ADDENDA = true;
		LOG_MESSAGES = true;
		INSIGHTS = true;
		ABA_VALIDATION = true;
		ABA_VALIDATION_PARTIAL = true;
		ABA_UPDATE = true;
		CLI_BULK_UPDATE = true;
		CLI_VALIDATE = true;
	}

	public static void setFeatureFlags() {

		// Do not update any flags if license type is invalid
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
				log.warn("Feature Flags -- No license type matched." );
				break;
			}
		}

	}

}
