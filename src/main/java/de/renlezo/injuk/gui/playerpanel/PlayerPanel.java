/*
 * Builds a Swing playback control bar that drives a SoundPlayer for the main window's current song
 * and listens to it for progress, error and stop events. Button handlers read the player's state
 * (PLAYING, PAUSED or STOPPED) and call play, pause, resume or stop. They then set the play and
 * pause toggle buttons to match and tell the main window what changed. Progress callbacks move a
 * byte-based progress bar and a time label, and the stop callback uses the chosen LoopMode to
 * advance, repeat or stop. The icon array must be loaded before any button or menu is built, since
 * they all index into it.
 */
package de.renlezo.injuk.gui.playerpanel;

import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.PlayerListener;
import de.renlezo.generalclasses.PlayerState;
import de.renlezo.generalclasses.SoundPlayer;
import de.renlezo.injuk.logic.SongInfo;
import de.renlezo.injuk.gui.InjukMainWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The play control panel
 */
public final class PlayerPanel extends JPanel implements PlayerListener {
	/**
	 * The instance created in initComponents is the one with this panel registered as listener,
	 * and every control acts on it.
	 */
	private SoundPlayer player;
	private JSlider volumeSlider;

	private JProgressBar progressBar;
	private JLabel statusLabel;
	private InjukMainWindow playlistView;
	private JToggleButton pauseButton;
	private JToggleButton playButton;
	/**
	 * Length of the current song in seconds, taken from the main window when a song starts; a
	 * negative value hides the total in the time label.
	 */
	private long totalSeconds = 0;

	private JPopupMenu loopMenu;
	private JButton loopModeButton;
	private JToggleButton muteButton;

	/**
	 * Icon file names under images/player on the class path; the icons array keeps this index
	 * order, so code picks an icon by its position here (0 play, 4 prev, 5 to 8 loop modes, 9 and
	 * 10 mute states).
	 */
	private final static String iconFileNames[] = { "play.png", "pause.png", "stop.png", "next.png", "prev.png", "repeat_all.png",
			"once_all.png", "repeat_one.png", "once_one.png", "mute.png", "not_mute.png" };
	private ImageIcon icons[];

	/**
	 * Read by onStopped to choose what follows a finished song; changed only through the loop
	 * popup menu, and each change also refreshes the loop button icon.
	 */
	private LoopMode loopMode = LoopMode.LOOP_PLAYLIST;

	public PlayerPanel(InjukMainWindow playlistView) {
		super();
		this.playlistView = playlistView;
		player = new SoundPlayer();
		initComponents();
	}

	/**
	 * Resolves each name through the class loader and wraps it in an ImageIcon. The first failure
	 * is reported and ends the loop, so the later slots stay null.
	 */
	private void loadIcons() {
		icons = new ImageIcon[iconFileNames.length];
		for (int i = 0; i < iconFileNames.length; i++) {
			try {
				URL imgURL = getClass().getClassLoader().getResource("images/player/" + iconFileNames[i]);
				icons[i] = new ImageIcon(imgURL);
			}

			catch (Exception e) {
				showError(e);
				return;
			}
		}
	}

