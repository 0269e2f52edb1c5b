// Stand-in for the carousel library, written from this app's calls: when a scroll stops, it
// settles the item nearest the centre into the centre.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.getChildCount() == 0) {
            return;
        }
        int toCenter = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int diff = (child.getLeft() + child.getRight()) / 2 - recyclerView.getWidth() / 2;
            if (i == 0 || Math.abs(diff) < Math.abs(toCenter)) {
                toCenter = diff;
            }
        }
        if (toCenter != 0) {
            recyclerView.smoothScrollBy(toCenter, 0);
        }
    }
}
