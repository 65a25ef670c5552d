package de.vdheide.mp3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

/**
 * Stand-in for the MP3File class of the de.vdheide.mp3 ID3 library: reads an MP3 file's tags,
 * bitrate and length through mp3agic. A tag field is taken from the ID3v2 tag, or from the ID3v1
 * tag where the ID3v2 tag lacks it.
 */
public class MP3File {
	private Mp3File file;

	public MP3File(String path) throws Exception {
		file = new Mp3File(path);
	}

	public TagText getArtist() {
		return new TagText(v2() != null ? v2().getArtist() : null, v1() != null ? v1().getArtist() : null);
	}

	public TagText getAlbum() {
		return new TagText(v2() != null ? v2().getAlbum() : null, v1() != null ? v1().getAlbum() : null);
	}

	public TagText getTitle() {
		return new TagText(v2() != null ? v2().getTitle() : null, v1() != null ? v1().getTitle() : null);
	}

	public TagText getGenre() {
		return new TagText(v2() != null ? v2().getGenreDescription() : null, v1() != null ? v1().getGenreDescription() : null);
	}

	public TagText getComments() {
		return new TagText(v2() != null ? v2().getComment() : null, v1() != null ? v1().getComment() : null);
	}

	public TagText getYear() {
		return new TagText(v2() != null ? v2().getYear() : null, v1() != null ? v1().getYear() : null);
	}

	public TagText getTrack() {
		return new TagText(v2() != null ? v2().getTrack() : null, v1() != null ? v1().getTrack() : null);
	}

	/** Bitrate in kbit/s. */
	public int getBitrate() {
		return file.getBitrate();
	}

	/** Length in seconds. */
	public long getLength() {
		return file.getLengthInSeconds();
	}

	private ID3v1 v2() {
		return file.hasId3v2Tag() ? file.getId3v2Tag() : null;
	}

	private ID3v1 v1() {
		return file.hasId3v1Tag() ? file.getId3v1Tag() : null;
	}
}
