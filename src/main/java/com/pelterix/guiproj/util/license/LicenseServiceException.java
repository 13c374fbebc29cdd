/*
 * Checked exception that initialize throws when a license key cannot be parsed; its message says
 * why.
 */
package com.pelterix.guiproj.util.license;

public class LicenseServiceException extends Exception {

	public LicenseServiceException() {
		super();
	}
	
	public LicenseServiceException(String message) {
		super(message);
	}

	public LicenseServiceException(Throwable cause) {
		super(cause);
	}

	public LicenseServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
