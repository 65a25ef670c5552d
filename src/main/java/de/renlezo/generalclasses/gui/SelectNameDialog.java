package de.renlezo.generalclasses.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class shows a dialog in which the user can select or enter a name.
 * 
 */
public final class SelectNameDialog extends JDialog {

	private JPanel contentPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JTextField nameField;
	private javax.swing.JPanel namePanel;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JPanel southPanel;
	private javax.swing.JList nameList;

	/**
	 * Stays null unless OK succeeds, so Cancel, Escape and closing through the window frame all
	 * report null.
	 */
	private String result = null;
	/**
	 * Every element must be a String, because onSelectionChanged and isExistingName cast elements
	 * to String.
	 */
	private List names = null;
	private NameDialogMode mode;
	private boolean caseInsensitive = true;
	private String initialName = "";

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent dialog
	 * @param names
	 *            The list of available names to be selected
	 * @param initialName
	 *            The initial name
	 * @param title
	 *            The title of the dialog
	 * @param mode
	 *            If mode is OPEN then the user can select an existing name if
	 *            mode is SAVEAS then the user can also enter a new name
	 * @param caseInsensitive
	 *            If true, a name that differs from an existing name only by
	 *            upper / lower case counts as existing
	 */
	public SelectNameDialog(JDialog parent, List names, String initialName, String title, NameDialogMode mode, boolean caseInsensitive) {
		// Modal: showing the dialog blocks until onOk or onCancel disposes it. Afterwards
		// getResult holds the answer.
		super(parent, true);
		this.names = names;
		this.mode = mode;
		this.caseInsensitive = caseInsensitive;
		this.initialName = initialName;
		this.setTitle(title);
		initialize();
	}

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            Owner frame
	 * @param names
	 *            The list of available names to be selected
	 * @param initialName
	 *            The initial name
	 * @param title
	 *            The title of the dialog
	 * @param mode
	 *            If mode is OPEN then the user can select an existing name if
	 *            mode is SAVEAS then the user can also enter a new name
	 * @param caseInsensitive
	 *            If true, a name that differs from an existing name only by
	 *            upper / lower case counts as existing
	 */
	public SelectNameDialog(JFrame owner, List names, String initialName, String title, NameDialogMode mode, boolean caseInsensitive) {
		super(owner, true);
		this.names = names;
		this.mode = mode;
		this.caseInsensitive = caseInsensitive;
		this.initialName = initialName;
		this.setTitle(title);
		initialize();
	}

