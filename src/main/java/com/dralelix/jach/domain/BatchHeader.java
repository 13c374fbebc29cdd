package com.dralelix.jach.domain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Batch Header record "5": the fields at the columns that every batch header layout shares.
 */
@Getter
@Setter
public abstract class BatchHeader extends ACHRecord {

	private String serviceClassCode;
	private String standardEntryClassCode;
	private String companyEntryDescription;
	private Date effectiveEntryDate;
	private String settlementDate;
	private String originatorStatusCode;
	private String originatorDFIIdentifier;
	private Integer batchNumber;

	protected BatchHeader() {
		super("5");
	}

	/** Columns 4 to 50, between the service class code and the SEC code. */
	protected abstract String companyFields();

	/** Columns 63 to 69, between the entry description and the effective entry date. */
	protected abstract String descriptiveDateField();

	@Override
	protected void writeFields(StringBuilder line) {
		line.append(numeric(serviceClassCode, 3))
			.append(companyFields())
			.append(alpha(standardEntryClassCode, 3))
			.append(alpha(companyEntryDescription, 10))
			.append(descriptiveDateField())
			.append(date(effectiveEntryDate))
			.append(alpha(settlementDate, 3))
			.append(alpha(originatorStatusCode, 1))
			.append(alpha(originatorDFIIdentifier, 8))
			.append(numeric(batchNumber, 7));
	}

	@Override
	public void readFields(Fields line) {
		serviceClassCode = line.text(1, 4);
		standardEntryClassCode = line.text(50, 53);
		companyEntryDescription = line.text(53, 63);
		effectiveEntryDate = line.date(69, 75, "Effective Entry Date");
		settlementDate = line.text(75, 78);
		originatorStatusCode = line.text(78, 79);
		originatorDFIIdentifier = line.text(79, 87);
		batchNumber = line.integer(87, 94, "Batch Number");
	}
}
