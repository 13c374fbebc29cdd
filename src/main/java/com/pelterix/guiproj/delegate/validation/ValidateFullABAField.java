/*
 * Adds a full ABA lookup after the generic checks. The lookup runs only when the feature flag, the
 * lookup's shared active switch and the user's setting are all on. If any of these switches is
 * off, the value passes without a lookup.
 */
package com.pelterix.guiproj.delegate.validation;

import com.pelterix.guiproj.FeatureFlags;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.util.UserSettings;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ValidateFullABAField extends ValidateGenericField {

	@Override
	protected Optional<String> customValidation(String value) {
		
		if (!FeatureFlags.ABA_VALIDATION) {
			log.trace("ValidateFullABAField:customValidation -- FeatureFlags.ABA_VALIDATION is FALSE");
			return Optional.empty();
		}
		
		if (!ABALookup.abaValidationActive) {
			log.trace("ValidateFullABAField:customValidation -- ABALookup.abaValidationActive is FALSE");
			return Optional.empty();
		}
		
		// check user setting
		if (!UserSettings.get("ABA-validation-flag", true)) {
			log.trace("ValidatePartialABAField:customValidation -- UserSettings.ABA_VALIDATION_FLAG is FALSE");
			return Optional.empty();
		}
		
		// The value is trimmed before the lookup, so surrounding spaces do not cause a miss.
		if (!ABALookup.abaFound(value.trim())) {
			return Optional.ofNullable("ABA lookup failed");
		}
		return Optional.empty();
	}

}
