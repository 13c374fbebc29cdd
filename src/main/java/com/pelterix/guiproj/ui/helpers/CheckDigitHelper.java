package com.pelterix.guiproj.ui.helpers;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class CheckDigitHelper {

	/**
	 * Check whether the supplied check digit is correct for the supplied ABA.
	 * 
	 * @param aba         the ABA number
	 * @param checkDigitString the check digit
	 * @return true if correct, false otherwise
	 * @throws Exception        if invalid arguments are supplied
	 */
	public static boolean checkDigit(String aba, String checkDigitString) throws Exception {
		// The check-digit argument is validated here, and problems with the ABA are raised by
		// calculateCheckDigit.
		if (checkDigitString == null) {
			log.error("CheckDigitHelper -- check digit is null");
			throw new Exception("check digit is null");
		} else if (checkDigitString.length() != 1) {
			log.error("CheckDigitHelper -- check digit is not a single character");
			throw new Exception ("check digit is not a single  character");
		}
				
		int calculatedCheckDigit = calculateCheckDigit(aba);

		// convert the text check digit to integer
		int checkDigit = Character.getNumericValue(checkDigitString.charAt(0));

		// getNumericValue gives -1 for non-digit characters and 10 or more for letters, so these
		// never equal a calculated digit of 0 to 9.
		if (checkDigit==calculatedCheckDigit)
			return true;

		return false;
	}

	/**
	 * Given the 8 digit abaParameter, calculate the check digit and return it
	 * @param abaParameter the 8 digit ABA number without its check digit
	 * @return the computed check digit
	 */
	public static int calculateCheckDigit(String abaParameter) throws Exception {		
		if (StringUtils.isBlank(abaParameter)) {
			log.error("CheckDigitHelper -- aba is empty");
			throw new Exception ("aba is empty");			
		}
		
		// Surrounding whitespace is stripped before the length check, so " 12345678 " is accepted.
		String aba = StringUtils.strip(abaParameter);
		if (aba.length() != 8) {
			log.error("CheckDigitHelper -- ABA number is not 8 characters: {}", abaParameter);
			throw new Exception ("ABA number is not 8 characters");
		}

		// Because the length is already fixed at 8, a match here means exactly eight ASCII digits.
		String regex = "^[0-9]*$";  // regular expression requiring only digits
        Pattern pattern = Pattern.compile(regex); 		
		if (!(pattern.matcher(aba).matches())) {
			log.error("CheckDigitHelper -- aba needs to be only digits");
			throw new Exception ("aba needs to be only digits");
		}
		

		// accumulate a sum
		int prod1 = Character.getNumericValue(aba.charAt(0)) * 3;
		int prod2 = Character.getNumericValue(aba.charAt(1)) * 7;
		int prod3 = Character.getNumericValue(aba.charAt(2)) * 1;
		int prod4 = Character.getNumericValue(aba.charAt(3)) * 3;
		int prod5 = Character.getNumericValue(aba.charAt(4)) * 7;
		int prod6 = Character.getNumericValue(aba.charAt(5)) * 1;
		int prod7 = Character.getNumericValue(aba.charAt(6)) * 3;
		int prod8 = Character.getNumericValue(aba.charAt(7)) * 7;

		// The weights repeat 3, 7, 1 from the leftmost digit.
		int sum = prod1 + prod2 + prod3 + prod4 + prod5 + prod6 + prod7 + prod8;
		
		// now calculate the check digit
		int checkDigit = (10 - (sum % 10)) % 10;

		// For 12345678 the sum is 150. 150 % 10 is 0, and the outer % 10 turns the resulting 10
		// into 0.
		return checkDigit;
	}

}
