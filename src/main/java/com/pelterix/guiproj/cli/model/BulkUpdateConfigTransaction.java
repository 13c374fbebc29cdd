package com.pelterix.guiproj.cli.model;

import java.util.Optional;

import lombok.Data;

/**
 * The [transaction] values of a bulk update. Every value stays empty until the configuration file sets it.
 */
@Data
public class BulkUpdateConfigTransaction {
	private Optional<String> rdfi = Optional.empty();
	private Optional<String> checkDigit = Optional.empty();
	private Optional<String> dfi = Optional.empty();
	private Optional<String> identification = Optional.empty();
	private Optional<String> receivingCompanyName = Optional.empty();
}
