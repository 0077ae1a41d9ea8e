package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Lottie animation view of the app's layouts (played from a raw resource, an asset or a URL).
 */
public class AnimationView extends LottieAnimationView {

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
