/*
 * An Animation that changes the layout height of expandedView between 0 and targetHeight pixels
 * over 500 ms with accelerate-decelerate easing. Before starting it, the caller sets the views and
 * the three flags. When shouldSwap is true, only expandedView is resized, and isVisible keeps it
 * at a 40-pixel floor. When shouldSwap is false, expandedView trades places with truncatedView as
 * the height crosses 50 pixels. Every frame writes the new height into the layout params and
 * requests a layout.
 */
package edu.solnorex.talon.animations;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class SlideUtil extends Animation {
    private TextView expandedView;
    private TextView truncatedView;
    /**
     * Height in pixels of the fully open view; no setter changes it, so every run scales between 0
     * and 120.
     */
    private int targetHeight = 120;
    private boolean isOpening;
    private boolean isVisible;
    private boolean shouldSwap;

    @Inject
    public SlideUtil(Provider<Context> contextProvider) {
        this.setDuration(500);
        // The context provider is read only here, to load the interpolator that shapes
        // interpolatedTime.
        this.setInterpolator(AnimationUtils.loadInterpolator(contextProvider.get(), android.R.anim.accelerate_decelerate_interpolator));
    }

    public void setExpandedView(TextView view) {
        this.expandedView = view;
    }

    public void setTruncatedView(TextView view) {
        this.truncatedView = view;
    }

    public void setIsOpening(boolean opening) {
        this.isOpening = opening;
    }

    public void setShouldSwap(boolean shouldSwap) {
        this.shouldSwap = shouldSwap;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (shouldSwap) {
            if (isOpening) {
                // Height grows in step with the eased time, e.g. interpolatedTime 0.5 gives
                // (int)(120 * 0.5) = 60.
                int newHeight = (int)(targetHeight * interpolatedTime);

                // Grow the expanded view; when visible, only resize once past the minimum height.
                expandedView.setMaxLines(10);
                expandedView.setVisibility(View.VISIBLE);

                if (isVisible) {
                    // Heights under 40 are skipped while visible, e.g. time 0.25 gives 30 and
                    // leaves the view as it was, while 0.4 gives 48 and is applied.
                    if (newHeight >= 40) {
                        // A new ScrollingMovementMethod is set on each frame past the threshold so
                        // the up to ten lines can scroll inside the shorter box.
                        expandedView.setMovementMethod(new ScrollingMovementMethod());
                        expandedView.getLayoutParams().height = newHeight;
                        expandedView.requestLayout();
                    }
                }
                else {
                    expandedView.getLayoutParams().height = newHeight;
                    expandedView.requestLayout();
                }
            }
            else {
                // Height falls as time rises, e.g. interpolatedTime 0.75 gives (int)(120 * 0.25) =
                // 30.
                int newHeight = (int)(targetHeight * (1 - interpolatedTime));

                // Shrink the view, stopping at the minimum height while it stays visible.
                if (newHeight <= 40 && isVisible) {
                    expandedView.setMovementMethod(null);
                    expandedView.setMaxLines(1);
                    // Clamping to 40 means a visible view never shrinks below one line, whatever
                    // the remaining time.
                    newHeight = 40;
                }

                // The int cast reaches 0 only when 120 * (1 - t) drops below 1, so the view is
                // hidden just at the very end of the run.
                if (newHeight <= 0 && !isVisible) {
                    expandedView.setMaxLines(0);
                    expandedView.setVisibility(View.GONE);
                }

                expandedView.getLayoutParams().height = newHeight;
                expandedView.requestLayout();
            }
        }
        else {
            // Resize the height of the view as well as swap the truncated view with the
            // expanded view at the minimum height.
            if (isOpening) {
                int newHeight = (int)(targetHeight * interpolatedTime);

                // Checking truncatedView's visibility makes the swap run once: after the first
                // frame at or above 50 pixels (t of at least about 0.42), truncatedView is GONE
                // and the test fails.
                if (newHeight >= 50 && truncatedView.getVisibility() == View.VISIBLE) {
                    truncatedView.setVisibility(View.GONE);
                    expandedView.setSingleLine(false);
                    expandedView.setEllipsize(null);
                    expandedView.setMaxLines(7);
                    expandedView.setVisibility(View.VISIBLE);
                }

                expandedView.getLayoutParams().height = newHeight;
                expandedView.requestLayout();
            }
            else {
                int newHeight = (int)(targetHeight * (1 - interpolatedTime));

                // The GONE check makes this swap back run only once, on the first frame at or
                // below 50 pixels.
                if (newHeight <= 50 && truncatedView.getVisibility() == View.GONE) {
                    // Once the minimum height is reached, hide the expanded view and
                    // show the truncated one again.
                    expandedView.setSingleLine(true);
                    expandedView.setEllipsize(TextUtils.TruncateAt.END);
                    expandedView.setVisibility(View.GONE);
                    truncatedView.setSingleLine(true);
                    truncatedView.setEllipsize(TextUtils.TruncateAt.END);
                    truncatedView.setVisibility(View.VISIBLE);
                }

                // The height keeps being written after expandedView is hidden, so it ends at 0
                // when the run completes.
                expandedView.getLayoutParams().height = newHeight;
                expandedView.requestLayout();
            }
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that this animation changes the view's bounds.
        return true;
    }
}
