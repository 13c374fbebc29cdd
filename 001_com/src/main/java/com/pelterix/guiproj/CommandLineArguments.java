/*
 * Parses command-line options with args4j into boolean fields, whose Lombok-generated getters
 * (such as isDevMode) main reads once readArguments returns.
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

    @Option(name="-h", aliases = "--help", usage = "Show usgae guide", required = false)
    private boolean help;

    /**
     * Hidden options are parsed normally but left out of the printed usage guide.
     */
    @Option(name="-DEV", aliases = "--development", usage = "Development mode", required = false, hidden = true)
    private boolean devMode;

    @Option(name="-AUDIT", aliases = "--audit-logging", usage = "Enagle AUDIT logging", required = false, hidden = true)
    private boolean auditLogging;

    @Option(name="-LITE", aliases = "--forced-lite", usage = "Force LITE mode", required = false, hidden = true)
    private boolean liteMode;

    /**
     * Either returns with the fields filled in or ends the process: exit status -1 after a parse
     * error such as an unknown option, and exit status 0 after showing help.
     */
    public void readArguments(String[] arguments) throws IOException {

        CmdLineParser parser = new CmdLineParser(this);
        
        try {
            parser.parseArgument(arguments);
        } catch (CmdLineException clEx) {
            System.out.println("ERROR: Unable to parse command-line options. ");
            System.out.println(clEx.getMessage());
            System.out.println("\nUsage Guide: \n");
            parser.printUsage(System.out);


            System.exit(-1);
        }

        if (help) {
            System.out.println("\nUsage Guide: \n");
            parser.printUsage(System.out);
            System.out.println("\n");
            // After the generated option list, help prints two usage examples for the command-line
            // tool.
            System.out.println("To validate ACH file:\n");
            System.out.println("achgenie-cli.exe -v -i inputAchFile -o outputAchFile");
            System.out.println("\n\n");
            System.out.println("To perform bulk update:\n");
            System.out.println("achgenie-cli.exe -b -c configfile -i inputAchFile -o outputAchFile");
            System.out.println("\n");

            System.exit(0);
        }



    }



}
