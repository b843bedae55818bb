/*
 * Shows a dialog without a title in which the text views tagged "0" and "1" slide up one after the
 * other. onCreateView starts the shared animation on the first view. The animation's end listener
 * then clears the previous view's animation and starts the same animation on the next view, until
 * textViewIdx reaches maxTextView.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class EasterEggDialogFragment extends TrackingDialogFragment {
    static final String EASTEREGG_FRAGMENT = "EasterEggFragment";
    private Animation slideUpAnimation;
    private View view;
    /**
     * Index of the next tagged view to animate; reset to 0 each time the view is created.
     */
    private int textViewIdx;
    /**
     * Caps the chain: with 2, views "0" and "1" animate, and the listener stops once the index
     * reaches 2.
     */
    private int maxTextView = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cancelOnTouchOutside();
        textViewIdx = 0;
        view = inflater.inflate(R.layout.easteregg_dialog, container, false);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        // Filling after keeps each view at its end position instead of snapping back.
        slideUpAnimation.setFillEnabled(true);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("EASTER EGG", "onAnimationStart()");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("EASTER EGG", "onAnimationEnd()");
                // Trace: when view 0 ends the index is 1, so view 0 is cleared, view 1 starts and
                // the index becomes 2. When view 1 ends, 2 < 2 fails and the chain stops.
                if (textViewIdx < maxTextView) {
                    TextView clearTV = (TextView) view.findViewWithTag(String.valueOf(textViewIdx - 1));
                    clearTV.clearAnimation();

                    TextView nextTV = (TextView) view.findViewWithTag(String.valueOf(textViewIdx));
                    nextTV.setVisibility(View.VISIBLE);
                    nextTV.startAnimation(slideUpAnimation);

                    textViewIdx++;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.e("EASTER EGG", "onAnimationRepeat()");
            }
        });

        TextView tv = (TextView) view.findViewWithTag(String.valueOf(textViewIdx));
        tv.setVisibility(View.VISIBLE);
        tv.startAnimation(slideUpAnimation);

        textViewIdx++;

        return view;
    }

    @Override
    public void removePreviousAndShow() {
        removePreviousAndShowByName(EASTEREGG_FRAGMENT);
    }
}
