package com.pelterix.guiproj.cli.model;

import java.util.Optional;

import lombok.Data;

/**
 * The [batchcontrol] values of a bulk update. Every value stays empty until the configuration file sets it.
 */
@Data
public class BulkUpdateConfigBatchControl {
	private Optional<String> companyId = Optional.empty();
	private Optional<String> odfi = Optional.empty();
}
