package com.pelterix.guiproj.cli.model;

import java.util.Optional;

import lombok.Data;

/**
 * The [fileheader] values of a bulk update. Every value stays empty until the configuration file sets it.
 */
@Data
public class BulkUpdateConfigFileHeader {
	private Optional<String> immediateDestination = Optional.empty();
	private Optional<String> immediateDestinationName = Optional.empty();
	private Optional<String> immediateOrigin = Optional.empty();
	private Optional<String> immediateOriginName = Optional.empty();
}
