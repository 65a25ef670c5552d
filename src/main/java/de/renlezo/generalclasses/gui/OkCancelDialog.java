package de.renlezo.generalclasses.gui;

import de.renlezo.generalclasses.layoutmanagers.CellGridLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * This class shows a JDialog with OK and Cancel button
 * 
 */
public final class OkCancelDialog extends JDialog {

	/**
	 * Starts true, so closing the dialog through its window frame, without pressing either button,
	 * counts as cancelled.
	 */
	private boolean cancelled = true;

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            The owner JFrame for the modal JDialog
	 * @param title
	 *            The title of the modal JDialog
	 * @param components
	 *            The components to be shown in this JDialog
	 * @param columnWidths
	 *            The column widths passed to the layout
	 * @param rowHeights
	 *            The row heights passed to the layout
	 * @param horizontalGap
	 *            Horizontal gap passed to the layout
	 * @param verticalGap
	 *            Vertical gap passed to the layout
	 * @param width
	 *            The width of the JDialog
	 * @param height
	 *            The height of the JDialog
	 */
	public OkCancelDialog(JFrame owner, String title, List components, int[] columnWidths, int[] rowHeights, int horizontalGap, int verticalGap,
			int marginLeft, int marginTop, int width, int height) {
		// Modal: setVisible(true) blocks the caller until onOk or onCancel hides the dialog. After
		// that, isCancelled can be read.
		super(owner, true);
		buildLayout(title, components, columnWidths, rowHeights, horizontalGap, verticalGap, marginLeft, marginTop, width, height);
	}

	/**
	 * Builds the JDialog.
	 * 
	 * @param title
	 *            The title of the modal JDialog
	 * @param components
	 *            The components to be shown in this JDialog
	 * @param columnWidths
	 *            The column widths passed to the layout
	 * @param rowHeights
	 *            The row heights passed to the layout
	 * @param horizontalGap
	 *            Horizontal gap passed to the layout
	 * @param verticalGap
	 *            Vertical gap passed to the layout
	 * @param width
	 *            The width of the JDialog
	 * @param height
	 *            The height of the JDialog
	 */
	private void buildLayout(String title, List components, int[] columnWidths, int[] rowHeights, int horizontalGap, int verticalGap,
			int marginLeft, int marginTop, int width, int height) {
		this.getContentPane().setLayout(new BorderLayout());
		// All layout arguments go unchanged to CellGridLayout. Components are added in list order.
		JPanel componentsPanel = new JPanel(new CellGridLayout(columnWidths, rowHeights, horizontalGap, verticalGap, marginLeft, marginTop));
		this.setTitle(title);

		Iterator it = components.iterator();
		while (it.hasNext()) {
			// Every list element must be a JComponent, otherwise this cast throws
			// ClassCastException.
			JComponent nextComp = (JComponent) it.next();
			componentsPanel.add(nextComp);
		}
		this.getContentPane().add(componentsPanel, BorderLayout.CENTER);

		this.setSize(width, height);

		JToolBar southPanel = new JToolBar();
		southPanel.setFloatable(false);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onOk();
			}
		});
		southPanel.add(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
		southPanel.add(cancelButton);
		// The button bar sits at the top of the dialog, above the components.
		this.getContentPane().add(southPanel, BorderLayout.NORTH);

	}

	/**
	 * OK button pressed
	 */
	private void onOk() {
		cancelled = false;
		// Hiding rather than disposing keeps the dialog and its cancelled flag available to the
		// caller.
		this.setVisible(false);
	}

	/**
	 * Cancel button pressed
	 */
	private void onCancel() {
		cancelled = true;
		this.setVisible(false);
	}

	/**
	 * Cancel button pressed?
	 * 
	 * @return True if pressed
	 */
	public final boolean isCancelled() {
		return cancelled;
	}

}
