/*
 * Reads and writes single fields of ACH entry detail records when the caller holds only an
 * EntryDetail wrapped in an Optional. Each static method checks the record's runtime type against
 * a fixed instanceof chain, casts it to the first matching type and calls that type's own getter
 * or setter, because these fields are declared on subtypes rather than on EntryDetail. For each
 * field, the getter and the setter check types in the same order, so a value read from a record
 * and written back lands on the same field. No state is kept between calls. An empty Optional
 * returns empty or changes nothing, and a present record of an unlisted type is logged as a
 * warning, except in updateCtxAddendaCount.
 */
package com.pelterix.guiproj.delegate;

import com.dralelix.jach.domain.EntryDetail;
import com.dralelix.jach.domain.NonIATEntryDetail;
import com.dralelix.jach.domain.NonIATEntryDetailChild;
import com.dralelix.jach.domain.NonIATEntryDetailChildCompany;
import com.dralelix.jach.domain.detail.ARCEntryDetail;
import com.dralelix.jach.domain.detail.BOCEntryDetail;
import com.dralelix.jach.domain.detail.CIEEntryDetail;
import com.dralelix.jach.domain.detail.COREntryDetail;
import com.dralelix.jach.domain.detail.CTXEntryDetail;
import com.dralelix.jach.domain.detail.CorporateDetailRecord;
import com.dralelix.jach.domain.detail.DNEEntryDetail;
import com.dralelix.jach.domain.detail.NonIATEntryDetailChildIdNumber;
import com.dralelix.jach.domain.detail.POPEntryDetail;
import com.dralelix.jach.domain.detail.POSEntryDetail;
import com.dralelix.jach.domain.detail.PPDEntryDetail;
import com.dralelix.jach.domain.detail.RCKEntryDetail;
import com.dralelix.jach.domain.detail.WEBEntryDetail;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

/**
 * The Lombok annotation supplies the static log field that every warning below writes to; the
 * class holds no other state.
 */
@Slf4j
public class ACHDetailRecordFacade {

	/**
	 *
	 * @param record entry detail record
	 * @return the DFI account number, if the record type has one
	 */

	public static Optional<String> getDfiAccountNumber(Optional<EntryDetail> record) {

		// An empty Optional skips the type check and returns empty without logging; only a present
		// record of an unsupported type produces a warning.
		if (record.isPresent()) {
			// A single instanceof test on NonIATEntryDetail, so any subtype of it reaches this
			// branch and uses its getter.
			if (record.get() instanceof NonIATEntryDetail) {
				NonIATEntryDetail ppdEntryDetail = (NonIATEntryDetail) record.get();
				// ofNullable turns an unset account number into empty, so the caller gets the same
				// result for an unset field as for an unsupported type; only the warning log tells
				// the two apart.
				return Optional.ofNullable(ppdEntryDetail.getDfiAccountNumber());
			} else {
				// The runtime class name in the message identifies which record type has no
				// account number mapping.
				log.warn("getDfiAccountNumber -- Transaction type not supported:" + record.get().getClass().getName());

			}
		}
		return Optional.empty();
	}

	/**
	 *
	 * @param record entry detail record
	 * @param value  DFI account number to set
	 */
	public static void updateDfiAccountNumber(Optional<EntryDetail> record, String value) {

		// With an empty Optional nothing is changed and nothing is logged.
		if (record.isPresent()) {
			if (record.get() instanceof NonIATEntryDetail) {
				NonIATEntryDetail ppdEntryDetail = (NonIATEntryDetail) record.get();
				// The value is stored as given, null included; no length or format check is done
				// here.
				ppdEntryDetail.setDfiAccountNumber(value);
			} else {
				log.warn("updateDfiAccountNumber -- Transaction type not supported:"
						+ record.get().getClass().getName());

			}
		}
	}

	/**
	 *
	 * @param record entry detail record
	 * @return the identification number, if the record type has one
	 */

	public static Optional<String> getIdentificationNumber(Optional<EntryDetail> record) {

		// Never reassigned: each matching branch returns directly, so reaching the final return
		// means the Optional was empty or the type was unsupported.
		Optional<String> result = Optional.empty();

		if (record.isPresent()) {
			// The first matching branch wins, so if a record type is a subtype of more than one of
			// these four types, the earlier check decides which getter is called;
			// updateIdentificationNumber uses the same order.
			if (record.get() instanceof NonIATEntryDetailChildIdNumber) {
				NonIATEntryDetailChildIdNumber entryDetail = (NonIATEntryDetailChildIdNumber) record.get();
				return Optional.ofNullable(entryDetail.getIdentificationNumber());
			} else if (record.get() instanceof NonIATEntryDetailChildCompany) {
				NonIATEntryDetailChildCompany entryDetail = (NonIATEntryDetailChildCompany) record.get();
				return Optional.ofNullable(entryDetail.getIdentificationNumber());
			} else if (record.get() instanceof CIEEntryDetail) {
				CIEEntryDetail entryDetail = (CIEEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getIdentificationNumber());
			} else if (record.get() instanceof CorporateDetailRecord) {
				CorporateDetailRecord entryDetail = (CorporateDetailRecord) record.get();
				return Optional.ofNullable(entryDetail.getIdentificationNumber());
			} else {
				log.warn("updateIdentificationNumber -- Transaction type not supported:"
						+ record.get().getClass().getName());
			}
		}
		return result;
	}

