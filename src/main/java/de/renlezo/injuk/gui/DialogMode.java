package de.renlezo.injuk.gui;

/** two modes that can occure*/
public enum DialogMode {
	/**
	 * OPEN makes the name field read-only, so a name can only come from the list.
	 */
	OPEN ,
	SAVEAS 
	
}
