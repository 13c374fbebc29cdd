/*
 * Reads a Base64 license string from user settings, checks its signature with license3j and copies
 * selected features into an ACHGenieLicense kept in a static field. getInstance loads it lazily
 * through init, which stores a default ACHGenieLicense when no string is saved. initialize can
 * also be called directly with a new string to replace the stored result. A bad signature, a read
 * failure or a malformed key also store a default-constructed ACHGenieLicense. The instance
 * getters depend on readLicenseString having set the license field first.
 */
package com.pelterix.guiproj.util.license;

import com.pelterix.guiproj.util.UserSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.Date;
import java.util.Optional;

import javax0.license3j.Feature;
import javax0.license3j.License;
import javax0.license3j.io.IOFormat;
import javax0.license3j.io.LicenseReader;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class LicenseService {

	/**
	 * Null means not loaded yet; public and static, so any code can read or replace it.
	 */
	public static ACHGenieLicense achGenieLicense = null;


	protected License license;



	private LicenseService() {

	}

	/**
	 * The null check is not synchronized, so two first callers may both run init. Errors are only
	 * logged here, and the failure paths in initialize set a default license before throwing.
	 */
	public static ACHGenieLicense getInstance() {
		if (achGenieLicense == null) {
			try {
				init();
			} catch (IOException e) {
				log.error(e.getMessage());
			} catch (LicenseServiceException e) {
				log.error(e.getMessage());
			}
		}

		return achGenieLicense;
	}

	protected static void init() throws IOException, LicenseServiceException {
		// The empty default makes a missing setting and a whitespace-only one both count as no
		// license.
		String licenseBase64String = UserSettings.get("EULA-license-base64-string", "");
		if (StringUtils.isBlank(licenseBase64String)) {
			log.warn("No license present.");
			achGenieLicense = new ACHGenieLicense();
			return;
		}

		initialize(licenseBase64String);
	}

	public static synchronized void initialize(String licenseBase64String) throws IOException, LicenseServiceException {

		try {
			LicenseService ls = new LicenseService();

			ls.readLicenseString(licenseBase64String);

			boolean verified = ls.verify();
			if (!verified) {
				log.error("License verifiecation failed");
				achGenieLicense = new ACHGenieLicense();
				return;
			}

			log.info("License is VALID");

			log.info("License is issued to user: {}", ls.getStringFeature("user").orElse("Unknown"));
			log.info("License is issued to organization: {}", ls.getStringFeature("organization").orElse("Unknown"));

			ACHGenieLicense agLicense = new ACHGenieLicense();

			Optional<String> licenseTypeAttribute = ls.getStringFeature("licenseType");

			// Only an exact match of LITE's or STANDARD's type name selects those; a missing
			// licenseType, or any other value such as "lite", falls through to ENTERPRISE.
			if (licenseTypeAttribute.isPresent()
					&& LicenseType.LITE.getTypeName().equals(licenseTypeAttribute.get())) {
				agLicense.setType(LicenseType.LITE);
			} else if (licenseTypeAttribute.isPresent()
					&& LicenseType.STANDARD.getTypeName().equals(licenseTypeAttribute.get())) {
				agLicense.setType(LicenseType.STANDARD);
			} else {
				agLicense.setType(LicenseType.ENTERPRISE);
			}

			Optional<String> user = ls.getStringFeature("user");
			if (user.isPresent()) {
				agLicense.setUser(user);
			}
			if (ls.getStringFeature("organization").isPresent()) {
				agLicense.setOrganization(ls.getStringFeature("organization"));
			}

			Optional<Date> expiryDate = ls.getDateFeature("expiryDate");
			if (expiryDate.isPresent()) {
				agLicense.setExpiryDate(expiryDate);
			}

			// isExpired reports true when the expiry cannot be read, so setExpired(false) runs
			// only for a readable, unexpired date; otherwise ACHGenieLicense keeps its own
			// default.
			boolean expired = ls.isExpired();
			if (expired) {
				log.warn("License has EXPIRED");
			} else {
				log.info("License has NOT expired");
				agLicense.setExpired(false);
			}

			Optional<String> csv2achByte = ls.getStringFeature("CSV2ACH");
			// Only the exact string "ENABLED" turns this on; "enabled" or a missing feature gives
			// false.
			if (csv2achByte.isPresent() && "ENABLED".equals(csv2achByte.get())) {
				agLicense.setCsv2achEnabled(Optional.ofNullable(true));
			} else {
				agLicense.setCsv2achEnabled(Optional.ofNullable(false));
			}

			Optional<String> auditLogging = ls.getStringFeature("AUDIT");
			if(auditLogging.isPresent() && "ENABLED".equals(auditLogging.get())) {
				agLicense.setAuditLoggingEnabled(Optional.ofNullable(true));
			} else {
				agLicense.setAuditLoggingEnabled(Optional.ofNullable(false));
			}

			// Empty Optionals are passed through when these limits are absent.
			agLicense.setTransactionLimit(ls.getIntegerFeature("transactionLimit"));
			agLicense.setBatchLimit(ls.getIntegerFeature("batchLimit"));

			achGenieLicense = agLicense;

		} catch (IOException e) {
			achGenieLicense = new ACHGenieLicense();
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException iae) {
			achGenieLicense = new ACHGenieLicense();
			log.error("Bad license key");
			log.error(iae.getMessage());
			// Rethrown after storing the default, so getInstance logs it and still returns the
			// default object.
			throw new LicenseServiceException(iae.getMessage());
		} catch (BufferUnderflowException bufe) {
			achGenieLicense = new ACHGenieLicense();
			log.error("Bad license key");
			log.error(bufe.getMessage());
			throw new LicenseServiceException("Bad license key");
		}
	}



	protected void readLicenseString(String licenseBase64String) throws IOException {

		// Base64 text is plain ASCII, so the platform default charset of getBytes does not change
		// the bytes.
		ByteArrayInputStream bais = new ByteArrayInputStream(licenseBase64String.getBytes());
		LicenseReader reader = new LicenseReader(bais);

		this.license = reader.read(IOFormat.BASE64);

		reader.close();

	}

	/**
	 * Needs readLicenseString to have run; otherwise license is null and isOK cannot be called.
	 */
	public boolean verify() {

		// public key used to check the license signature
		final byte[] key = "LICENSE_PUBLIC_KEY_PLACEHOLDER".getBytes();

		if (license.isOK(key)) {
			return true;
		}

		return false;
	}

	public boolean isExpired() {

		// Starts as true so that a license whose expiry cannot be determined counts as expired.
		boolean expired = true;

		try {
			expired = license.isExpired();
		} catch (NullPointerException npe) {
			log.error("Caught null pointer exception. Make sure to declare feature 'expiryDate'.");
			log.error(npe.getMessage());
			npe.printStackTrace();
		}

		return expired;
	}

	/**
	 * An absent feature yields an empty Optional; getDateFeature and getIntegerFeature follow the
	 * same pattern for their types.
	 */
	public Optional<String> getStringFeature(String featureName) {

		Feature feature = license.get(featureName);
		if (feature != null) {
			String featureValue = feature.getString();
			return Optional.ofNullable(featureValue);
		}

		return Optional.ofNullable(null);
	}

	public Optional<Date> getDateFeature(String featureName) {

		Feature feature = license.get(featureName);
		if (feature != null) {
			Date featureValue = feature.getDate();
			return Optional.ofNullable(featureValue);
		}

		return Optional.ofNullable(null);
	}

	public Optional<Integer> getIntegerFeature(String featureName) {
		Feature feature = license.get(featureName);
		if (feature != null) {
			Integer featureValue = feature.getInt();
			return Optional.ofNullable(featureValue);
		}

		return Optional.ofNullable(null);
	}

}
