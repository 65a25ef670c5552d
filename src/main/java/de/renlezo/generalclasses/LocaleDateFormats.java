package de.renlezo.generalclasses;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**Default Locale Date Formats
*/

public final class LocaleDateFormats{

	/**Returns a SimpleDateFormat for local based dates*/
	public static SimpleDateFormat getLocaleDateFormat(){
		// German gets day first with dots, English gets month first, and everything else gets
		// day-month-year with dashes.
		if(Locale.getDefault().getLanguage() == Locale.GERMAN.getLanguage()){
			return new SimpleDateFormat("dd.MMM.yyyy");
		}else if(Locale.getDefault().getLanguage() == Locale.ENGLISH.getLanguage()){
			return new SimpleDateFormat("MMM/dd/yyyy");
		}else{
			return new SimpleDateFormat("dd-MMM-yyyy");
		}
	}
			
}
