package com.pelterix.guiproj.cli.model;

import java.util.Optional;

import lombok.Data;

/**
 * The [batchheader] values of a bulk update. Every value stays empty until the configuration file sets it.
 */
@Data
public class BulkUpdateConfigBatchHeader {
	private Optional<String> companyName = Optional.empty();
	private Optional<String> companyId = Optional.empty();
	private Optional<String> odfi = Optional.empty();
}
