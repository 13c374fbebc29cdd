/*
 * License tiers, each with a batch limit, a transaction limit and the type name that
 * LicenseService compares against the license's "licenseType" feature.
 */
package com.pelterix.guiproj.util.license;

public enum LicenseType {

	LITE(3, 200, "LITE"),
	STANDARD(-1, -1, "STANDARD"),
	ENTERPRISE(-1, -1, "ENTERPRISE"),
	INVALID(0, 0, "INVALID");
	
	private final int batchLimit;
	private final int transactionLimit;
	private final String typeName;
	
	/**
	 * The arguments run batch limit first, then transaction limit: LITE(3, 200, ...) gives
	 * batchLimit 3 and transactionLimit 200.
	 */
	private LicenseType(int batchLimit, int transactionLimit, String typeString) {
		this.batchLimit = batchLimit;
		this.transactionLimit = transactionLimit;
		this.typeName = typeString;
	}

	public int getBatchLimit() {
		return batchLimit;
	}

	public int getTransactionLimit() {
		return transactionLimit;
	}

	public String getTypeName() {
		return typeName;
	}
	
}
