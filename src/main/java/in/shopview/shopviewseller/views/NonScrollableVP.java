package in.shopview.shopviewseller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes: pages change only through setCurrentItem (for example from the
 * tabs).
 */
public class NonScrollableVP extends ViewPager {

    public NonScrollableVP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false leaves every touch to the pages' own views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * The pager never consumes a drag, so a swipe cannot change the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
