package de.renlezo.injuk.gui;

/** Tuple of values. May be any combination of 1 to 3 values. */
public final class ArtistAlbumTitleItem implements Comparable {
    private String artist = null;
    private String title = null;
    private String album = null;
    
    /** Creates a new ArtistAlbumTitleItem
     * @param artist the artist of this item. May be null, if not set.
     * @param album the album of this item. May be null, if not set.
     * @param title the title of this item. May be null, if not set.
     */
    public ArtistAlbumTitleItem(String artist, String album, String title) {
        this.artist = artist;
        this.title = title;
        this.album = album;
    }
    
    /** Returns this item's album.
     * @return this item's album.
     */
    public final String getAlbum() {
        return album;
    }
    
    /** Returns this item's artist.
     * @return this item's artist.
     */
    public final String getArtist() {
        return artist;
    }
    
    /** Returns this item's title.
     * @return this item's title.
     */
    public final String getTitle() {
        return title;
    }
    
    /** ArtistAlbumTitleItems are equal, if and only if artist, album and title are equals in comparable objects.
     * 
     * @param o an object that may equal or not.
     * @return true, if this object equals the given one.
     */
    public final boolean equals(Object o) {
        // Any other type falls back to Object identity, which can never match an object of another
        // class.
        if (!(o instanceof ArtistAlbumTitleItem)) {
            return super.equals(o);
        }
        ArtistAlbumTitleItem comp = (ArtistAlbumTitleItem) o;
        
        // Artist, album and title may be null on either side, and a null matches only another null.
        if (comp.artist==null ? this.artist!=null : !comp.artist.equals(this.artist)) return false;
        if (this.album!=null && comp.album==null) return false;
        if (this.album==null && comp.album!=null) return false;
        if (this.album!=null && comp.album!=null && !comp.album.equals(this.album)) return false;
        if (this.title!=null && comp.title==null) return false;
        if (this.title==null && comp.title!=null) return false;
        if (this.title!=null && comp.title!=null && !comp.title.equals(this.title)) return false;
        System.out.print("<DB>ArtistAlbumTitleItem.java.equals:this={"+artist+","+album+","+title+"} comp = {"+comp.artist+","+comp.album+","+comp.title+"}");
        System.out.println("############equal###########");
        return true;
    }
    
    /** Equal items, as equals compares them, give equal hash codes. */
    public final int hashCode() {
        return java.util.Objects.hash(artist, album, title);
    }
    
    /**
     * Null fields print as (null) without quotes, so they differ from the text 'null'.
     */
    public final String toString() {
        String artistText;
        if (artist!=null) {
            artistText = "'"+artist+"'";
        }else{
            artistText = "(null)";
        }
        String albumText;
        if (album!=null) {
            albumText = "'"+album+"'";
        }else{
            albumText = "(null)";
        }
        String titleText;
        if (title!=null) {
            titleText = "'"+title+"'";
        }else{
            titleText = "(null)";
        }
        return "{artist="+artistText+", album="+albumText+", title="+titleText+"}";
    }
    
    /** Compares two Strings that may be null. null is lower than any String != null. */
    private static int compareNullable(String s1, String s2) {
        if (s1==null) {
            if (s2==null) {
                return 0;
            }else{
                return -1;
            }
        }else{
            if (s2==null) {
                return 1;
            }else{
                return s1.compareTo(s2);
            }
        }
    }

    /** See {@link Comparable#compareTo(Object)} */
    public final int compareTo(Object o) {
        if (!(o instanceof ArtistAlbumTitleItem)) return -1;
        ArtistAlbumTitleItem aati2 = (ArtistAlbumTitleItem) o;
        
        int ret = 0;
        
        ret = compareNullable(this.artist, aati2.artist);
        if (ret != 0) return ret;
        ret = compareNullable(this.album, aati2.album);
        if (ret != 0) return ret;
        ret = compareNullable(this.title, aati2.title);
        if (ret != 0) return ret;

        return 0;
    }
}
