/*
 * Parses an ACH file line by line into an ACHDocument and writes a document back out. While
 * reading, it keeps the open batch, the last entry detail and a validity flag across lines. Each
 * line's type picks a record class, the record parses its own columns, and a chain of checks
 * either attaches the record to the structure or reports it as misplaced. Writing flattens the
 * document in file order, turns each record into text with the ACHWriter, can pad to whole blocks,
 * and writes ISO-8859-1 bytes.
 */
package com.dralelix.jach;

import com.dralelix.jach.document.ACHBatch;
import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.document.ACHDocument;
import com.dralelix.jach.domain.ACHRecord;
import com.dralelix.jach.domain.AddendaRecord;
import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.BatchHeader;
import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.FileControl;
import com.dralelix.jach.domain.FileHeader;
import com.dralelix.jach.domain.GeneralBatchHeader;
import com.dralelix.jach.domain.addenda.CORAddendaRecord;
import com.dralelix.jach.domain.addenda.GeneralAddendaRecord;
import com.dralelix.jach.domain.addenda.ReturnAddendaRecord;
import com.dralelix.jach.domain.detail.ARCEntryDetail;
import com.dralelix.jach.domain.detail.BOCEntryDetail;
import com.dralelix.jach.domain.detail.CCDEntryDetail;
import com.dralelix.jach.domain.detail.CIEEntryDetail;
import com.dralelix.jach.domain.detail.COREntryDetail;
import com.dralelix.jach.domain.detail.CTXEntryDetail;
import com.dralelix.jach.domain.detail.DNEEntryDetail;
import com.dralelix.jach.domain.detail.GeneralEntryDetail;
import com.dralelix.jach.domain.detail.IATEntryDetail;
import com.dralelix.jach.domain.detail.POPEntryDetail;
import com.dralelix.jach.domain.detail.POSEntryDetail;
import com.dralelix.jach.domain.detail.PPDEntryDetail;
import com.dralelix.jach.domain.detail.RCKEntryDetail;
import com.dralelix.jach.domain.detail.WEBEntryDetail;
import com.dralelix.jach.logic.ACHWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * Reads an ACH file into an ACHDocument and writes a document back from its record objects, one
 * 94-character line per record, each ended by '\n'.
 */
public class ACH {

	/**
	 * Lines per block. With block aligning on, 23 record lines are padded with 7 padding lines to
	 * reach 30.
	 */
	private static final int BLOCKING_FACTOR = 10;

	/**
	 * Maps the trimmed SEC code of the enclosing batch header to an Entry Detail class. A code not
	 * listed here falls back to GeneralEntryDetail. Map.ofEntries gives an immutable map and fails
	 * at class initialisation if a key is duplicated.
	 */
	private static final Map<String, Supplier<EntryDetail>> ENTRY_CLASSES = Map.ofEntries(
			Map.entry("ARC", ARCEntryDetail::new), Map.entry("BOC", BOCEntryDetail::new),
			Map.entry("CCD", CCDEntryDetail::new), Map.entry("CIE", CIEEntryDetail::new),
			Map.entry("COR", COREntryDetail::new), Map.entry("CTX", CTXEntryDetail::new),
			Map.entry("DNE", DNEEntryDetail::new), Map.entry("IAT", IATEntryDetail::new), Map.entry("POP", POPEntryDetail::new),
			Map.entry("POS", POSEntryDetail::new), Map.entry("PPD", PPDEntryDetail::new),
			Map.entry("RCK", RCKEntryDetail::new), Map.entry("WEB", WEBEntryDetail::new));

	/**
	 * One writer serves every write of this instance and is reachable through getWriter.
	 */
	private final ACHWriter writer = new ACHWriter();
	/**
	 * Off by default. It only affects writing.
	 */
	private boolean blockAligning;

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public ACH withBlockAligning(boolean blockAligning) {
		this.blockAligning = blockAligning;
		return this;
	}

	public ACHWriter getWriter() {
		return writer;
	}

