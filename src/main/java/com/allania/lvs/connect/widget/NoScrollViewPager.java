/*
 * ViewPager whose user swiping is switched by scrollLocked. While it is true, the pager neither
 * intercepts nor consumes touches, so child views still get taps but drags never change pages.
 * While it is false, stock ViewPager touch handling applies.
 */
package com.allania.lvs.connect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义ViewPage,禁止滑动所有元素.
 */
public class NoScrollViewPager extends ViewPager {
    /**
     * Can be toggled at any time, because both touch methods read it on every event.
     */
    public boolean scrollLocked = true; // 是否锁住ViewPager不能手动左右切换

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollLocked) {
            return false; // 触摸监听返回 false，不拦截子视图点击等事件
        } else {
            return super.onInterceptTouchEvent(ev);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollLocked) {
            return false; // 触摸监听返回 false，不进行触摸事件处理不触发拖拽
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
