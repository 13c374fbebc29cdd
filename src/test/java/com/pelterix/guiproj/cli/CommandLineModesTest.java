/*
 * Runs the program's command-line modes in child JVMs and asserts on their exit status and merged
 * output. run starts a java process with this JVM's class path and preferences root, so the flags
 * written once in abaValidationOff reach every child. LicensedStart grants the licence before
 * starting; AchGui.class runs unlicensed. Inputs are the bundled sample.ach, copies of it edited
 * line by line in a temporary folder, and the example bulk-update configuration.
 */
package com.pelterix.guiproj.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.NonIATEntryDetailChild;
import com.dralelix.jach.domain.NonIATEntryDetailChildCompany;
import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.delegate.AchFacade;
import com.pelterix.guiproj.delegate.validation.ACHDocumentValidationService;
import com.pelterix.guiproj.util.UserSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The -v and -b modes, each run as a program of its own so that its exit status can be read. Runs
 * start behind the licence gate through LicensedStart, except the one that checks the gate.
 */
public class CommandLineModesTest {

	/**
	 * Holds the edited copies and outputs; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Merged stdout and stderr of the last run, used as the failure message of assertions.
	 */
	private String output;

	/** The runs check files without the ABA database (its own tests cover ABA validation). */
	@BeforeClass
	public static void abaValidationOff() throws Exception {
		UserSettings.put(UserSettings.ABA_VALIDATION_FLAG, false);
		UserSettings.put(UserSettings.ABA_PARTIAL_VALIDATION_FLAG, false);
		// The flush writes the values to the backing store before any child starts, since each
		// child reads them afresh.
		Preferences.userRoot().flush();
	}

	/**
	 * Returns the exit status as the OS reports it, an unsigned byte, so System.exit(-1) reads as
	 * 255. All output is read before waitFor; waiting first could hang once the child fills the
	 * pipe buffer.
	 */
	private int run(Class<?> mainClass, String... args) throws Exception {
		// Surefire puts the test class path in surefire.test.class.path; outside it, this JVM's
		// own class path is used.
		List<String> command = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	private static String sample() throws Exception {
		return new File(CommandLineModesTest.class.getResource("/sample.ach").toURI()).getPath();
	}

	private static String exampleConfiguration() {
		// basedir is the module directory when the build sets it; otherwise the example file is
		// looked for in the parent of the working directory.
		return Paths.get(System.getProperty("basedir", ".."), "bulk-update-example.ini").toString();
	}

	@Test
	public void validatingACleanFilePrintsNothingAndExitsZero() throws Exception {
		assertEquals(output, 0, run(LicensedStart.class, "-v", "-i", sample()));
		// Error lines read "<line> : <message>", so no " : " in the output means no error was
		// printed.
		assertTrue(output, !output.contains(" : "));

		List<String> lines = Files.readAllLines(Paths.get(sample()));
		lines.set(2, lines.get(2).replace("0000100000EMP001", "9999999999EMP001"));
		lines.set(4, lines.get(4).replace("0000100000OFFSET", "9999999999OFFSET"));
		lines.set(5, lines.get(5).replace("000000100000000000100000", "009999999999009999999999"));
		lines.set(27, lines.get(27).replace("000000182049000000177049", "010000082048010000077048"));
		File large = folder.newFile("large.ach");
		Files.write(large.toPath(), lines);
		assertEquals(output, 0, run(LicensedStart.class, "-v", "-i", large.getPath()));
	}

	@Test
	public void validatingAFileWithErrorsPrintsEachAndExitsWithTheirCount() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(sample()));
		// One cent more on the first entry, so the credit totals of the batch control and the file
		// control no longer match it.
		lines.set(2, lines.get(2).replace("0000100000EMP001", "0000100001EMP001"));
		File input = folder.newFile("errors.ach");
		Files.write(input.toPath(), lines);

