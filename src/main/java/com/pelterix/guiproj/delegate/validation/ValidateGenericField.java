/*
 * Runs a fixed sequence of checks on a field value and returns the first error message, or empty
 * when all checks pass. The order is null, minimum length, maximum length, ASCII only, a regular
 * expression, then a hook that subclasses override for field-specific rules. Because the hook runs
 * last, it only sees values that passed everything before it.
 */
package com.pelterix.guiproj.delegate.validation;

import java.util.Optional;
import java.util.regex.Pattern;

public class ValidateGenericField {

	public Optional<String> validate(String value, int min, int max,
			Optional<String> customRegularExpression) {

		if (value == null) {
			return Optional.ofNullable("empty value");
		}

		if (value.length() < min) {
			return Optional.ofNullable("Minimum length: " + min);
		}

		// A max of -1 means there is no upper length limit.
		if (max != -1 && value.length() > max) {
			return Optional.ofNullable("Maximum length: " + max);
		}

		if (!value.matches("\\p{ASCII}*")) {
			return Optional.ofNullable("WARNING: Only ASCII allowed");
		}

		Optional<String> regExValidationError = regularExpressionValidation(value, min, customRegularExpression);
		if (regExValidationError.isPresent()) {
			return regExValidationError;
		}

		Optional<String> customValidationError = customValidation(value);
		if (customValidationError.isPresent()) {
			return customValidationError;
		}

		return Optional.empty();
	}

	protected Optional<String> regularExpressionValidation(String value, int min,
			Optional<String> customRegularExpression) {
		
		// The default pattern allows one or more letters, digits, whitespace or hyphens. With no
		// custom pattern and min 0, an empty string "" also matches.
		String regex = "^[a-zA-Z0-9\\s-]+$";
		if (customRegularExpression.isPresent()) {
			regex = customRegularExpression.get();
		} else if (min == 0) {
			regex = "^$|" + regex;
		}
		Pattern pattern = Pattern.compile(regex);
		if (!pattern.matcher(value).matches()) {
			return Optional.ofNullable("Bad format: " + value);
		}
		return Optional.empty();
	}

	protected Optional<String> customValidation(String value) {
		return Optional.empty();
	}

}
