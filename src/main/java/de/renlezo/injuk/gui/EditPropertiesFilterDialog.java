package de.renlezo.injuk.gui;

import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.PropertyFilters;
import de.renlezo.injuk.gui.controls.PropertyAttributesTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

/** Dialog to edit or create a {@link PropertyFilters}. */
public class EditPropertiesFilterDialog extends javax.swing.JDialog {
    private JButton cancelButton;
    private JButton okButton;
    private JToolBar toolBar;
    private PropertyAttributesTable filterPanel;
    // Only OK clears it, so closing the window counts as cancel.
    private boolean cancelled = true;
	
    public static void main(String[] args) {
        EditPropertiesFilterDialog inst = new EditPropertiesFilterDialog(null, null, null);
        inst.setVisible(true);
    }
    
    /**
     * The dialog is modal. filterPanel is created before initComponents() because that method adds
     * it to the content pane. A null filter leaves the table in its starting state.
     */
    public EditPropertiesFilterDialog(InjukMainWindow window, Injuk injuk, PropertyFilters filter) {
        super(window, true);
        filterPanel = new PropertyAttributesTable(window, injuk, false);
        if (filter!=null) {
            filterPanel.setProperties(filter);
        }
        initComponents();
    }
    
	private void initComponents() {
        setTitle("Edit properties filter");
        this.setLocation(40, 0);
    	BorderLayout thisLayout = new BorderLayout();
        this.getContentPane().setLayout(thisLayout);
        this.getContentPane().add(filterPanel, BorderLayout.CENTER);
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        this.getContentPane().add(toolBar, BorderLayout.NORTH);
        okButton = new JButton();
        toolBar.add(okButton);
        okButton.setText("ok");
        okButton.addActionListener(new ActionListener() {
        	public final void actionPerformed(ActionEvent evt) {
        		onOk();
        	}
        });
        cancelButton = new JButton();
        toolBar.add(cancelButton);
        cancelButton.setText("cancel");
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onCancel();
            }
        });

        this.setSize(700, 700);
    }
    
    /**
     * The caller reads this flag after the modal setVisible(true) returns.
     */
    private void onOk() {
        cancelled = false;
        setVisible(false);
    }
    
    private void onCancel() {
        cancelled = true;
        setVisible(false);
    }

    /** Informs wether the user has cancelled or has ok'ed the dialog. 
     * @return true, if the use has cancelled. Otherwise false. */
    public final boolean isCancelled() {
        // The flag starts as true, so a dialog closed without either button reads as cancelled.
        return cancelled;
    }
    
    /** Returns the properties chosen by the user.
     * @return the properties chosen by the user. */
    public final PropertyFilters getFilter() {
        // This returns the table's current state, whether the dialog was ok'ed or cancelled.
        return filterPanel.getProperties();
    }
    
}
