package de.renlezo.generalclasses.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This class shows a modeless progress dialog.
 */
public final class ProgressDialog {

	/**
	 * The dialog is modeless; setDialogVisible disables the parent instead. The calling thread
	 * keeps running and can poll isCancelled.
	 */
	private JDialog dialog;
	private JProgressBar progressBar;
	private JLabel messageLabel;
	private JFrame ownerFrame = null;
	private JDialog parentDialog;
	private volatile boolean cancelled = false;

	private boolean showTimeLeft = false;
	private boolean showFinishTime = false;
	private String timeLeftPrefix = "estimated time left:";
	private String finishTimePrefix = "estimated finish time:";
	private JLabel timeLeftLabel = null;
	private JLabel finishTimeLabel = null;

	/**
	 * Reference point for the time estimates. It is reset when the dialog is shown, when progress
	 * is at or below the minimum, and when indeterminate mode ends.
	 */
	private long startTime = -1;

	/**
	 * 
	 * @param parent
	 *            Parent dialog
	 * @param title
	 *            The title of the dialog
	 * @param message
	 *            The message above the progress bar
	 * @param progressText
	 *            The text shown in the progress bar
	 * @param minimum
	 *            The initial minimum value in the progress bar
	 * @param maximum
	 *            The initial maximum value in the progress bar
	 * @param showTimeLeft
	 *            Show the estimated time left label?
	 * @param showFinishTime
	 *            Show the estimated finish time label?
	 */
	public ProgressDialog(JDialog parent, String title, String message, String progressText, int minimum, int maximum, boolean showTimeLeft,
			boolean showFinishTime) {
		this.parentDialog = parent;
		// The false argument makes the dialog modeless.
		dialog = new JDialog(parent, title, false);
		initialize(message, progressText, minimum, maximum, showTimeLeft, showFinishTime, null, null);
	}

	/**
	 * 
	 * @param parent
	 *            Parent dialog
	 * @param title
	 *            The title of the dialog
	 * @param message
	 *            The message above the progress bar
	 * @param progressText
	 *            The text shown in the progress bar
	 * @param minimum
	 *            The initial minimum value in the progress bar
	 * @param maximum
	 *            The initial maximum value in the progress bar
	 */
	public ProgressDialog(JDialog parent, String title, String message, String progressText, int minimum, int maximum) {
		this.parentDialog = parent;
		dialog = new JDialog(parent, title, false);
		initialize(message, progressText, minimum, maximum, false, false, null, null);
	}

	/**
	 * To be called from the constructors
	 * 
	 * @param message
	 *            The message above the progress bar
	 * @param progressText
	 *            The text shown in the progress bar
	 * @param minimum
	 *            The initial minimum value in the progress bar
	 * @param maximum
	 *            The initial maximum value in the progress bar
	 * @param showTimeLeft
	 *            Show the estimated time left label?
	 * @param showFinishTime
	 *            Show the estimated finish time label?
	 * @param timeLeftPrefix
	 *            The prefix text for the estimated time left label
	 * @param finishTimePrefix
	 *            The prefix text for the estimated finish time label
	 */
	private void initialize(String message, String progressText, int minimum, int maximum, boolean showTimeLeft, boolean showFinishTime,
			String timeLeftPrefix, String finishTimePrefix) {
		startTime = System.currentTimeMillis();

		this.showTimeLeft = showTimeLeft;
		this.showFinishTime = showFinishTime;
		// Null prefixes keep the default label texts.
		if (timeLeftPrefix != null) {
			this.timeLeftPrefix = timeLeftPrefix;
		}
		if (finishTimePrefix != null) {
			this.finishTimePrefix = finishTimePrefix;
		}

		buildComponents(message, progressText, minimum, maximum);

		// Closing the window through its frame is handled like the Cancel button.
		dialog.addWindowListener(new WindowListener() {
			public final void windowActivated(WindowEvent e) {
			}

			public final void windowClosed(WindowEvent e) {
			}

			public final void windowClosing(WindowEvent e) {
				onCancel();
			}

			public final void windowDeactivated(WindowEvent e) {
			}

			public final void windowDeiconified(WindowEvent e) {
			}

			public final void windowIconified(WindowEvent e) {
			}

			public final void windowOpened(WindowEvent e) {

			}
		});
	}

