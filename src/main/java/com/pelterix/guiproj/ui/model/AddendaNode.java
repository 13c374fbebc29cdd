/*
 * Tree node that carries one addenda record under a label kept by BaseNode; Lombok adds getters,
 * setters and an equals/hashCode that also calls BaseNode's.
 */
package com.pelterix.guiproj.ui.model;

import com.dralelix.jach.document.ACHBatchDetail;
import com.dralelix.jach.domain.AddendaRecord;
import com.pelterix.guiproj.ui.dialog.reversal.model.BaseNode;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class AddendaNode extends BaseNode {
    /**
     * Stored as passed in, since the constructor does no null check.
     */
    private AddendaRecord addendaRecord;
    /**
     * The constructor leaves this null until the setter is called.
     */
    private ACHBatchDetail trans;
    
    public AddendaNode(String nodeLabel, AddendaRecord addendaRecord) {
        super(nodeLabel);
        this.addendaRecord = addendaRecord;
    }
}
