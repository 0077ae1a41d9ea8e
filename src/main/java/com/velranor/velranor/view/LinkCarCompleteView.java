/*
 * Shows the completion step of car linking: it inflates its layout and starts an animation while
 * it is being built. showReadyButton reveals the ready button with a fade-in. A press on that
 * button reports onCompleteConfirmed to the listener set through setCallback.
 */
package com.velranor.velranor.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.velranor.velranor.R;

import app.parking.json.FadeAnimations;

public class LinkCarCompleteView extends LinearLayout {
    /**
     * The listener is optional; a press made while it is null is ignored.
     */
    private CompleteListener callback;

    public interface CompleteListener {
        void onCompleteConfirmed();
    }

    private AutoTextResizeButton readyButton;

    public LinkCarCompleteView(Context context) {
        this(context, null);
    }

    public LinkCarCompleteView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public LinkCarCompleteView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.link_car_connect_complete_controller, this);

        // The animation starts as soon as the view is constructed, not when it is attached. The
        // listener added after it reacts to none of the four events.
        AnimationView animation = findViewById(R.id.link_car_complete_animation);
        animation.playAnimation();
        animation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        readyButton = findViewById(R.id.link_btn_car_complete_ready_to_go);
        readyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press is forwarded only if a listener is set; nothing else changes, so every
                // press reports again.
                if (callback != null) callback.onCompleteConfirmed();
            }
        });
    }

    /**
     * Hides the button when the fade starts and sets it VISIBLE when the fade ends, so the button
     * only becomes clickable at the end of the animation.
     */
    public void showReadyButton() {
        Animation fadeInAnimation = FadeAnimations.fadeIn(1000);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                readyButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                readyButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        readyButton.startAnimation(fadeInAnimation);
    }

    public void setCallback(CompleteListener callback) {
        this.callback = callback;
    }
}
