/*
 * A generator dialog tree node that pairs a display name, passed to the base node, with one ACH
 * batch; Lombok adds accessors and equality that includes the base fields.
 */
package com.pelterix.guiproj.ui.dialog.generators.model;

import com.dralelix.jach.document.ACHBatch;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class GeneratorDialogTreeNodeBatch extends GeneratorDialogTreeNodeBase {

    private ACHBatch achBatch;

    public GeneratorDialogTreeNodeBatch(String name, ACHBatch achBatch) {
        super(name);
        this.achBatch = achBatch;
    }

}
