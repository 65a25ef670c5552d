/*
 * Keys for the application icons. IconRegistry.loadIcons stores one image under every constant,
 * and its TreeMap sorts them in declaration order.
 */
package de.renlezo.injuk.gui;

public enum IconKey {
    INJUK_ICON,
    CLOSE_ICON,

    
    ARTIST_ICON,
    ALBUM_ICON,
    SONG_ICON,
    ARTIST_UNSET_ICON,
    ALBUM_UNSET_ICON,
    SONG_UNSET_ICON,
    
    UP_ARROW_ICON,
    DOWN_ARROW_ICON,
    DELETE_ICON,
    PATHS_ICON,
    PLAY_ICON,
    NEW_ICON,
    QUIT_ICON,
    COPY_ICON,
    PROPERTIES_ICON,
    ADD_ICON,
    REMOVE_ICON,
            
    NEW_PLAYLIST_ICON
    ;
    
    
}
