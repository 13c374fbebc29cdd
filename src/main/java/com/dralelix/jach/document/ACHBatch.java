package com.dralelix.jach.document;

import com.dralelix.jach.domain.BatchControl;
import com.dralelix.jach.domain.BatchHeader;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One batch: its header, its entries with their addenda, and its control record. The entry
 * counts by kind stay null until the caller counts them.
 */
@Getter
@Setter
public class ACHBatch {

	private BatchHeader batchHeader;
	private List<ACHBatchDetail> details = new ArrayList<ACHBatchDetail>();
	private BatchControl batchControl;
	private boolean balancedBatch;
	private Integer numberOfCreditTransactions;
	private Integer numberOfDebitTransactions;

	public void addDetail(ACHBatchDetail detail) {
		details.add(detail);
	}

	/** The batch's SEC code, or null without a header. */
	public String getBatchType() {
		return batchHeader == null ? null : batchHeader.getStandardEntryClassCode();
	}
}
