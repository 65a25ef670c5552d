/*
 * Tree node that carries display text, an icon, a payload object and optional colors that
 * IconTreeCellRenderer reads, plus a serial id. Every constructor takes the id from a static
 * counter shared by all instances. IconTreeView.scrollToPath compares these ids to match nodes,
 * while IconTreeView.findNodeOfObject compares payloads with equals.
 */
package de.renlezo.generalclasses.SimpleIconTreeView;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * tree node with an icon, a text, as well as a background/foreground color for
 * selected and not selected state.
 */
public final class IconTreeNode extends DefaultMutableTreeNode {
	private ImageIcon icon = null;
	private String text = null;
	private Object object = null;
	private Color normalForeground = null;
	private Color normalBackground = null;
	private Color selectedForeground = null;
	private Color selectedBackground = null;
	/**
	 * Last id handed out. Starting at -1 gives the first node id 0, the second id 1, and so on.
	 */
	private static long nextId = -1;
	private long nodeId = 0;

	private IconTreeNode() {
		this.nodeId = nextId+1;
		nextId++;
	}
	
   	public IconTreeNode(String text, Object object, ImageIcon icon) {
		this.nodeId = nextId+1;
		nextId++;
		
   		this.text = text;
		this.icon = icon;
		this.object = object;
		this.normalForeground = null;
		this.normalBackground = null;
		this.selectedForeground = null;
		this.selectedBackground = null;
	}


   	public IconTreeNode(String text) {
		this.nodeId = nextId+1;
		nextId++;
		
   		this.text = text;
   		this.icon = null;
		this.object = null;
		this.normalForeground = null;
		this.normalBackground = null;
		this.selectedForeground = null;
		this.selectedBackground = null;
	}
	
   	/**
   	 * Delegates to DefaultMutableTreeNode.add, which links the child without notifying any
   	 * DefaultTreeModel; for a tree already on screen, IconTreeView.addNode fires the update
   	 * instead.
   	 */
   	public final void addChild(IconTreeNode child)
   	{
   		super.add(child);
   	}
   	
	public final ImageIcon getIcon() {
		return icon;
	}
	
	public final String getText() {
		return text;
	}

	
	public final Color getNormalBackground() {
		return normalBackground;
	}

	public final Object getObject()
	{
		return this.object;
	}
	
	
	public final Color getNormalForeground() {
		return normalForeground;
	}

	

	public final void setNormalForeground(Color normalForeground) {
		this.normalForeground = normalForeground;
	}

	public final Color getSelectedBackground() {
		return selectedBackground;
	}

	public final Color getSelectedForeground() {
		return selectedForeground;
	}


	
	
	/**
	 * Protected, so classes in this package such as IconTreeView can compare nodes by id.
	 */
	protected final long getNodeId() {
		return this.nodeId;
	}

	
	/**
	 * Example: text "Root", no object and id 3 give {text = 'Root', object = null; treeNodeID=3}.
	 */
	@Override
	public final String toString()
	{
		String sText = "null";
		
		if (this.text != null)
			sText = "'"+this.text+"'";
		String sObject = "null";
		
		if (this.object != null)
			sObject = "'"+this.object.toString()+"'";
		
		return "{text = "+sText+", object = "+sObject+"; treeNodeID="+this.nodeId+"}";
		
	}
}
