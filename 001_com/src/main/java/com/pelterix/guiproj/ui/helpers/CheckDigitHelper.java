package com.pelterix.guiproj.ui.helpers;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckDigitHelper {

	private static final Logger log = LoggerFactory.getLogger(CheckDigitHelper.class);
	
	/**
	 * Calculates the boolean to see if number is right according to mod 10 algorithm
	 * 
	 * @param aba              string with the aba number
	 * @param checkDigitString check digit to compare with the calculated one
	 * @return true if check digit matches, otherwise false
	 * @throws Exception when the input gets wrongly passed
	 */
	public static boolean checkDigit(String aba, String checkDigitString) throws Exception {

		// Null or multi-character input throws instead of returning false, so callers must handle
		// the exception.
		if (checkDigitString == null) {
			log.error("CheckDigitHelper -- check digit is null");
			throw new Exception("check digit is null");

		}

		if (checkDigitString.length() != 1) {
			log.error("CheckDigitHelper -- check digit is not a single character");
			throw new Exception("check digit is not a single  character");
		}

		int calculatedCheckDigit = calculateCheckDigit(aba);
		// Letters map to 10 or more and most symbols to -1, so such input returns false rather
		// than throwing.
		int checkDigit = Character.getNumericValue(checkDigitString.charAt(0));
		if (checkDigit == calculatedCheckDigit) {
			return true;
		}
		return false;

	}

	/**
	 * 
	 * Calculates the check digit according to mod 10 algorithm
	 * 
	 * @param abaParameter aba parameter that will be worked upon
	 * @return int with the calculated check digit
	 * @throws Exception when the input gets wrongly passed
	 */
	public static int calculateCheckDigit(String abaParameter) throws Exception {

		if (abaParameter == null) {
			log.error("CheckDigitHelper -- aba is null");
			throw new Exception("aba is null");

		}

		// Surrounding whitespace is stripped first, so a padded value such as " 12345678 " passes
		// the length check.
		String aba = StringUtils.strip(abaParameter);

		if (aba.length() != 8) {
			log.error("CheckDigitHelper -- aba is not 8 characters");
			throw new Exception("aba is not 8 characters");

		}

		// With the length already fixed at 8, this admits exactly eight ASCII digits.
		String regex = "^[0-9]*$";
		Pattern pattern = Pattern.compile(regex);
		if (!pattern.matcher(aba).matches()) {
			log.error("CheckDigitHelper -- aba needs to be only digits");
			throw new Exception("aba needs to be only digits");

		}

		// Weights repeat 3, 7, 1 across the eight digits.
		int prod1 = Character.getNumericValue(aba.charAt(0)) * 3;
		int prod2 = Character.getNumericValue(aba.charAt(1)) * 7;
		int prod3 = Character.getNumericValue(aba.charAt(2)) * 1;
		int prod4 = Character.getNumericValue(aba.charAt(3)) * 3;
		int prod5 = Character.getNumericValue(aba.charAt(4)) * 7;
		int prod6 = Character.getNumericValue(aba.charAt(5)) * 1;
		int prod7 = Character.getNumericValue(aba.charAt(6)) * 3;
		int prod8 = Character.getNumericValue(aba.charAt(7)) * 7;
		int sum = prod1 + prod2 + prod3 + prod4 + prod5 + prod6 + prod7 + prod8;
		// The outer % 10 turns a remainder of 0 into 0, not 10. For 12345678 the sum is 150,
		// giving 0; for 11111111 it is 32, giving 8.
		int checkDigit = (10 - (sum % 10)) % 10;

		return checkDigit;

	}

}
