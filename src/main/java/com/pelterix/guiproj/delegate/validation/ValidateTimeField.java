/*
 * Rejects values that do not parse as a 24-hour time in hours and minutes, after the generic
 * checks pass.
 */
package com.pelterix.guiproj.delegate.validation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Optional;

public class ValidateTimeField extends ValidateGenericField {

	@Override
	protected Optional<String> customValidation(String value) {
        try {
            DateFormat sdf = new SimpleDateFormat("HHmm");
            // Non-lenient parsing rejects values such as 2460 rather than rolling them into the
            // next hour.
            sdf.setLenient(false);
            sdf.parse(value);
        } catch (ParseException e) {
            return Optional.ofNullable("Not valid time");
        }
		return Optional.empty();
	}

}
