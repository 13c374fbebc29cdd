/*
 * Holds a File Header's routing, date, format and name fields. readFields stores the fields as
 * they appear on the line, apart from the creation date, which is parsed. writeFields rebuilds
 * them in the same column order.
 */
package com.dralelix.jach.domain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * File Header record "1". Immediate destination and origin keep all 10 characters, the leading
 * blank included. Record size, blocking factor and format code default to 094, 10 and 1.
 */
@Getter
@Setter
public class FileHeader extends ACHRecord {

	private String priorityCode;
	private String immediateDestination;
	private String immediateOrigin;
	private Date fileCreationDate;
	private String fileCreationTime;
	private String fileIdModifier;
	/**
	 * These defaults only matter for headers built in code, since readFields overwrites them with
	 * the line's text.
	 */
	private String recordSize = "094";
	private String blockingFactor = "10";
	private String formatCode = "1";
	private String immediateDestinationName;
	private String immediateOriginName;
	private String referenceCode;

	public FileHeader() {
		super("1");
	}

	/** Sets the record size field ("094"). */
	public void setRecord(String recordSize) {
		this.recordSize = recordSize;
	}

	@Override
	protected void writeFields(StringBuilder line) {
		// Destination and origin are right-aligned in 10 columns. A longer value keeps its
		// rightmost 10 characters, and "123456789" becomes " 123456789". The widths add up to 93.
		line.append(numeric(priorityCode, 2))
			.append(StringUtils.leftPad(StringUtils.right(StringUtils.defaultString(immediateDestination), 10), 10))
			.append(StringUtils.leftPad(StringUtils.right(StringUtils.defaultString(immediateOrigin), 10), 10))
			.append(date(fileCreationDate))
			.append(alpha(fileCreationTime, 4))
			.append(alpha(fileIdModifier, 1))
			.append(numeric(recordSize, 3))
			.append(numeric(blockingFactor, 2))
			.append(alpha(formatCode, 1))
			.append(alpha(immediateDestinationName, 23))
			.append(alpha(immediateOriginName, 23))
			.append(alpha(referenceCode, 8));
	}

	@Override
	public void readFields(Fields line) {
		priorityCode = line.text(1, 3);
		immediateDestination = line.text(3, 13);
		immediateOrigin = line.text(13, 23);
		// A bad date is reported without breaking the line. It is then null and is written back as
		// six blanks.
		fileCreationDate = line.date(23, 29, "File Creation Date");
		fileCreationTime = line.text(29, 33);
		fileIdModifier = line.text(33, 34);
		recordSize = line.text(34, 37);
		blockingFactor = line.text(37, 39);
		formatCode = line.text(39, 40);
		immediateDestinationName = line.text(40, 63);
		immediateOriginName = line.text(63, 86);
		referenceCode = line.text(86, 94);
	}
}
