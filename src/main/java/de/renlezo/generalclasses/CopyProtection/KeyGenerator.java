/*
 * Standalone Swing window that turns an install code into a key code. main needs exactly one
 * command-line argument and passes it, with KeyGenerator.class, to a CopyProtectionKeys helper
 * created once in the constructor. The user types an install code and presses Generate.
 * generateKey uppercases the text, hands it to the helper and shows the returned key code in a
 * read-only field. Quit ends the whole JVM rather than only closing the window.
 */
package de.renlezo.generalclasses.CopyProtection;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KeyGenerator extends JFrame {


	private JTextField inputField = null;
	private JTextField outputField = null;
	/**
	 * Built once per window from the command-line code; every Generate press reuses the same
	 * helper.
	 */
	private CopyProtectionKeys keyHelper = null;

	public KeyGenerator(String code) {
		this.setTitle("Key Generator");

		this.keyHelper = new CopyProtectionKeys(code, KeyGenerator.class);

		Font theFont = new Font("SansSerif.", Font.BOLD, 16);

		JButton okButton = new JButton("Generate");
		okButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				generateKey();
			}
		});
		okButton.setFont(theFont);
		
		JButton cancelButton = new JButton("Quit");
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		cancelButton.setFont(theFont);
		// create labels
		JLabel label1 = new JLabel("1. Enter the install code: ");
		label1.setFont(theFont);
		JLabel label2 = new JLabel("2. Presss 'Generate' to generate key code");
		label2.setFont(theFont);
		JLabel label3 = new JLabel("3. Read the key code:");
		label3.setFont(theFont);

		// create text fields
		inputField = new JTextField("");
		inputField.setFont(theFont);
		inputField.setPreferredSize(new Dimension(400, 20));

		outputField = new JTextField("");
		outputField.setFont(theFont);
		outputField.setPreferredSize(new Dimension(400, 20));
		// Read-only so the user can copy the generated key but not edit it; only generateKey
		// writes to this field.
		outputField.setEditable(false);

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
		line1.add(inputField);

		line2.add(label2);

		line5.add(okButton);
		line5.add(cancelButton);

		line4.add(label3);
		line4.add(outputField);

		// create main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setPreferredSize(new Dimension(700, 300));

		// add line panels to main panel
		mainPanel.add(line1);
		mainPanel.add(line2);
		// The buttons row is added before the output row, so the window reads top to bottom as
		// input, instructions, buttons and then the result.
		mainPanel.add(line5);
		mainPanel.add(line4);

		// add main panels to dialogs content pane
		getContentPane().add(mainPanel);
		// set dialog size
		this.setSize(700, 300);

	}

	/**
	 * Ends the JVM with status 0, so every window of the process closes, not just this frame.
	 */
	private static void exit()
	{
		System.exit(0);
	}
	
	private void generateKey() {
		// Uppercasing first means 'ab12' and 'AB12' produce the same key code.
		String inCode = inputField.getText().toUpperCase();

		// On empty input a hint is shown and the method returns, so the previous key code stays in
		// the output field unchanged.
		if (inCode.length() <= 0) {
			JOptionPane
					.showMessageDialog(
							this,
							"Enter the install code!",
							"Please enter the install code!",
							JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Object trialVersion = null;
		String keyCode = keyHelper.generateKeyCode(inCode);

		outputField.setText(keyCode);
	}

	public static void main(String[] args) {
		// Exactly one argument is required; with none, or with two or more, a message is shown and
		// no window opens.
		if (args.length != 1) {
			JOptionPane.showMessageDialog(null, "the first parameter must be the code!");
			return;
		}
		KeyGenerator generator = new KeyGenerator(args[0]);
		generator.setVisible(true);

	}

}