	/**
	 * To be called from the constructors.
	 */
	private void initialize() {
		buildUi();
		if (mode == NameDialogMode.OPEN) {
			// In OPEN mode the name can only come from the list, not from typing.
			nameField.setEditable(false);
		}
		if (initialName != null) {
			nameField.setText(initialName);
		}
		// Key listeners fire only on the focused component, so the Escape handler is added to each
		// focusable one.
		KeyAdapter keyListener = new KeyAdapter() {
			public final void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					onCancel();
				}

			}
		};
		nameList.addKeyListener(keyListener);
		nameField.addKeyListener(keyListener);
		okButton.addKeyListener(keyListener);
		cancelButton.addKeyListener(keyListener);

		// Replaces the placeholder items set in buildUi, so this must run after buildUi has
		// created the list.
		nameList.setListData(names.toArray());

		this.addWindowListener(new WindowAdapter() {
			public final void windowActivated(WindowEvent e) {
				nameField.requestFocusInWindow();
			}
		});

	}

	/**
	 * Presents this dialog to the viewer. See {@link JDialog#setVisible(boolean)}.
	 */
	public final void setVisible(boolean visible) {
		super.setVisible(visible);

		if (mode == NameDialogMode.SAVEAS) {
			boolean success = nameField.requestFocusInWindow();
			System.out.println("<DB>SelectNameDialog.java.SelectNameDialog:result = " + success);
		}
	}

	/**
	 * Builds the GUI.
	 */
	private void buildUi() {
		try {
			contentPanel = new JPanel();
			contentPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
			BorderLayout pageContainerLayout = new BorderLayout();
			contentPanel.setLayout(pageContainerLayout);
			getContentPane().add(contentPanel, BorderLayout.CENTER);
			DefaultComboBoxModel nameListModel = new DefaultComboBoxModel(new String[] { "Item One", "Item Two" });
			nameList = new JList();
			contentPanel.add(new JScrollPane(nameList), BorderLayout.CENTER);
			nameList.setModel(nameListModel);
			nameList.addListSelectionListener(new ListSelectionListener() {
				public final void valueChanged(ListSelectionEvent evt) {
					onSelectionChanged();
				}
			});

			nameList.addMouseListener(new MouseAdapter() {
				public final void mouseClicked(MouseEvent evt) {
					super.mouseClicked(evt);
					// A double click accepts the clicked name directly, including the overwrite
					// check in SAVEAS mode.
					if (evt.getClickCount() == 2) {
						onOk();
					}
				}

			});

			southPanel = new JPanel();
			BorderLayout southPanelLayout = new BorderLayout();
			contentPanel.add(southPanel, BorderLayout.SOUTH);
			southPanel.setLayout(southPanelLayout);

			namePanel = new JPanel();
			BorderLayout namePanelLayout = new BorderLayout();
			namePanel.setLayout(namePanelLayout);
			namePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
			southPanel.add(namePanel, BorderLayout.NORTH);

			nameLabel = new JLabel();
			namePanel.add(nameLabel, BorderLayout.WEST);
			nameLabel.setText("Name:");
			nameLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 20));

			nameField = new JTextField();

			nameField.addFocusListener(new FocusAdapter() {
				public final void focusGained(FocusEvent e) {
					super.focusGained(e);
					// Selecting all text on focus lets typing replace the current name.
					nameField.selectAll();
				}
			});
			nameField.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					onFieldAction();
				}
			});
			namePanel.add(nameField, BorderLayout.CENTER);

			buttonPanel = new JPanel();
			southPanel.add(buttonPanel, BorderLayout.SOUTH);

			okButton = new JButton();
			buttonPanel.add(okButton);
			okButton.setText("Ok");
			okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					onOk();
				}
			});

			cancelButton = new JButton();
			buttonPanel.add(cancelButton);
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					onCancel();
				}
			});
			this.setSize(400, 300);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handler if selection of list changes
	 */
	private void onSelectionChanged() {
		Object selectedItem = nameList.getSelectedValue();
		String selectedVal;
		// A cleared selection also clears the field.
		if (selectedItem == null) {
			selectedVal = "";
		} else {
			selectedVal = (String) selectedItem;
		}
		nameField.setText(selectedVal);
	}

	/**
	 * Handler if cancel button is pressed.
	 */
	private void onCancel() {
		result = null;
		setVisible(false);
		dispose();
	}

	/**
	 * Checks if a name already exists.
	 * 
	 * @param name
	 *            The name to be checked
	 * @return True if name is included in list
	 */
	private boolean isExistingName(String name) {
		Iterator it = names.iterator();
		while (it.hasNext()) {
			String nextName = (String) it.next();
			// With caseInsensitive, "Data" matches "data"; otherwise only exact matches count.
			if (caseInsensitive && nextName.equalsIgnoreCase(name)) {
				return true;
			} else if (nextName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handler if ok button is pressed.
	 */
	private void onOk() {
		// An empty name is ignored and the dialog stays open.
		if (nameField.getText().length() == 0) {
			return;
		}

		if (mode == NameDialogMode.SAVEAS) {
			if (isExistingName(nameField.getText())) {
				String messageStr = "Overwrite '" + nameField.getText() + "'?";
				int answer = JOptionPane.showConfirmDialog(this, messageStr, "Confirm overwirte", JOptionPane.OK_CANCEL_OPTION);
				// OK_OPTION and YES_OPTION share the value 0, so pressing OK continues. Cancel or
				// closing the question keeps the dialog open.
				if (answer != JOptionPane.YES_OPTION) {
					return;
				}
			}
		}
		// The text is taken as typed, without trimming.
		result = nameField.getText();
		setVisible(false);
		dispose();
	}

	/**
	 * Gets the result. This is null if cancelled.
	 * 
	 * @return The result after dialog is closed
	 */
	public final String getResult() {
		return result;

	}

	/**
	 * Handler if name field has action. E.g. the user presses ENTER after
	 * typing a name.
	 */
	private void onFieldAction() {
		onOk();
	}
}
