package com.belrinix.dikeinspection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that lets the content run past its ends by a short distance and springs back,
 * so the form bounces when it is scrolled to the top or the bottom.
 */
public class BounceScrollView extends ScrollView {

    private static final int MAX_OVERSCROLL_DP = 80;

    private final int maxOverscroll;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxOverscroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverscroll, isTouchEvent);
    }
}
