/*
 * Rejects values that do not parse as a two-digit year, month and day. This check runs only after
 * the generic null, length, ASCII and format checks pass.
 */
package com.pelterix.guiproj.delegate.validation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Optional;

public class ValidateDateField extends ValidateGenericField {

	@Override
	protected Optional<String> customValidation(String value) {
        try {
            DateFormat sdf = new SimpleDateFormat("yyMMdd");
            // Strict parsing refuses out-of-range fields such as month 13 instead of rolling them
            // over into the next year.
            sdf.setLenient(false);
            sdf.parse(value);
        } catch (ParseException e) {
            return Optional.ofNullable("Not valid date");
        }
		return Optional.empty();
	}

}
