/*
 * Plays the short test songs through SoundPlayer and records what the player reports to its
 * listener. The tests check the order and number of the reports, and the player state after
 * reaching the end, pausing and resuming, stopping, and quick replacement of one song by another.
 */
package de.renlezo.generalclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays the 1.5 s test songs into the sound device stand-in, which consumes them in real time.
 */
class SoundPlayerTest {

	static File song(String path) {
		return new File("src/test/resources/music", path);
	}

	/** Records what the player tells: "progress", "stopped" or "error". */
	static class Recorder implements PlayerListener {
		/**
		 * Filled from the player's thread, which is why the recording methods are synchronized.
		 */
		List events = new ArrayList();

		public synchronized void onStopped() {
			events.add("stopped");
		}

		public synchronized void onError(Exception exception) {
			events.add("error");
		}

		public synchronized void onProgress(int bytesRead, long milliseconds) {
			events.add("progress");
		}

		synchronized int count(String event) {
			int n = 0;
			for (int i = 0; i < events.size(); i++) {
				n += events.get(i).equals(event) ? 1 : 0;
			}
			return n;
		}

		/** Waits until the n-th onStopped, then a little longer for any further one. */
		void awaitStopped(int n) throws InterruptedException {
			// Gives up after ten seconds so a missing stop fails the count check instead of
			// hanging.
			long end = System.currentTimeMillis() + 10000;
			while (count("stopped") < n && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			// The extra wait lets a duplicated onStopped arrive before the test counts.
			Thread.sleep(300);
		}
	}

	SoundPlayer player = new SoundPlayer();
	Recorder recorder = new Recorder();

	@BeforeEach
	void listen() {
		player.addListener(recorder);
	}

	@Test
	void playReachesTheEndAndTellsStoppedOnceAfterProgress() throws Exception {
		player.play(song("ArtistA/01 first.mp3"));
		recorder.awaitStopped(1);
		assertEquals(1, recorder.count("stopped"));
		assertEquals(0, recorder.count("error"));
		assertTrue(recorder.events.indexOf("progress") >= 0);
		assertTrue(recorder.events.indexOf("progress") < recorder.events.indexOf("stopped"));
		assertEquals(PlayerState.STOPPED, player.getState());
	}

	@Test
	void aSecondSongAlsoEndsWithOneStopped() throws Exception {
		player.play(song("ArtistA/01 first.mp3"));
		recorder.awaitStopped(1);
		player.play(song("ArtistA/02 second.mp3"));
		recorder.awaitStopped(2);
		assertEquals(2, recorder.count("stopped"));
	}

	@Test
	void pauseThenResumeGoesOnToTheEnd() throws Exception {
		player.play(song("ArtistA/01 first.mp3"));
		// 400 ms plays only part of the 1.5 s song, so pause lands mid-song.
		Thread.sleep(400);
		player.pause();
		assertEquals(PlayerState.PAUSED, player.getState());
		// Lets progress reports already under way arrive before the count is taken.
		Thread.sleep(400);
		int progress = recorder.count("progress");
		Thread.sleep(400);
		// No progress may arrive during a further 400 ms while paused.
		assertEquals(progress, recorder.count("progress"));
		player.resume();
		recorder.awaitStopped(1);
		assertEquals(1, recorder.count("stopped"));
		assertEquals(PlayerState.STOPPED, player.getState());
	}

	@Test
	void stopEndsWithoutStopped() throws Exception {
		player.play(song("ArtistA/01 first.mp3"));
		Thread.sleep(400);
		player.stop();
		// Two seconds is longer than the whole song, so a song that kept playing would have
		// reported stopped by now.
		Thread.sleep(2000);
		assertEquals(0, recorder.count("stopped"));
		assertEquals(PlayerState.STOPPED, player.getState());
	}

	@Test
	void playRightAfterPlayStopsTheFirstSongWithoutError() throws Exception {
		// Ten times, starts the first song and at once replaces it with the second. An exception
		// from play is recorded as an error.
		Thread pairs = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 10; i++) {
						player.play(song("ArtistA/01 first.mp3"));
						player.play(song("ArtistA/02 second.mp3"));
						Thread.sleep(300);
					}
				} catch (Exception e) {
					recorder.onError(e);
				}
			}
		};
		// A daemon thread does not keep the JVM alive if play hangs.
		pairs.setDaemon(true);
		pairs.start();
		// Each pair may take up to the first song's length.
		pairs.join(10 * (1500 + 300));
		assertFalse(pairs.isAlive());
		recorder.awaitStopped(1);
		// Of the twenty songs only the last second song plays to its end. Each earlier one is cut
		// off by the next play, which must report no stop.
		assertEquals(1, recorder.count("stopped"));
		assertEquals(0, recorder.count("error"));
	}
}
