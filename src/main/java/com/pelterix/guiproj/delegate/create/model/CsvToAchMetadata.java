/*
 * Holds eleven string fields, grouped by their FH_ and BH_ prefixes, with getters, setters,
 * equals, hashCode and toString generated by Lombok's @Data.
 */
package com.pelterix.guiproj.delegate.create.model;

import lombok.Data;

@Data
public class CsvToAchMetadata {
	private String FH_ImmediateOrigin; 
	private String FH_ImmediateOriginName; 
	private String FH_ImmediateDestination; 
	private String FH_ImmediateDestinationName; 
	private String BH_companyName; 
	private String BH_companyIdentification; 
	private String BH_secCode; 
	private String BH_companyEntryDescription; 
	private String BH_companyDescriptiveDate; 
	private String BH_effectiveEntryDate; 
	private String BH_odfi; 
}
