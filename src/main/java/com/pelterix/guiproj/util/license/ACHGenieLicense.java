/*
 * Holds the license state that LicenseService fills in. The field defaults describe an unlicensed
 * state (expired, INVALID, no features), so a freshly constructed object is the fallback whenever
 * loading fails.
 */
package com.pelterix.guiproj.util.license;

import java.util.Date;
import java.util.Optional;

import lombok.Data;

@Data
public final class ACHGenieLicense {

	private boolean expired = true;

	private LicenseType type = LicenseType.INVALID;

	private Optional<String> user = Optional.empty();

	private Optional<Date> expiryDate = Optional.empty();

	public Optional<String> organization = Optional.empty();

	private Optional<Boolean> csv2achEnabled = Optional.empty();

	private Optional<Boolean> auditLoggingEnabled = Optional.empty();

	private Optional<Integer> transactionLimit = Optional.empty();

	private Optional<Integer> batchLimit = Optional.empty();

}
