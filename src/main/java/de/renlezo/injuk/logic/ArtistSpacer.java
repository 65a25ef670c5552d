/*
 * Spreads a track list so that tracks by the same artist sit far apart. spread shuffles the input,
 * groups it by exact artist name, and sorts the groups largest first. It then places each group's
 * tracks at evenly spaced slots in a result list of the same length; on a collision it moves
 * forward, wrapping around, to the next empty slot. The groups list is a field that each call
 * clears and refills.
 */
package de.renlezo.injuk.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ArtistSpacer {
	private List groups = new ArrayList();
	

	public final List spread(List tracks) throws Exception {
		List result = new ArrayList();
		groups.clear();
		// Shuffles the caller's list in place, so the tracks of one artist end up in random order
		// within their group.
		Collections.shuffle(tracks);
		//1. group by artist
		for (SongInfo track: (List<SongInfo>)tracks){
			int groupIndex = findGroupIndex(track.getArtist());
			if (groupIndex >=0) {
				((ArtistGroup)groups.get(groupIndex)).addTrack(track);
			}
			else {
				ArtistGroup group = new ArtistGroup(this, track.getArtist());
				group.addTrack(track);
				groups.add(group);
			}
		}
		Collections.sort(groups);
		
		//2. resort
		for (int i=0; i<tracks.size(); i++){
			result.add(null);
		}
		for (int i=0; i<groups.size(); i++) {
			ArtistGroup group = (ArtistGroup)groups.get(i);
			// With 10 tracks, a group of 4 gets factor 2.5; when i is 0 it targets slots 0, 2, 5
			// and 7, and i offsets later groups. Because groups are sorted largest first, i is at
			// most size/n - 1, so i + (n-1)*size/n always stays below the list length.
			double destListSpacingFactor = (double)result.size() / group.tracks.size();
			for (int j=0; j<group.tracks.size(); j++){
				int posCloseToInDestList = (int)(i+j*destListSpacingFactor);
				try {
					placeNearby(result, posCloseToInDestList, (SongInfo)group.tracks.get(j));
				}
				catch (Exception e){
					throw new Exception("Could not insert close to pos "+posCloseToInDestList+"!", e);
				}
				
			}
		}
		return result;
	}

	private static void placeNearby(List destList, int posCloseTo, SongInfo track) throws Exception {
		int current = posCloseTo;
		do { 
			if (destList.get(current) == null){
				destList.set(current, track);
				return;
			}
			current++;
			if (current >= destList.size()) {
				current = 0;
			}
		} while (current != posCloseTo);
		
		throw new Exception("There are no free spaces in the dest list!");
	}


	private int findGroupIndex(String artist) {
		for (int i=0; i<groups.size(); i++){
			if (((ArtistGroup)groups.get(i)).artist.equals(artist)){
				return i;
			}
		}
		return -1;
	}
	

	
}
