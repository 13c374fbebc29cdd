/*
 * Converts between Date objects and six-digit "yyMMdd" strings, and formats a date as a
 * month-name, day, year string without time.
 */
package com.pelterix.guiproj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DateFormatHelper {
	
	/**
	 * Returns null instead of throwing when the text cannot be parsed, and logs the failed input.
	 * The default SimpleDateFormat is lenient and parses from the start of the string.
	 */
	public static Date getDatefromString(final String input) {
		Date date;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
			Date date1 = formatter.parse(input);
			date = date1;
		} catch (ParseException ex) {
			log.error("Date parsing failed - " + input);
			date = null;
		}
		return date;
	}

	public static String getDateAsString(final Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
		String strDate = formatter.format(date);

		return strDate;
	}
	
	public String getDateNoTimeAsString(Date date) {
        Instant instant = date.toInstant();
        // The day is taken in the system default time zone, so the same instant can give a
        // different day on another machine.
        LocalDate localDate = instant.atZone(ZoneId.systemDefault()).toLocalDate();
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("MMMM dd, yyyy");
        return localDate.format(dateFormatter);
	}

}
