package de.renlezo.injuk.logic;

/** Artist, album and title of one filter item. Album and title may be null. */
public final class ArtistAlbumTitleItem {
	private String artist = null;
	private String album = null;
	private String title = null;

	public ArtistAlbumTitleItem(String artist, String album, String title) {
		this.artist = artist;
		this.album = album;
		this.title = title;
	}

	public ArtistAlbumTitleItem(de.renlezo.injuk.gui.ArtistAlbumTitleItem item) {
		this(item.getArtist(), item.getAlbum(), item.getTitle());
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getTitle() {
		return title;
	}
}
