/*
 * Lets an expandable list measure at the full height of its content once setExpanded(true) is
 * called; otherwise it measures like a plain ExpandableListView.
 */
package com.norvaro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that, once expanded, is as tall as all its visible groups and children, as
 * ExpandableHeightListView.
 */
public class MyExpandableListView extends ExpandableListView {

    /**
     * Off by default. Only onMeasure reads this flag and setter does not request a layout, so a
     * change shows at the next measure pass.
     */
    private boolean expanded = false;

    public MyExpandableListView(Context context) {
        super(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // AT_MOST with a very large size lets the list report the height of every visible row
            // instead of the height its parent offered. Integer.MAX_VALUE >> 2 still fits in
            // MeasureSpec's size bits.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
