/*
 * Lists the kinds of ACH document generation, each pairing a lower-case action verb with a display
 * noun, both exposed through Lombok getters.
 */
package com.pelterix.guiproj.delegate.generators;

import lombok.Getter;

public enum AchGeneratorType {
	RETURN("return", "Return"), REVERSAL("reverse", "Reversal"),
	CORRECTION("noc", "Notification of Change"), REINITIATION("reinitiate", "Reinitiation"), RECLAIM("reclaim", "Reclamation");

	@Getter
	private String actionVerb;
	@Getter
	private String actionNoun;

	AchGeneratorType(String actionVerb, String actionNoun) {
		this.actionVerb = actionVerb;
		this.actionNoun = actionNoun;
	}
	
}
