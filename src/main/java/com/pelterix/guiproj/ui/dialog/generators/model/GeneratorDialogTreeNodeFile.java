/*
 * A generator dialog tree node that pairs a display name, passed to the base node, with a whole
 * ACH document; Lombok supplies accessors and equality that includes the base node's fields.
 */
package com.pelterix.guiproj.ui.dialog.generators.model;

import com.dralelix.jach.document.ACHDocument;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class GeneratorDialogTreeNodeFile extends GeneratorDialogTreeNodeBase {

    private ACHDocument achDocument;

    public GeneratorDialogTreeNodeFile(String name, ACHDocument achDocument) {
        super(name);
        this.achDocument = achDocument;
    }

}
