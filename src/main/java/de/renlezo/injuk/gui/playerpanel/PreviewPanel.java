/*
 * Builds a small titled preview bar with play, stop, next and volume controls around its own
 * SoundPlayer, playing songs from a PlayList set through setSongSource. Until a song source is
 * set, playing and moving to the next song do nothing. The play button hands off to the properties
 * editor dialog, while stop, next and the player's stop event act here directly. Progress events
 * are ignored, and failures only show a dialog and get logged.
 */
package de.renlezo.injuk.gui.playerpanel;

import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.PlayerListener;
import de.renlezo.generalclasses.PlayerState;
import de.renlezo.generalclasses.SoundPlayer;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.PlayList;
import de.renlezo.injuk.gui.PropertiesEditorDialog;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The play control panel
 */
public final class PreviewPanel extends JPanel implements PlayerListener {
	private SoundPlayer player;
	private JSlider volumeSlider;

	private JButton playButton;

	private PropertiesEditorDialog editorDialog;

	/**
	 * The icons array keeps this order: index 0 play, 1 stop, 2 next.
	 */
	private final static String iconFileNames[] = { "play.png","stop.png", "next.png" };
	private ImageIcon icons[];

	private Injuk injuk = null;
	/**
	 * Null until setSongSource is called.
	 */
	private PlayList songSource = null;

	public PreviewPanel(Injuk injuk, PropertiesEditorDialog editorDialog) {
		super();
		this.injuk = injuk;
		this.editorDialog = editorDialog;
		player = new SoundPlayer();
		initComponents();
	}

	public final void setSongSource(PlayList songSource) {
		this.songSource = songSource;
	}

	/**
	 * Same resource lookup as in PlayerPanel: the first failure is reported and stops the loop,
	 * leaving the later slots null.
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
	 * Builds one left-aligned titled panel holding the buttons and a volume slider; icons load
	 * before the buttons, which index into them.
	 */
	private void initComponents() {
		Dimension fixedSize = new Dimension(200, 35);

		player = null;
		player = new SoundPlayer();
		player.addListener(this);

		setLayout(new FlowLayout());

		Insets margin = new Insets(0, 0, 0, 0);

		loadIcons();

		Dimension prefSize = new Dimension(200, 5);
		JPanel secondPanel;
		secondPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		secondPanel.setBorder(BorderFactory.createTitledBorder("\"preview\" play"));

		playButton = new JButton("", icons[0]);
		playButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPlayClicked();
			}
		});
		playButton.setMargin(margin);
		secondPanel.add(playButton);

		JButton stopButton = new JButton("", icons[1]);
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onStopClicked();
			}
		});
		stopButton.setMargin(margin);
		secondPanel.add(stopButton);

		JButton nextButton = new JButton("", icons[2]);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onNextClicked();
			}
		});
		nextButton.setMargin(margin);
		secondPanel.add(nextButton);

		volumeSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
		volumeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				onVolumeChanged();
			}
		});
		prefSize = new Dimension(60, 10);
		volumeSlider.setPreferredSize(prefSize);
		volumeSlider.setMaximumSize(prefSize);
		volumeSlider.setMinimumSize(prefSize);
		volumeSlider.setSize(prefSize);

		volumeSlider.setMajorTickSpacing(5);
		volumeSlider.setMinorTickSpacing(1);
		volumeSlider.setPaintTicks(true);
		volumeSlider.setPaintTrack(true);
		volumeSlider.setPaintLabels(false);
		volumeSlider.setToolTipText("Volume");

		secondPanel.add(new JLabel("     Vol:"));
		secondPanel.add(volumeSlider);
		this.add(secondPanel);
	}

	private void showError(Exception e) {
		JOptionPane.showMessageDialog(this, "Error: '" + e.getMessage() + "'");
		DebugLog.logException(e);
	}

	/**
	 * Resolves the source's current file through the Injuk instance and plays it. No source, a
	 * failed lookup or a null file leaves the player as it is, and a failed lookup is shown in a
	 * dialog.
	 */
	public final void playSelected() {
		if (songSource == null){
			return;
		}
		File songFile = null;
		try {
			songFile = this.songSource.getCurrentFile(injuk);
		} catch (Exception e) {
			showError(e);
			return;
		}
		if (songFile == null){
			return;
		}
		playFile(songFile);
	}
	
	private void stopPreview() {
		stopPlayer();
	}

	private void onStopClicked() {
		stopPreview();
	}

	/**
	 * Moves to the next song and wraps to the start when next reports false. It restarts playback
	 * only if the player is still PLAYING, so a stopped preview just moves its position.
	 */
	private void playNextSong() {
		if (songSource == null){
			return;
		}
		boolean ok = this.songSource.next();
		if (!ok) {
			this.songSource.resetPosition();
		}
		if (player.getState() == PlayerState.PLAYING){
			playSelected();
		}
		
	}

	private void onNextClicked() {
		playNextSong();
	}

	private void onVolumeChanged() {
		try {
			// Uses the slider's full range, unlike PlayerPanel: 50 / 100 gives 0.5.
			player.setVolume(((double) volumeSlider.getValue()) / ((double) volumeSlider.getMaximum()));
		}

		catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * The preview shows no progress, so progress events are dropped.
	 */
	@Override
	public void onProgress(int bytesRead, long milliseconds) {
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
	 * Hands a finished song to playNextSong, whose PLAYING check decides whether the next song
	 * starts.
	 */
	@Override
	public void onStopped() {
		playNextSong();
	}

	/**
	 * Reports a failed start but returns nothing, so callers cannot tell whether playback began.
	 */
	private void playFile(File file) {
		try {
			player.play(file);
		} catch (Exception e) {
			showError(e);
		}
	}

	private void stopPlayer() {
		try {
			player.stop();
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * Does not play directly; the editor dialog's playSelection decides what is played.
	 */
	private void onPlayClicked() {
		this.editorDialog.playSelection();
	}
}
