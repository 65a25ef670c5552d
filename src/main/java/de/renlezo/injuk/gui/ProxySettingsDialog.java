/*
 * Modal dialog shown after a failed attempt to reach the internet, offering to set a proxy. Its
 * check box and its host and port fields start from the JVM system properties proxySet, proxyHost
 * and proxyPort, and the check box enables or disables the two fields. OK copies the widget state
 * into the values returned by isProxyUsed, getProxyHost and getProxyPort and clears the cancelled
 * flag. Cancel, or closing the window, leaves cancelled true. The caller reads these after the
 * modal setVisible(true) returns.
 */
package de.renlezo.injuk.gui;

import de.renlezo.generalclasses.layoutmanagers.CellGridLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ProxySettingsDialog
		extends JDialog {

	private JCheckBox useProxyBox;
	private JTextField proxyHostField;
	private JTextField proxyPortField;
	
	/**
	 * Starts true, so closing the window without pressing a button counts as cancelled.
	 */
	private boolean cancelled = true;
	
	//owner frame
	private InjukMainWindow owner;
	
	/**
	 * The failure that led to this dialog, shown on request by showErrorDetails.
	 */
	private Exception error;
	
	/**
	 * These values are copied from the widgets only in onOk; until then, and after Cancel, the
	 * getters return false and empty strings.
	 */
	private boolean useProxy = false;
	private String proxyHost = "";
	private String proxyPort = "";

	
	/**
	 * 
	 * @return gets true when proxy shall be used
	 */
	public boolean isProxyUsed() {
		return useProxy;
	}

	
	/** @return the proxy host */
	public String getProxyHost() {
		return proxyHost;
	}

	
	/** @return gets the proxy Port */
	public String getProxyPort() {
		return proxyPort;
	}


	/**
	 * Constructor
	 * @param owner the frame of which this dialog is a child
	 * @param error the error exception
	 */
	public ProxySettingsDialog(InjukMainWindow owner, Exception error) {
		// The widgets must exist before updateProxyFieldsEnabled reads the check box. Calling it
		// here makes host and port start disabled unless proxySet is 'true'.
		super(owner, true);
		this.owner = owner;
		this.error = error;
		this.initComponents();
		this.setLocationRelativeTo(owner);
		this.updateProxyFieldsEnabled();
	}
	
	
	/**
	 * returns true when the given objects are equal - both objects may be null
	 */
	private static boolean equalsSafe(Object o1, String o2) {
		// Two nulls count as equal and a single null as unequal; otherwise equals decides, so
		// proxySet must be exactly the string 'true' for the box to start ticked.
		if (o1 == null) {
			if (o2 == null) {
				return true;
			}
			return false;
		}
		if (o2 == null) {
			return false;
		}
		return o1.equals(o2);
	}
	
	
	/**
	 * returns the given objects as a string or null if the object is null
	 */
	private static String toStringOrNull(Object o1) {
		if (o1 == null) {
			return null;
		}
		// Casts instead of calling toString. A missing property stays null, and JTextField shows a
		// null initial text as empty.
		return (String) o1;
	}


	private void initComponents() {
		this.setTitle("Connection Error.  Change Proxy-Settings?");
		
		JPanel mainPanel = new JPanel(new CellGridLayout(new int[] {450}, new int[] {140, 120, 40}, 0, 0, 10, 10));
		JPanel topPanel = new JPanel(new CellGridLayout(new int[] {40, 9999}, new int[] {9999}));
		topPanel.setPreferredSize(CellGridLayout.unboundedSize);
		JPanel middlePanel = new JPanel(new CellGridLayout(new int[] {250, 200}, new int[] {20, 20, 20}, 0, 10, 0, 0));
		middlePanel.setPreferredSize(CellGridLayout.unboundedSize);
		
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		//Top panel
		{
			// Uses the current look and feel's standard warning icon beside the message.
			Icon iconWarn = UIManager.getIcon("OptionPane.warningIcon");
			JLabel labelIcon = new JLabel(iconWarn);
			topPanel.add(labelIcon);
			JTextArea textArea = new JTextArea();
			textArea.setPreferredSize(CellGridLayout.unboundedSize);
			textArea.setEditable(false);
			textArea.setText(
					"Could not read version info.  Please let Injuk access the internet.\n" +
					"(Injuk will only read the version info from the internet.\n" +
					"No data besides your version number will be sent to the server.)\n" +
					"\n" +
					"Maybe you have to change your firewall settings.\n" +
					"If you are using a proxy to connect to the internet, plesae specify\n" +
					"the settings below:"
			);
			textArea.setFont(textArea.getFont().deriveFont(Font.BOLD));
			// Giving the read-only text area the content pane's background makes it look like a
			// label.
			textArea.setBackground(this.getContentPane().getBackground());
			topPanel.add(textArea);
		}
		mainPanel.add(topPanel);
		//Middle panel
		{
			mainPanel.add(middlePanel);
			{
				middlePanel.add(new JLabel("use proxy:"));
				this.useProxyBox = new JCheckBox("proxy used", equalsSafe(System.getProperties().get("proxySet"), "true"));
				this.useProxyBox.setPreferredSize(CellGridLayout.unboundedSize);
				middlePanel.add(this.useProxyBox);
				// Ticking or unticking the box enables or disables host and port at once.
				this.useProxyBox.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent evt) {
						updateProxyFieldsEnabled();
					}
				});
			}
			{
				middlePanel.add(new JLabel("proxy host (e.g. 'proxy.mydomain.com'):"));
				this.proxyHostField = new JTextField(toStringOrNull(System.getProperties().get("proxyHost")));
				this.proxyHostField.setPreferredSize(CellGridLayout.unboundedSize);
				middlePanel.add(this.proxyHostField);
			}
			{
				middlePanel.add(new JLabel("proxy port (e.g. '8080'):"));
				this.proxyPortField = new JTextField(toStringOrNull(System.getProperties().get("proxyPort")));
				this.proxyPortField.setPreferredSize(CellGridLayout.unboundedSize);
				middlePanel.add(this.proxyPortField);
			}
		}
		//Bottom panel
		{
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			panel.setPreferredSize(CellGridLayout.unboundedSize);
			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onOk();
				}
			});
			panel.add(okButton);
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onCancel();
				}
			});
			panel.add(cancelButton);
			JButton errorButton = new JButton("(Error Details)");
			errorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					showErrorDetails();
				}
			});
			panel.add(errorButton);
			
			mainPanel.add(panel);
			
		}
		
		this.setSize(500, 350);
	}


	/**
	 * called when the user clicks the ok button
	 */
	private void onOk() {
		// Host and port are copied exactly as typed, even when the box is unticked and the fields
		// are disabled.
		this.useProxy   = this.useProxyBox.isSelected();
		this.proxyHost  = this.proxyHostField.getText();
		this.proxyPort  = this.proxyPortField.getText();
		
		this.cancelled = false;
		
		this.setVisible(false);
	}


	/**
	 * called when the user clicks the cancel button
	 */
	private void onCancel() {
		this.cancelled = true;
		this.setVisible(false);
	}


	/**
	 * @return gets true when the dialog was closed by pressing the cancel button
	 */
	public boolean isCancelled() {
		return cancelled;
	}


	/**
	 * updates the enabled-state of the proxy fields 
	 */
	private void updateProxyFieldsEnabled() {
		this.proxyHostField.setEnabled(this.useProxyBox.isSelected());
		this.proxyPortField.setEnabled(this.useProxyBox.isSelected());
	}


	/**
	 * show the error dialog
	 */
	private void showErrorDetails() {
		// The owner displays the message together with the exception saved by the constructor.
		this.owner.showError("Could not connect to the internet", this.error);
	}


	
}
