/*
 * Keys for copy-songs dialog settings, stored by UserPreferences under "CopySongsDialog.".
 */
package de.renlezo.injuk.logic;

public enum CopySongsDialogPreference {
    LAST_DEST_PATH,
    MAXIMUM_SIZE_TO_COPY,
    UNLIMITED_SIZE_TO_COPY,
    CREATE_DIRECTORY
}
