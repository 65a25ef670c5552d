/*
 * Key for the import-properties filter path, stored under "ImportPropertiesFilter.".
 */
package de.renlezo.injuk.logic;

public enum ImportPropertiesFilterPreference {
    IMPORT_FILE_PATH
}