	/**
	 *
	 * @param record entry detail record
	 * @param value  identification number to set
	 */
	public static void updateIdentificationNumber(Optional<EntryDetail> record, String value) {

		if (record.isPresent()) {
			// Same four types in the same order as getIdentificationNumber, so this writes the
			// field that the getter reads for any given record.
			if (record.get() instanceof NonIATEntryDetailChildIdNumber) {
				NonIATEntryDetailChildIdNumber entryDetail = (NonIATEntryDetailChildIdNumber) record.get();
				entryDetail.setIdentificationNumber(value);
			} else if (record.get() instanceof NonIATEntryDetailChildCompany) {
				NonIATEntryDetailChildCompany entryDetail = (NonIATEntryDetailChildCompany) record.get();
				entryDetail.setIdentificationNumber(value);
			} else if (record.get() instanceof CIEEntryDetail) {
				CIEEntryDetail entryDetail = (CIEEntryDetail) record.get();
				entryDetail.setIdentificationNumber(value);
				
			} else if (record.get() instanceof CorporateDetailRecord) {
				CorporateDetailRecord entryDetail = (CorporateDetailRecord) record.get();
				entryDetail.setIdentificationNumber(value);
				
			} else {
				log.warn("updateIdentificationNumber -- Transaction type not supported:"
						+ record.get().getClass().getName());
			}
		}
	}

	/**
	 *
	 * @param record entry detail record
	 * @return the individual name or receiving company name, depending on the
	 *         record type
	 */

	public static Optional<String> getIndividualNameORReceivingCompanyName(Optional<EntryDetail> record) {

		if (record.isPresent()) {
			EntryDetail entryDetail = record.get();
			// NonIATEntryDetailChild is tested before NonIATEntryDetailChildCompany, so a record
			// matching both returns the individual name rather than the receiving company name.
			if (entryDetail instanceof NonIATEntryDetailChild) {
				NonIATEntryDetailChild nonIATEntryDetailChild = (NonIATEntryDetailChild) entryDetail;
				if (nonIATEntryDetailChild != null) {
					return Optional.ofNullable(nonIATEntryDetailChild.getIndividualName());
				}
			} else if (entryDetail instanceof NonIATEntryDetailChildCompany) {
				NonIATEntryDetailChildCompany nonIATEntryDetailChildCompany = (NonIATEntryDetailChildCompany) entryDetail;
				// Company-style records return the receiving company name under the same method,
				// so callers get one name value whatever the record type.
				return Optional.ofNullable(nonIATEntryDetailChildCompany.getReceivingCompanyName());
			} else if (entryDetail instanceof CIEEntryDetail) {
				CIEEntryDetail cIEEntryDetail = (CIEEntryDetail) entryDetail;
				return Optional.ofNullable(cIEEntryDetail.getReceivingCompanyName());
			} else {
				// Unsupported types fall through to the empty result after this warning.
				log.warn("updateIndividualNameORReceivingCompanyName -- Transaction type not supported yet:"
						+ record.get().getClass().getName());
			}

		}
		return Optional.empty();
	}
	
	/**
	 * Sets the number of addenda records on a CTX entry; other record types are
	 * left unchanged.
	 *
	 * @param record entry detail record
	 * @param value  addenda count, parsed as a short
	 */
	public static void updateCtxAddendaCount(Optional<EntryDetail> record, String value) {
			// An empty Optional or a non-CTX record is ignored without a warning, unlike the other
			// update methods.
			if(record.isPresent() ) {
			
				if(record.get() instanceof CTXEntryDetail) {
					CTXEntryDetail ctxEntryDetail = (CTXEntryDetail)record.get();
					// Short.valueOf parses a decimal string, e.g. "3" gives 3; null, "" or a value
					// beyond the short range such as "40000" throws NumberFormatException, which
					// reaches the caller and leaves the record unchanged.
					ctxEntryDetail.setNumberOfAddendaRecords(Short.valueOf(value));
				}
				
			}
	}

	/**
	 *
	 * @param record entry detail record
	 * @param value  individual name or receiving company name to set, depending
	 *               on the record type
	 */
	public static void updateIndividualNameORReceivingCompanyName(Optional<EntryDetail> record, String value) {

		if (record.isPresent()) {

			// The branch order matches getIndividualNameORReceivingCompanyName, so a value read
			// there and passed back here updates the same field.
			if (record.get() instanceof NonIATEntryDetailChild) {
				NonIATEntryDetailChild ppdEntryDetail = (NonIATEntryDetailChild) record.get();
				if (ppdEntryDetail != null) {
					ppdEntryDetail.setIndividualName(value);
				}
			} else if (record.get() instanceof NonIATEntryDetailChildCompany) {
				NonIATEntryDetailChildCompany cieEntryDetail = (NonIATEntryDetailChildCompany) record.get();
				// For company-style records the value replaces the receiving company name, not an
				// individual name.
				cieEntryDetail.setReceivingCompanyName(value);
			} else if (record.get() instanceof CIEEntryDetail) {
				CIEEntryDetail cieEntryDetail = (CIEEntryDetail) record.get();
				cieEntryDetail.setReceivingCompanyName(value);
			} else {
				// Unsupported types leave the record unchanged and are only logged.
				log.warn("updateIndividualNameORReceivingCompanyName -- Transaction type not supported yet:"
						+ record.get().getClass().getName());
			}
		}
	}

