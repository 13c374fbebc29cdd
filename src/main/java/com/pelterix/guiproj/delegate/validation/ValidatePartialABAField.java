/*
 * Adds a partial ABA lookup after the generic checks. It is gated by its own feature flag, the
 * shared ABALookup active switch and a separate user setting. If any gate is off, the value passes
 * without a lookup.
 */
package com.pelterix.guiproj.delegate.validation;

import com.pelterix.guiproj.FeatureFlags;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.util.UserSettings;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ValidatePartialABAField extends ValidateGenericField {

	@Override
	protected Optional<String> customValidation(String value) {
		
		if (!FeatureFlags.ABA_VALIDATION_PARTIAL) {
			log.trace("ValidatePartialABAField:customValidation -- FeatureFlags.ABA_VALIDATION_PARTIAL is FALSE");
			return Optional.empty();
		}
		
		// This switch is shared with the full ABA validator, and the About dialog's Verify button
		// sets it to false for LITE licenses.
		if (!ABALookup.abaValidationActive) {
			log.trace("ValidatePartialABAField:customValidation -- ABALookup.abaValidationActive is FALSE");
			return Optional.empty();
		}
		
		// check user setting
		if (!UserSettings.get("ABA-partial-validation-flag", true)) {
			log.trace("ValidatePartialABAField:customValidation -- UserSettings.PARTIAL_ABA_VALIDATION_FLAG is FALSE");
			return Optional.empty();
		}
		
		// The trimmed value goes to abaFoundLike rather than the abaFound call used for full ABA
		// fields.
		if (!ABALookup.abaFoundLike(value.trim())) {
			return Optional.ofNullable("Partial ABA lookup failed");
		}
		return Optional.empty();
	}

}
