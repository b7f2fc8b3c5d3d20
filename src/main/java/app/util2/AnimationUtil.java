package app.util2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Small view animations: fades (also used as tap feedback), scale in/out and constraint moves.
 * The fade durations are the platform's short, medium and long animation times.
 */
public abstract class AnimationUtil {

    public static void fadeIn(View view, Context context) {
        fade(view, context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    public static void fadeInFast(View view, Context context) {
        fade(view, context.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public static void fadeInSlow(View view, Context context) {
        // A dialog's timer may tick after the dialog left its activity (context null); the duration is a system value.
        fade(view, (context != null ? context.getResources() : android.content.res.Resources.getSystem())
                .getInteger(android.R.integer.config_longAnimTime));
    }

    /**
     * Shows the view and fades it from transparent to opaque. A null view is ignored.
     */
    private static void fade(View view, int duration) {
        if (view == null)
            return;
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * Fades the view out over durationMs, then hides it: GONE when gone is set, else INVISIBLE.
     */
    public static void fadeOut(final View view, int durationMs, final boolean gone) {
        if (view == null)
            return;
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(durationMs);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(gone ? View.GONE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Animates the view's alpha property from one value to another; visibility is left alone.
     */
    public static void animateAlpha(View view, float from, float to, int durationMs) {
        if (view == null)
            return;
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(durationMs).start();
    }

    /**
     * Grows the view in width from nothing, or with hide shrinks it to nothing and sets it GONE.
     */
    public static void scaleHorizontal(View view, int durationMs, boolean hide) {
        scale(view, durationMs, hide, true);
    }

    /**
     * Grows the view in height from nothing, or with hide shrinks it to nothing and sets it GONE.
     */
    public static void scaleVertical(View view, int durationMs, boolean hide) {
        scale(view, durationMs, hide, false);
    }

    private static void scale(final View view, int durationMs, final boolean hide, boolean horizontal) {
        if (view == null)
            return;
        float from = hide ? 1f : 0f, to = hide ? 0f : 1f;
        ScaleAnimation animation = new ScaleAnimation(horizontal ? from : 1f, horizontal ? to : 1f,
                horizontal ? 1f : from, horizontal ? 1f : to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(durationMs);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hide)
                    view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Slides a view inside its parent ConstraintLayout by animating its horizontal bias.
     */
    public static void animateHorizontalBias(final ConstraintLayout view, float bias, int durationMs) {
        if (view == null || !(view.getLayoutParams() instanceof ConstraintLayout.LayoutParams))
            return;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(params.horizontalBias, bias);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            lp.horizontalBias = (float) animation.getAnimatedValue();
            view.setLayoutParams(lp);
        });
        animator.start();
    }

    /**
     * Moves the guideline guidelineId of root to percent (0-1) of the layout.
     */
    public static void animateConstraintLayout(ConstraintLayout root, int guidelineId, float percent, int durationMs) {
        final View guideline = root == null ? null : root.findViewById(guidelineId);
        if (guideline == null)
            return;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(params.guidePercent, percent);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            lp.guidePercent = (float) animation.getAnimatedValue();
            guideline.setLayoutParams(lp);
        });
        animator.start();
    }
}
