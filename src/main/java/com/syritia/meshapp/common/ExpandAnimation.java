package com.syritia.meshapp.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens or closes a panel by animating its height: a view that is not VISIBLE grows from 0 to its
 * measured height, a VISIBLE one shrinks to 0 and is then set GONE. The same call toggles it.
 */
public class ExpandAnimation extends Animation {

    private View view;
    private boolean expand;
    private int fromHeight;
    private int toHeight;

    public ExpandAnimation(View view, int duration) {
        this.view = view;
        setDuration(duration);
        expand = view.getVisibility() != View.VISIBLE;
        if (expand) {
            View parent = (View) view.getParent();
            int width = parent == null ? 0
                    : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fromHeight = 0;
            toHeight = view.getMeasuredHeight();
            // A GONE view is not drawn, so it is made visible at height 0 for the animation to run.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            fromHeight = view.getHeight();
            toHeight = 0;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = fromHeight + (int) ((toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    /**
     * At the end the height is given back to the layout, and a closed panel is set GONE.
     */
    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        boolean more = super.getTransformation(currentTime, outTransformation);
        if (!more) {
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!expand) {
                view.setVisibility(View.GONE);
            }
            view.requestLayout();
        }
        return more;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
