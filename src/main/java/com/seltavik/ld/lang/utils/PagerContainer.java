/*
 * Hosts a ViewPager as its first child and lets touches anywhere in the frame drive it. Child
 * clipping is off so pages outside the pager's bounds still draw, and a software layer is used for
 * drawing. Each touch gesture is shifted so its down point lands at the frame's centre, and the
 * frame redraws while the pager scrolls.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    boolean scrolling = false;

    private Point center = new Point();
    private Point touchOrigin = new Point();

    public PagerContainer(Context context) {
        super(context);
        configure();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    private void configure() {
        setClipChildren(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * A missing first child, or one that is not a ViewPager, fails here and surfaces as
     * IllegalStateException.
     */
    @Override
    protected void onFinishInflate() {
        try{
            pager = (ViewPager) getChildAt(0);
            pager.setOnPageChangeListener(this);
        }catch (Exception e){
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            touchOrigin.x = (int)ev.getX();
            touchOrigin.y = (int)ev.getY();
        }
        // The offset fixed at ACTION_DOWN applies to every later event of the gesture: in a 400 by
        // 200 frame, a down at (50, 80) is moved by (150, 20) to (200, 100).
        ev.offsetLocation(center.x - touchOrigin.x, center.y - touchOrigin.y);
        return pager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(scrolling)
            invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(state == ViewPager.SCROLL_STATE_IDLE)
            scrolling = false;
        else
            scrolling = true;
    }
}
