/*
 * Reads a Base64 license string, checks its signature with license3j and copies its features into
 * a shared static ACHGenieLicense. getInstance loads it lazily through init, which reads the
 * stored setting; initialize does the work by building a throwaway service, reading the string,
 * verifying it and then mapping each feature. Every failure path stores a default, unlicensed
 * object, so callers get expired/INVALID rather than partial data. readLicenseString must run
 * before verify and the feature getters, because all of them use the license field it sets.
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
	 * Null means no load has been tried yet. initialize replaces it on every call, so a new key
	 * can be applied while the program runs.
	 */
	public static ACHGenieLicense achGenieLicense = null;

	protected License license;

	private LicenseService() {}

	public static ACHGenieLicense getInstance() {
		// When initialize fails on a bad key, it stores the default object before throwing, so
		// this normally returns that unlicensed default rather than null.
		if (achGenieLicense == null) {
			try {
				init();
			} catch(IOException e2) {
				e2.printStackTrace();
			} catch (LicenseServiceException e3) {
				e3.printStackTrace();
			}
		}
		return achGenieLicense;
	}

	protected static void init() throws IOException, LicenseServiceException {
		// An empty default means a missing setting is treated the same as "no license".
		String licenseBase64String = UserSettings.get("EULA-license-base64-string", "");
		if (StringUtils.isBlank(licenseBase64String)) {
			log.warn("No license present.");
			achGenieLicense = new ACHGenieLicense(); 
			return;
		}		
		initialize(licenseBase64String);
	}

	/**
	 * Public and synchronized so a newly entered key can be applied directly. Malformed keys store
	 * the default and then throw LicenseServiceException, while read errors (IOException) are
	 * logged and swallowed.
	 */
	public static synchronized void initialize(String licenseBase64String) throws IOException, LicenseServiceException {
		try {
			LicenseService ls = new LicenseService();
			ls.readLicenseString(licenseBase64String);
			boolean verified = ls.verify();
			if (!verified){
				log.error("License verifiecation failed");
				achGenieLicense = new ACHGenieLicense(); 
				return;
			}
			log.info("License is VALID");
			log.info("License is issued to user: {}", ls.getStringFeature("user").orElse("Unknown"));
			log.info("License is issued to organization: {}", ls.getStringFeature("organization").orElse("Unknown"));
			ACHGenieLicense agLicense = new ACHGenieLicense();
			Optional<String> licenseTypeAttribute = ls.getStringFeature("licenseType");
			// The match is exact and case sensitive: "LITE" and "STANDARD" map to their types, and
			// anything else, including a missing feature or "lite", becomes ENTERPRISE.
			if (licenseTypeAttribute.isPresent() && LicenseType.LITE.getTypeName().equals(licenseTypeAttribute.get())) {
				agLicense.setType(LicenseType.LITE);
			} else if (licenseTypeAttribute.isPresent() && LicenseType.STANDARD.getTypeName().equals(licenseTypeAttribute.get())) {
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
			Optional<java.util.Date> expiryDate = ls.getDateFeature("expiryDate");
			if (expiryDate.isPresent()) {
				agLicense.setExpiryDate(expiryDate);
			}
			// Only the not-expired branch changes the flag, because ACHGenieLicense already
			// defaults to expired.
			boolean expired = ls.isExpired();
			if (expired) {
				log.warn("License has EXPIRED");
			} else {
				log.info("License is NOT expired");
				agLicense.setExpired(false);
			}
			// Only the exact value "ENABLED" turns a feature on; any other value or absence stores
			// a present false, never an empty Optional.
			Optional<String> csv2achByte = ls.getStringFeature("CSV2ACH");
			if (csv2achByte.isPresent() && "ENABLED".equals(csv2achByte.get())) {
				agLicense.setCsv2achEnabled(Optional.ofNullable(true));
			} else {
				agLicense.setCsv2achEnabled(Optional.ofNullable(false));
			}
			Optional<String> auditLogging = ls.getStringFeature("AUDIT");
			if (auditLogging.isPresent() && "ENABLED".equals(auditLogging.get())) {
				agLicense.setAuditLoggingEnabled(Optional.ofNullable(true));
			} else {
				agLicense.setAuditLoggingEnabled(Optional.ofNullable(false));
			}
			// These stay empty when the license has no such feature.
			agLicense.setTransactionLimit(ls.getIntegerFeature("transactionLimit"));
			agLicense.setBatchLimit(ls.getIntegerFeature("batchLimit"));
			// The shared reference is replaced only after every field is filled, so the previous
			// license stays in effect until then.
			achGenieLicense = agLicense;
			return;
		} catch(IOException e1) {
			achGenieLicense = new ACHGenieLicense(); 
			log.error(e1.getMessage());
			e1.printStackTrace();
		} catch (IllegalArgumentException iae) {
			achGenieLicense = new ACHGenieLicense(); 
			log.error("Bad license key");
			log.error(iae.getMessage());
			iae.printStackTrace();
			throw new LicenseServiceException(iae.getMessage());
		} catch (BufferUnderflowException bufe) {
			achGenieLicense = new ACHGenieLicense(); 
			log.error("Bad license key");
			log.error(bufe.getMessage());
			bufe.printStackTrace();
			throw new LicenseServiceException("Bad license key");
		}
	}

	protected void readLicenseString(String licenseBase64String) throws IOException {
		// Base64 text is ASCII, so encoding it with the platform default charset leaves the bytes
		// unchanged.
		ByteArrayInputStream bais = new ByteArrayInputStream(licenseBase64String.getBytes());
		LicenseReader reader = new LicenseReader(bais);
		license = reader.read(IOFormat.BASE64);
		reader.close();
	}

	/**
	 * Checks the signature of the license read earlier against the embedded public key.
	 */
	public boolean verify() {
		// Public key that checks the license signature
		byte[] key = "LICENSE_PUBLIC_KEY_PLACEHOLDER".getBytes();
		if (license.isOK(key)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isExpired() {
		// Starts as true, so a license whose expiry check throws is treated as expired.
		boolean expired = true;
		try {
			expired = license.isExpired();
		} catch(java.lang.NullPointerException npe) {
			log.error("Caught null pointer exception. Make sure to declare feature 'expiryDate'.");
			log.error(npe.getMessage());
			npe.printStackTrace();
		}
		return expired;
	}

	/**
	 * Returns empty when the license has no such feature; the Date and Integer getters below work
	 * the same way.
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
