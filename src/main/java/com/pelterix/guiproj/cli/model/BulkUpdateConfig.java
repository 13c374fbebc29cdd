package com.pelterix.guiproj.cli.model;

import lombok.Data;

/**
 * A bulk-update configuration: one holder per section of the configuration file, each created
 * with the configuration.
 */
@Data
public class BulkUpdateConfig {
	private BulkUpdateConfigFileHeader bulkUpdateConfigFileHeader = new BulkUpdateConfigFileHeader();
	private BulkUpdateConfigBatchHeader bulkUpdateConfigBatchHeader = new BulkUpdateConfigBatchHeader();
	private BulkUpdateConfigBatchControl bulkUpdateConfigBatchControl = new BulkUpdateConfigBatchControl();
	private BulkUpdateConfigTransaction bulkUpdateConfigTransaction = new BulkUpdateConfigTransaction();
}
