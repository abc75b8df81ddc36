package com.brideno.helper;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing around the cells of a list or grid, in pixels. left and right are shared out across the
 * columns so that every column keeps the same width: with three columns and 30 px each side, the
 * gaps are 30 px at both edges and between the columns. top and bottom go above and below every
 * row; with includeTopEdge 1 the first row also gets the bottom gap above it, so the list does not
 * start flush with its top.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int spanCount;
    private final boolean includeTopEdge;

    public DividerItemDecoration(int left, int top, int right, int bottom, int spanCount, int includeTopEdge) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.spanCount = Math.max(1, spanCount);
        this.includeTopEdge = includeTopEdge == 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int columns = spanCount;
        int column = position % columns;
        int span = 1;
        boolean firstRow = position < columns;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            columns = grid.getSpanCount();
            column = lookup.getSpanIndex(position, columns);
            span = lookup.getSpanSize(position);
            firstRow = lookup.getSpanGroupIndex(position, columns) == 0;
        } else if (layoutManager != null) {
            // A plain list has a single column whatever spanCount says.
            columns = 1;
            column = 0;
            firstRow = position == 0;
        }

        outRect.left = left - column * left / columns;
        outRect.right = Math.min(column + span, columns) * right / columns;
        outRect.top = top + (firstRow && includeTopEdge ? bottom : 0);
        outRect.bottom = bottom;
    }
}