		// The exit status is the number of errors; two of the three are checked with their file
		// line numbers.
		assertEquals(3, run(LicensedStart.class, "-v", "-i", input.getPath()));
		assertTrue(output, output.contains("6 : BatchControl -- Total credits 1000.00 not matching actual credits 1000.01 in this batch"));
		assertTrue(output, output.contains("28 : FileControl -- Total credits 1770.49 not matching actual credits 1770.50 in file control"));
	}

	@Test
	public void validatingAFileThatDoesNotExistExitsMinusOne() throws Exception {
		// A missing input exits with -1, read as 255.
		assertEquals(255, run(LicensedStart.class, "-v", "-i", new File(folder.getRoot(), "missing.ach").getPath()));
	}

	@Test
	public void withoutALicenceBothModesAreRefused() throws Exception {
		// AchGui.main without LicensedStart: each mode prints its refusal and still exits 0.
		assertEquals(0, run(AchGui.class, "-v", "-i", sample()));
		assertTrue(output, output.contains("ACH file validation requires a valid ENTERPRISE license."));
		assertEquals(0, run(AchGui.class, "-b", "-c", exampleConfiguration(), "-i", sample(), "-o", "out.ach"));
		assertTrue(output, output.contains("ACH bulk update requires a valid ENTERPRISE license."));
	}

	@Test
	public void bulkUpdateChangesExactlyTheConfiguredFieldsAndWritesAValidFile() throws Exception {
		File out = new File(folder.getRoot(), "out.ach");

		// The input is read back alongside the output to compare field by field: the configured
		// names and company ID change, while origins, amounts and trace numbers stay.
		assertEquals(output, 0, run(LicensedStart.class, "-b", "-c", exampleConfiguration(), "-i", sample(), "-o", out.getPath()));

		AchFacade achFacade = new AchFacade();
		ACHDocument before = achFacade.read(sample());
		ACHDocument after = achFacade.read(out.getPath());
		assertEquals(0, new ACHDocumentValidationService().validate(after, false));
		assertEquals("FED BANK BOSTON", after.getFileHeader().getImmediateDestinationName().trim());
		assertEquals("ACME CORPORATION", after.getFileHeader().getImmediateOriginName().trim());
		assertEquals(before.getFileHeader().getImmediateOrigin(), after.getFileHeader().getImmediateOrigin());
		long entries = 0;
		for (int b = 0; b < after.getBatches().size(); b++) {
			ACHBatch batch = after.getBatches().get(b);
			GeneralBatchHeader header = (GeneralBatchHeader) batch.getBatchHeader();
			assertEquals("ACME CORPORATION", header.getCompanyName().trim());
			assertEquals("9876543210", header.getCompanyID());
			assertEquals("9876543210", batch.getBatchControl().getCompanyIdentification());
			assertEquals(before.getBatches().get(b).getBatchControl().getOriginatingDfiIdentification(),
					batch.getBatchControl().getOriginatingDfiIdentification());
			// Every entry's receiving DFI becomes 09100001, so each batch's entry hash is its
			// entry count times 9100001; 3 entries give 27300003.
			assertEquals(batch.getDetails().size() * 9100001L, batch.getBatchControl().getEntryHash().longValue());
			for (int d = 0; d < batch.getDetails().size(); d++) {
				ACHBatchDetail detail = batch.getDetails().get(d);
				ACHBatchDetail original = before.getBatches().get(b).getDetails().get(d);
				assertEquals("09100001", detail.getDetailRecord().getReceivingDfiIdentification());
				assertEquals(Short.valueOf((short) 9), detail.getDetailRecord().getCheckDigit());
				assertEquals(original.getDetailRecord().getAmount(), detail.getDetailRecord().getAmount());
				assertEquals(original.getDetailRecord().getTraceNumber(), detail.getDetailRecord().getTraceNumber());
				String name = detail.getDetailRecord() instanceof NonIATEntryDetailChild
						? ((NonIATEntryDetailChild) detail.getDetailRecord()).getIndividualName()
						: ((NonIATEntryDetailChildCompany) detail.getDetailRecord()).getReceivingCompanyName();
				assertEquals("ACME RECEIVER", name.trim());
				entries++;
			}
		}
		// The file entry hash keeps only the low ten digits of the sum over all entries of all
		// batches, hence the modulo.
		assertEquals(entries * 9100001L % 10000000000L, after.getFileControl().getEntryHashTotals().longValue());
	}

	@Test
	public void aMissingConfigurationFileOrFileArgumentExitsMinusOne() throws Exception {
		// A missing configuration file, then the -i, -c and -o options each left out in turn;
		// every run exits with 255.
		assertEquals(255, run(LicensedStart.class, "-b", "-c", "missing.ini", "-i", sample(), "-o", "out.ach"));
		assertEquals(255, run(LicensedStart.class, "-b", "-c", exampleConfiguration(), "-o", "out.ach"));
		assertTrue(output, output.contains("ERROR: Input filename is required."));
		assertEquals(255, run(LicensedStart.class, "-b", "-i", sample(), "-o", "out.ach"));
		assertTrue(output, output.contains("ERROR: Configuration filename is required."));
		assertEquals(255, run(LicensedStart.class, "-b", "-c", exampleConfiguration(), "-i", sample()));
		assertTrue(output, output.contains("ERROR: Output filename is required."));
	}
}
