/*
 * Pager with touch paging turned off; pages change only through calls such as setCurrentItem.
 */
package com.calterix.ringtonemanagerbyrvsharedv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Intro's pager. Intro moves the pages itself, one page per granted permission, so the user cannot
 * swipe past a page.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never intercepting and never consuming touches means no drag reaches the paging logic, while
     * child views still get their own events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
