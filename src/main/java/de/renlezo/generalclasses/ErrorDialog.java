/*
 * Shows a modal error window with an error icon, a bold message, a read-only area listing the
 * exception and its causes, and Ok and Location Details buttons. showError is the entry point: it
 * may print the trace to standard error, then builds the dialog and shows it, which blocks until
 * the dialog closes because it is modal. Location Details flips between one line per cause and
 * full stack traces. Ok, Escape and the window's close box each hide and dispose the dialog.
 */
package de.renlezo.generalclasses;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public final class ErrorDialog extends JDialog {
	
	private JLabel messageLabel;
	private JButton okButton; 
	private JButton detailsButton;
	private JTextArea stackTraceArea = null;
	private JScrollPane scrollPane = null;
	/**
	 * The cause chain to show; when it is null the text area stays empty.
	 */
	private Exception exception = null;
	/**
	 * False shows one line per throwable in the cause chain; true adds their stack frames.
	 */
	private boolean showStackTrace = false;
	
	
	private ErrorDialog(JFrame parent, String title, String errorMessage, Exception exception) {
		super(parent, true);
		
				
		// The components must exist before updateText and the listeners below use them.
		initComponents(780, 500);
		
		this.exception = exception;
	
		setTitle(title);
		setResizable(false);
		
		this.updateText();
		
		messageLabel.setText(errorMessage);
		messageLabel.setToolTipText(errorMessage);
		
		centerOnScreen();

		setResizable(false);

		
		// Escape is handled on each focusable component as well as on the dialog, since key events
		// go to whichever component has focus.
		okButton.addKeyListener(new KeyListener(){
			public void keyTyped(java.awt.event.KeyEvent e){	
			}
			
			public void keyPressed(java.awt.event.KeyEvent e){
				onKeyPressed(e);
			}
			
			public void keyReleased(java.awt.event.KeyEvent e){
			
			}
			});
			
		detailsButton.addKeyListener(new KeyListener(){
			public void keyTyped(java.awt.event.KeyEvent e){	
			}
			
			public void keyPressed(java.awt.event.KeyEvent e){
				onKeyPressed(e);
			}
			
			public void keyReleased(java.awt.event.KeyEvent e){
			
			}
		});
		
		messageLabel.addKeyListener(new KeyListener(){
			public void keyTyped(java.awt.event.KeyEvent e){
			}
			
			public void keyPressed(java.awt.event.KeyEvent e){
				onKeyPressed(e);
			}
			
			public void keyReleased(java.awt.event.KeyEvent e){
			  
			}
			});

		this.addKeyListener(new KeyListener(){
			public void keyTyped(java.awt.event.KeyEvent e){
			}
			
			public void keyPressed(java.awt.event.KeyEvent e){
				onKeyPressed(e);
			}
			
			public void keyReleased(java.awt.event.KeyEvent e){
			  
			}
		});

		// Focus starts on Ok, whose listener above turns Escape into close.
		okButton.requestFocus();
	}
	
	private void initComponents(int dialogWidth, int dialogHeight) {
		
		getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
		
		messageLabel = new JLabel();
		stackTraceArea = new JTextArea();
		okButton = new JButton();
		detailsButton = new JButton("Location Details");
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				ErrorDialog.this.close();
			}
		});
		
		Icon m_icon = UIManager.getIcon("OptionPane.errorIcon");
		messageLabel.setIcon(m_icon);
		messageLabel.setText("...");
		Font f = messageLabel.getFont();
		f = f.deriveFont(Font.BOLD);
		messageLabel.setFont(f);
		getContentPane().add(messageLabel);
		
		stackTraceArea.setEditable(false);
		scrollPane =  new JScrollPane(stackTraceArea);
		// With the 780 by 500 size the constructor passes, the area gets 760 by 400 pixels, which
		// leaves room for the label and buttons.
		scrollPane.setPreferredSize(new Dimension(dialogWidth - 20, dialogHeight - 100));
		getContentPane().add(scrollPane);
		
		okButton.setText("Ok");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ErrorDialog.this.onOk();
			}
		});
		
		detailsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ErrorDialog.this.toggleStackTrace();
			}
		});
		
		getContentPane().add(okButton);
		getContentPane().add(detailsButton);
		
		// pack lays out the components, then setSize replaces the packed size with the fixed one.
		this.pack();
		this.setSize(dialogWidth, dialogHeight);
	}
		
	private void onOk() {
		this.close();
	}
	
	/**
	 * Ok, Escape and the close box all end here; dispose releases the window's resources.
	 */
	private void close(){
		this.setVisible(false);
		this.dispose();
	}
	
	public static void showError(JFrame parent, String title, String errorMessage, Exception exception, boolean printStacKTraceToStdErr) {
		if ((exception != null) && printStacKTraceToStdErr){
			exception.printStackTrace();
		}
		ErrorDialog dialog = new ErrorDialog(parent, title, errorMessage, exception);
	    dialog.setVisible(true);
	}
	
	private void updateText(){
		StringBuffer result = new StringBuffer();		
		Throwable t = this.exception;
		
		// Details mode walks the cause chain and writes each throwable's text followed by its
		// frames, one per line, with every frame after the first indented by eight spaces.
		if (showStackTrace){			
			while (t != null) {
				StackTraceElement[] elements = t.getStackTrace();
				for (int i = 0; i < elements.length; i++) {
					if (i == 0){
						result.append(t.toString());
					}
					if (i != 0){
						result.append("        ");
					}
					result.append(elements[i].toString());
					result.append("\n");
				}
				t = t.getCause();
			}
		}else{
			// Summary mode writes one toString line per throwable, outermost first.
			while (t != null) {
				result.append(t.toString());
				result.append("\n");
				t = t.getCause();
			}
		}
		this.stackTraceArea.setText(result.toString());
	}
	
	private void toggleStackTrace(){
		this.showStackTrace = !this.showStackTrace;
		this.updateText();
	}
	

	/**
	 * A null relative component centers the dialog on the screen.
	 */
	private void centerOnScreen() {
		setLocationRelativeTo(null);
	}
	
	/**
	 * Escape closes and disposes the dialog, as Ok and closing the window do.
	 */
	private void onKeyPressed(KeyEvent event){
		if(event.getKeyCode()==KeyEvent.VK_ESCAPE){
			this.close();
		}
	}  
  
}
