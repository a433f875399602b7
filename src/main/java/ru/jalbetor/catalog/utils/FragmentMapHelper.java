/*
 * Shows and hides a map panel whose form depends on orientation. In landscape it is a plain panel
 * that fades in and out. In portrait it is a SlidingDrawer with a background view that is shown
 * while the drawer is open and handles taps on it. Both start hidden, and showPanel and closePanel
 * fade whichever view the current orientation picks through animate. The fields for the other
 * orientation stay null, so every call relies on Utils.isLand giving the same answer it gave in
 * the constructor.
 */
package ru.jalbetor.catalog.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;

public class FragmentMapHelper implements View.OnClickListener {

    /**
     * Platform short animation duration in milliseconds, read once per instance and used for every
     * fade.
     */
    private final int SHORT_ANIM_TIME = Bus.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    private SlidingDrawer mSlidingDrawer;
    private View mBackground;

    private View mMapPanel;

    public FragmentMapHelper(View root) {

        if(Utils.isLand()) {
            mMapPanel = root.findViewById(R.id.map_panel);
            // Alpha starts at 0 so the first showPanel fades from fully transparent to opaque.
            mMapPanel.setAlpha(0);
            mMapPanel.setVisibility(View.GONE);
        } else {
            mSlidingDrawer = root.findViewById(R.id.sliding_drawer);
            mSlidingDrawer.setVisibility(View.GONE);
            mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                @Override
                public void onDrawerOpened() {
                    // These listeners read mBackground only when they fire, so assigning it a few
                    // lines later is enough.
                    mBackground.setVisibility(View.VISIBLE);
                }
            });
            mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed() {
                    mBackground.setVisibility(View.GONE);
                }
            });

            mBackground = root.findViewById(R.id.background);
            mBackground.setVisibility(View.GONE);
            mBackground.setOnClickListener(this);

        }

    }

    @Override
    public void onClick(View v) {

        if(Utils.isLand()) return;

        // A tap on the background closes an open drawer; otherwise it fades the drawer itself out
        // to alpha 0.
        if(mSlidingDrawer.isOpened()) {
            mSlidingDrawer.close();
        } else {
            animate(mSlidingDrawer, 0);
        }
    }

    public void onViewCreated() {
        if(Utils.isLand()) return;

        DisplayUtils.getInstance().onSizeChanged();
        if(!Utils.isLand()) {
            // Integer division runs before the multiply, so 1920 gives 384 * 3 = 1152, and 1000
            // gives 200 * 3 = 600.
            int height = DisplayUtils.getInstance().screenHeight / 5 * 3;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mSlidingDrawer.setLayoutParams(lp);
        }
    }

    private void animate(final View view, float index) {
        // Animates from the current alpha, so a fade started mid-way continues from where the view
        // is.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), index);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a fade that ends at 0 removes the view from layout; a fade to 1 leaves it
                // visible.
                if (view.getAlpha() == 0) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animatorSet.setDuration(SHORT_ANIM_TIME);
        animatorSet.play(objectAnimator);
        animatorSet.start();

    }

    public void showPanel() {
        animate(Utils.isLand() ? mMapPanel : mSlidingDrawer, 1);
    }

    public void closePanel() {
        View panel = Utils.isLand() ? mMapPanel : mSlidingDrawer;
        // Only a fully opaque panel is faded out, so a hidden panel or one still fading in is left
        // as it is.
        if(panel.getAlpha() == 1) {
            animate(panel, 0);
        }
    }
}
