/*
 * Callback that receives the array of files a drop delivered.
 */
package de.renlezo.generalclasses;

import java.io.File;

public interface FileDropListener{
		public void onFilesDropped(File[] files);		
}
