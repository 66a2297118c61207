/*
 * Lifts a FrameLayout that sits in a CoordinatorLayout above a snackbar while the snackbar shows,
 * and drops it back when the snackbar goes. The nested Behavior treats snackbar layouts as the
 * only dependencies. It shifts the child up each time the snackbar moves and clears the shift when
 * the snackbar is removed.
 */
package com.calterix.ringtonemanagerbyrvsharedv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * The annotation makes CoordinatorLayout attach the nested Behavior to a direct BehaviorLayout
 * child without an explicit behavior attribute.
 */
@CoordinatorLayout.DefaultBehavior(BehaviorLayout.Behavior.class)
public class BehaviorLayout extends FrameLayout {

    public BehaviorLayout(Context context) {
        super(context);
    }

    public BehaviorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehaviorLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public BehaviorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public static class Behavior extends CoordinatorLayout.Behavior<BehaviorLayout> {

        public Behavior(){
            super();
        }

        public Behavior(Context context, AttributeSet attrs){
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, BehaviorLayout child, View dep){
            // Only snackbars count as dependencies. Another BehaviorLayout is not one, since two of
            // them would depend on each other and CoordinatorLayout rejects that cycle.
            if(dep instanceof Snackbar.SnackbarLayout)
                return true;
            else if(dep instanceof BehaviorLayout)
                return false;
            return false;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, BehaviorLayout child, View dep){
            if(dep instanceof Snackbar.SnackbarLayout){
                // The offset is the snackbar's current translation minus its height, capped at
                // zero so the child is never pushed down. For example, a 48px snackbar fully shown
                // at translation 0 gives -48, while one still sliding in at translation 48 gives
                // 0.
                float translationY = Math.min(0, dep.getTranslationY() - dep.getHeight());
                // The child is shifted only when its bottom overlaps the snackbar's top. Returning
                // true tells CoordinatorLayout that the child's position changed.
                if(child.getBottom() > dep.getTop()) child.setTranslationY(translationY);
                return true;
            }
            return super.onDependentViewChanged(parent, child, dep);
        }

        @Override
        public void onDependentViewRemoved(CoordinatorLayout parent, BehaviorLayout child, View dep){
            super.onDependentViewRemoved(parent, child, dep);
            child.setTranslationY(0);
        }

    }

}