	/**
	 * Every physical line goes into the document's lines, and its record object, or null, into
	 * the record objects at the same position. A line that cannot be read gets its messages as
	 * line errors; a record out of place also marks the document not valid, since its structure
	 * cannot be built.
	 */
	public ACHDocument read(InputStream inputStream) throws IOException {
		ACHDocument document = new ACHDocument();
		// Holds one slot per physical line, with null for padding and unknown lines, so index i
		// stays aligned with line i + 1.
		Vector<ACHRecord> records = new Vector<ACHRecord>();
		// ISO-8859-1 maps each byte to exactly one char, so character columns match byte columns
		// and no byte fails to decode.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1));
		boolean valid = true;
		// The batch between a Batch Header and its Batch Control, or null outside any batch;
		// detail is that batch's latest entry, which receives addenda.
		ACHBatch batch = null;
		ACHBatchDetail detail = null;
		int lineNumber = 0;
		String line;

		while ((line = reader.readLine()) != null) {
			lineNumber++;
			document.lineAdd(line);
			// An empty line gets type ' ', which newRecord does not recognise, so it is reported
			// as an unknown record type.
			char type = line.isEmpty() ? ' ' : line.charAt(0);
			// A padding line is "99" followed only by 9s, ignoring surrounding whitespace. It
			// creates no record object.
			boolean padding = line.startsWith("99") && line.trim().matches("9+");
			// This must run before the branches below change batch, because an entry's class
			// depends on the open batch's SEC code, which was read when its header line was
			// processed.
			ACHRecord record = padding ? null : newRecord(type, line, batch);
			String misplaced = null;

			// Only a line error: the validity flag is untouched, and Fields cuts only the first 94
			// columns.
			if (line.length() > ACHRecord.RECORD_LENGTH) {
				document.addErrorForLine(lineNumber, "Line is longer than " + ACHRecord.RECORD_LENGTH + " characters");
			}
			// Order matters, since each branch assumes every earlier check failed. Unknown lines
			// are reported but do not change the validity flag.
			if (record == null && !padding) {
				document.addErrorForLine(lineNumber, "Unknown record type: '" + type + "'");
			} else if (document.getFileControl() != null && !padding) {
				misplaced = "Record after the File Control";
			} else if (record instanceof FileHeader) {
				if (lineNumber == 1) {
					document.setFileHeader((FileHeader) record);
				} else {
					misplaced = "File Header is not the first line";
				}
			} else if (document.getFileHeader() == null) {
				misplaced = "File Header missing";
			} else if (record instanceof BatchHeader) {
				// A header arriving while a batch is still open is reported, but the new batch is
				// started anyway and the previous one keeps no control.
				misplaced = batch == null ? null : "Batch Header before the Batch Control of the previous batch";
				batch = new ACHBatch();
				batch.setBatchHeader((BatchHeader) record);
				document.addBatch(batch);
				detail = null;
			} else if (padding) {
				// Padding is accepted only after the File Control.
				misplaced = document.getFileControl() == null ? "Padding line before the File Control" : null;
			} else if (record instanceof FileControl) {
				// A File Control that arrives while a batch is open is still stored, and the open
				// batch is reported.
				misplaced = batch == null ? null : "Batch without a Batch Control";
				document.setFileControl((FileControl) record);
			} else if (batch == null) {
				misplaced = "Record outside a batch";
			} else if (record instanceof EntryDetail) {
				detail = new ACHBatchDetail();
				detail.setDetailRecord((EntryDetail) record);
				batch.addDetail(detail);
			} else if (record instanceof AddendaRecord) {
				misplaced = detail == null ? "Addenda without an Entry Detail" : null;
				if (detail != null) {
					detail.addAddendaRecord((AddendaRecord) record);
				}
			} else {
				batch.setBatchControl((BatchControl) record);
				batch = null;
				detail = null;
			}

			// Fields are parsed even for misplaced records, so their field errors are reported
			// too. The line number is set first because the error callback reads it.
			if (record != null) {
				record.setLineNumber(lineNumber);
				ACHRecord.Fields fields = new ACHRecord.Fields(line);
				record.readFields(fields);
				fields.getErrors().forEach(error -> document.addErrorForLine(record.getLineNumber(), error));
				// Only non-numeric text in a numeric field makes the document invalid. Date errors
				// are reported but leave the flag alone.
				valid &= !fields.isBroken();
			}
			if (misplaced != null) {
				document.addErrorForLine(lineNumber, misplaced);
				valid = false;
			}
			// Null goes in as well, to keep the alignment with line numbers.
			records.add(record);
		}

		if (document.getFileHeader() == null || document.getFileControl() == null) {
			document.addErrorForLine(Math.max(lineNumber, 1), document.getFileHeader() == null ? "File Header missing" : "File Control missing");
			valid = false;
		}
		document.setNumberOfLines(lineNumber);
		document.setAchRecordObjects(records);
		document.setValid(valid);
		return document;
	}

