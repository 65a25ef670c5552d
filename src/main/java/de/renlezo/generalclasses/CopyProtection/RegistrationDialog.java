/*
 * Modal registration dialog that shows the install code read through CopyProtectionKeys and
 * accepts the key code that matches it. The constructor reads the install code once and builds the
 * form. OK runs checkKeyCode, which uppercases the entry, writes it through the helper and then
 * asks the helper whether the stored key is valid. Only a valid key closes the dialog and sets the
 * registered flag. Because the dialog is modal, a caller's setVisible(true) returns only after the
 * dialog is hidden, and the caller can then read isRegistered.
 */
package de.renlezo.generalclasses.CopyProtection;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class RegistrationDialog extends JDialog {

	private JTextField installCodeField = null;
	private JTextField keyCodeField = null;
	private CopyProtectionKeys keyHelper = null;
	/**
	 * Starts false and becomes true only after isKeyCodeValid reports success; a later failed
	 * check sets it back to false.
	 */
	private boolean registered = false;

	public RegistrationDialog(JFrame parent, String code, Class clazz) {
		super(parent);
		// Modal, so setVisible(true) blocks the caller until cancel or a successful check hides
		// the dialog.
		this.setModal(true);
		this.setTitle("Registration");
		this.keyHelper = new CopyProtectionKeys(code, clazz);

		Font theFont = new Font("SansSerif.", Font.BOLD, 16);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				checkKeyCode();
			}
		});
		okButton.setFont(theFont);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		cancelButton.setFont(theFont);

		// create labels
		JLabel label1 = new JLabel("1. Write down the install code: ");
		label1.setFont(theFont);
		JLabel label2 = new JLabel("2. Register and provide your install code to recieve the key code.");
		label2.setFont(theFont);
		JLabel label3 = new JLabel("3. Enter the key code:");
		label3.setFont(theFont);
		JLabel label4 = new JLabel("4. Presss ok to complete registration.");
		label4.setFont(theFont);

		// create text fields
		String installCode = "";
		// If reading throws, an error box is shown and the field stays empty, but the dialog is
		// still built so a key can be entered.
		try {
			installCode = this.keyHelper.readInstallCode();
		} catch (Exception err) {
			JOptionPane.showMessageDialog(this,
					"Error while reading install code!",
					"Could not read install code!", JOptionPane.ERROR_MESSAGE);
		}

		installCodeField = new JTextField(installCode);
		installCodeField.setFont(theFont);
		// Not editable, because the user only copies this value out; checkKeyCode never reads it
		// back.
		installCodeField.setEditable(false);
		installCodeField.setPreferredSize(new Dimension(400, 20));

		keyCodeField = new JTextField("");
		keyCodeField.setFont(theFont);
		keyCodeField.setPreferredSize(new Dimension(400, 20));

		// create panels
		JPanel line1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		line1.setPreferredSize(new Dimension(700, 50));
		JPanel line2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		line2.setPreferredSize(new Dimension(700, 50));
		JPanel line3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		line3.setPreferredSize(new Dimension(700, 50));
		JPanel line4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		line4.setPreferredSize(new Dimension(700, 50));
		JPanel line5 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		line5.setPreferredSize(new Dimension(700, 50));

		// put components into panels
		line1.add(label1);
		line1.add(installCodeField);

		line2.add(label2);

		line3.add(label3);
		line3.add(keyCodeField);

		line4.add(label4);

		line5.add(okButton);
		line5.add(cancelButton);

		// create main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setPreferredSize(new Dimension(700, 300));

		// add line panels to main panel
		mainPanel.add(line1);
		mainPanel.add(line2);
		mainPanel.add(line3);
		mainPanel.add(line4);
		mainPanel.add(line5);

		// add main panels to dialogs content pane
		getContentPane().add(mainPanel);
		// set dialog size
		this.setSize(700, 300);

	}

	/**
	 * Hides and disposes the dialog without changing registered.
	 */
	private void cancel() {
		this.setVisible(false);
		this.dispose();
	}

	private void checkKeyCode() {
		// Uppercased before it is written, so the stored key does not depend on the case the user
		// typed.
		String keyCode = keyCodeField.getText().toUpperCase();

		if (keyCode.length() <= 0) {
			JOptionPane
					.showMessageDialog(
							this,
							"Enter the key code!",
							"Please enter the key code!",
							JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The key is written before it is validated, so even a wrong key has been stored when the
		// check runs; if the write fails, the method returns without validating.
		try {
			keyHelper.writeKeyCode(keyCode);
		} catch (Exception err) {
			JOptionPane.showMessageDialog(this,
					"Error while writing key code!",
					"Could not write key code!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			// isKeyCodeValid takes no argument. Success closes the dialog, while failure keeps it
			// open for another try.
			if (keyHelper.isKeyCodeValid()) {
				JOptionPane.showMessageDialog(this, "Registration complete",
						"Thank you for registering",
						JOptionPane.INFORMATION_MESSAGE);
				this.registered = true;
				this.setVisible(false);
				this.dispose();
			} else {
				this.registered = false;
				JOptionPane.showMessageDialog(this, "Wrong key code!",
						"The key code was not correct!", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception err) {
			JOptionPane.showMessageDialog(this,
					"Error while checking key code!",
					"Could not check key code!", JOptionPane.ERROR_MESSAGE);
			return;
		}

	}

	/**
	 * Meaningful once the modal dialog has returned; false if the user cancelled or no check
	 * succeeded.
	 */
	public final boolean isRegistered() {
		return this.registered;
	}

}
