// Stand-in for the carousel library, written from this app's calls: shrinks the items away from
// the centre, the centred one at full size.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff) {
        float scale = 1f / (1f + Math.abs(itemPositionToCenterDiff) / 2f);
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
