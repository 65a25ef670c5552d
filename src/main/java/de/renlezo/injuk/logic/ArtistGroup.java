/*
 * Collects the tracks of one artist for ArtistSpacer and orders groups by track count, larger
 * first, so sorting a list of groups puts the artist with the most tracks at index 0.
 */
package de.renlezo.injuk.logic;

import java.util.ArrayList;
import java.util.List;

public final class ArtistGroup implements Comparable {
	List tracks;
	String artist;
	
	public ArtistGroup(ArtistSpacer spacer , String artist) {
		super();
		this.artist = artist;
		this.tracks = new ArrayList();
	}
	
	public final void addTrack(SongInfo track){
		tracks.add(track);
	}

	/**
	 * A group with 5 tracks compared against one with 3 returns -1 and sorts first. Equal counts
	 * give 0, and any argument that is not an ArtistGroup gives -1.
	 */
	public final int compareTo(Object o) {
		if (o instanceof ArtistGroup == false){
			return -1;
		}
		ArtistGroup oGroup = (ArtistGroup)o;
		if (oGroup.tracks.size() > tracks.size()) {
			return 1;
		}
		else if (oGroup.tracks.size() < tracks.size()) {
			return -1;
		}
		else {
			return 0;
		}
	}

	@Override
	public final String toString(){
		StringBuffer resultBuffer = new StringBuffer();
		resultBuffer.append("(Artist='"+artist+"'){");
		for (SongInfo song: (List<SongInfo>)tracks){
			resultBuffer.append("'"+song.getTitle()+"'; ");
		}
		resultBuffer.append("}");
		return resultBuffer.toString();
	}
	
	
}
