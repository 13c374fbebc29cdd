/*
 * Abstract base for transaction dialogs that keeps the ACH batch detail given at construction,
 * alongside check-digit and amount fields, with Lombok supplying logging and accessors.
 */
package com.pelterix.guiproj.ui.dialog.standard;

import com.dralelix.jach.document.ACHBatchDetail;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
public abstract class TransactionDialog extends BaseDialog {
   protected static final String FUNCTIONAL_AREA = "Transaction";
   protected ACHBatchDetail ach_batch;
   public NachaJTextField check_digit;
   protected NachaJTextField amount;

   /**
    * Stores the caller's batch detail reference without copying it, so a null argument is stored
    * as null.
    */
   public TransactionDialog(ACHBatchDetail _ach_batch){
      ach_batch = _ach_batch;
   }
}
