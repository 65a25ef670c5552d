/*
 * Loads every application icon from the classpath into one static map keyed by IconKey, and hands
 * the icons out by key. loadIcons has to run before getIcon or getImage, which return null for any
 * key that was never stored.
 */
package de.renlezo.injuk.gui;

import de.renlezo.injuk.Injuk;

import java.awt.Image;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;

public final class IconRegistry {
    /**
     * One map shared by all callers. A TreeMap with enum keys sorts them in IconKey declaration
     * order, and loadIcons puts one entry in it for each IconKey constant.
     */
    public static Map iconMap = new TreeMap();
    
    /**
     * Resolves the path through the class loader of the given object's class, so paths such as
     * images/add.png are relative to the classpath root.
     */
    private static ImageIcon loadIcon(Injuk injuk, String path) throws Exception {
        ClassLoader classLoader = injuk.getClass().getClassLoader();
        try {
            // A missing resource makes getResource return null, and the ImageIcon constructor then
            // fails; the replacement exception names the path in its message.
            return new ImageIcon(classLoader.getResource(path));
        }catch(Exception ex) {
            throw new Exception("Could not load icon with path '"+path+"'");
        }
    }
    
    
    
    
    /**
     * Stops at the first icon that fails. Icons put before it stay in the map and later ones are
     * absent, and the error is wrapped once more.
     */
    public static void loadIcons(Injuk injuk) throws Exception {
        try {
            iconMap.put(IconKey.INJUK_ICON, loadIcon(injuk, "images/injuk_icon.png"));
            iconMap.put(IconKey.ARTIST_ICON, loadIcon(injuk, "images/artist.png"));
            iconMap.put(IconKey.ALBUM_ICON, loadIcon(injuk, "images/album.png"));
            iconMap.put(IconKey.SONG_ICON, loadIcon(injuk, "images/song.png"));
            iconMap.put(IconKey.ARTIST_UNSET_ICON, loadIcon(injuk, "images/artist_unset.png"));
            iconMap.put(IconKey.ALBUM_UNSET_ICON, loadIcon(injuk, "images/album_unset.png"));
            iconMap.put(IconKey.SONG_UNSET_ICON, loadIcon(injuk, "images/song_unset.png"));
            iconMap.put(IconKey.UP_ARROW_ICON, loadIcon(injuk, "images/uparrow.png"));
            iconMap.put(IconKey.DOWN_ARROW_ICON, loadIcon(injuk, "images/downarrow.png"));
            iconMap.put(IconKey.DELETE_ICON, loadIcon(injuk, "images/delete_icon.png"));
            iconMap.put(IconKey.PATHS_ICON, loadIcon(injuk, "images/paths_icon.png"));
            iconMap.put(IconKey.PLAY_ICON, loadIcon(injuk, "images/play_icon.png"));
            iconMap.put(IconKey.NEW_ICON, loadIcon(injuk, "images/new.png"));
            iconMap.put(IconKey.NEW_PLAYLIST_ICON, loadIcon(injuk, "images/new_playlist.png"));
            iconMap.put(IconKey.QUIT_ICON, loadIcon(injuk, "images/quit.png"));
            iconMap.put(IconKey.COPY_ICON, loadIcon(injuk, "images/copy.png"));
            iconMap.put(IconKey.PROPERTIES_ICON, loadIcon(injuk, "images/properties.png"));
            iconMap.put(IconKey.CLOSE_ICON, loadIcon(injuk, "images/close.png"));
            iconMap.put(IconKey.ADD_ICON, loadIcon(injuk, "images/add.png"));
            iconMap.put(IconKey.REMOVE_ICON, loadIcon(injuk, "images/remove.png"));
            
        }catch(Exception ex) {
            throw new Exception("Could not load icons", ex);
        }
    }
    
    public static ImageIcon getIcon(IconKey key) {
        return (ImageIcon)iconMap.get(key);
    }
    
    
    public static Image getImage(IconKey key) {
        ImageIcon icon = (ImageIcon)iconMap.get(key);
        // A key that was never loaded yields null here rather than a NullPointerException from
        // getImage.
        if(icon == null) {
            return null;
        }
        return icon.getImage();
    }
    

    
}
