package com.priberia.buzz_car.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class LockableScrollView extends HorizontalScrollView {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    public boolean scrollingEnabled = true;

    public LockableScrollView(Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked it never intercepts, so touches go to the children.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch ( ev.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                // Refusing ACTION_DOWN means this view receives no more events of that gesture;
                // other actions always go to super.
                return scrollingEnabled && super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    // call this to lock or unlock scrolling
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

}
