/*
 * Lays out a container's children in a fixed grid whose column widths and row heights are fixed at
 * construction, filling cells row by row in the container's component order. The constructor
 * precomputes the grid's total width and height, gaps included but margins not, and both preferred
 * and minimum size report those totals whatever the children are. layoutContainer gives each child
 * the smaller of its cell size and its preferred size, then clamps its position and size to the
 * container's current size less the margins. Components past rows times columns are never
 * positioned.
 */
package de.renlezo.generalclasses.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public final class CellGridLayout implements LayoutManager {
	public static Dimension unboundedSize = new Dimension(99999, 99999);
	private int[] columnWidths = null;
	private int[] rowHeights = null;
	private int rowCount = 0;
	private int columnCount = 0;
	private int verticalGap = 0;
	private int horizontalGap = 0;
	private int totalWidth = 0;
	private int totalHeight = 0;
	private int marginLeft = 0;
	private int marginTop = 0;

	
	/**
	 * Constructs a grid without margins
	 */
    public CellGridLayout(int[] columnSizes, int[] rowHeights, int horizontalGap, int verticalGap) {
        this(columnSizes,rowHeights,horizontalGap, verticalGap,0,0);
    }
    
    public CellGridLayout(int[] columnSizes, int[] rowHeights) {
        this(columnSizes,rowHeights,0,0,0,0);
    }


    /**
     * Builds a grid with the given column widths, row heights, gaps and margins. 
     * 
     * 
     * Parameters:
     * columnSizes - Width of columns.
     * rowHeights - Height of rows.
     * horizontalGap - Horizontal gap between the columns.
     * verticalGap - Vertical gap between the rows.
     * marginLeft - Margin from the left.
     * marginTop - Margin from the top.
     */
    public CellGridLayout(int[] columnWidths, int[] rowHeights, int horizontalGap, int verticalGap, int marginLeft, int marginTop) {
    	
        // Grid dimensions come from the array lengths; the arrays are kept by reference, so later
        // edits by the caller change cell sizes in layoutContainer but not the totals computed
        // below.
        this.columnCount = columnWidths.length;
        this.rowCount = rowHeights.length;
    	
        this.columnWidths = columnWidths;
        this.rowHeights = rowHeights;
        this.horizontalGap = Math.max(horizontalGap, 0);
        this.verticalGap = verticalGap;
        // Negative margins become 0.
        if(marginLeft < 0){
        	marginLeft = 0;
        }
        this.marginLeft = marginLeft;
        if(marginTop < 0){
        	marginTop = 0;
        }
        this.marginTop = marginTop;

        // A gap is added only between neighbouring columns, e.g. widths {100, 50} with gap 10 give
        // 100 + 10 + 50 = 160.
        for (int i = 0; i < columnCount; i++) {
        	totalWidth += columnWidths[i];
        	if(i+1 < columnCount){
                totalWidth += this.horizontalGap;
        	}
        }

        // Same sum for rows, using the vertical gap as passed.
        for (int i = 0; i < rowCount; i++) {
        	totalHeight += rowHeights[i];
        	if(i+1 < rowCount){
                totalHeight += verticalGap;
        	}
        }
    }

    /**
     * Not used by this class.
     */
    public final void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Not used by this class.
     */
    public final void removeLayoutComponent(Component comp) {
    }

    /**
     * Returns the preferred dimensions for this layout, given the
     * components in the specified target container.
     * @param container the component which needs to be laid out 
     * @see Container
     * @see #minimumLayoutSize(Container)
     */
    public final Dimension preferredLayoutSize(Container container) {
        // Ignores the container and its children; the result is fixed once the constructor has
        // run.
        return new Dimension(totalWidth, totalHeight);
    }

    public final Dimension minimumLayoutSize(Container container) {
        return new Dimension(totalWidth, totalHeight);
    }

    /**
     * Keeps x no further right than the container width minus the left margin, e.g. width 300,
     * margin 10, x 350 gives 290.
     */
    private int clampX(Container container, int x){
    	return (int)Math.min(container.getSize().getWidth() - marginLeft, x);
    	
    }

    private int clampHeight(Container container, int y, int h){
    	// Height left below y, with the top margin subtracted twice so an equal margin remains at
    	// the bottom; e.g. height 200, margin 10, y 150, h 60 gives min(30, 60) = 30.
    	return (int)Math.min(container.getSize().getHeight() - marginTop * 2 - y, h);
    }

    private int clampWidth(Container container, int x, int w){
    	// Width counterpart of clampHeight, reserving the left margin on both sides.
    	return (int)Math.min(container.getSize().getWidth() - marginLeft * 2 - x, w);
    }
    
    private int clampY(Container container, int y){
    	return (int)Math.min(container.getSize().getHeight() - marginTop, y);
    	
    }

	/**
	 * Cells are visited row by row; x restarts at the left margin each row and y accumulates
	 * across rows.
	 */
	public final void layoutContainer(Container container) {
        Component c[] = container.getComponents();
        
        int oneRowHeight = 0;
        
        int y = marginTop;
        
        int componentCount = 0; 

        int rowHeight = 0;
        int wantedHeight = 0;
        for (int i = 0; i < rowCount; i++) {
        	int x = marginLeft;
            for (int ii = 0; ii < columnCount; ii++) {
            	// Row-major index into the component array, e.g. 3 columns, row 1, column 2 gives
            	// 5; once it passes the last component, layout stops, so a partly filled last row
            	// is allowed.
            	componentCount = ii + i*columnCount;
            	if(componentCount >= c.length){
            		return;
            	}
            	
            	// A child narrower than its column keeps its preferred width and sits at the
            	// cell's left edge.
            	int width = (int) Math.min(columnWidths[ii], c[ii + i*columnCount].getPreferredSize().getWidth());
            	wantedHeight = (int) Math.min(rowHeights[i], c[ii + i*columnCount].getPreferredSize().getHeight());
                c[ii + i*columnCount].setSize(clampWidth(container, x, width), clampHeight(container, y, wantedHeight));
                c[ii + i*columnCount].setLocation(clampX(container, x), clampY(container, y));
                c[ii + i*columnCount].setBounds(clampX(container, x), clampY(container, y), clampWidth(container, x, width), clampHeight(container, y, wantedHeight));
                // x advances by the full column width, not the child's width, so cells in every
                // row stay aligned.
                x += horizontalGap + columnWidths[ii];
            }
            y += verticalGap + rowHeights[i];
        	            
        }
	}
}
