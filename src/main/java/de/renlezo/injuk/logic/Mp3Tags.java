/*
 * Reads ID3 text frames, bitrate and length of one MP3 file through the de.vdheide MP3File reader
 * and exposes them through getters. load must run first; before that the string getters return
 * null and the numbers 0. Each text frame has its own helper, which turns a damaged frame or
 * missing text into an empty string. Year and track are then parsed to int, giving -1 for anything
 * unparseable. When no track tag of 1 or more is found, the track number is taken from the file
 * name.
 */
package de.renlezo.injuk.logic;

import de.renlezo.generalclasses.DebugLog;
import de.vdheide.mp3.FrameDamagedException;
import de.vdheide.mp3.MP3File;

import java.io.File;

public final class Mp3Tags {
	private String artist;
	private String album;
	private int year;
	private String title;
	private int track;
	private String comment;
	private String genre;
	private long length;
	private int bitrate;
	
	public final String getAlbum() {
		return this.album;
	}
	
	public final String getArtist() {
		return this.artist;
	}
	
	public final String getTitle() {
		return this.title;
	}
	
	public final int getYear() {
		return this.year;
	}
	
	/**
	 * Tries the first two characters of the bare file name, then characters 1 and 2. For example
	 * "07 Intro.mp3" gives 7, "(12) x.mp3" gives 12, and "A Song.mp3" gives -1.
	 */
	private static int parseTrackNumber(String filename) {
		int result = -1;
		filename = new File(filename).getName();
		boolean successfullyParsed = false;
		if (filename.length()>=2){
			String startChars = filename.substring(0,2);
			try{
				result = Integer.parseInt(startChars);
				successfullyParsed = true;
			} catch (Exception e){}
		}
		if (successfullyParsed == false){
			if (filename.length()>=3) {
				String startChars = filename.substring(1,3);
				try{
					result = Integer.parseInt(startChars);
				} catch (Exception e){}
			}
		}
		return result;
	}
	
	/**
	 * Returns -1 for null or for any text Integer.parseInt rejects. That includes the empty string
	 * from a missing frame and a track tag such as "4/12", which then makes load fall back to the
	 * file name.
	 */
	private static int parseIntOrMinusOne(String text) {
		if (text == null) {
			return -1;
		}
		try {
			return Integer.parseInt(text);
		}
		catch (Exception e) {
			return -1;
		}
	}
		
	private static String nullToEmpty(String text) {
		if (text == null) {
			return "";
		}
		else {
			return text;
		}
		
	}
	
	/**
	 * Like the other read helpers, this swallows only FrameDamagedException; any other exception
	 * reaches the catch in load.
	 */
	private String readGenre(MP3File mpFile) {
		String result = "";
		try {
			result = nullToEmpty(mpFile.getGenre().getTextContent());
		} 
		catch (FrameDamagedException e) {}
		return result;
	}

	private String readArtist(MP3File mpFile) {
		String result = "";
		try {
			result = nullToEmpty(mpFile.getArtist().getTextContent());
		} 
		catch (FrameDamagedException e) {}
		return result;
	}

	private String readAlbum(MP3File mpFile) {
		String result = "";
		try {
			result = nullToEmpty(mpFile.getAlbum().getTextContent());
		} 
		catch (FrameDamagedException e) {}
		return result;
	}

	private String readTitle(MP3File mpFile) {
		String result = "";
		try {
			result = nullToEmpty(mpFile.getTitle().getTextContent());
		} 
		catch (FrameDamagedException e) {}
		return result;
	}

	private String readComment(MP3File mpFile) {
		String result ="";
		try {
			result = nullToEmpty(mpFile.getComments().getTextContent());
		} 
		catch (FrameDamagedException e) {}
		return result;
	}

	private String readYear(MP3File mpFile) {
		String result = "";
		try {
			result = nullToEmpty(mpFile.getYear().getTextContent());
		} 
		catch (FrameDamagedException e) {}
		return result;
	}
	
	private String readTrack(MP3File mpFile) {
		String result = "";
		try {
			result = nullToEmpty(mpFile.getTrack().getTextContent());
		} 
		catch (FrameDamagedException e) {}
		return result;
	}

	/**
	 * Logs and returns false when the file cannot be opened or a read throws something other than
	 * FrameDamagedException. Fields assigned before the failing step keep their new values.
	 */
	public final boolean load(String filename) throws Exception {
        MP3File mpFile = null;
		try {
			mpFile = new MP3File(filename);
		}
		catch (Exception e){
			DebugLog.logException(new Exception("Could not create MP3File tag reader instance of file '"+filename+"'", e));
            return false;
		}
		try {
			artist = readArtist(mpFile);
			album = readAlbum(mpFile);
			title = readTitle(mpFile);
			bitrate = mpFile.getBitrate();
			genre = readGenre(mpFile);
			String yearString = readYear(mpFile);
			year = parseIntOrMinusOne(yearString);

			comment = readComment(mpFile);
			String trackString = readTrack(mpFile);
			track = parseIntOrMinusOne(trackString);
			length = mpFile.getLength();
		} 
		catch (Exception e) {
			DebugLog.logException(e);
			return false;
		}
		if (track < 1) { //no usable track tag: take the number from the file name
			track = parseTrackNumber(filename);
		}
		return true;
	}

	public final String getComment() {
		return this.comment;
	}
	
	public final String getGenre() {
		return this.genre;
	}
	public final int getTrack() {
		return this.track;
	}

	public final int getBitrate() {
		return this.bitrate;
	}
	
	public final long getLength() {
		return this.length;
	}
	
}
