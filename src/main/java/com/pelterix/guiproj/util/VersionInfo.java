package com.pelterix.guiproj.util;

/**
 * Version text shown in the About dialog: the implementation version of the built jar, or the
 * development marker when run from classes.
 */
public class VersionInfo {

	public static String getVersion() {
		String version = VersionInfo.class.getPackage().getImplementationVersion();
		return "Version " + (version != null ? version : "development");
	}
}
