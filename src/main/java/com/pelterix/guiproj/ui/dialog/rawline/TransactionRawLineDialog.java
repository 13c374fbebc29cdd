/*
 * Shared base for the transaction detail editors. It holds the edited line number, the audit area
 * name and the public check-digit field that subclasses create and read.
 */
package com.pelterix.guiproj.ui.dialog.rawline;

import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;

import lombok.extern.slf4j.Slf4j;

/**
 * Abstract superclass for transaction detail editors. Subclasses do the actual UI
 *
 */
@Slf4j
public abstract class TransactionRawLineDialog extends BaseDialog {

    protected static final String FUNCTIONAL_AREA = "Transaction";

    protected int lineNumber;

    public NachaJTextField check_digit;

    public TransactionRawLineDialog(String rawline, int lineNumber) {
        this.lineNumber = lineNumber;
    }
}
