/*
 * Holds one song's artist, album, title, track number, length and bitrate, all set by the
 * constructor with no setters. MusicFilePathsHandler builds it in getSong and reads it in getPath.
 */
package de.renlezo.injuk.logic;

public final class SongInfo implements Comparable{
	private String artist;
	private String album;
	private String title;
	private int trackNumber;
	private long length;
	private int bitrate;
	
	public final int getBitrate() {
		return bitrate;
	}

	public final long getLength() {
		return length;
	}

	private SongInfo(){}
	
	public SongInfo(String artist, String album, String title, int trackNumber, long length, int bitrate){
		this.artist = artist;
		this.album = album;
		this.title = title;
		this.trackNumber = trackNumber;
		this.length= length;
		this.bitrate = bitrate;
	}
	
	public final String toString(){
		StringBuffer result = new StringBuffer();
		result.append(
				"{" +
				"artist = '" + artist + "', " + 
				"album = '" + album + "', " + 
				"title = '" + title + "', " + 
				"trackNumber = " + trackNumber + "}");
		return result.toString();
	}

	public final String getAlbum() {
		return album;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getTitle() {
		return title;
	}

	public final int getTrackNumber() {
		return trackNumber;
	}
	
	/**
	 * Compares the concatenation artist + album + title, so ("ab","c","d") equals ("a","bc","d");
	 * any non-SongInfo gives -1.
	 */
	public final int compareTo(Object obj){
		if (!(obj instanceof SongInfo)){
			return -1;
		}
		SongInfo other = (SongInfo) obj;
		
		String key1 = new String(artist + album + title);
		String key2 = new String(other.artist + other.album + other.title);
		return key1.compareTo(key2);
	}

}
