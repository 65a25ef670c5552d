/*
 * Scrollable panel that appends messages as ListItem rows drawn by ListItemRenderer, optionally
 * with an icon and colors. It scrolls so the newest entry stays visible, and clear empties the
 * list.
 */
package de.renlezo.generalclasses;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**A JList, which can add Messages in several colors.
*/

public final class MessageListPanel extends JPanel{
	private JList list = null;
	private JScrollPane scrollPane = null;
	private DefaultListModel model = null;
	
	
	private void initLayout(){
		this.setLayout(new BorderLayout());
		this.list.setCellRenderer(new ListItemRenderer());
		this.scrollPane = new JScrollPane(this.list);
		this.add(this.scrollPane, BorderLayout.CENTER);		
	}
	
	public MessageListPanel(){
		this.model = new DefaultListModel();
		this.list = new JList(this.model);
		this.initLayout();
	}
	
	private void addItem(ListItem item){
		this.model.addElement(item);
		// Scrolls to the last index, which is the item just added.
		this.list.ensureIndexIsVisible(model.getSize()-1);		
	}

	public void addItem(String text, ImageIcon icon, Color foreground, Color background){
		// The colors are handed to ListItem, and the renderer applies them only while the row is
		// unselected.
		this.addItem(new ListItem(text, icon, null, background, foreground));
	}
	
	public void addItem(String text){
		this.addItem(new ListItem(text));
	}
	
	
	public void scrollToEnd(){
		this.list.ensureIndexIsVisible(model.getSize()-1);		
	}

	
	public void clear(){
		this.model.removeAllElements();
	}

	
}
