/*
 * Reads a CSV file whose first row is a header and turns each data row into a CsvLineElements
 * holding RDFI, account, amount and receiving company name. The header is checked first, with each
 * required column accepted under a few fixed spellings. Then every row is read, its values are
 * stripped and the amount is parsed as a BigDecimal. I/O and number failures are rethrown as
 * CsvReaderException with a line count, and the parser or reader is closed on exit.
 */
package com.pelterix.guiproj.delegate.create.reader;

import com.pelterix.guiproj.delegate.create.model.CsvLineElements;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class CsvReader {

	/**
	 * Accepted spellings of the RDFI column, filled by the constructor. Both the header check and
	 * the per-row lookup use this list, so a spelling added here is accepted in both places.
	 */
	final List<String> rdfiStrings = new ArrayList<String>();

	final List<String> accountStrings = new ArrayList<String>();
	final List<String> amountStrings = new ArrayList<String>();
	final List<String> companyStrings = new ArrayList<String>();
	public CsvReader() {
		super();
		String rdfiString = "rdfi";
		this.rdfiStrings.add(rdfiString);
		// The list ends up as "rdfi" and "RDFI" only, so a mixed-case header such as "Rdfi" fails
		// the header check.
		this.rdfiStrings.add(StringUtils.upperCase(rdfiString));

	}

	/**
	 * Returns rows in file order, and an empty list when the header is valid but no data rows
	 * follow. The first bad row throws, and rows already read are discarded.
	 */
	public List<CsvLineElements> readCSV(String filePath)
			throws CsvReaderException, IOException {
		List<CsvLineElements> csvLines = new ArrayList<CsvLineElements>();
		Reader reader = null;
		int lineNum = 0;
		CSVParser csvParser = null;
		try {

			reader = new FileReader(filePath);
			// withFirstRecordAsHeader consumes the first record as column names, so the loop below
			// only sees data rows.
			csvParser = new CSVParser(reader, CSVFormat.DEFAULT.withFirstRecordAsHeader());

			List<String> headingTitles = csvParser.getHeaderNames();
			log.debug("HEADER >>> {} <<<", headingTitles.toString());

			// Check if incoming csv has a header
			if (headingTitles.size() == 0) {
				String errorText = "CSV has no headers";
				log.warn(errorText);
				throw new CsvReaderException(errorText);
			}

			// Header names are matched exactly, so only these six spellings pass; "Receiving
			// company name", for example, is rejected.
			if (headingTitles.contains("company") || headingTitles.contains("Company")
					|| headingTitles.contains("COMPANY")
					|| headingTitles.contains("RECEIVING COMPANY NAME")
					|| headingTitles.contains("receiving company name")
					|| headingTitles.contains("Receiving Company Name")) {
				// All good....Pass thru
			} else {
				log.error("COMPANY or RECEIVING COMPANY NAME not in CSV header");
				throw new CsvReaderException("COMPANY or RECEIVING COMPANY NAME not in CSV header");
			}

			// disjoint is true when no header equals any entry of rdfiStrings.
			if (Collections.disjoint(headingTitles, rdfiStrings)) {
				log.error("RDFI not in CSV header");
				throw new CsvReaderException("RDFI not in CSV header");
			} else {
				// All good....Pass thru
			}

			// The three forms checked are "amount", "AMOUNT" and "Amount", since capitalize
			// upper-cases only the first letter.
			if (headingTitles.contains("amount")
					|| headingTitles.contains(StringUtils.upperCase("amount"))
					|| headingTitles.contains(StringUtils.capitalize("amount"))) {
				// All good....Pass thru
			} else {
				log.error("AMOUNT not in CSV header");
				throw new CsvReaderException("AMOUNT not in CSV header");
			}

			if (headingTitles.contains("account")
					|| headingTitles.contains(StringUtils.upperCase("account"))
					|| headingTitles.contains(StringUtils.capitalize("account"))) {
				// All good....Pass thru
			} else {
				log.error("ACCOUNT not in CSV header");
				throw new CsvReaderException("ACCOUNT not in CSV header");
			}

			for (CSVRecord csvRecord : csvParser) {

				lineNum++; // Keep track of line number for debugging.
				log.trace("lineNum: {}", lineNum);

				log.trace("Current Line Number (including header): {}",
						csvParser.getCurrentLineNumber());

				String rdfi = "";
				String account = "";
				String amountStr = "";
				String ReceivingCompanyName = "";

				String rdfiTitle;
				try {
					// Takes the first spelling in rdfiStrings that this record maps, so "rdfi"
					// wins over "RDFI" when both are present. get() throws NoSuchElementException
					// when neither is mapped.
					rdfiTitle = rdfiStrings.stream().filter(e -> (csvRecord.isMapped(e))).findFirst()
							.get();

				} catch (NoSuchElementException nsee) {
					throw new CsvReaderException("RDFI not found in CSV on line "
							+ csvParser.getCurrentLineNumber());
				}
				rdfi = csvRecord.get(rdfiTitle).strip();
				// When a header holds several spellings of one column, the first mapped spelling
				// in this chain is used.
				if (csvRecord.isMapped("account")) {
					log.trace("account is defined: " + csvRecord.isMapped("account"));
					account = csvRecord.get("account").strip();
				} else if (csvRecord.isMapped("Account")) {
					log.trace("Account is defined: " + csvRecord.isMapped("Account"));

					account = csvRecord.get("Account").strip();
				} else if (csvRecord.isMapped("ACCOUNT")) {
					log.trace("ACCOUNT is defined: " + csvRecord.isMapped("ACCOUNT"));
					account = csvRecord.get("ACCOUNT").strip();
				} else {
					throw new CsvReaderException("ACCOUNT not provided in CSV on line "
							+ csvParser.getCurrentLineNumber());
				}
				// Unlike the account chain, this chain tries "Amount" before "amount".
				if (csvRecord.isMapped("Amount")) {
					log.trace("Amount is defined: " + csvRecord.isMapped("Amount"));
					amountStr = csvRecord.get("Amount").strip();
				} else if (csvRecord.isMapped("amount")) {
					log.trace("amount is defined: " + csvRecord.isMapped("amount"));
					amountStr = csvRecord.get("amount").strip();
				} else if (csvRecord.isMapped("AMOUNT")) {
					log.trace("AMOUNT is defined: " + csvRecord.isMapped("AMOUNT"));
					amountStr = csvRecord.get("AMOUNT").strip();
				} else {
					throw new CsvReaderException("AMOUNT not provided in CSV on line "
							+ csvParser.getCurrentLineNumber());
				}
				// The receiving company name spellings are preferred over the plain company
				// spellings.
				if (csvRecord.isMapped("receiving company name")) {
					log.trace("receiving company name is defined: "
							+ csvRecord.isMapped("receiving company name"));
					ReceivingCompanyName = csvRecord.get("receiving company name").strip();
				} else if (csvRecord.isMapped("Receiving Company Name")) {
					log.trace("Receiving Company Name is defined: "
							+ csvRecord.isMapped("Receiving Company Name"));
					ReceivingCompanyName = csvRecord.get("Receiving Company Name").strip();
				} else if (csvRecord.isMapped("RECEIVING COMPANY NAME")) {
					log.trace("RECEIVING COMPANY NAME is defined: "
							+ csvRecord.isMapped("RECEIVING COMPANY NAME"));
					ReceivingCompanyName = csvRecord.get("RECEIVING COMPANY NAME").strip();
				} else if (csvRecord.isMapped("company")) {
					log.trace("company is defined: " + csvRecord.isMapped("company"));
					ReceivingCompanyName = csvRecord.get("company").strip();
				} else if (csvRecord.isMapped("COMPANY")) {
					log.trace("COMPANY is defined: " + csvRecord.isMapped("COMPANY"));
					ReceivingCompanyName = csvRecord.get("COMPANY").strip();
				} else if (csvRecord.isMapped("Company")) {
					log.trace("Company is defined: " + csvRecord.isMapped("Company"));
					ReceivingCompanyName = csvRecord.get("Company").strip();
				} else {
					throw new CsvReaderException("COMPANY or RECEIVING COMPANY NAME not provided in CSV on line "
							+ csvParser.getCurrentLineNumber());
				}

				log.debug("RDFI: " + rdfi + " | Account: " + account + " | Account: " + account
						+ " | Amount: " + amountStr + " | Company Name: " + ReceivingCompanyName);

				// A blank amount fails the whole file instead of skipping the row.
				if (StringUtils.isNotBlank(amountStr)) {
					// Non-numeric text makes this constructor throw NumberFormatException, which
					// is caught below. "12.50" becomes 12.50 with scale 2.
					BigDecimal amount = new BigDecimal(amountStr);

					CsvLineElements aCsvLine = new CsvLineElements();
					aCsvLine.setRdfi(rdfi);
					aCsvLine.setAccount(account);
					aCsvLine.setAmount(amount);
					aCsvLine.setReceivingCompanyName(ReceivingCompanyName);

					csvLines.add(aCsvLine);

				} else {
					throw new CsvReaderException(
							"Amount is NOT provided on line " + csvParser.getCurrentLineNumber());
				}

			}
		} catch (IOException e) {
			log.error("IO Exception - " + e.getMessage());

			e.printStackTrace();
			// These messages use lineNum, the count of data records read, while messages thrown
			// inside the loop use the parser's line number, which also counts the header line. For
			// single-line records, failing on the third data row reports 3 here but 4 there.
			throw new CsvReaderException("IOException on line " + lineNum);
		} catch (DateTimeParseException e) {
			log.error("Error parsing date on line " + lineNum);
			e.printStackTrace();
			throw new CsvReaderException("Error parsing date on line " + lineNum);
		} catch (NumberFormatException e) {
			log.error("Invalid number format on line " + lineNum);
			e.printStackTrace();
			// The only NumberFormatException source in the loop is the BigDecimal parse of the
			// amount.
			throw new CsvReaderException("Invalid number format on line " + lineNum);
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error("Missing data on line " + lineNum);
			e.printStackTrace();
			throw new CsvReaderException("Missing data on line " + lineNum);
		} finally {
			// Closing the CSVParser also closes the reader it wraps, so the reader is closed
			// directly only when the parser was never built. An IOException thrown by close here
			// replaces any exception already propagating from the try.
			if (csvParser != null) {
				csvParser.close();
			} else if (reader != null) {
				reader.close();
			}
		}

		return csvLines;
	}
}
