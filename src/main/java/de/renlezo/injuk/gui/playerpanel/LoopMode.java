/*
 * Four modes choosing what playback does after a song ends.
 */
package de.renlezo.injuk.gui.playerpanel;

public enum LoopMode{
	LOOP_PLAYLIST, PLAYLIST_ONCE, LOOP_SONG, THIS_SONG_ONCE
}
