/*
 * Holds the command-line options as annotated fields that args4j fills in, with Lombok generating
 * the getters that main reads. readArguments parses the array, then handles help and the
 * required-file rules itself. On any problem it prints a message and ends the process with
 * System.exit rather than throwing, so callers only get control back when the options are usable.
 */
package com.pelterix.guiproj;

import java.io.IOException;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

@Data
@Slf4j
public class CommandLineArguments {
	/**
	 * Options marked hidden below do not appear in the printed usage guide.
	 */
	@Option(name = "-h", aliases = "--help", usage = "Show usgae guide", required = false)
	private boolean help;

	@Option(name = "-DEV", aliases = "--development", usage = "Development mode", required = false, hidden = true)
	private boolean devMode;

	@Option(name = "-AUDIT", aliases = "--audit-logging", usage = "Enagle AUDIT logging", required = false, hidden = true)
	private boolean auditLogging;

	@Option(name = "-LITE", aliases = "--forced-lite", usage = "Force LITE mode", required = false, hidden = true)
	private boolean liteMode;

	@Option(name = "-b", aliases = "--bulkUpdate", usage = "Process bulk update", required = false)
	private boolean bulkUpdate;

	@Option(name = "-i", aliases = "--inFile", usage = "Input ACH file name.", required = false)
	private String inputFilename;

	@Option(name = "-o", aliases = "--outFile", usage = "Output ACH file name.", required = false)
	private String outputFilename;

	@Option(name = "-c", aliases = "--configurationFile", usage = "Configuration data file.", required = false)
	private String configDataFilename;

	@Option(name = "-v", aliases = "--validate", usage = "Validate ACH file", required = false)
	private boolean validateFile;

	/**
	 * Getters return the defaults, false or null, until this has run.
	 */
	public void readArguments(String[] arguments) throws IOException {
		CmdLineParser parser = new CmdLineParser(this);

		try {
			// parse the arguments.
			parser.parseArgument(arguments);
		} catch( CmdLineException clEx ) {
	        // An unknown option or a missing option value prints the parser message and the usage
	        // guide, then exits with -1.
	        System.out.println("ERROR: Unable to parse command-line options. ");
	        System.out.println(clEx.getMessage());
	        System.out.println("\nUsage Guide: \n");
	        parser.printUsage(System.out);
	        System.exit(-1);
		}


		// Help wins over every other option: it prints the usage guide plus two example commands
		// and exits with 0.
		if (help) {
			System.out.println("\nUsage Guide: \n");
			parser.printUsage(System.out);
			System.out.println("\n");
			System.out.println("To validate ACH file:\n");
			System.out.println("achgenie-cli.exe -v -i inputAchFile -o outputAchFile");

			System.out.println("\n\n");
			System.out.println("To perform bulk update:\n");			
			System.out.println("achgenie-cli.exe -b -c configfile -i inputAchFile -o outputAchFile");
			System.out.println("\n");

			System.exit(0);

		}

		// Bulk update needs input, configuration and output files, checked in that order, and the
		// first missing one exits with -1; for example, -b -i in.ach alone stops at the
		// configuration check.
		if (bulkUpdate) {
			if (inputFilename == null) {
				System.out.println("ERROR: Input filename is required.\n");
				System.out.println("Use -h to see usage guide.\n");
				System.exit(-1);
			}
			if (configDataFilename == null) {
				System.out.println("ERROR: Configuration filename is required.\n");
				System.out.println("Use -h to see usage guide.\n");
				System.exit(-1);
			}
			if (outputFilename == null) {
				System.out.println("ERROR: Output filename is required.\n");
				System.out.println("Use -h to see usage guide.\n");
				System.exit(-1);
			}
		}
		log.trace("Bulk update is set to '" + bulkUpdate + "'.");
		if (bulkUpdate) {
			log.trace("Config file name '" + configDataFilename + "'.");
			log.trace("Input file name '" + inputFilename + "'.");
			log.trace("Output file name '" + outputFilename + "'.");
		}

		// Validation requires only the input file; an absent -o is not checked here and stays
		// null.
		boolean condition = (validateFile && (inputFilename == null));
		if (condition) {
			System.out.println("ERROR: Input filename is required.\n");
			System.out.println("Use -h to see usage guide.\n");
			System.exit(-1);
		}

		log.trace("File validation is set to '" + validateFile + "'.");
		if (validateFile) {
			log.trace("Input file name '" + inputFilename + "'.");
		}

	}




}
