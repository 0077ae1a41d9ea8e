/*
 * Shows a three-page swipeable tutorial with a page indicator and one animation per page, and
 * returns whether the user finished or skipped it. onCreate inflates the pages into a ViewPager.
 * Selecting a page lights its indicator dot and plays only that page's animation. Skip records a
 * per-user preference and returns RESULT_CANCELED; start returns RESULT_OK.
 */
package com.velranor.velranor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.view.AnimationView;

import app.adapter.ViewPagerAdapter;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.ArrayList;
import java.util.Objects;

public class V2XTutorialActivity extends AppCompatActivity {

    private ViewPager tutorialPager;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private AnimationView animation1;
    private AnimationView animation2;
    private AnimationView animation3;

    /**
     * Pages are inflated without a parent and handed to ViewPagerAdapter in order, so list indexes
     * 0 to 2 are the pager positions used by the switches below. The animation views are taken
     * from each page before the adapter is set.
     */
    private void initTutorialPages() {
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE. requireNonNull fails at once
        // if no inflater is returned.
        LayoutInflater inflater = (LayoutInflater)getSystemService("layout_inflater");
        Objects.requireNonNull(inflater);
        View firstPage = ((LayoutInflater)inflater).inflate(R.layout.v2x_tutorial_first, null);
        View secondPage = inflater.inflate(R.layout.v2x_tutorial_second, null);
        View thirdPage = inflater.inflate(R.layout.v2x_tutorial_third, null);

        Logger.verbose("TutorialActivity", "initialTutorial");

        ArrayList<View> viewArrayList = new ArrayList<>();
        viewArrayList.add(firstPage);
        viewArrayList.add(secondPage);
        viewArrayList.add(thirdPage);

        animation1 = firstPage.findViewById(R.id.v2x_tutorial_1_animation);
        animation2 = secondPage.findViewById(R.id.v2x_tutorial_2_animation);
        animation3 = thirdPage.findViewById(R.id.v2x_tutorial_3_animation);

        tutorialPager.setAdapter(new ViewPagerAdapter(viewArrayList));

        tutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.verbose("TutorialActivity", "onPageScrollStateChanged:" + state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.verbose("TutorialActivity", "onPageScrolled:" + position);
            }

            @Override
            public void onPageSelected(int position) {
                Logger.verbose("TutorialActivity", "onPageSelected:" + position);
                updateIndicators(position);
                playAnimationForPage(position);
            }
        });

        // The pager already sits at item 0, so this does not trigger onPageSelected. The first
        // animation is therefore started directly on the next line.
        tutorialPager.setCurrentItem(0);
        animation1.playAnimation();
    }

    /**
     * Starts the selected page's animation and cancels the other two, so at most one runs; a
     * position outside 0 to 2 changes nothing.
     */
    private void playAnimationForPage(int position) {
        switch (position) {
            case 0:
                animation1.playAnimation();
                animation2.cancelAnimation();
                animation3.cancelAnimation();
                break;
            case 1:
                animation2.playAnimation();
                animation1.cancelAnimation();
                animation3.cancelAnimation();
                break;
            case 2:
                animation3.playAnimation();
                animation2.cancelAnimation();
                animation1.cancelAnimation();
                break;
            default:
                // do nothing
        }
    }

    /**
     * Lights exactly one of the three dots for positions 0 to 2; any other position leaves the
     * dots as they are.
     */
    private void updateIndicators(int position) {
        switch (position) {
            case 0:
                indicator1.setImageResource(R.drawable.obj_indicatior_on);
                indicator2.setImageResource(R.drawable.obj_indicatior_off);
                indicator3.setImageResource(R.drawable.obj_indicatior_off);
                break;
            case 1:
                indicator1.setImageResource(R.drawable.obj_indicatior_off);
                indicator2.setImageResource(R.drawable.obj_indicatior_on);
                indicator3.setImageResource(R.drawable.obj_indicatior_off);
                break;
            case 2:
                indicator1.setImageResource(R.drawable.obj_indicatior_off);
                indicator2.setImageResource(R.drawable.obj_indicatior_off);
                indicator3.setImageResource(R.drawable.obj_indicatior_on);
                break;
            default:
                // do nothing
        }
    }

    /**
     * The pager must be found before initTutorialPages, which sets its adapter. The indicators are
     * looked up afterwards, which works because they are read only when a later page selection
     * occurs.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.v2x_tutorial);
        tutorialPager = findViewById(R.id.v2x_tutorial_page);
        initTutorialPages();
        indicator1 = findViewById(R.id.main_page_indicator);
        indicator2 = findViewById(R.id.second_page_indicator);
        indicator3 = findViewById(R.id.third_page_indicator);
    }

    /**
     * Stores false under the per-user key from WidgetUtils.appendUserId, then returns
     * RESULT_CANCELED with an empty intent.
     */
    public void onV2XTutorialSkipButtonClick(View view) {
        AppPreferences.putBoolean(this, WidgetUtils.appendUserId("key_is_show_smith_tutorial"), false);
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.tab_select_fade_in, R.anim.tab_select_fade_out);
    }

    /**
     * Unlike skip, this writes no preference; it returns RESULT_OK and closes with the same fade
     * transition.
     */
    public void onV2XTutorialStartButtonClick(View view) {
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.tab_select_fade_in, R.anim.tab_select_fade_out);
    }
}
