package com.daltara.app.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.9f;
    public static final float MIN_ALPHA = 0.3f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        ViewPager viewPager = ((ViewPager) view.getParent());
        // This subtracts the right padding, as a fraction of page width, so the page at the padded
        // edge counts as 0. Before layout a width of 0 makes the result infinite or NaN, and the
        // range check below then skips the page.
        float positionRelative = position - ((float) viewPager.getPaddingRight() / pageWidth);

        if (positionRelative < 1 && positionRelative > -1) {

            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(positionRelative));
            // At 0.05 from centre the scale is 0.95 and the alpha is 0.3 + 0.5 * 0.7 = 0.65. From
            // 0.1 outward both stay at 0.9 and 0.3.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size (between MIN_ALPHA and 1)
            view.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE ) * (1 - MIN_ALPHA));
        }
    }
}
