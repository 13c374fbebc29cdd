package com.pelterix.guiproj.cli;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.FeatureFlags;
import com.pelterix.guiproj.util.license.LicenseService;
import com.pelterix.guiproj.util.license.LicenseType;

/**
 * Test launcher: sets the licence state to a valid ENTERPRISE licence (no key can verify, so only
 * test code does this), then starts the program with the given options.
 */
public class LicensedStart {

	public static void main(String[] args) throws Exception {
		LicenseService.getInstance().setType(LicenseType.ENTERPRISE);
		LicenseService.getInstance().setExpired(false);
		FeatureFlags.setFeatureFlags();
		AchGui.main(args);
	}
}
