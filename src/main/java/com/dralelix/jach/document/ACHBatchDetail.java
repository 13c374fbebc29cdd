package com.dralelix.jach.document;

import com.dralelix.jach.domain.AddendaRecord;
import com.dralelix.jach.domain.EntryDetail;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry detail record with the addenda records that follow it.
 */
@Getter
@Setter
public class ACHBatchDetail {

	private EntryDetail detailRecord;
	private List<AddendaRecord> addendaRecords = new ArrayList<AddendaRecord>();
	private boolean balanacedOffsetRecord;

	public void addAddendaRecord(AddendaRecord addendaRecord) {
		addendaRecords.add(addendaRecord);
	}
}
