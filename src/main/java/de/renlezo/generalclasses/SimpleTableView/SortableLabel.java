/*
 * A label carrying an integer sort key, with a comparator that orders labels by that key and
 * breaks ties by case-insensitive text.
 */
package de.renlezo.generalclasses.SimpleTableView;

import java.util.Comparator;

import javax.swing.JLabel;

public class SortableLabel extends JLabel {

    private int sortIndex;

    public static Comparator createComparator() {
        return new Comparator() {
            public final int compare(Object sortable1, Object sortable2) {
                int result = 0;
                // If either object is not a SortableLabel the pair counts as equal; for example
                // keys 1 and 2 give a negative result whatever the text, while equal keys with
                // texts "b" and "A" give a positive one.
                if(sortable1 instanceof SortableLabel && sortable2 instanceof SortableLabel) {
                    int sortIndex1 = ((SortableLabel)sortable1).sortIndex;
                    int sortIndex2 = ((SortableLabel)sortable2).sortIndex;
                    if(sortIndex1 == sortIndex2) {
                        result = ((SortableLabel)sortable1).getText().compareToIgnoreCase(((SortableLabel)sortable2).getText());
                    }
                    else {
                        result = new Integer(sortIndex1).compareTo(new Integer(sortIndex2));
                    }
                }

                return result;
            }
        };
    }
}
