/*
 * Slides a bottom navigation bar down by its own height while content scrolls toward its end, and
 * slides it back when content scrolls the other way. onLayoutChild records the height that the
 * scroll callbacks later use as the hide offset. Accepting vertical nested scrolls is what makes
 * the pre-scroll and scroll callbacks arrive.
 */
package nu.bi.coreapp;

import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    /**
     * Stays zero until the first layout, so a scroll before then translates by 0 and leaves the
     * bar visible.
     */
    public int navHeight;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View dependency)
    {
        // Any FrameLayout sibling counts as a dependency.
        return dependency instanceof FrameLayout;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, BottomNavigationView child, int layoutDirection)
    {
        navHeight=child.getHeight();
        return super.onLayoutChild(parent, child, layoutDirection);
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dx, int dy,
                                  int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Positive dy hides the bar and negative dy shows it, while zero leaves it as it is. A
        // 56px bar moves to translationY 56 over 300 ms.
        if(dy>0)
        {
            child.clearAnimation();
            child.animate().translationY(navHeight).setDuration(300);
        }
        else if(dy<0)
        {
            child.clearAnimation();
            child.animate().translationY(0).setDuration(300);
        }


    }

    @Override public void onNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dxConsumed,
                                         int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Applies the same rule to the distance the target actually consumed.
        if(dyConsumed>0)
        {
            child.clearAnimation();
            child.animate().translationY(navHeight).setDuration(300);
        }
        else if(dyConsumed<0)
        {
            child.clearAnimation();
            child.animate().translationY(0).setDuration(300);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target,
                                       int nestedScrollAxes) {
        // This is an exact comparison, so axes that include horizontal as well as vertical fall
        // through to the superclass.
        if(nestedScrollAxes==ViewCompat.SCROLL_AXIS_VERTICAL)
            return true;
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }
}
