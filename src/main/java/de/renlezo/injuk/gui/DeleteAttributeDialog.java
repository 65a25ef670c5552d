/*
 * Shows a modal dialog in which the user picks one attribute from a given list. OK hides the
 * dialog and keeps the choice. Cancel and closing the window both clear the selection first.
 * Because the dialog is modal, setVisible(true) returns only after it is hidden, and the caller
 * then reads getSelectedAttribute, which gives null after a cancel.
 */
package de.renlezo.injuk.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteAttributeDialog extends JDialog{
	
    /**
     * Opens the dialog with an empty list, so the combo box has no items and getSelectedAttribute
     * returns null.
     */
    public static void main(String[] args) {
        JFrame owner = new JFrame();
        DeleteAttributeDialog dialog = new DeleteAttributeDialog(owner, new ArrayList());
        dialog.setVisible(true);
    }
    
    private JPanel mainPanel;
    private JComboBox attributeBox;
    private JPanel namePanel;
    private JLabel nameLabel;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton okButton;
	/**
	 * Each element is shown in the combo box. getSelectedAttribute casts the chosen item to
	 * String, so the list must hold Strings or that call throws ClassCastException.
	 */
	private List attributes;
	
	
    public DeleteAttributeDialog(JFrame owner, List attributes) {
        // The true flag makes the dialog modal, which blocks the caller's setVisible(true) until
        // onOk or onCancel hides it.
        super(owner, true);
        this.attributes = attributes;
    	
        // Closing by the title bar runs onCancel, so it clears the selection just as the Cancel
        // button does.
        this.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent evt) {
                super.windowClosing(evt);
                onCancel();
            }
        });
        // Must run after attributes is assigned, because buildUi builds the combo box model from
        // that list.
        buildUi();
    }
    
    private void buildUi(){
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                this.setTitle("Delete Atribute");
                mainPanel = new JPanel();
                BorderLayout mainPanelLayout = new BorderLayout();
                mainPanel.setLayout(mainPanelLayout);
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                {
                    buttonPanel = new JPanel();
                    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
                    {
                        okButton = new JButton();
                        buttonPanel.add(okButton);
                        okButton.setText("Ok");
                        okButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                onOk();
                            }
                        });
                    }
                    {
                        cancelButton = new JButton();
                        buttonPanel.add(cancelButton);
                        cancelButton.setText("Cancel");
                        cancelButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                onCancel();
                            }
                        });
                    }
                }
                {
                    namePanel = new JPanel();
                    BorderLayout namePanelLayout = new BorderLayout();
                    namePanelLayout.setHgap(10);
                    namePanel.setLayout(namePanelLayout);
                    mainPanel.add(namePanel, BorderLayout.NORTH);
                    {
                        nameLabel = new JLabel();
                        namePanel.add(nameLabel, BorderLayout.WEST);
                        nameLabel.setText("attribute name:");
                    }
                    // The model is filled from an array copy of the list made now, so later
                    // changes to the list do not show. DefaultComboBoxModel selects the first
                    // element when the array is not empty, so OK with no change returns the first
                    // attribute.
                    ComboBoxModel attributeBoxModel = 
                        new DefaultComboBoxModel(
                                attributes.toArray())
                    ;
                    attributeBox = new JComboBox();
                    namePanel.add(attributeBox, BorderLayout.CENTER);
                    attributeBox.setModel(attributeBoxModel);
                }
            }
            // A fixed size in pixels is set rather than computed from the components.
            this.setSize(312, 92);
        } catch (Exception e) {
            // Any exception while building is only printed, and the constructor still returns.
            e.printStackTrace();
        }
    }

   private void onCancel(){
	   // Index -1 leaves no item selected, so getSelectedAttribute returns null; this is how the
	   // caller can tell a cancel from OK.
	   attributeBox.setSelectedIndex(-1);
	   this.setVisible(false);
   }
    
   private void onOk(){
	   this.setVisible(false);
   }
   
   /**
    * 
    * @return the selected value (String) or null
    */
   public final String getSelectedAttribute(){
	   return (String)attributeBox.getSelectedItem();
   }
    

}
