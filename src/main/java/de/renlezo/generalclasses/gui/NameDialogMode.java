package de.renlezo.generalclasses.gui;

/**
 * Enum for {@link SelectNameDialog}
 * 
 */
public enum NameDialogMode {
	/**
	 * OPEN only allows choosing a listed name; SAVEAS also allows typing a new one.
	 */
	OPEN, SAVEAS
}