	/**
	 * creates the graphical components of the dialog
	 * 
	 * @param message
	 *            The message above the progress bar
	 * @param progressText
	 *            The text shown in the progress bar
	 * @param minimum
	 *            The initial minimum value in the progress bar
	 * @param maximum
	 *            The initial maximum value in the progress bar
	 */
	private void buildComponents(String message, String progressText, int minimum, int maximum) {
		startTime = System.currentTimeMillis();

		dialog.setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel(new BorderLayout());

		// North
		JPanel northPanel = new JPanel(new BorderLayout());
		messageLabel = new JLabel(message);
		messageLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 20, 5, 20));
		northPanel.add(messageLabel, BorderLayout.NORTH);

		JPanel extensionPanel = new JPanel(new BorderLayout());
		timeLeftLabel = new JLabel("");
		timeLeftLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 20, 0, 20));
		timeLeftLabel.setVisible(showTimeLeft);

		extensionPanel.add(timeLeftLabel, BorderLayout.NORTH);
		finishTimeLabel = new JLabel("");
		finishTimeLabel.setVisible(showFinishTime);
		finishTimeLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 20, 0, 20));

		extensionPanel.add(finishTimeLabel, BorderLayout.SOUTH);
		northPanel.add(extensionPanel, BorderLayout.SOUTH);
		mainPanel.add(northPanel, BorderLayout.NORTH);

		// South
		progressBar = new JProgressBar(minimum, maximum);
		progressBar.setStringPainted(true);
		progressBar.setString(progressText);
		progressBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 20, 10, 20));
		mainPanel.add(progressBar, BorderLayout.SOUTH);
		dialog.getContentPane().add(mainPanel, BorderLayout.CENTER);

		// Button
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				onCancel();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(cancelButton);
		dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		dialog.pack();

		// The base height is 125 pixels, and each enabled estimate label adds 20. Example: with
		// both labels shown the height is 165.
		int height = 125;
		if (showTimeLeft) {
			height += 20;
		}
		if (showFinishTime) {
			height += 20;
		}

		// The minimum size keeps the window from shrinking below the computed height. The width is
		// fixed at 400.
		dialog.setMinimumSize(new Dimension(400, height));
		dialog.setSize(400, height);
		dialog.setLocationRelativeTo(ownerFrame);
	}

	/**
	 * hide or show the dialog
	 * 
	 * @param visible
	 *            True to show, false to hide
	 */
	public final void setDialogVisible(boolean visible) {
		dialog.setVisible(visible);
		if (ownerFrame != null) {
			// The owner is disabled while the dialog shows, blocking input to it, and is enabled
			// again on hide.
			ownerFrame.setEnabled(!visible);
			ownerFrame.requestFocus();
		}
		if (parentDialog != null) {
			parentDialog.setEnabled(!visible);
			parentDialog.requestFocus();
		}
		if (visible) {
			startTime = System.currentTimeMillis();
		}
	}

	/**
	 * Converts a representation in milliseconds to a user friendly time.
	 * 
	 * @param milliSeconds
	 *            The time in milliSeconds.
	 * @return The user friendly time
	 */
	private static String formatDuration(long milliSeconds) {
		// Whole seconds only; any remainder below one second is dropped. Example: 3,725,000 ms
		// gives "1 hour, 2 minutes" with the seconds omitted, 65,000 ms gives "1 minute, 5
		// seconds", and 999 ms gives "0 seconds".
		long seconds = milliSeconds / 1000;
		int hoursLeft = (int) (seconds / 3600);
		int minutesLeft = (int) ((seconds - 3600 * hoursLeft) / 60);
		int secondsLeft = (int) (seconds - 3600 * hoursLeft - 60 * minutesLeft);

		StringBuffer result = new StringBuffer();
		// Only the two largest units are shown.
		if (hoursLeft > 0) {
			result.append(hoursLeft);
			if (hoursLeft != 1) {
				result.append(" hours, ");
			} else {
				result.append(" hour, ");
			}
			result.append(minutesLeft);
			if (minutesLeft != 1) {
				result.append(" minutes");
			} else {
				result.append(" minute");
			}
		} else {
			if (minutesLeft > 0) {
				result.append(minutesLeft);
				if (minutesLeft != 1) {
					result.append(" minutes, ");
				} else {
					result.append(" minute, ");
				}
				result.append(secondsLeft);
				if (secondsLeft != 1) {
					result.append(" seconds");
				} else {
					result.append(" second");
				}
			} else {
				result.append(secondsLeft);
				if (secondsLeft != 1) {
					result.append(" seconds");
				} else {
					result.append(" second");
				}

			}

		}
		return result.toString();

	}

	/**
	 * Sets the progress within the progress bar and shows the estimated time
	 * left and estimated finish time.
	 * 
	 * @param value
	 *            The value within the progress bar
	 */
	public final void setProgress(int value) {
		// A value at or below the minimum restarts timing, so the estimate only covers the run
		// from there on.
		if (value <= progressBar.getMinimum()) {
			startTime = System.currentTimeMillis();
		}
		progressBar.setValue(value);
		if (showTimeLeft || showFinishTime) {
			double duration = System.currentTimeMillis() - startTime;
			// The average time per unit since startTime is extrapolated over the units still left.
			// Example: minimum 0, maximum 100 and value 25 after 10,000 ms give 400 ms per unit
			// and 30,000 ms left.
			double avgDurationForUnit = duration / ((double) value - (double) progressBar.getMinimum());
			int timeLeft = (int) ((double) (progressBar.getMaximum() - value) * avgDurationForUnit);
			if (showTimeLeft) {
				// At the maximum no time is left, so the label is cleared.
				if (timeLeft > 0) {
					timeLeftLabel.setText(timeLeftPrefix + " " + formatDuration(timeLeft));
				} else {
					timeLeftLabel.setText("");
				}
			}
			if (showFinishTime) {
				// The finish time is now plus the same remaining duration, shown through
				// Date.toString.
				long finishTime = (int) ((double) (progressBar.getMaximum() - value) * avgDurationForUnit) + System.currentTimeMillis();
				if (finishTime > 0 && timeLeft > 0) {
					finishTimeLabel.setText(finishTimePrefix + " " + new Date(finishTime));
				} else {
					finishTimeLabel.setText("");
				}
			}
		}
	}

	/**
	 * Sets the text shown in the progress bar.
	 * 
	 * @param progressText
	 *            The text shown in the progress bar.
	 */
	public final void setProgressText(String progressText) {
		progressBar.setString(progressText);
	}

	/**
	 * Called when cancel button is pressed
	 */
	private void onCancel() {
		// Only sets the flag and hides the dialog; the running work has to check isCancelled
		// itself.
		this.cancelled = true;
		this.setDialogVisible(false);
	}

	/**
	 * Cancel button pressed?
	 * 
	 * @return True if pressed
	 */
	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Sets the progress bar into the indeterminate state
	 * 
	 * @param indeterminate
	 *            True to set the progress bar to indeterminate state
	 */
	public final void setIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
		if (!indeterminate) {
			// Leaving indeterminate mode restarts timing, so the waiting period does not inflate
			// the estimate.
			startTime = System.currentTimeMillis();
		}
	}

	/**
	 * See {@link javax.swing.JProgressBar}
	 * param minimum The new minimum
	 */
	public final void setMinimum(int minimum) {
		progressBar.setMinimum(minimum);
	}
	
	/**
	 * See {@link javax.swing.JProgressBar}
	 * param maximum The new maximum
	 */
	public final void setMaximum(int maximum) {
		progressBar.setMaximum(maximum);
	}

}
