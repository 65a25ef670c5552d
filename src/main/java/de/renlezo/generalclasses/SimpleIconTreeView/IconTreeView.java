/*
 * Panel wrapping a JTree of IconTreeNodes in a scroll pane, with single selection and
 * IconTreeCellRenderer. Nodes added through addNode go through the DefaultTreeModel so the view
 * updates. selectObject finds the first node whose payload equals the given object with a
 * depth-first search. It then builds the root-first path by walking parents and reversing, and
 * expands and selects that path. selectPath instead walks the visible rows, matching node ids
 * level by level and expanding as it goes.
 */
package de.renlezo.generalclasses.SimpleIconTreeView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class IconTreeView extends JPanel {

	private JTree tree = null;
	private JScrollPane scrollPane = null;
	private IconTreeNode root = null;
	private DefaultTreeModel treeModel = null;

	private IconTreeView() {
	}

	public IconTreeView(IconTreeNode theRootNode, TreeSelectionListener pListener) {
		this.setLayout(new BorderLayout());
		this.root = theRootNode;
		this.treeModel = new DefaultTreeModel(root);
		this.tree = new JTree(this.treeModel);
		// Single selection, so selectObject and scrollToPath each leave exactly one path or row
		// selected.
		this.tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		if (pListener != null)
			this.tree.addTreeSelectionListener(pListener);
		this.tree.setCellRenderer(new IconTreeCellRenderer());
		this.scrollPane = new JScrollPane(this.tree);
		this.add(this.scrollPane, BorderLayout.CENTER);
		this.setBackground(Color.BLUE);
		this.setOpaque(true);
	}

	public final JTree getTree()
	{
		return this.tree;
	}
	
	public final void expandRoot()
	{
		// Row 0 is the root as long as the root is shown, which is the JTree default.
		this.tree.expandRow(0);
	}

	public final void addNode(IconTreeNode theNode, IconTreeNode theParentNode) {
		// Appends theNode as the last child through the model, which fires the insert event so the
		// visible tree updates; theParentNode must already be in this model.
		this.treeModel.insertNodeInto(theNode, theParentNode, theParentNode
				.getChildCount());
	}

	
	/**
	 * Returns silently when no node holds an equal object; otherwise it expands the path to the
	 * found node and selects it.
	 */
	public final void selectObject(Object object) {
		TreePath treePath = this.getTreePathOfObject(object);
		if (treePath == null)
			return; // not found -> cancel
		
		System.out.println("<DB>SimpleIconTreeView.java.setSelectionByCustomObject:TreePath is '"+treePath+"'");

		this.getTree().expandPath(treePath);
		this.getTree().setSelectionPath(treePath);
		this.getTree().setLeadSelectionPath(treePath);
		int row = this.getTree().getRowForPath(treePath);
		System.out.println("<DB>SimpleIconTreeView.java.setSelectionByCustomObject:row = "+row);

	}
	
	/**
	 * collectPath gathers the node and its ancestors leaf first, and reversing gives the
	 * root-first order TreePath needs. Example: B under A under root gives [B, A, root], reversed
	 * to [root, A, B].
	 */
	private TreePath buildTreePath(IconTreeNode node)
	{
		TreeModel tm = this.getTree().getModel();
		TreeNode rootNode = (TreeNode)tm.getRoot();
		Vector listWithTreePath = new Vector();
		listWithTreePath = this.collectPath(listWithTreePath, rootNode, node);
		Collections.reverse(listWithTreePath);
		TreePath treePath = new TreePath(listWithTreePath.toArray());
		
		return treePath;
	}
	
	
	/**
	 * Returns a Tree Path for the object.
	 * @return the tree path or null if not found
	 */
	public final TreePath getTreePathOfObject(Object object) {

		System.out.println("<DB>SimpleIconTreeView.java.getTreePathOfObject:object = "+object);
		// The search starts at the root and goes depth first, so with duplicate payloads the first
		// match in pre-order wins.
		IconTreeNode node = findNodeOfObject(this.root, object);
		if (node == null) {
			System.out.println("<DB>SimpleIconTreeView.java.getTreePathOfObject:node NOT found.");
			return null;
		}

		System.out.println("<DB>SimpleIconTreeView.java.getTreePathOfObject:node found: (node.text = '"+node.getText()+"')");
		TreePath treePath = buildTreePath(node);

		return treePath;
	}

	
	
	public final void selectPath(TreePath path) {
		// Lets selection expand the parents of the chosen row; the row search itself happens in
		// scrollToPath.
		this.tree.setExpandsSelectedPaths(true);
		scrollToPath(path);
	}

	/**
	 * Walks the visible rows top to bottom, matching one path level at a time and expanding each
	 * matched row so its children become the next rows. Example for root, A, B with the root
	 * shown: row 0 is clamped to level 0, matches and is expanded, and the level becomes 1. Rows
	 * are skipped until A matches and is expanded. B then matches at the last level, and the loop
	 * stops on B's row. Every node involved must be an IconTreeNode for the casts.
	 */
	private void scrollToPath(TreePath pathToScroll) {
		{
			TreePath path = pathToScroll;
			TreePath visablePath = null;
			int row = 0;
			int currentLevelInPath = 1; // level 0 exists always e.g. the root
										// folder
			while (row < tree.getRowCount() && currentLevelInPath < path.getPathCount()) {
				visablePath = tree.getPathForRow(row);
				// check if the correct levelInPath
				if (currentLevelInPath >= visablePath.getPathCount())
					currentLevelInPath = visablePath.getPathCount() - 1;

				// check if the node for the current levelInPath match

				IconTreeNode nodeInVisablePath = (IconTreeNode) visablePath
						.getPathComponent(currentLevelInPath);
				IconTreeNode nodeInOldPath = (IconTreeNode) path
						.getPathComponent(currentLevelInPath);

				// check the node ids
				if (nodeInVisablePath.getNodeId() == nodeInOldPath.getNodeId()) {
					if (currentLevelInPath == path.getPathCount() - 1) // are we at the end of path? 
						break;
					else {
						tree.expandRow(row);
						currentLevelInPath++;
					}
				}
				row++;
			}
			tree.setSelectionRow(row);
			tree.scrollRowToVisible(row);
		}
	}

	/**
	 * Returns the node of the object. If pNode holds an object of this class then this node is returned else the children
	 * of pNode are traversed via recursive call. If no node is found NULL is returned
	 */
	private IconTreeNode findNodeOfObject(IconTreeNode pNode, Object object)
	{
		// Nodes without a payload are never returned, but their children are still searched.
		Object ownObject = pNode.getObject();
		if (ownObject != null && ownObject.equals(object))
		{
			System.out.println("<DB>SimpleIconTreeView.java.getNodeOfObject:Node found: "+pNode+" = "+object);
			return pNode;
		}
		
		
		// Children are searched in index order, and the first hit returns at once without visiting
		// later siblings.
		for (int i = 0; i<pNode.getChildCount(); i++)
		{
			IconTreeNode child = findNodeOfObject((IconTreeNode)pNode.getChildAt(i), object);
			if (child != null)
				return child;
			
		}
		
		return null;
		
	}
	
	/**
	 * Collect the whole path recursively.
	 */
	private Vector collectPath(Vector listWithTreePath, TreeNode rootNode,
			TreeNode node) {
		// Recursion stops at rootNode; node must descend from it, because each step moves to
		// getParent.
		if (node.equals(rootNode)) {
			listWithTreePath.add(rootNode);
		} else {
			// The node is added before its ancestors, giving leaf-first order that buildTreePath
			// then reverses.
			listWithTreePath.add(node);
			listWithTreePath = collectPath(listWithTreePath, rootNode, node
					.getParent());
		}

		return listWithTreePath;
	}

	

}
