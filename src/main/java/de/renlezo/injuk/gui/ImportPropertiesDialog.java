/*
 * Modal dialog that takes the path of a property file and four either-or import choices, then
 * feeds the file into a PropertyDatabase through a PropertiesImporter. OK saves the path and
 * starts a worker thread. Its run builds the importer from the radio states and reads the file
 * line by line, updating a cancellable ProgressDialog after each line. Errors and the outcome are
 * reported through the owning InjukMainWindow or a message box. The last used path is kept in
 * UserPreferences: it is saved on OK, Cancel and window close, and loaded into the field at
 * construction.
 */
package de.renlezo.injuk.gui;

import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.gui.ProgressDialog;
import de.renlezo.generalclasses.layoutmanagers.CellGridLayout;
import de.renlezo.generalclasses.StopWatch;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.PropertiesImporter;
import de.renlezo.injuk.logic.PropertyDatabase;
import de.renlezo.injuk.logic.UserPreferences;
import de.renlezo.injuk.logic.ImportPropertiesDialogPreference;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * run is the body of the worker thread started by startImport; it is not called on the event
 * thread.
 */
public final class ImportPropertiesDialog extends JDialog implements Runnable {
    /**
     * Read on every OK, Cancel and window close to save the path, and by run as the file to
     * import.
     */
    private JTextField pathField = null;
            
    /**
     * The radios come in pairs, each pair in one ButtonGroup so exactly one of the two is
     * selected. run reads only removeRadio, keepValuesRadio, addAttrRadio and renameRadio; their
     * partners serve only as the other choice.
     */
    private JRadioButton overwriteRadio = null;
    private JRadioButton removeRadio = null;
    
    private JRadioButton keepRadio = null;
    private JRadioButton keepValuesRadio = null;
    
    private JRadioButton ignoreAttrRadio = null;
    private JRadioButton addAttrRadio = null;

    private JRadioButton renameRadio = null;
    private JRadioButton ignoreTypeRadio = null;
    
    /**
     * Replaced by a new ProgressDialog on each run.
     */
    private ProgressDialog progressDialog;
    /**
     * Created once per dialog and passed to every importer this dialog starts.
     */
    private PropertyDatabase propertiesHandler;
    private InjukMainWindow owner;

