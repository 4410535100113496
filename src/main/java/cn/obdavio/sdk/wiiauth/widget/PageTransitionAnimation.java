package cn.obdavio.sdk.wiiauth.widget;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.obdavio.sdk.wiiauth.widget.anim.AnimationEndCallback;

/**
 * The page change: the old page slides down and fades out over 300 ms, then callback is told.
 */
public class PageTransitionAnimation extends Animation {
    public AnimationEndCallback callback;

    public PageTransitionAnimation() {
        setDuration(300);
        setInterpolator(new AccelerateInterpolator());
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) callback.onEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.setAlpha(1f - interpolatedTime);
        t.getMatrix().setTranslate(0, interpolatedTime * 200f);
    }
}
