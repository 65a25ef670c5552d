package de.vdheide.mp3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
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
		return new TagText(id3v2Tag() != null ? id3v2Tag().getArtist() : null, id3v1Tag() != null ? id3v1Tag().getArtist() : null);
	}

	public TagText getAlbum() {
		return new TagText(id3v2Tag() != null ? id3v2Tag().getAlbum() : null, id3v1Tag() != null ? id3v1Tag().getAlbum() : null);
	}

	public TagText getTitle() {
		return new TagText(id3v2Tag() != null ? id3v2Tag().getTitle() : null, id3v1Tag() != null ? id3v1Tag().getTitle() : null);
	}

	public TagText getGenre() {
		return new TagText(id3v2Tag() != null ? id3v2Tag().getGenreDescription() : null, id3v1Tag() != null ? id3v1Tag().getGenreDescription() : null);
	}

	public TagText getComments() {
		return new TagText(id3v2Tag() != null ? id3v2Tag().getComment() : null, id3v1Tag() != null ? id3v1Tag().getComment() : null);
	}

	public TagText getYear() {
		return new TagText(id3v2Tag() != null ? id3v2Tag().getYear() : null, id3v1Tag() != null ? id3v1Tag().getYear() : null);
	}

	public TagText getTrack() {
		return new TagText(id3v2Tag() != null ? id3v2Tag().getTrack() : null, id3v1Tag() != null ? id3v1Tag().getTrack() : null);
	}

	/** Bitrate in kbit/s. */
	public int getBitrate() {
		return file.getBitrate();
	}

	/** Length in seconds. */
	public long getLength() {
		return file.getLengthInSeconds();
	}

	private ID3v2 id3v2Tag() {
		return file.hasId3v2Tag() ? file.getId3v2Tag() : null;
	}

	private ID3v1 id3v1Tag() {
		return file.hasId3v1Tag() ? file.getId3v1Tag() : null;
	}
}