    /**
     * Fails with a wrapped exception when the PropertyDatabase cannot be built, and in that case
     * buildUi is never reached.
     */
    public ImportPropertiesDialog(InjukMainWindow owner, Injuk injuk) throws Exception {
        super(owner, true);
        // windowClosing fires when the user closes the window, not on setVisible(false). That is
        // why cancelImport saves the path itself.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                onWindowClosed();
            }        
        });
        try {
            this.propertiesHandler = new PropertyDatabase(injuk);
        }catch(Exception ex) {
            throw new Exception("Could not create properties handler!", ex);
        }
        this.owner = owner;
        buildUi();
        // Needs pathField, so it must follow buildUi.
        loadImportPath();
    }
    
    
    private void buildUi() {
        
        this.setTitle("Import Properties");
        this.getContentPane().setLayout(new BorderLayout());
        
        JPanel panel = new JPanel(new CellGridLayout(new int[]{200, 400}, new int[]{25, 45, 45, 45, 80}, 10, 30, 10, 10));
        this.getContentPane().add(panel, BorderLayout.CENTER);

        JToolBar toolBar = new JToolBar();
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startImport();
            }
        });
        toolBar.add(okButton);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelImport();
            }
        });
        toolBar.add(cancelButton);
        toolBar.setFloatable(false);
        this.getContentPane().add(toolBar, BorderLayout.NORTH);
        
        panel.add(new JLabel("Path of file to import"));
        
        JPanel pathPanel = new JPanel(new BorderLayout());
        pathPanel.setPreferredSize(CellGridLayout.unboundedSize);
        this.pathField = new JTextField("");
        pathPanel.add(pathField, BorderLayout.CENTER);
        JButton browseButton = new JButton("...");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                browseImportFile();
            }
            
        });
        pathPanel.add(browseButton, BorderLayout.EAST);
        panel.add(pathPanel);
        
        
        panel.add(new JLabel("<html>My old property data...</html>"));
        JPanel keepPanel = new JPanel(new BorderLayout());
        keepPanel.setPreferredSize(CellGridLayout.unboundedSize);
        // The defaults keep old data, keep old values, add unknown attributes and rename on a type
        // clash.
        keepRadio = new JRadioButton("...should be kept");
        keepRadio.setSelected(true);
        keepPanel.add(keepRadio, BorderLayout.NORTH);
        removeRadio = new JRadioButton("...should be removed entirely.");
        removeRadio.setSelected(false);
        keepPanel.add(removeRadio, BorderLayout.SOUTH);
        // Without the group both radios could be on at once. run reads only removeRadio, so
        // keepRadio's state never decides anything by itself.
        ButtonGroup grp = new ButtonGroup();
        grp.add(removeRadio);
        grp.add(keepRadio);
        panel.add(keepPanel);
        
        panel.add(new JLabel("<html>If a value is found in your data and in the import file...</html>"));
        JPanel overwritePanel = new JPanel(new BorderLayout());
        overwritePanel.setPreferredSize(CellGridLayout.unboundedSize);
        keepValuesRadio = new JRadioButton("...don't overwrite my old values");
        keepValuesRadio.setSelected(true);
        overwritePanel.add(keepValuesRadio, BorderLayout.NORTH);
        overwriteRadio = new JRadioButton("...overwrite my old values");
        overwriteRadio.setSelected(false);
        overwritePanel.add(overwriteRadio, BorderLayout.SOUTH);
        ButtonGroup overwriteGrp = new ButtonGroup();
        overwriteGrp.add(keepValuesRadio);
        overwriteGrp.add(overwriteRadio);
        
        panel.add(overwritePanel);
       
        panel.add(new JLabel("<html>If an attribute is found in the import file, but NOT in your data...</html>"));
        JPanel attributePanel = new JPanel(new BorderLayout());
        attributePanel.setPreferredSize(CellGridLayout.unboundedSize);
        ignoreAttrRadio = new JRadioButton("...ignore the attribute");
        ignoreAttrRadio.setSelected(false);
        attributePanel.add(ignoreAttrRadio, BorderLayout.NORTH);
        addAttrRadio = new JRadioButton("...add the attribute");
        addAttrRadio.setSelected(true);
        attributePanel.add(addAttrRadio, BorderLayout.SOUTH);
        ButtonGroup attrGroup = new ButtonGroup();
        attrGroup.add(addAttrRadio);
        attrGroup.add(ignoreAttrRadio);
        panel.add(attributePanel);
       
        panel.add(new JLabel("<html>If the import file contains an attribute with the same name but diffrent type than in your data (e.g. one of type 'percent' and one of type 'boolean')...</html>"));
        // FlowLayout puts this pair side by side, unlike the other pairs, which sit NORTH and
        // SOUTH in a BorderLayout.
        JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        typePanel.setPreferredSize(CellGridLayout.unboundedSize);
        ignoreTypeRadio = new JRadioButton("...ignore that attribute");
        ignoreTypeRadio.setSelected(false);
        typePanel.add(ignoreTypeRadio);
        renameRadio = new JRadioButton("...add the attribute with a different name");
        renameRadio.setSelected(true);
        typePanel.add(renameRadio);
        ButtonGroup typeGrp = new ButtonGroup();
        typeGrp.add(ignoreTypeRadio);
        typeGrp.add(renameRadio);
        panel.add(typePanel);

        this.setSize(700, 450);
        
        this.setLocation(20, 0);
    }
    
    /**
     * Only an approved choice replaces the field text. The new path is saved later, by OK, Cancel
     * or closing the window.
     */
    private void browseImportFile() {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        int result = fc.showOpenDialog(this);
        if(result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = null;
        file = fc.getSelectedFile();
        if(file == null) {
            return;
        }
        pathField.setText(file.getAbsolutePath());
    }
    
    /**
     * The path is saved before the import, so it persists even if the import fails. The work runs
     * on its own thread so the event thread stays free to repaint the progress dialog.
     */
    private void startImport() {
        saveImportPath();
        Thread thread = new Thread(this);
        thread.start();
    }
    
    private void cancelImport() {
        // setVisible(false) does not fire windowClosing, so the path has to be saved here.
        saveImportPath();
        // Hides without disposing, so the same dialog object can be shown again.
        setVisible(false);
    }
    
    /**
     * Order matters: disable this dialog so OK and Cancel cannot be pressed again, show the
     * progress dialog, build the importer, then read line by line until the file ends or the user
     * cancels.
     */
    @Override
    public void run() {
        DebugLog.logDebugNamed("<DB>ImportPropertiesDialog.java", "run", "Starting at "+StopWatch.getCurrentTime());
        // Every return path below re-enables this dialog before leaving.
        setEnabled(false);
        // The range is 0 to 100, and importer.getProgress is shown as a percentage against it.
        progressDialog = new ProgressDialog(this, "Importing...", "Importing properties...", "", 0, 100, true, true);
        progressDialog.setDialogVisible(true);
        // Indeterminate while the importer is being built, since no progress is known yet.
        progressDialog.setIndeterminate(true);
        try{
            Thread.sleep(0);
        }catch(InterruptedException ex) {
            // ignore
        }
        PropertiesImporter importer = null;
        try {
            // The radio states map in order to: remove old data, keep old values, add unknown
            // attributes, and rename on a type clash. If construction fails, for example because
            // of a bad path, the error is reported and the dialog is usable again.
            importer = new PropertiesImporter(propertiesHandler, pathField.getText(), removeRadio.isSelected(), keepValuesRadio.isSelected(), addAttrRadio.isSelected(), renameRadio.isSelected());
        }catch(Exception ex) {
            progressDialog.setDialogVisible(false);
            setEnabled(true);
            owner.showError(ex);
            return;
        }
        // From here the bar follows importer.getProgress.
        progressDialog.setIndeterminate(false);
        
        try{
            // readLine is evaluated before the cancel check, so after a cancel one more line is
            // read before the loop ends.
            while(importer.readLine() && (progressDialog.isCancelled() == false)) {
                // Lets other threads, such as the event thread, run between lines.
                Thread.yield();
                progressDialog.setProgress(importer.getProgress());
                progressDialog.setProgressText(importer.getProgress()+"%");
            }
            
        }catch(Exception ex) {
            // A read error hides the progress, closes the file quietly and reports only the read
            // error. The dialog stays open for another try.
            setEnabled(true);
            progressDialog.setDialogVisible(false);
            try {
                importer.close();
            }catch(Exception closeEx) {
                // the read error below is the one reported
            }
            owner.showError("Error while reading import file", ex);
            return;
        }
        // Reached when the file ends or the user cancels. A close error is reported, but the
        // checks below still run.
        setEnabled(true);
        progressDialog.setDialogVisible(false);
        try {
            importer.close();
        }catch(Exception ex) {
            owner.showError("Could not close import file!", ex);
        }
        // A failure the importer recorded is reported ahead of a cancel and leaves the dialog
        // open.
        if(importer.isFailed()) {
            owner.showError(importer.getFailure());
            return;
        }
        
        if(progressDialog.isCancelled()) {
            JOptionPane.showMessageDialog(this, "Properties import canceled by user.");
            return;
        }else {
            // Only a finished import closes the dialog. If the importer is neither finished nor
            // failed and the user did not cancel, nothing is shown and the dialog stays open.
            if(importer.isFinished()) {
                JOptionPane.showMessageDialog(this, "Properties imported.");
                this.setVisible(false);
            }
        }
    }

    
    
    /**
     * Stores the field text as typed, an empty string included, through a fresh UserPreferences.
     */
    private void saveImportPath() {
        UserPreferences preferences = new UserPreferences();
        preferences.setImportPropertiesString(ImportPropertiesDialogPreference.IMPORT_FILE_PATH, pathField.getText());
    }
    
    private void loadImportPath() {
        UserPreferences preferences = new UserPreferences();
        String value = preferences.getImportPropertiesString(ImportPropertiesDialogPreference.IMPORT_FILE_PATH);
        // null means no path has been saved yet, so a default path is filled in.
        if(value == null) {
            value = "C:\\property_data.dat";
        }
        pathField.setText(value);
    }
    
    
    /**
     * Only saves the path. Hiding the window is left to the default close operation of JDialog.
     */
    private void onWindowClosed() {
        saveImportPath();
    }
    
    
}
