/*
 * Image view that plays a frame animation as its background: showAnimation makes it visible,
 * installs the resource and starts it, and hideAnimation hides it and stops a running animation.
 */
package calronor.control.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SNAnimatedDrawable extends AppCompatImageView {

    public AnimationDrawable animationDrawable;

    public SNAnimatedDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static AnimationDrawable peekAnimation(SNAnimatedDrawable drawable) {
        return drawable.animationDrawable;
    }

    public void hideAnimation() {
        setVisibility(INVISIBLE);
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    public void showAnimation(int drawableRes) {
        setVisibility(VISIBLE);
        setBackgroundResource(drawableRes);
        // The resource must be an animation list for this cast. The start is posted to the view's
        // queue rather than run here, and hideAnimation needs this field set first.
        animationDrawable = (AnimationDrawable) getBackground();
        post(new Runnable() {
            @Override
            public void run() {
                peekAnimation(SNAnimatedDrawable.this).start();
            }
        });
    }
}
