package com.dralelix.jach.domain;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * Root of every fixed-width ACH record. A record knows its 94-character layout: it reads its
 * fields from a line and builds the line back from its current field values. Line numbers are
 * 1-based positions in the file read; 0 means the record did not come from a file.
 */
public abstract class ACHRecord {

	public static final int RECORD_LENGTH = 94;

	@Getter
	private final String recordTypeCode;

	@Getter
	@Setter
	private int lineNumber;

	protected ACHRecord(String recordTypeCode) {
		this.recordTypeCode = recordTypeCode;
	}

	/**
	 * The 94-character line of the record's current values, without a line terminator.
	 */
	public String getRecord() {
		StringBuilder line = new StringBuilder(recordTypeCode);
		writeFields(line);
		return StringUtils.rightPad(line.toString(), RECORD_LENGTH).substring(0, RECORD_LENGTH);
	}

	/** Appends the fields that follow the record type code, in layout order. */
	protected abstract void writeFields(StringBuilder line);

	/** Takes the field values from a line. */
	public abstract void readFields(Fields line);

	/** Text, left-justified and space-filled to the width; null is written as blanks. */
	protected static String alpha(String value, int width) {
		return StringUtils.rightPad(StringUtils.left(StringUtils.defaultString(value), width), width);
	}

	/** Digits, right-justified and zero-filled; null as zeros; a longer value keeps its rightmost digits. */
	protected static String numeric(Object value, int width) {
		String digits = value == null ? "" : value.toString().trim();
		return StringUtils.right(StringUtils.leftPad(digits, width, '0'), width);
	}

	/** A dollar amount written as zero-filled cents. */
	protected static String cents(BigDecimal dollars, int width) {
		return numeric(dollars == null ? null : dollars.movePointRight(2).setScale(0, RoundingMode.HALF_UP).abs().toPlainString(), width);
	}

	/** A date as YYMMDD; null as blanks. */
	protected static String date(Date value) {
		return value == null ? "      " : new SimpleDateFormat("yyMMdd").format(value);
	}

	/**
	 * One line being read: fields are cut by 0-based [from, to) columns of the line right-padded
	 * to 94 characters. A numeric field that holds other than digits is recorded as an error and
	 * marks the line broken; a blank numeric or date field reads as null.
	 */
	public static final class Fields {

		private final String line;

		@Getter
		private final List<String> errors = new ArrayList<String>();

		@Getter
		private boolean broken;

		public Fields(String line) {
			this.line = StringUtils.rightPad(line, RECORD_LENGTH);
		}

		public String text(int from, int to) {
			return line.substring(from, to);
		}

		public Integer integer(int from, int to, String name) {
			return number(from, to, name, Integer::valueOf);
		}

		public Short shortNumber(int from, int to, String name) {
			return number(from, to, name, Short::valueOf);
		}

		public Long longNumber(int from, int to, String name) {
			return number(from, to, name, Long::valueOf);
		}

		public BigInteger bigInteger(int from, int to, String name) {
			return number(from, to, name, BigInteger::new);
		}

		/** Cents on the line, dollars at scale 2 in the record. */
		public BigDecimal amount(int from, int to, String name) {
			return number(from, to, name, digits -> new BigDecimal(new BigInteger(digits), 2));
		}

		public Date date(int from, int to, String name) {
			String value = text(from, to);
			if (StringUtils.isBlank(value)) {
				return null;
			}
			SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
			format.setLenient(false);
			try {
				return format.parse(value);
			} catch (ParseException e) {
				errors.add(name + " is not a date (YYMMDD): " + value);
				return null;
			}
		}

		private <T> T number(int from, int to, String name, Function<String, T> parser) {
			String value = text(from, to).trim();
			if (value.isEmpty()) {
				return null;
			}
			if (!value.matches("[0-9]+")) {
				errors.add(name + " is not numeric: " + text(from, to));
				broken = true;
				return null;
			}
			return parser.apply(value);
		}
	}
}