	/**
	 *
	 * @param record entry detail record
	 * @return the discretionary data (payment type code for WEB entries), if the
	 *         record type has it
	 */

	public static Optional<String> getDiscretionaryData(Optional<EntryDetail> record) {

		// Twelve types are checked in the same order as updateDiscretionaryData; the first match
		// decides the field, which matters if a record type is a subtype of more than one listed
		// type.
		if (record.isPresent()) {
			if (record.get() instanceof CIEEntryDetail) {
				CIEEntryDetail entryDetail = (CIEEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof CorporateDetailRecord) {
				CorporateDetailRecord entryDetail = (CorporateDetailRecord) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof ARCEntryDetail) {
				ARCEntryDetail entryDetail = (ARCEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof BOCEntryDetail) {
				BOCEntryDetail entryDetail = (BOCEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof COREntryDetail) {
				COREntryDetail entryDetail = (COREntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof DNEEntryDetail) {
				DNEEntryDetail entryDetail = (DNEEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof PPDEntryDetail) {
				PPDEntryDetail entryDetail = (PPDEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof POPEntryDetail) {
				POPEntryDetail entryDetail = (POPEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof RCKEntryDetail) {
				RCKEntryDetail entryDetail = (RCKEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof NonIATEntryDetailChildCompany) {
				NonIATEntryDetailChildCompany entryDetail = (NonIATEntryDetailChildCompany) record.get();
				return Optional.ofNullable(entryDetail.getDiscretionaryData());
			} else if (record.get() instanceof WEBEntryDetail) {
				WEBEntryDetail entryDetail = (WEBEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getPaymentTypeCode());
			} else if (record.get() instanceof POSEntryDetail) {
				POSEntryDetail entryDetail = (POSEntryDetail) record.get();
				return Optional.ofNullable(entryDetail.getCardTransactionTypeCode());
			} else {
				// Only present records of unlisted types reach this warning; the method then
				// returns empty.
				log.warn("updateDiscretionaryData -- Transaction type not supported:"
						+ record.get().getClass().getName());
			}
		}
		return Optional.empty();
	}

	/**
	 *
	 * @param record entry detail record
	 * @param value  discretionary data to set (payment type code for WEB entries,
	 *               card transaction type code for POS entries)
	 */
	public static void updateDiscretionaryData(Optional<EntryDetail> record, String value) {

		if (record.isPresent()) {
			// The same twelve types are checked in the same order as getDiscretionaryData, so a
			// value read there and written back here lands on the same field.
			if (record.get() instanceof CIEEntryDetail) {
				CIEEntryDetail entryDetail = (CIEEntryDetail) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof CorporateDetailRecord) {
				CorporateDetailRecord entryDetail = (CorporateDetailRecord) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof ARCEntryDetail) {
				ARCEntryDetail entryDetail = (ARCEntryDetail) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof BOCEntryDetail) {
				BOCEntryDetail entryDetail = (BOCEntryDetail) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof COREntryDetail) {
				COREntryDetail entryDetail = (COREntryDetail) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof DNEEntryDetail) {
				DNEEntryDetail entryDetail = (DNEEntryDetail) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof PPDEntryDetail) {
				PPDEntryDetail entryDetail = (PPDEntryDetail) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof POPEntryDetail) {
				POPEntryDetail entryDetail = (POPEntryDetail) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof RCKEntryDetail) {
				RCKEntryDetail entryDetail = (RCKEntryDetail) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof NonIATEntryDetailChildCompany) {
				NonIATEntryDetailChildCompany entryDetail = (NonIATEntryDetailChildCompany) record.get();
				entryDetail.setDiscretionaryData(value);
			} else if (record.get() instanceof WEBEntryDetail) {
				WEBEntryDetail entryDetail = (WEBEntryDetail) record.get();
				// A WEB value goes to the payment type code, the same field getDiscretionaryData
				// returns for WEB entries.
				entryDetail.setPaymentTypeCode(value);
			}  else if (record.get() instanceof POSEntryDetail) {
				// A POS value goes to the card transaction type code, the same field
				// getDiscretionaryData returns for POS entries.
				POSEntryDetail entryDetail = (POSEntryDetail) record.get();
				entryDetail.setCardTransactionTypeCode(value);
			}
			
			else {
				// Unsupported types leave the record unchanged; the warning records the runtime
				// class name.
				log.warn("updateDiscretionaryData -- Transaction type not supported:"
						+ record.get().getClass().getName());
			}
		}
	}

}