	/**
	 * Lays out a progress area, with the status label above the bar, over a row of prev, play,
	 * pause, stop, next, loop, volume and mute controls.
	 */
	private void initComponents() {
		this.setBorder(BorderFactory.createEtchedBorder());
		Dimension fixedSize = new Dimension(200, 30);

		JPanel firstPanel = new JPanel(new BorderLayout());
		player = null;
		player = new SoundPlayer();
		player.addListener(this);

		setLayout(new FlowLayout());

		Insets margin = new Insets(1, 1, 1, 1);

		// Must run before the loop menu and the buttons are built, because they read icons by
		// index; showError can already be called here, before statusLabel exists.
		loadIcons();
		loopMenu = createLoopMenu();

		JPanel progressPanel = new JPanel(new BorderLayout());

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		// Painting an empty string keeps the bar blank until updateTimeLabel writes the time into
		// it.
		progressBar.setStringPainted(true);
		progressBar.setString("");
		Dimension prefSize = new Dimension(200, 15);

		progressBar.setSize(prefSize);
		progressBar.setPreferredSize(prefSize);
		progressBar.setMinimumSize(prefSize);
		progressBar.setMaximumSize(prefSize);
		progressPanel.add(progressBar, BorderLayout.SOUTH);

		prefSize = new Dimension(200, 5);
		statusLabel = new JLabel("");
		progressPanel.add(statusLabel, BorderLayout.NORTH);

		prefSize = new Dimension(200, 32);
		progressPanel.setSize(prefSize);
		progressPanel.setPreferredSize(prefSize);
		progressPanel.setMinimumSize(prefSize);
		progressPanel.setMaximumSize(prefSize);

		JPanel secondPanel;
		secondPanel = new JPanel(new FlowLayout());

		JButton prevButton = new JButton("", icons[4]);
		prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPrevClicked();
			}
		});
		prevButton.setMargin(margin);
		secondPanel.add(prevButton);

		playButton = new JToggleButton("", icons[0]);
		playButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPlayClicked();
			}
		});
		playButton.setMargin(margin);
		secondPanel.add(playButton);

		pauseButton = new JToggleButton("", icons[1]);
		pauseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPauseClicked();
			}
		});
		pauseButton.setMargin(margin);
		secondPanel.add(pauseButton);

		JButton stopButton = new JButton("", icons[2]);
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onStopClicked();
			}
		});
		stopButton.setMargin(margin);
		secondPanel.add(stopButton);

		JButton nextButton = new JButton("", icons[3]);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNextClicked();
			}
		});
		nextButton.setMargin(margin);
		secondPanel.add(nextButton);

		JPanel loopPanel = new JPanel(new FlowLayout());

		loopModeButton = new JButton("");
		loopModeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLoopMenu();
			}
		});
		loopModeButton.setMargin(margin);
		// Needs both the loaded icons and loopModeButton, so it runs only after the button exists;
		// at start it shows the LOOP_PLAYLIST icon.
		updateLoopIcon();

		loopPanel.add(loopModeButton, BorderLayout.SOUTH);
		secondPanel.add(loopModeButton);

		// Range 0 to 100, starting at 50; onVolumeChanged maps it onto the player's volume.
		volumeSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
		volumeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				onVolumeChanged();
			}
		});
		prefSize = new Dimension(100, 20);
		volumeSlider.setPreferredSize(prefSize);
		volumeSlider.setMaximumSize(prefSize);
		volumeSlider.setMinimumSize(prefSize);
		volumeSlider.setSize(prefSize);

		volumeSlider.setMajorTickSpacing(10);
		volumeSlider.setMinorTickSpacing(10);
		volumeSlider.setPaintTicks(true);
		volumeSlider.setPaintTrack(true);
		volumeSlider.setPaintLabels(false);
		volumeSlider.setToolTipText("Volume");
		secondPanel.add(volumeSlider, BorderLayout.CENTER);

		// Starts with the not-muted icon (index 10); toggleMute switches the icon afterwards.
		muteButton = new JToggleButton("", icons[10]);
		muteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleMute();
			}
		});
		muteButton.setMargin(margin);
		secondPanel.add(muteButton);

		JPanel secondSuperPanel = new JPanel(new BorderLayout());
		secondSuperPanel.add(loopPanel, BorderLayout.EAST);
		secondSuperPanel.add(progressPanel, BorderLayout.CENTER);

		firstPanel.add(progressPanel, BorderLayout.NORTH);
		firstPanel.add(secondPanel, BorderLayout.SOUTH);
		this.add(firstPanel);
	}

	/**
	 * Each item only sets loopMode and refreshes the button icon; the separator splits the two
	 * playlist modes from the two single-song modes.
	 */
	private JPopupMenu createLoopMenu() {
		JPopupMenu result = new JPopupMenu();

		JMenuItem loopPlaylistItem = new JMenuItem("loop playlist", icons[5]);
		loopPlaylistItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectLoopPlaylist();
			}
		});
		result.add(loopPlaylistItem);

		JMenuItem playOnceItem = new JMenuItem("play playlist once", icons[6]);
		playOnceItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectPlaylistOnce();
			}
		});
		result.add(playOnceItem);

		result.addSeparator();

		JMenuItem loopSongItem = new JMenuItem("loop this song", icons[7]);
		loopSongItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectLoopSong();
			}
		});
		result.add(loopSongItem);

		JMenuItem thisSongOnceItem = new JMenuItem("play this song once", icons[8]);
		thisSongOnceItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectThisSongOnce();
			}
		});
		result.add(thisSongOnceItem);

		return result;
	}

	/**
	 * Shows the exception message in a modal dialog, marks the status label and logs the
	 * exception. The null check covers calls from loadIcons, which run before statusLabel is
	 * created.
	 */
	private void showError(Exception e) {
		JOptionPane.showMessageDialog(this, "Error: '" + e.getMessage() + "'");
		if (statusLabel != null) {
			statusLabel.setText("error");
		}
		DebugLog.logException(e);
	}

	/**
	 * Acts on the player's current state. PAUSED resumes and resyncs both toggles, PLAYING pauses
	 * through pausePlayback, and STOPPED clears both toggles, so clicking pause while nothing
	 * plays leaves no button selected. A failed resume reports the error and leaves the buttons
	 * untouched.
	 */
	public final void togglePause() {
		if (player.getState() == PlayerState.PAUSED) {
			try {
				player.resume();
			} catch (Exception e) {
				statusLabel.setText("(error)");
				showError(e);
				return;
			}
			playButton.setSelected(true);
			pauseButton.setSelected(false);
			playlistView.onPlaybackStarted();
			// Only writes a debug line to standard output and changes no state.
			if (isPlaying()) {
				System.out.println("<DB>PlayerPanel.java.togglePause:playing now...");
			} else {
				System.out.println("<DB>PlayerPanel.java.togglePause:NOT playing!");
			}
		} else if (player.getState() == PlayerState.PLAYING) {
			pausePlayback();
		} else if (player.getState() == PlayerState.STOPPED) {
			playButton.setSelected(false);
			pauseButton.setSelected(false);
			playlistView.onPlaybackStopped();
		}
	}

	public final void onPauseClicked() {
		togglePause();
	}

	/**
	 * PAUSED resumes and STOPPED starts the current song, both returning early. PLAYING only
	 * resyncs the toggle buttons. Any other state is ignored.
	 */
	private void playOrUnpause() {
		if (player.getState() == PlayerState.PAUSED) {
			try {
				System.out.println("<DB>PlayerPanel.java.playOrUnpauseCurrentSong:unpausing...");
				player.resume();
				System.out.println("<DB>PlayerPanel.java.playOrUnpauseCurrentSong:resume done");
			} catch (Exception e) {
				statusLabel.setText("(error)");
				showError(e);
				return;
			}
			playButton.setSelected(true);
			pauseButton.setSelected(false);
			playlistView.onPlaybackStarted();
			return;
		} else if (player.getState() == PlayerState.STOPPED) {
			// The click has selected the play button; playCurrentSong selects it again only when a
			// song starts.
			playButton.setSelected(false);
			playCurrentSong();
			return;
		} else if (player.getState() == PlayerState.PLAYING) {
		} else {
			return;
		}
		playButton.setSelected(true);
		pauseButton.setSelected(false);
	}

	/**
	 * Starts the main window's current song from the beginning. The progress bar spans the file
	 * size in bytes, matching the bytesRead values that onProgress receives; for example, a
	 * 4,000,000-byte file with 1,000,000 bytes read shows the bar a quarter full.
	 */
	public final void playCurrentSong() {
		File songFile = null;
		songFile = playlistView.getCurrentFile();
		// With no current song, the playback state and buttons stay as they are and only the
		// status text changes.
		if (songFile == null) {
			statusLabel.setText("(no song)");
			return;
		}
		totalSeconds = playlistView.getCurrentSongLength();
		songFileSize = songFile.length();
		progressBar.setMinimum(0);
		progressBar.setMaximum((int) songFileSize);
		progressBar.setValue(0);
		// The song table is refreshed before playback starts, whether or not the start then
		// succeeds.
		playlistView.refreshSongTable();
		if (!playFile(songFile)) {
			// Nothing plays after a failed start, since play stops the song before.
			playButton.setSelected(false);
			pauseButton.setSelected(false);
			return;
		}
		// Reached only after a successful start; the status shows the artist and title of the main
		// window's current song.
		SongInfo song = playlistView.getCurrentSong();
		statusLabel.setText(song.getArtist() + " - " + song.getTitle());
		playButton.setSelected(true);
		pauseButton.setSelected(false);
	}

	private void onPlayClicked() {
		playOrUnpause();
	}

	/**
	 * Resets the bar and time label to zero and clears both toggles even when the player's stop
	 * call fails, since stopPlayer only reports that failure.
	 */
	private void stopPlayback() {
		stopPlayer();
		progressBar.setValue(0);
		updateTimeLabel(0);
		playButton.setSelected(false);
		pauseButton.setSelected(false);
	}

	private void onStopClicked() {
		stopPlayback();
	}

	/**
	 * Moves the main window to the next song; false from nextSong means no move, so nothing else
	 * happens. Playback restarts only when the player is PLAYING, so while paused or stopped only
	 * the selection changes.
	 */
	private void onNextClicked() {
		boolean ok = playlistView.nextSong();
		if (!ok) {
			return;
		}
		if (player.getState() == PlayerState.PLAYING) {
			playCurrentSong();
		}
	}

	/**
	 * Follows the same rule as onNextClicked, going backwards through previousSong.
	 */
	private void onPrevClicked() {
		boolean ok = playlistView.previousSong();
		if (!ok) {
			return;
		}
		if (player.getState() == PlayerState.PLAYING) {
			playCurrentSong();
		}
	}

	private void onVolumeChanged() {
		try {
			// Maps the slider onto half the player's range as value / maximum / 2, so 50 gives 50
			// / 100 / 2 = 0.25 and the full slider gives 0.5.
			player.setVolume(((double) volumeSlider.getValue()) / ((double) volumeSlider.getMaximum()) / 2);
		}

		catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * Elapsed time and the total (from totalSeconds) are both shown as minutes and seconds. For
	 * 185 s: 185 / 60 = 3 and 185 - 180 = 5, giving " / 03:05". A negative total omits the suffix.
	 */
	private void updateTimeLabel(long milliseconds) {
		// Integer division drops the fraction; for example, 65999 ms gives 65 s, shown as 01:05.
		long elapsedSeconds = milliseconds / 1000;
		int totalMinutes = ((int) (totalSeconds / 60));
		int totalSecondsOfMinute = ((int) (totalSeconds - totalMinutes * 60));

		String totalString = "";
		if (totalSeconds >= 0) {
			totalString = " / " + String.format("%02d:%02d", totalMinutes, totalSecondsOfMinute);
		}
		progressBar.setString(String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60) + totalString);
	}

	/**
	 * Sets the bar from the player's byte count, measured against the file size set in
	 * playCurrentSong, and sets the label from the elapsed milliseconds.
	 */
	@Override
	public void onProgress(int bytesRead, long milliseconds) {
		progressBar.setValue(bytesRead);
		updateTimeLabel(milliseconds);
	}

	/**
	 * Called from the player's start thread, which a play or stop on the event thread waits for, so
	 * the dialog is shown on the event thread.
	 */
	@Override
	public void onError(final Exception e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showError(e);
			}
		});
		System.out.println("Exception occured!");
	}

	/**
	 * Decides what follows a finished song. LOOP_PLAYLIST moves on, and at the end of the list
	 * resets to the start and plays again if a song is there. LOOP_SONG replays the current song.
	 * PLAYLIST_ONCE moves on and plays, doing nothing once nextSong returns false. THIS_SONG_ONCE
	 * stops playback and resets the bar.
	 */
	@Override
	public void onStopped() {
		if (loopMode == LoopMode.LOOP_PLAYLIST) {
			boolean ok = playlistView.nextSong();
			if (ok) {
				playCurrentSong();
			} else {
				playlistView.resetPosition();
				File songFile = null;
				songFile = playlistView.getCurrentFile();
				if (songFile != null) {
					playCurrentSong();
				}
			}
		} else if (loopMode == LoopMode.LOOP_SONG) {
			File songFile = null;
			songFile = playlistView.getCurrentFile();
			if (songFile != null) {
				playCurrentSong();
			}
		} else if (loopMode == LoopMode.PLAYLIST_ONCE) {
			boolean ok = playlistView.nextSong();
			if (ok) {
				playCurrentSong();
			}
		} else {
			stopPlayback();
		}
	}

	/**
	 * Picks the icon for the current loop mode (indices 5 to 8) and clears any text, so the button
	 * shows only the icon.
	 */
	private void updateLoopIcon() {
		ImageIcon icon = null;
		if (loopMode == LoopMode.LOOP_PLAYLIST) {
			icon = icons[5];
		} else if (loopMode == LoopMode.LOOP_SONG) {
			icon = icons[7];
		} else if (loopMode == LoopMode.PLAYLIST_ONCE) {
			icon = icons[6];
		} else if (loopMode == LoopMode.THIS_SONG_ONCE) {
			icon = icons[8];
		}
		loopModeButton.setText("");
		loopModeButton.setIcon(icon);
	}

	/**
	 * Opens the popup at the loop button's centre. The panel's screen position is subtracted from
	 * the button's to get the button's offset inside this panel; for example, a button at screen x
	 * 300, a panel at x 100 and a width of 40 give 200 + 20 = 220.
	 */
	private void showLoopMenu() {
		loopMenu.show(this, (int) loopModeButton.getLocationOnScreen().getX() - (int) this.getLocationOnScreen().getX()
				+ loopModeButton.getWidth() / 2, (int) loopModeButton.getLocationOnScreen().getY() - (int) this.getLocationOnScreen().getY()
				+ loopModeButton.getHeight() / 2);
	}

	/**
	 * Flips the player's mute flag, then sets the toggle's selection and icon from the player's
	 * state rather than from the click: icon 9 when muted, icon 10 otherwise.
	 */
	private void toggleMute() {
		try {
			player.setMuted(!player.isMuted());
		}

		catch (Exception e) {
			showError(e);
			return;
		}
		muteButton.setSelected(player.isMuted());

		if (player.isMuted()) {
			muteButton.setIcon(icons[9]);
		} else {
			muteButton.setIcon(icons[10]);
		}
	}

	private void selectLoopPlaylist() {
		loopMode = LoopMode.LOOP_PLAYLIST;
		updateLoopIcon();
	}

	private void selectPlaylistOnce() {
		loopMode = LoopMode.PLAYLIST_ONCE;
		updateLoopIcon();
	}

	private void selectThisSongOnce() {
		loopMode = LoopMode.THIS_SONG_ONCE;
		updateLoopIcon();
	}

	private void selectLoopSong() {
		loopMode = LoopMode.LOOP_SONG;
		updateLoopIcon();
	}

	/**
	 * Byte size of the file last started by playCurrentSong, used as the progress bar's maximum.
	 */
	private long songFileSize = 0;

	private boolean isPlaying() {
		if (player.getState() == PlayerState.PLAYING) {
			return true;
		}
		return false;
	}

	/**
	 * True only in the STOPPED state; PAUSED counts as not stopped.
	 */
	public final boolean isStopped() {
		if (player.getState() == PlayerState.STOPPED) {
			return true;
		}
		return false;
	}

	/**
	 * On success, selects pause, clears play and tells the main window; on failure, only the error
	 * is shown.
	 */
	private void pausePlayback() {
		try {
			player.pause();
		} catch (Exception e) {
			statusLabel.setText("(error)");
			showError(e);
			return;
		}
		playButton.setSelected(false);
		pauseButton.setSelected(true);
		playlistView.onPlaybackPaused();
	}

	/**
	 * Returns false after reporting a failed start; the main window receives onPlaybackStarted
	 * only when play succeeds.
	 */
	private boolean playFile(File file) {
		try {
			player.play(file);
		} catch (Exception e) {
			statusLabel.setText("(error)");
			showError(e);
			return false;
		}
		playlistView.onPlaybackStarted();
		return true;
	}

	/**
	 * The main window is told that playback stopped only when the player's stop call succeeds.
	 */
	private void stopPlayer() {
		try {
			player.stop();
		} catch (Exception e) {
			showError(e);
			return;
		}
		playlistView.onPlaybackStopped();
	}

	/**
	 * Moves keyboard focus to the pause toggle.
	 */
	public void focusPauseButton() {
		pauseButton.requestFocus();
	}
}
