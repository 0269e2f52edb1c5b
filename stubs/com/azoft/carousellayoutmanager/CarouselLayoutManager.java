// Stand-in for the carousel library, written from this app's calls: a horizontal
// LinearLayoutManager whose side padding lets every item sit in the centre of the RecyclerView.
// It tells its listeners when another item comes to rest in the centre.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends LinearLayoutManager {

    /**
     * Only the horizontal orientation is declared in this stub, while the carousel library also
     * offers a vertical one.
     */
    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    /**
     * Changes a laid-out child by its distance from the centre, in items (0 for the centred one).
     */
    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff);
    }

    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private PostLayoutListener postLayoutListener;
    private int itemWidth = 0;
    private int centerItemPosition = RecyclerView.NO_POSITION;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public CarouselLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Brings the item to the centre: with the side padding, an item at the padded start is centred.
     */
    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(0, (getWidth() - itemWidth) / 2);
    }

    @Override
    public int getPaddingRight() {
        return getPaddingLeft();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (itemWidth == 0 && state.getItemCount() > 0) {
            View view = recycler.getViewForPosition(0);
            measureChildWithMargins(view, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(view);
            recycler.recycleView(view);
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            selectCenterItem();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        scrollState = state;
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            selectCenterItem();
        }
    }

    private float centerDiff(View child) {
        float childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
        return (childCenter - getWidth() / 2f) / Math.max(1, itemWidth);
    }

    private void transformChildren() {
        if (postLayoutListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                postLayoutListener.transformChild(getChildAt(i), centerDiff(getChildAt(i)));
            }
        }
    }

    private void selectCenterItem() {
        View center = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (center == null || Math.abs(centerDiff(getChildAt(i))) < Math.abs(centerDiff(center))) {
                center = getChildAt(i);
            }
        }
        if (center != null && getPosition(center) != centerItemPosition) {
            centerItemPosition = getPosition(center);
            for (OnCenterItemSelectionListener listener : new ArrayList<>(selectionListeners)) {
                listener.onCenterItemChanged(centerItemPosition);
            }
        }
    }
}
