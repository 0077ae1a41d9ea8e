/*
 * Builds alpha animations that fade a view in (opacity 0 to 1) or out (1 to 0). The shorthand
 * methods pass a 500 ms default and interpolator code 0 to the two builders. Both builders turn
 * the int code into an interpolator through interpolatorFor.
 */
package app.parking.json;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class FadeAnimations {

    public static AlphaAnimation fadeIn() {
        return buildFadeIn(500, 0);
    }

    public static AlphaAnimation fadeIn(long duration) {
        return buildFadeIn(duration, 0);
    }

    public static AlphaAnimation buildFadeIn(long duration, int interpolator) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration);
        anim.setInterpolator(interpolatorFor(interpolator));
        return anim;
    }

    public static AlphaAnimation fadeOut() {
        return buildFadeOut(500, 0);
    }

    public static AlphaAnimation buildFadeOut(long duration, int interpolator) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(duration);
        anim.setInterpolator(interpolatorFor(interpolator));
        return anim;
    }

    /**
     * Code 1 speeds up and 2 slows down. Any other value, including the 0 the shorthands pass,
     * falls back to accelerate-then-decelerate. A new interpolator is created on each call.
     */
    private static Interpolator interpolatorFor(int type) {
        switch (type) {
            case 1:
                return new AccelerateInterpolator();
            case 2:
                return new DecelerateInterpolator();
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }
}
