/*
 * Runs the add animation at once inside animateAdd instead of queuing it for runPendingAnimations,
 * and reports its end through dispatchAddFinished. Each new card is first flattened to zero
 * height, then scaled back to full height.
 */
package com.zenrinor.launcher.leftscreen.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * the left screen's card animations: a card that joins the list unfolds from its top edge with
 * the given interpolator; moves and removals as the default animator does them
 */
public class LeftScreenItemAnimator extends DefaultItemAnimator {

    private final Interpolator interpolator;

    public LeftScreenItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Cancels any animation still running on this reused view, so it can't overwrite the scale
        // set here.
        view.animate().cancel();
        // The pivot at the top edge makes the card grow downward from there.
        view.setPivotY(0);
        view.setScaleY(0);
        view.animate().scaleY(1).setInterpolator(interpolator).setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener so a later animation on this reused view doesn't
                        // call dispatchAddFinished again.
                        view.animate().setListener(null);
                        view.setScaleY(1);
                        dispatchAddFinished(holder);
                    }
                }).start();
        // Returns false because the animation has already started here and needs no
        // runPendingAnimations pass.
        return false;
    }
}
