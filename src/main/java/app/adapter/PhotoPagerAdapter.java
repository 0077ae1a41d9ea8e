/*
 * Supplies ViewPager pages that each show one rounded photo card. Depending on the constructor,
 * the image comes from an array of URLs loaded with Picasso, from one bitmap, or from neither,
 * with a loading indicator shown instead. Each page's image outcome is passed to SmithMainActivity
 * through setMapSnapshot. A successful load passes the bitmap, while a failed load or the bitmap
 * constructor passes null. With exactly one URL, tapping the photo asks the activity to refresh
 * its state.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SmithMainActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    LayoutInflater inflater;

    Context context;
    /**
     * Overwritten by every instantiateItem call, so these refer only to the most recently created
     * page.
     */
    View pageView;
    ImageView loadingView;

    String[] urls = null;
    float radius;
    Bitmap bitmap;
    List<Bitmap> bitmaps = new ArrayList<>();

    private boolean showLoading = false;

    public PhotoPagerAdapter(Context context, String[] urls) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.urls = urls;
        notifyDataSetChanged();
    }

    public PhotoPagerAdapter(Context context, String[] urls, float cornerRadius) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.urls = urls;
        this.radius = cornerRadius;
        notifyDataSetChanged();
    }

    /**
     * urls stays null here, so getCount reports a single page showing only the loading indicator.
     */
    public PhotoPagerAdapter(Context context, boolean loading, float cornerRadius) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showLoading = loading;
        this.radius = cornerRadius;
        notifyDataSetChanged();
    }

    public PhotoPagerAdapter(Context context, Bitmap mapSnapshot, float cornerRadius) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmap = mapSnapshot;
        radius = cornerRadius;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Without URLs the pager still has one page, which holds either the bitmap or the loading
        // indicator. An empty URL array gives zero pages.
        return null == urls ? 1 : urls.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page view as its key object, so a page matches its
        // key only by identity.
        return view == ((FrameLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        pageView = inflater.inflate(R.layout.item_photo_pager, container, false);
        final CardView photoCardView = pageView.findViewById(R.id.item_photo_bg);
        photoCardView.setRadius(radius);
        // Each card is tagged with "photo_" plus its position, so page 2 gets "photo_2" and can be
        // found by tag.
        Object tag = "photo_" + position;
        photoCardView.setTag(tag);
        final ImageView photoView = pageView.findViewById(R.id.item_photo);
        loadingView = pageView.findViewById(R.id.item_photo_loading);
        loadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);

        // A supplied bitmap takes priority over URLs. Once it is shown, the activity's snapshot is
        // set to null.
        if (null != bitmap) {
            photoView.setImageBitmap(bitmap);
            ((SmithMainActivity)context).setMapSnapshot(null);
        } else if (null != urls && urls.length > 0) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    photoView.setImageBitmap(bitmap);
                    if (context instanceof SmithMainActivity) {
                        ((SmithMainActivity) context).setMapSnapshot(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    photoView.setImageResource(R.drawable.photo_card_parking_1);
                    if (context instanceof SmithMainActivity) {
                        ((SmithMainActivity) context).setMapSnapshot(null);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // load image through picasso
            Picasso.get().load(urls[position]).into(target);

            photoView.setTag(target); // keep a reference to the target so it is not collected

            // if only one url, make image view clickable
            if (urls.length == 1)
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof SmithMainActivity)
                            ((SmithMainActivity)context).refreshStateIfNeeded();
                    }
                });
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((FrameLayout) object);
    }
}
