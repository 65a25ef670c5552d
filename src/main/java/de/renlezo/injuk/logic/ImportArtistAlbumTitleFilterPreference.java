/*
 * Key for the artist-album-title import filter path, stored under "ImportArtistAlbumTitleFilter.".
 */
package de.renlezo.injuk.logic;

public enum ImportArtistAlbumTitleFilterPreference {
    IMPORT_FILE_PATH
}
