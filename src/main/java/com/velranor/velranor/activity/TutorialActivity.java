/*
 * Runs a first-launch tutorial of three swipeable pages and then opens SmithMainActivity. onCreate
 * reads a boolean preference that defaults to true; when it is false, the activity goes straight
 * to the main screen and returns before any layout is set. Otherwise initTutorialPages fills the
 * ViewPager and listens for page changes, which drive updateIndicators and updateButtons. Leaving
 * through the skip button, or through the next button on the last page, stores false, so later
 * launches skip the tutorial.
 */
package com.velranor.velranor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;

import app.adapter.ViewPagerAdapter;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.ArrayList;
import java.util.Objects;

public class TutorialActivity extends AppCompatActivity {

    private static final String TAG = "TutorialActivity";

    private ViewPager tutorialPager;
    private TextView nextButton;
    private TextView skipButton;


    private final int pageCount = 2;
    private int currentPage = 0;


    private ImageView firstIndicator, secondIndicator, thirdIndicator;

    private SharedPreferences preferences;
    private boolean showTutorial = false;

    /**
     * Starts the main screen with a cross-fade passed as activity options, then finishes so that
     * back does not return to the tutorial.
     */
    private void goToMain(){

        final Bundle optionsCompat = ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
        final Intent homeIntent = new Intent(TutorialActivity.this, SmithMainActivity.class);
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent, optionsCompat);
        finish();
    }

    private void initTutorialPages(){
        final LayoutInflater mLi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(mLi);
        // Pages are inflated without a parent. Their order in the list gives the page indexes 0, 1
        // and 2 used by the indicator and button updates.
        final View mainPage = mLi.inflate(R.layout.tutorial_first, null);
        final View secondPage = mLi.inflate(R.layout.tutorial_second, null);
        final View thirdPage = mLi.inflate(R.layout.tutorial_third, null);

        Logger.debug(TAG,"initialTutorial");

        final ArrayList<View> list = new ArrayList<>();
        list.add(mainPage);
        list.add(secondPage);
        list.add(thirdPage);

        final ViewPagerAdapter adapter = new ViewPagerAdapter(list);
        tutorialPager.setAdapter(adapter);

        tutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                updateIndicators(i);
                updateButtons(i);
            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Item 0 is already the current item, so no page-selected event is expected here. That
        // matters because the indicator views are looked up only after this method returns.
        tutorialPager.setCurrentItem(0);
    }

    /**
     * An index outside 0 to 2 matches no case and leaves the dots unchanged.
     */
    private void updateIndicators(int index){
        switch (index){
            case 0: {
                firstIndicator.setImageResource(R.drawable.obj_dot_on);
                secondIndicator.setImageResource(R.drawable.obj_dot_off);
                thirdIndicator.setImageResource(R.drawable.obj_dot_off);
                break;
            }
            case 1:{
                firstIndicator.setImageResource(R.drawable.obj_dot_off);
                secondIndicator.setImageResource(R.drawable.obj_dot_on);
                thirdIndicator.setImageResource(R.drawable.obj_dot_off);
                break;
            }
            case 2:{
                firstIndicator.setImageResource(R.drawable.obj_dot_off);
                secondIndicator.setImageResource(R.drawable.obj_dot_off);
                thirdIndicator.setImageResource(R.drawable.obj_dot_on);
                break;
            }
        }
    }

    /**
     * Index 2 is the last page: the next button's label changes and skip is hidden, with INVISIBLE
     * keeping its space in the layout.
     */
    private void updateButtons(int currentPage){
        if(currentPage == 2){
            nextButton.setText(getString(R.string.btn_start_to_use));
            skipButton.setVisibility(View.INVISIBLE);
        }else{
            nextButton.setText(getString(R.string.btn_next));
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetUtils.setFullScreenLayout(this);

        preferences = getSharedPreferences(AppPreferences.getPreferencesName(), Context.MODE_PRIVATE);
        // A missing key counts as true, so a fresh install shows the tutorial.
        showTutorial = preferences.getBoolean("key_show_tutorial",true);
        if(!showTutorial){
            goToMain();
            return;
        }

        setContentView(R.layout.tutorial);

        skipButton = findViewById(R.id.icon_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
                // goToMain only starts the activity and calls finish, so the preference write
                // after it still runs in this click.
                showTutorial = false;
                preferences.edit().putBoolean("key_show_tutorial",showTutorial).apply();
            }
        });

        tutorialPager = findViewById(R.id.tutorial);

        initTutorialPages();

        firstIndicator = findViewById(R.id.main_page_indicator);
        secondIndicator = findViewById(R.id.second_page_indicator);
        thirdIndicator = findViewById(R.id.third_page_indicator);

        nextButton = findViewById(R.id.btn_activate);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the pager's actual position rather than trusting the field, because swipes
                // change the page without updating currentPage. On page 2 it finishes the same way
                // skip does; otherwise it advances one page, which fires onPageSelected.
                currentPage = tutorialPager.getCurrentItem();
                if(currentPage == 2){
                    goToMain();
                    showTutorial = false;
                    preferences.edit().putBoolean("key_show_tutorial",showTutorial).apply();
                }else{
                    tutorialPager.setCurrentItem(++currentPage);
                }
            }
        });


    }

}
