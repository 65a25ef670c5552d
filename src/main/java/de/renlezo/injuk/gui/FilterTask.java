package de.renlezo.injuk.gui;

import de.renlezo.injuk.gui.controls.ArtistAlbumTitleTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

/** Task to search the list of all possible Songs for the given parameters.
 */
final class FilterTask implements Runnable {
    /**
     * One task serves one search. Its flag is set by the dialog's thread and read in run() on the
     * task's own thread.
     */
    private volatile boolean stopped = false;
    private List items = null;
    private ArtistAlbumTitleTable resultList;
    private JProgressBar progressBar;
    private String artistFilter;
    private String albumFilter;
    private String titleFilter;
    
    /**
     * @param artistFilter filter for the song's artist.
     * @param albumFilter filter for the song's album.
     * @param titleFilter filter for the song's title.
     * @param allArtistsList list of all artists found in the songs to be searched.
     * @param allAlbumsList  list of all albums found in the songs to be searched.
     * @param allTitlesList list of all titles in the directory.
     * @param resultsList where to insert results into.
     * @param progressBar a progressbar to indicate the searching.
     */
    public FilterTask(EditArtistAlbumTitleFilterDialog owner, String artistFilter, String albumFilter, String titleFilter, List allArtistsList, List allAlbumsList, List allTitlesList, ArtistAlbumTitleTable resultsList, JProgressBar progressBar) {
        this.resultList = resultsList;
        this.progressBar = progressBar;
        // The filters are upper-cased once here, so each item needs only one toUpperCase() per
        // field and matching ignores case. The filter strings must not be null.
        this.artistFilter = artistFilter.toUpperCase();
        this.albumFilter = albumFilter.toUpperCase();
        this.titleFilter = titleFilter.toUpperCase();
        // The three lists go into one new list in the order artists, albums, titles, and run()
        // scans it in that order.
        this.items = new ArrayList();
        items.addAll(allArtistsList);
        items.addAll(allAlbumsList);
        items.addAll(allTitlesList);
   }
    
    /** Stops the filtering before it has stopped. */
    public final void stop() {
        stopped = true;
    }
    
    
    /**
     * A null field counts as "". An empty filter matches anything, and each non-empty filter must
     * be a substring of its field. For example, with artist filter "BEA" and the others empty,
     * {"The Beatles", null, null} matches, but an item with a null artist does not.
     */
    private boolean matches(ArtistAlbumTitleItem item) {
        String artist = item.getArtist();
        if (artist==null) artist = "";
        String album = item.getAlbum();
        if (album==null) album = "";
        String title = item.getTitle();
        if (title==null) title = "";
        if (
                (artistFilter.length()==0 || artist.toUpperCase().contains(artistFilter)) &&
                (albumFilter.length()==0 || album.toUpperCase().contains(albumFilter)) &&
                (titleFilter.length()==0 || title.toUpperCase().contains(titleFilter))
        ) {
            return true;
        }
        return false;
    }
    
    public final void run() {
        progressBar.setVisible(true);
        int i = -1;
        int size = items.size();
        // The stop flag is checked before each item, so an item already being tested may still be
        // added after stop().
        while (!stopped && i<size-1) {
            i++;
            if (matches((ArtistAlbumTitleItem)items.get(i))) {
                resultList.addItem((ArtistAlbumTitleItem)items.get(i));
            }
        }
        progressBar.setVisible(false);
    }
    
}
