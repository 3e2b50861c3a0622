/*
 * A GridView that copies column count, horizontal spacing and column width into its own fields as
 * they are set, and returns those copies from the matching getters instead of GridView's own
 * values.
 */
package com.lantazo.messenger.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PinnedSectionGridView extends GridView {
    private int numColumns;
    private int horizontalSpacing;
    private int columnWidth;
    private int availableWidth;
    public PinnedSectionGridView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }


    public int getAvailableWidth() {
        // A zero availableWidth means "not set", so the view's current laid-out width is used
        // instead.
        return this.availableWidth == 0 ? this.getWidth() : this.availableWidth;
    }

    @Override
    public int getColumnWidth() {
        return this.columnWidth;
    }

    @Override
    public int getHorizontalSpacing() {
        return this.horizontalSpacing;
    }

    @Override
    public int getNumColumns() {
        return this.numColumns;
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        // The copy is stored before the call to the superclass, so getColumnWidth returns what was
        // requested. A value not yet set reads back as 0.
        this.columnWidth = columnWidth;
        super.setColumnWidth(columnWidth);
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        super.setHorizontalSpacing(horizontalSpacing);
    }

    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }

}
