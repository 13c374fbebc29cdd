/*
 * Reads a CSV file whose first record is the header and checks that the header has company, RDFI,
 * amount and account columns in a few accepted spellings. It then turns each data row into a
 * CsvLineElements holding stripped text fields and a BigDecimal amount. Rows are returned in file
 * order. The first bad row stops the whole read with a CsvReaderException. IO, number and argument
 * errors raised while parsing are rewrapped into the same exception type, tagged with the count of
 * data rows reached so far.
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

	// Accepted header spellings for the RDFI column
	final List<String> rdfiStrings = new ArrayList<String>();{
		// Instance initializer that runs for each new CsvReader and fills the list with "rdfi" and
		// then "RDFI"; readCSV picks the first spelling the header maps, so this order sets the
		// precedence.
		String rdfiString = "rdfi";
	    rdfiStrings.add(rdfiString);
	    rdfiStrings.add(StringUtils.upperCase(rdfiString));
	}

	final List<String> accountStrings = new ArrayList<String>();

	final List<String> amountStrings = new ArrayList<String>();

	final List<String> companyStrings = new ArrayList<String>();

	/**
	 * Returns one element per data row, or an empty list when the file holds only a header;
	 * filePath must name a readable file.
	 */
	public List<CsvLineElements> readCSV(String filePath) throws CsvReaderException {
        List<CsvLineElements> csvLines = new ArrayList<>();
        int lineNum = 0; 
        
        // Try-with-resources closes both the parser and the FileReader, which decodes with the
        // platform default charset; withFirstRecordAsHeader consumes the first record as column
        // names, so later records can be read by name.
        try (Reader reader = new FileReader(filePath);
            CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.withFirstRecordAsHeader())) {
            
            List<String> headingTitles = csvParser.getHeaderNames();
            log.debug("HEADER >>> {} <<<", headingTitles.toString());
            
          // An empty file yields an empty header list and is rejected here before any row is read.
          if ( headingTitles.size() == 0 ) {
        	  String errorText = "CSV has no headers";
        	  log.warn(errorText);
        	  throw new CsvReaderException( errorText );
          } 
          
          // Header checks are exact and case-sensitive: "company" or "COMPANY" passes, but
          // "cOmpany" does not.
          if ( !headingTitles.contains("company") && 
        		  !headingTitles.contains("Company") && 
        		  !headingTitles.contains("COMPANY") &&
        		  !headingTitles.contains("RECEIVING COMPANY NAME") &&
        		  !headingTitles.contains("receiving company name") &&
        		  !headingTitles.contains("Receiving Company Name") ) {
        	  String errorText = "COMPANY or RECEIVING COMPANY NAME not in CSV header";
        	  log.error(errorText);
        	  throw new CsvReaderException( errorText );
          } 

          // disjoint is true only when the header contains neither "rdfi" nor "RDFI".
          if ( Collections.disjoint(headingTitles, rdfiStrings) ) {
        	  String errorText = "RDFI not in CSV header";
        	  log.error(errorText);
        	  throw new CsvReaderException( errorText );
          } 
          
          String amountString = "amount";
          // Accepts "amount", "AMOUNT" and "Amount", since capitalize upper-cases only the first
          // letter.
          if((!headingTitles.contains(amountString) ) && 
        		  !headingTitles.contains(StringUtils.upperCase(amountString)) && 
        		  !headingTitles.contains(StringUtils.capitalize(amountString))
        		  ) {
        	  String errorText = "AMOUNT not in CSV header";
        	  log.error(errorText);
        	  throw new CsvReaderException( errorText );
          } 
 
          String accountString = "account";
          if((!headingTitles.contains(accountString) ) && 
        		  !headingTitles.contains(StringUtils.upperCase(accountString)) && 
        		  !headingTitles.contains(StringUtils.capitalize(accountString))
        		  ) {
        	  String errorText = "ACCOUNT not in CSV header";
        	  log.error(errorText);
        	  throw new CsvReaderException( errorText );
          } 
          
            
            for (CSVRecord csvRecord : csvParser) {
                // lineNum counts data rows from 1, excluding the header; it is the number used by
                // the outer catch blocks.
                lineNum++;
 
                log.trace("lineNum: {}", lineNum );
                
                log.trace("Current Line Number (including header): {}", csvParser.getCurrentLineNumber() );
            	
            	String rdfi = "";
            	String account = "";
            	String amountStr = "";
            	String ReceivingCompanyName = "";
                
                
                String rdfiTitle;
        		try {
        			// isMapped consults the header map, which is the same for every record, so the
        			// header check above already ensures a match and the catch only guards the
        			// empty Optional.
        			rdfiTitle = rdfiStrings
        					.stream()
        					.filter(e1 -> csvRecord.isMapped(e1))
        					.findFirst()
        					.get();
        		} catch (NoSuchElementException nsee) {
        			throw new CsvReaderException("RDFI not found in CSV on line " + csvParser.getCurrentLineNumber());
        		}
        		// A row with fewer values than the header makes get throw; the outer catch then
        		// reports this as missing data.
        		rdfi = csvRecord.get(rdfiTitle).strip();
                	
            	
            	// When several spellings appear in the header, the first one tested wins; account
            	// prefers lowercase, while amount below prefers "Amount".
            	if ( csvRecord.isMapped("account") ) {
            		log.trace("account is defined: " + csvRecord.isMapped("account"));
            		account = csvRecord.get("account").strip();
            	}
            	else if ( csvRecord.isMapped("Account") ) {
            		log.trace("Account is defined: " + csvRecord.isMapped("Account"));
            		account = csvRecord.get("Account").strip();
            	}
            	else if ( csvRecord.isMapped("ACCOUNT") ) {
            		log.trace("ACCOUNT is defined: " + csvRecord.isMapped("ACCOUNT"));
            		account = csvRecord.get("ACCOUNT").strip();
            	} else {
            		throw new CsvReaderException("ACCOUNT not provided in CSV on line " + csvParser.getCurrentLineNumber());
            	}
                	
            			
            	if ( csvRecord.isMapped("Amount") ) {
            		log.trace("Amount is defined: " + csvRecord.isMapped("Amount"));
            		amountStr = csvRecord.get("Amount").strip();
            	}
            	else if ( csvRecord.isMapped("amount") ) {
            		log.trace("amount is defined: " + csvRecord.isMapped("amount"));
            		amountStr = csvRecord.get("amount").strip();
            	}
            	else if ( csvRecord.isMapped("AMOUNT") ) {
            		log.trace("AMOUNT is defined: " + csvRecord.isMapped("AMOUNT"));
            		amountStr = csvRecord.get("AMOUNT").strip();
            	} else {
            		throw new CsvReaderException("AMOUNT not provided in CSV on line " + csvParser.getCurrentLineNumber());
            	}            	

        		
            	// Any "receiving company name" spelling takes precedence over any "company"
            	// spelling if both columns exist.
            	if ( csvRecord.isMapped("receiving company name") ) {
            		log.trace("receiving company name is defined: " + csvRecord.isMapped("receiving company name"));
            		ReceivingCompanyName = csvRecord.get("receiving company name").strip();
            	}
            	else if ( csvRecord.isMapped("Receiving Company Name") ) {
            		log.trace("Receiving Company Name is defined: " + csvRecord.isMapped("Receiving Company Name"));
            		ReceivingCompanyName = csvRecord.get("Receiving Company Name").strip();
            	}
            	else if ( csvRecord.isMapped("RECEIVING COMPANY NAME") ) {
            		log.trace("RECEIVING COMPANY NAME is defined: " + csvRecord.isMapped("RECEIVING COMPANY NAME"));
            		ReceivingCompanyName = csvRecord.get("RECEIVING COMPANY NAME").strip();
            	}
            	else if ( csvRecord.isMapped("company") ) {
            		log.trace("company is defined: " + csvRecord.isMapped("company"));
            		ReceivingCompanyName = csvRecord.get("company").strip();
            	}
            	else if ( csvRecord.isMapped("COMPANY") ) {
            		log.trace("COMPANY is defined: " + csvRecord.isMapped("COMPANY"));
            		ReceivingCompanyName = csvRecord.get("COMPANY").strip();
            	}
            	else if ( csvRecord.isMapped("Company") ) {
            		log.trace("Company is defined: " + csvRecord.isMapped("Company"));
            		ReceivingCompanyName = csvRecord.get("Company").strip();
            	} else {
            		throw new CsvReaderException("COMPANY or RECEIVING COMPANY NAME not provided in CSV on line " + csvParser.getCurrentLineNumber());
            	}            	

            	
                log.debug("RDFI: " + rdfi + 
                			" | Account: " + account + 
                			" | Account: " + account + 
                			" | Amount: " + amountStr + 
                			" | Company Name: " + ReceivingCompanyName  );
                
                // amountStr is already stripped, so a cell holding only spaces is rejected here. A
                // non-numeric value such as "12a" makes the BigDecimal constructor throw
                // NumberFormatException, while "100.50" keeps scale 2.
                if(StringUtils.isNotBlank(amountStr) ) {
                	BigDecimal amount = new BigDecimal (amountStr);
                	
                    CsvLineElements aCsvLine = new CsvLineElements();
                    aCsvLine.setRdfi(rdfi);
                    aCsvLine.setAccount(account);
                    aCsvLine.setAmount(amount);
                    aCsvLine.setReceivingCompanyName(ReceivingCompanyName);
                    csvLines.add(aCsvLine);
                    
                } else {
                	// getCurrentLineNumber counts lines read from the file, header included, so it
                	// differs from lineNum.
                	throw new CsvReaderException("Amount is NOT provided on line " + csvParser.getCurrentLineNumber() );
                }
            }
        } catch (IOException e) {
            // A CsvReaderException thrown inside the try is none of these caught types, so it
            // passes out unchanged. For example, a missing file fails in the FileReader
            // constructor with lineNum still 0.
            log.error("IO Exception - " + e.getMessage());
            e.printStackTrace();
            throw new CsvReaderException("IOException on line " + lineNum);
        } catch (DateTimeParseException e) {
            log.error("Error parsing date on line " + lineNum);
            e.printStackTrace();
            throw new CsvReaderException("Error parsing date on line " + lineNum);
        } catch (NumberFormatException e) {
            // Raised by the BigDecimal constructor on an unparseable amount.
            log.error("Invalid number format on line " + lineNum);
            e.printStackTrace();
            throw new CsvReaderException("Invalid number format on line " + lineNum);
        } catch ( ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            log.error("Missing data on line " + lineNum);
            e.printStackTrace();
            throw new CsvReaderException("Missing data on line " + lineNum);
        }
        // Reached only when every row passed; no partial list is ever returned.
        return csvLines;
    }	
	

}
