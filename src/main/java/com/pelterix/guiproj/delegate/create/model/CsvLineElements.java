package com.pelterix.guiproj.delegate.create.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * One data row of a CSV file to convert to ACH.
 */
@Data
public class CsvLineElements {
	private String rdfi;
	private String account;
	private BigDecimal amount;
	private String receivingCompanyName;
}
