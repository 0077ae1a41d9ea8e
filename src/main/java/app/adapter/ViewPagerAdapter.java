/*
 * Pages a fixed list of prebuilt views in a ViewPager, optionally with titles. instantiateItem
 * adds the view at a position to the container and returns that same view as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes the view again.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private String[] titles;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    public ViewPagerAdapter(ArrayList<View> views, String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count comes from views only, not from titles.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = views.get(position);
        container.removeView(view);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return views.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or empty titles array yields no page title.
        if (titles != null && titles.length > 0) {
            // A position past the end of titles throws ArrayIndexOutOfBoundsException.
            return titles[position];
        } else {
            return null;
        }
    }
}
