/*
 * Shows a splash screen for about 1.5 seconds, then opens SmithMainActivity in a new task and
 * finishes. onCreate chooses between a festival layout with an AnimationView and the normal layout
 * with a sliding icon, based on a flag that starts false, and builds the dismiss runnable.
 * onResume posts that runnable with a 1.5 second delay and onPause removes it. The timer therefore
 * restarts from zero each time the activity returns to the foreground and does not fire while
 * paused.
 */
package com.velranor.velranor.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AnimationView;

import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    private Handler handler;
    private Runnable dismissTask;
    private ValueAnimator animator;

    /*
    Special Festival Animation
     */
    private boolean showNewYear = false;
    private void dismissSplash(){

        Logger.debug(TAG,"[dismissSplash]  : " );

        if(animator != null && animator.isRunning()){
            animator.cancel();
        }
        // The home intent carries the MAIN action, the HOME category and NEW_TASK. The transition
        // is set before finish so the splash fades out as the main screen fades in.
        Intent HomeIntent = new Intent( SplashActivity.this, SmithMainActivity.class);
        HomeIntent.setAction(Intent.ACTION_MAIN);
        HomeIntent.addCategory(Intent.CATEGORY_HOME);
        HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(HomeIntent);
        overridePendingTransition(R.anim.tab_select_fade_in,R.anim.tab_select_fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG,"[dismissSplash]  : " );

        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);

        /*
        Special Festival Animation
         */
        if(showNewYear){
            setContentView(R.layout.activity_splash_new_year);
            final AnimationView festivalView = findViewById(R.id.chinese_new_year_animation);
            if(festivalView != null){
                try{
                    // If playAnimation() throws, cancelAnimation() is called on the same view and the splash continues.
                    festivalView.playAnimation();
                }catch (Exception e){
                    festivalView.cancelAnimation();
                    Logger.debug(TAG,"[SpecialFestival] Error: " + e.toString());
                }
            }

        }else{
            setContentView(R.layout.activity_splash);
            final Animation slide_in_down_animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
            findViewById(R.id.splash_icon).startAnimation(slide_in_down_animation);
        }

        handler = new Handler();
        dismissTask = new Runnable() {
            @Override
            public void run() {
                dismissSplash();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(dismissTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeCallbacks in onPause, a resume after a pause schedules one fresh 1.5
        // second delay instead of two pending dismissals.
        handler.postDelayed(dismissTask,1500);
    }
}
