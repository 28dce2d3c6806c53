/*
 * Paging trigger for a grid inside a NestedScrollView: when a downward scroll reaches the bottom
 * of the content, it asks the subclass for the next page, at most once per item count.
 */
package com.app.playdate.utility;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

public abstract class EndlessParentScrollListener implements NestedScrollView.OnScrollChangeListener {
    private GridLayoutManager layoutManager;
    private int currentPage;
    private int previousTotal = -1;

    public EndlessParentScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View child = v.getChildAt(v.getChildCount() - 1);
        // Bottom means scrollY at least the last child's height minus the viewport height, e.g.
        // 3000 - 1000 = 2000.
        if (child == null || scrollY <= oldScrollY || scrollY < child.getMeasuredHeight() - v.getMeasuredHeight()) {
            return;
        }
        int total = layoutManager.getItemCount();
        // Repeated bottom hits before new items arrive are ignored; starting at -1 lets the first
        // hit fire even with 0 items.
        if (total == previousTotal) {
            return;
        }
        previousTotal = total;
        // Pages count from 1 on the first call.
        currentPage++;
        onLoadMore(currentPage, total);
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
