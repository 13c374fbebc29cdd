/*
 * Tests AchFacade's read and write on the bundled sample.ach and iat.ach and on edited copies of
 * sample.ach written into a temporary folder. Round trips must give back the input text, a value
 * set on a record must show in its rebuilt line, and malformed lines must get errors listed under
 * their 1-based file line numbers.
 */
package com.pelterix.guiproj.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.addenda.CORAddendaRecord;
import com.dralelix.jach.domain.addenda.GeneralAddendaRecord;
import com.dralelix.jach.domain.addenda.ReturnAddendaRecord;
import com.dralelix.jach.domain.detail.CCDEntryDetail;
import com.dralelix.jach.domain.detail.COREntryDetail;
import com.dralelix.jach.domain.detail.CTXEntryDetail;
import com.dralelix.jach.domain.detail.PPDEntryDetail;
import com.dralelix.jach.domain.detail.WEBEntryDetail;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading and writing ACH files through AchFacade, as every job of the program does.
 */
public class AchFileReadWriteTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AchFacade achFacade = new AchFacade();

	/**
	 * Package-private so other tests in this package can load the same sample.
	 */
	static File sample() throws Exception {
		return new File(AchFileReadWriteTest.class.getResource("/sample.ach").toURI());
	}

	/**
	 * Writes each line followed by the platform line separator into a fresh temporary file, then
	 * reads that file.
	 */
	private ACHDocument readLines(List<String> lines) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), lines);
		return achFacade.read(file.getPath());
	}

	@Test
	public void readsEachSecCodeAndAddendaKindAndWritesTheSameText() throws Exception {
		ACHDocument document = achFacade.read(sample().getPath());

		assertTrue(document.isValid());
		assertEquals(30, document.getNumberOfLines());
		assertEquals(30, document.getLines().size());
		assertEquals(" 011000015", document.getFileHeader().getImmediateDestination());
		assertEquals(6, document.getBatchCount());
		List<ACHBatch> batches = document.getBatches();
		EntryDetail payroll = batches.get(0).getDetails().get(0).getDetailRecord();
		assertTrue(payroll instanceof PPDEntryDetail);
		assertEquals(new BigDecimal("1000.00"), payroll.getAmount());
		assertEquals(3, payroll.getLineNumber());
		assertSame(payroll, document.getAchRecordObjectAt(3).get());
		// Each of the six batches holds a different entry kind: PPD with a general addenda, CCD,
		// CTX, WEB, COR with a change addenda and a return entry.
		assertTrue(batches.get(0).getDetails().get(0).getAddendaRecords().get(0) instanceof GeneralAddendaRecord);
		assertTrue(batches.get(1).getDetails().get(0).getDetailRecord() instanceof CCDEntryDetail);
		CTXEntryDetail ctx = (CTXEntryDetail) batches.get(2).getDetails().get(0).getDetailRecord();
		assertEquals(Short.valueOf((short) 1), ctx.getNumberOfAddendaRecords());
		assertEquals("SUPPLIER TWO", ctx.getReceivingCompanyName().trim());
		assertEquals("S ", ((WEBEntryDetail) batches.get(3).getDetails().get(0).getDetailRecord()).getPaymentTypeCode());
		assertTrue(batches.get(4).getDetails().get(0).getDetailRecord() instanceof COREntryDetail);
		CORAddendaRecord cor = (CORAddendaRecord) batches.get(4).getDetails().get(0).getAddendaRecords().get(0);
		assertEquals("C01", cor.getChangeCode());
		assertEquals("123456789", cor.getCorrectedData().trim());
		ReturnAddendaRecord ret = (ReturnAddendaRecord) batches.get(5).getDetails().get(0).getAddendaRecords().get(0);
		assertEquals("R01", ret.getReturnReasonCode());
		assertEquals(new BigInteger("061000050000002"), ret.getOriginalEntryTraceNumber());
		// The 30 lines fill 3 blocks of ten records, the count the file control states.
		assertEquals(Integer.valueOf(3), document.getFileControl().getBlockCount());

		File written = folder.newFile();
		achFacade.write(document, written.getPath());
		// Writing back must give every line unchanged.
		assertEquals(Files.readAllLines(sample().toPath()), Files.readAllLines(written.toPath()));
	}

	@Test
	public void anIatEntryWithItsSevenAddendaIsWrittenBackByteForByte() throws Exception {
		File iat = new File(AchFileReadWriteTest.class.getResource("/iat.ach").toURI());
		ACHDocument document = achFacade.read(iat.getPath());

		File written = folder.newFile();
		achFacade.write(document, written.getPath());
		// Compared as whole text, so line endings and the end of the file must match too, not only
		// the lines.
		assertEquals(new String(Files.readAllBytes(iat.toPath())), new String(Files.readAllBytes(written.toPath())));
	}

	@Test
	public void linesWithTrailingBlanksCutAndCrLfEndingsReadAsTheSameFile() throws Exception {
		List<String> original = Files.readAllLines(sample().toPath());
		File file = folder.newFile();
		// Trailing blanks are cut, lines are joined by CRLF, and the last line has no ending; the
		// reader must restore full-width lines without reporting errors.
		Files.write(file.toPath(), String.join("\r\n", original.stream().map(String::stripTrailing).toArray(String[]::new)).getBytes());

		ACHDocument document = achFacade.read(file.getPath());

		assertTrue(document.isValid());
		assertTrue(document.getErrorListPerLine().isEmpty());
		File written = folder.newFile();
		achFacade.write(document, written.getPath());
		// The written file has the original full-width lines again.
		assertEquals(original, Files.readAllLines(written.toPath()));
	}

	@Test
	public void aValueSetOnARecordChangesItsLine() throws Exception {
		ACHDocument document = achFacade.read(sample().getPath());
		EntryDetail entry = document.getBatches().get(0).getDetails().get(0).getDetailRecord();
		GeneralBatchHeader header = (GeneralBatchHeader) document.getBatches().get(0).getBatchHeader();

		entry.setAmount(new BigDecimal("12.34"));
		header.setCompanyName("NEW NAME");

		// The line is rebuilt from the changed values: 12.34 becomes 0000001234 in characters 30
		// to 39 (substring 29 to 39), and the record keeps that line as its text.
		String line = achFacade.getTransactionString(entry);
		assertEquals(94, line.length());
		assertEquals("0000001234", line.substring(29, 39));
		assertEquals(line, entry.getRecord());
		// The company name is padded with blanks to 16 characters.
		assertEquals("NEW NAME        ", achFacade.getBatchHeaderString(header).substring(4, 20));
	}

	@Test
	public void aLineWithAnUnknownRecordTypeGetsALineError() throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(sample().toPath()));
		lines.add(5, "3" + " ".repeat(93));

		ACHDocument document = readLines(lines);

		assertTrue(document.lineHasErrors(6));
		assertTrue(document.getErrorListForLine(6).get(0).startsWith("Unknown record type"));
		assertFalse(document.lineHasErrors(5));
	}

	@Test
	public void aFileWhoseStructureIsBrokenIsNotValid() throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(sample().toPath()));
		lines.remove(5); // the first batch's control record

		ACHDocument document = readLines(lines);

		assertFalse(document.isValid());
		assertTrue(document.lineHasErrors(6));
	}
}
