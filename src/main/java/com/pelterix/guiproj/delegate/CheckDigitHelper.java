package com.pelterix.guiproj.delegate;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class CheckDigitHelper {
	
	/**
	 * Ensures that the checkDigit is correctly derived as a result of multiplying
	 * the digits of the supplied aba by a weighting value and then summing the
	 * products of that multiplication.
	 * 
	 * @param aba
	 *             the 8 digit routing number without its check digit
	 * @param checkDigitString
	 *             the check digit to verify
	 * @return true if the check digit is valid, false otherwise
	 * @throws Exception
	 *             if the aba is not a numeric String of 8 digits, or if the
	 *             check digit is null or not a single character.
	 */
	public static boolean checkDigit( String aba, String checkDigitString ) throws Exception {
		
		// Perform some basic validations
		if( checkDigitString == null ) {
			log.error("CheckDigitHelper -- check digit is null");
			throw new Exception("check digit is null");
		} else if( checkDigitString.length() != 1 ) {
			log.error("CheckDigitHelper -- check digit is not a single character");
			throw new Exception("check digit is not a single  character");
		}
		
		// This runs first, so an invalid aba throws before the check digit is looked at.
		int calculatedCheckDigit = calculateCheckDigit(aba);
		
		// parse the checkDigitString
		int checkDigit = Character.getNumericValue(checkDigitString.charAt(0));
		
		// evaluate result
		if( checkDigit == calculatedCheckDigit ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Leading and trailing whitespace is stripped first. What remains must be exactly 8 digits, or
	 * an Exception is thrown. The result is always 0-9.
	 */
	public static int calculateCheckDigit( String abaParameter ) throws Exception {
		if( StringUtils.isBlank(abaParameter) ) {
			log.error("CheckDigitHelper -- aba is empty");
			throw new Exception("aba is empty");
		}
		
		String aba = StringUtils.strip(abaParameter);
		if( aba.length() != 8 ) {
			log.error("CheckDigitHelper -- ABA number is not 8 characters: {}", abaParameter);
			throw new Exception("ABA number is not 8 characters");
		}
		
		// Check if this is a number
		String regex = "^[0-9]*$";
		Pattern pattern = Pattern.compile(regex);
		if( !pattern.matcher(aba).matches() ) {
			log.error("CheckDigitHelper -- aba needs to be only digits");
			throw new Exception("aba needs to be only digits");
		}
		
		// weight each digit with the repeating 3, 7, 1 pattern
		int prod1 = Character.getNumericValue(aba.charAt(0)) * 3;
		int prod2 = Character.getNumericValue(aba.charAt(1)) * 7;
		int prod3 = Character.getNumericValue(aba.charAt(2)) * 1;
		int prod4 = Character.getNumericValue(aba.charAt(3)) * 3;
		int prod5 = Character.getNumericValue(aba.charAt(4)) * 7;
		int prod6 = Character.getNumericValue(aba.charAt(5)) * 1;
		int prod7 = Character.getNumericValue(aba.charAt(6)) * 3;
		int prod8 = Character.getNumericValue(aba.charAt(7)) * 7;
		
		// sum the products
		int sum = prod1 + prod2 + prod3 + prod4 + prod5 + prod6 + prod7 + prod8;
		
		// derive the check digit
		int checkDigit = (10 - (sum % 10)) % 10;
		
		return checkDigit;
	}
	
}
