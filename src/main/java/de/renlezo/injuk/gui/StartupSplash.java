/*
 * Undecorated modal dialog that shows the logo, version, author and licence lines. It serves as
 * the startup splash, or with bindInjuk false as a dialog closed with an Ok button. With
 * startTimer set, the constructor starts a thread whose run initialises the database and main
 * frame and then reveals the start button. That thread hides the dialog once at least three
 * seconds have passed since run began. Pressing the start button hides and disposes the dialog.
 */
package de.renlezo.injuk.gui;

import de.renlezo.injuk.Injuk;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public final class StartupSplash extends JDialog implements Runnable {

    private JPanel mainPanel;
    private JLabel readmeLabel;
    private JLabel apacheLabel;
    private JLabel includesLabel;
    private JLabel createdLabel;
    private JPanel centerPanel;
    private JPanel topPanel;
    private JPanel infoPanel;
    private JLabel versionLabel;
    private JPanel logoPanel;
    private JLabel logoLabel;
    private JButton startButton;

    /**
     * Only passed on to the two Injuk init calls in run.
     */
    private Injuk injuk;

    
    /**
     * buildUi has to come before centerOnScreen, which reads the size set there. The thread is
     * started here, before the caller shows the dialog, so initialisation begins at once.
     */
    public StartupSplash(Injuk injuk, JFrame parent, boolean startTimer, boolean bindInjuk) {
        super(parent, true);
        this.injuk = injuk;
        buildUi();
        // Without bindInjuk the button reads Ok and is visible from the start instead of waiting
        // for run.
        if(bindInjuk == false) {
            startButton.setText("Ok");
            startButton.setVisible(true);
        }
        centerOnScreen();
        if(startTimer) {
            new Thread(this).start();
        }
    }
    
    /**
     * Centres using the current size. For example, with a 1920 by 1080 screen and the 423 by 324
     * size, x = (1920-423)/2 = 748 after integer division and y = (1080-324)/2 = 378. Before
     * setSize the size is 0 by 0, and the corner would land at the screen centre.
     */
    private void centerOnScreen() {
        Toolkit toolkit =  Toolkit.getDefaultToolkit ();
        final Dimension screenSize = toolkit.getScreenSize();
        int width = getSize().width;
        int height = getSize().height;
        int x = (screenSize.width-width)/2;
        int y = (screenSize.height-height)/2;
        setLocation (x,y);
    }
    
    private void buildUi() {
        try {
            BorderLayout thisLayout1 = new BorderLayout();
            getContentPane().setLayout(thisLayout1);
            getContentPane().setBackground(new java.awt.Color(255,255,255));
            this.setTitle("Injuk");
            this.setResizable(false);
            // Swing allows this only before the dialog is displayable, which setting it during
            // construction satisfies. With no title bar, the button is how the user closes the
            // dialog.
            this.setUndecorated(true);
            this.setAlwaysOnTop(true);
            {
                mainPanel = new JPanel();
                BorderLayout jPanel1Layout = new BorderLayout();
                mainPanel.setLayout(jPanel1Layout);
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setBackground(new java.awt.Color(255,255,255));
                mainPanel.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
                {
                    startButton = new JButton();
                    // Hidden at first; either the constructor or run makes it visible.
                    startButton.setVisible(false);
                        mainPanel.add(startButton, BorderLayout.SOUTH);
                    startButton.setText("Start Injuk!");
                    startButton.addActionListener(new ActionListener() {
                        
                        
                        public void actionPerformed(ActionEvent evt) {
                            // Hiding a modal dialog lets the caller's blocked setVisible(true)
                            // return; dispose then frees its native resources.
                            StartupSplash.this.setVisible(false);
                            StartupSplash.this.dispose();
                        }
                    });
                }
                {
                    centerPanel = new JPanel();
                    mainPanel.add(centerPanel, BorderLayout.CENTER);
                    BorderLayout centerPanelLayout = new BorderLayout();
                    centerPanel.setLayout(centerPanelLayout);
                    {
                        logoPanel = new JPanel();
                        centerPanel.add(logoPanel, BorderLayout.CENTER);
                        logoPanel.setBackground(new java.awt.Color(255,255,255));
                        logoPanel.setPreferredSize(new java.awt.Dimension(411, 161));
                        {
                            logoLabel = new JLabel();
                            logoPanel.add(logoLabel);
                            // If the logo resource is missing, the ImageIcon constructor throws
                            // and the catch below prints the trace. The info panel, the top panel
                            // and setSize are then skipped.
                            logoLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("images/logo.png")));
                        }
                    }
                    {
                        infoPanel = new JPanel();
                        GridBagLayout jPanel2Layout = new GridBagLayout();
                        infoPanel.setLayout(jPanel2Layout);
                        centerPanel.add(infoPanel, BorderLayout.SOUTH);
                        infoPanel.setBackground(new java.awt.Color(255,255,255));
                        infoPanel.setPreferredSize(new java.awt.Dimension(413, 97));
                        {
                            versionLabel = new JLabel();
                            // Rows 1 to 5 of a single column stack the labels. The bottom insets
                            // put 7 and 10 pixels below the version line and the created line.
                            infoPanel.add(versionLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 7, 0), 0, 0));
                            versionLabel.setText(Injuk.getVersion());
                        }
                        {
                            createdLabel = new JLabel();
                            infoPanel.add(createdLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
                            createdLabel.setText("(created "+Injuk.getCopyrightYears()+" by Jane Doe - www.author-site.example)");
                        }
                        {
                            includesLabel = new JLabel();
                            infoPanel.add(includesLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            includesLabel.setText("This product includes software developed by the");
                            includesLabel.setForeground(new java.awt.Color(128,128,128));
                        }
                        {
                            apacheLabel = new JLabel();
                            infoPanel.add(apacheLabel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            apacheLabel.setText("Apache Software Foundation http://www.apache.org/");
                            apacheLabel.setForeground(new java.awt.Color(128,128,128));
                        }
                        {
                            readmeLabel = new JLabel();
                            infoPanel.add(readmeLabel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            readmeLabel.setText("(see readme.txt for details)");
                        }
                    }
                    {
                        topPanel = new JPanel();
                        centerPanel.add(topPanel, BorderLayout.NORTH);
                        topPanel.setPreferredSize(new java.awt.Dimension(392, 33));
                        topPanel.setBackground(new java.awt.Color(255,255,255));
                    }
                }
            }
            this.setSize(423, 324);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    // runs the startup steps and keeps the splash visible for at least three seconds
    public void run() {
        long startTime = System.currentTimeMillis();
        Injuk.initDatabase(injuk);
        Injuk.initMainFrame(injuk);
        // Shown only after both startup steps have returned, on the event thread like every
        // change to the dialog from here.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                startButton.setVisible(true);
            }
        });
        // If initialisation took 1200 ms, remaining is 1800 and the thread sleeps that long. If it
        // took 4000 ms, remaining is negative and the splash is hidden at once.
        long timeTaken = System.currentTimeMillis() - startTime;
        long remaining = 3000 - timeTaken;
        if(remaining > 0) {
            try {
                Thread.sleep(remaining);
            } catch (InterruptedException ex) {
                // ignore
            }
        }
        // Hides on the event thread but does not dispose, unlike the start button, which may
        // already have hidden and disposed the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(false);
            }
        });
    }
    
}
