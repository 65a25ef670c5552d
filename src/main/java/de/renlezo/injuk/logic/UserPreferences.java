/*
 * Reads and writes the user's settings in the Java Preferences user node of the Injuk package.
 * Each key is stored as a dialog or window prefix, a dot and the key constant, for example
 * "MainWindow.PROXY_PORT". Getters return null for a key that has never been stored, so callers
 * can tell an unset key from false or zero. The prefixed string setters skip null values, which
 * leaves the earlier value in place.
 */
package de.renlezo.injuk.logic;

import de.renlezo.injuk.Injuk;

import java.util.prefs.Preferences;

public final class UserPreferences {
    
    /**
     * Node for the Injuk class's package, fixed at construction.
     */
    private Preferences preferences = null;
    
    public UserPreferences() {
        // The user node, so each user of the machine keeps and can write his own values.
        preferences = Preferences.userNodeForPackage(Injuk.class);
    }
    
    /**
     * Stored under a key without any prefix; returns null when no player was ever stored.
     */
    public final String getExternalPlayer() {
        return preferences.get("externalPlayer", null);
    }
    
    /**
     * A null value makes Preferences.put throw a NullPointerException.
     */
    public final void setExternalPlayer(String value) {
        preferences.put("externalPlayer", value);
    }
    
    /**
     * The key is "CreatePlayListDialog." followed by the key constant; returns null when unset.
     */
    public final String getCreatePlaylistString(CreatePlaylistDialogPreference key) {
        return preferences.get("CreatePlayListDialog." + key, null);
    }
    
    public final void setCreatePlaylistString(CreatePlaylistDialogPreference key, String value) {
        if (value != null) preferences.put("CreatePlayListDialog." + key, value);
    }
    
    /**
     * Checks for any stored string first, so an unset key gives null rather than the false
     * default. A stored value is then parsed by getBoolean, which falls back to false for any text
     * other than true or false.
     */
    public final Boolean getCreatePlaylistBoolean(CreatePlaylistDialogPreference key) {
        if (preferences.get("CreatePlayListDialog." + key, null) == null) {
            return null;
        }
        return new Boolean(preferences.getBoolean("CreatePlayListDialog." + key, false));
    }
    
    public final void setCreatePlaylistBoolean(CreatePlaylistDialogPreference key, boolean value) {
        preferences.putBoolean("CreatePlayListDialog." + key, value);
    }
    
    public final void setCopySongsBoolean(CopySongsDialogPreference key, boolean value) {
        preferences.putBoolean("CopySongsDialog." + key, value);
    }
    
    public final void setCopySongsString(CopySongsDialogPreference key, String value) {
        if (value != null) preferences.put("CopySongsDialog." + key, value);
    }
    
    /**
     * Uses the same null-when-unset check as the playlist getter, under the "CopySongsDialog."
     * prefix.
     */
    public final Boolean getCopySongsBoolean(CopySongsDialogPreference key) {
        if (preferences.get("CopySongsDialog." + key, null) == null) {
            return null;
        }
        return new Boolean(preferences.getBoolean("CopySongsDialog." + key, false));
    }
    
    public final String getCopySongsString(CopySongsDialogPreference key) {
        return preferences.get("CopySongsDialog." + key, null);
    }
    
    /**
     * Uses the same null-when-unset check, under the "MainWindow." prefix.
     */
    public final Boolean getMainWindowBoolean(MainWindowPreference key) {
        if (preferences.get("MainWindow." + key, null) == null) {
            return null;
        }
        return new Boolean(preferences.getBoolean("MainWindow." + key, false));
    }
    
    public final void setMainWindowBoolean(MainWindowPreference key, boolean value) {
        preferences.putBoolean("MainWindow." + key, value);
    }
    
    /**
     * Preferences stores the number as text, so both getMainWindowInteger and getMainWindowString
     * can read it.
     */
    public final void setMainWindowInteger(MainWindowPreference key, int value) {
        preferences.putInt("MainWindow." + key, value);
    }
    
    public final void setMainWindowString(MainWindowPreference key, String value) {
        if (value!= null) preferences.put("MainWindow." + key, value);
    }
    
    /**
     * Returns null when unset. A stored value that is not a valid integer comes back as 0, the
     * getInt default.
     */
    public final Integer getMainWindowInteger(MainWindowPreference key) {
        if (preferences.get("MainWindow." + key, null) == null) {
            return null;
        }
        return new Integer(preferences.getInt("MainWindow." + key, 0));
    }
    
    public final String getMainWindowString(MainWindowPreference key) {
        return preferences.get("MainWindow." + key, null);
    }
    
    /**
     * Uses its own prefix, as do the two filter setters below, so the three IMPORT_FILE_PATH keys
     * are kept apart.
     */
    public final void setImportPropertiesString(ImportPropertiesDialogPreference key, String value) {
        if (value!= null) preferences.put("ImportPropertiesDialog." + key, value);
    }
    
    public final String getImportPropertiesString(ImportPropertiesDialogPreference key) {
        return preferences.get("ImportPropertiesDialog." + key, null);
    }
    
    public final String getImportPropertiesFilterString(ImportPropertiesFilterPreference key) {
        return preferences.get("ImportPropertiesFilter." + key, null);
    }
    
    public final void setImportPropertiesFilterString(ImportPropertiesFilterPreference key, String value) {
        if (value != null) preferences.put("ImportPropertiesFilter." + key, value);
    }
    public final void setImportArtistAlbumTitleFilterString(ImportArtistAlbumTitleFilterPreference key, String value) {
        if (value != null) preferences.put("ImportArtistAlbumTitleFilter." + key, value);
    }
    
    public final String getImportArtistAlbumTitleFilterString(ImportArtistAlbumTitleFilterPreference key) {
        return preferences.get("ImportArtistAlbumTitleFilter." + key, null);
    }
    
}