	/** A new record of the class that the line's type (and, for entries, the batch's SEC code) names. */
	private static ACHRecord newRecord(char type, String line, ACHBatch batch) {
		switch (type) {
		case '1':
			return new FileHeader();
		case '5':
			return new GeneralBatchHeader();
		case '6':
			// An entry outside a batch, or a batch whose code is not mapped, gets
			// GeneralEntryDetail.
			String sec = batch == null ? "" : String.valueOf(batch.getBatchType()).trim();
			return ENTRY_CLASSES.getOrDefault(sec, GeneralEntryDetail::new).get();
		case '7':
			// The addenda type sits in columns 1 to 3. A line shorter than 3 characters falls to
			// GeneralAddendaRecord.
			String addendaType = line.length() < 3 ? "" : line.substring(1, 3);
			return "98".equals(addendaType) ? new CORAddendaRecord()
					: "99".equals(addendaType) ? new ReturnAddendaRecord() : new GeneralAddendaRecord();
		case '8':
			return new BatchControl();
		case '9':
			return new FileControl();
		default:
			return null;
		}
	}

	/** Writes the document from its record objects, padded to whole blocks when block aligning. */
	public void write(ACHDocument document, OutputStream outputStream) throws IOException {
		writeLines(recordLines(document), outputStream);
	}

	/** Writes the document as {@link #write} does, with line lineNumber (1-based) replaced. */
	public void writeModifiedRawLine(ACHDocument document, OutputStream outputStream, String modifiedLine, int lineNumber) throws IOException {
		List<String> lines = recordLines(document);
		// lineIndex throws when the line held no record. An index past the written lines makes
		// List.set throw IndexOutOfBoundsException.
		lines.set(lineIndex(document, lineNumber), modifiedLine);
		writeLines(lines, outputStream);
	}

	private List<String> recordLines(ACHDocument document) {
		List<String> lines = new ArrayList<String>();
		records(document).forEach(record -> lines.add(writer.writeRecord(record)));
		// For example, 12 lines get 8 padding lines to reach 20. A count that is already a
		// multiple of 10, including an empty document, gets none.
		while (blockAligning && lines.size() % BLOCKING_FACTOR != 0) {
			lines.add(ACHDocument.PADDING_STRING);
		}
		return lines;
	}

	/** The document's records in file order, records not set left out. */
	private static List<ACHRecord> records(ACHDocument document) {
		List<ACHRecord> records = new ArrayList<ACHRecord>();
		records.add(document.getFileHeader());
		for (ACHBatch batch : document.getBatches()) {
			records.add(batch.getBatchHeader());
			for (ACHBatchDetail detail : batch.getDetails()) {
				records.add(detail.getDetailRecord());
				records.addAll(detail.getAddendaRecords());
			}
			records.add(batch.getBatchControl());
		}
		records.add(document.getFileControl());
		// Records that are not set, such as a batch without a control, are simply omitted and do
		// not leave blank lines.
		records.removeIf(record -> record == null);
		return records;
	}

	/** The position in the written lines of the record read from file line lineNumber (1-based). */
	private static int lineIndex(ACHDocument document, int lineNumber) {
		List<ACHRecord> records = records(document);
		// A linear scan matching the line number recorded while reading.
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getLineNumber() == lineNumber) {
				return i;
			}
		}
		// No record matched, so the line is taken as padding after the File Control. A File
		// Control built in code has line number 0.
		int last = document.getFileControl() == null ? 0 : document.getFileControl().getLineNumber();
		if (last <= 0) {
			// Without a File Control from a file, the 1-based line number is used directly as the
			// index.
			return lineNumber - 1;
		}
		// An earlier line without a record, such as an unknown or dropped line, cannot be mapped.
		if (lineNumber < last) {
			throw new IllegalArgumentException("No record on line " + lineNumber);
		}
		return records.size() + lineNumber - last - 1;
	}

	private static void writeLines(List<String> lines, OutputStream outputStream) throws IOException {
		for (String line : lines) {
			outputStream.write(line.getBytes(StandardCharsets.ISO_8859_1));
			// Lines end with '\n' only. The stream is flushed but not closed.
			outputStream.write('\n');
		}
		outputStream.flush();
	}
}
