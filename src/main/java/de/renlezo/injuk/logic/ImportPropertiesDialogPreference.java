/*
 * Key for the import-properties dialog path, stored under "ImportPropertiesDialog.".
 */
package de.renlezo.injuk.logic;

public enum ImportPropertiesDialogPreference {
    IMPORT_FILE_PATH
}
