/*
 * Tree cell renderer that lets each IconTreeNode override the default look of its cell.
 * DefaultTreeCellRenderer first sets the standard text, icon and colors. Each value the node holds
 * as non-null then replaces the matching default, and values of any other type keep the default
 * look. The same component is returned for every cell, so opacity is set again on each
 * IconTreeNode call.
 */
package de.renlezo.generalclasses.SimpleIconTreeView;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class IconTreeCellRenderer extends DefaultTreeCellRenderer {
	@Override
	public final Component getTreeCellRendererComponent(JTree pTree,
			Object pObject, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {

		super.getTreeCellRendererComponent(pTree, pObject, selected, expanded, leaf, row, hasFocus);
		if (pObject instanceof IconTreeNode) {
			IconTreeNode node = (IconTreeNode) pObject;

			if (node.getIcon() != null)
				this.setIcon(node.getIcon());

			if (node.getText() != null)
				this.setText(node.getText());

			if (selected) {

				if (node.getSelectedForeground() != null)
					this.setForeground(node.getSelectedForeground());

				if (node.getSelectedBackground() != null) {
					this.setBackground(node.getSelectedBackground());
					// Opaque only when a node color is applied, so the background set here is
					// actually filled; otherwise it is turned off.
					this.setOpaque(true);
				} else
					this.setOpaque(false);

			} else {
				if (node.getNormalForeground() != null)
					this.setForeground(node.getNormalForeground());

				if (node.getNormalBackground() != null) {
					this.setBackground(node.getNormalBackground());
					this.setOpaque(true);
				} else if (pTree.getBackground() != null) {
					this.setBackground(pTree.getBackground());
					this.setOpaque(true);
				} else
					this.setOpaque(false);
			}
		}

		return this;
	}

}
