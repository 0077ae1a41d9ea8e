/*
 * Shows one news item received as the serialized News in the "news_info" extra. Title, date and
 * content are each set only when non-empty, so a missing field keeps the layout's default text.
 * The image is loaded asynchronously by Picasso, and the photo area is made visible only after the
 * bitmap arrives. Back and cancel both finish with RESULT_OK and a slide-down animation.
 */
package com.velranor.velranor.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.charging.model.News;
import app.parking.json.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SmithNewsDetailActivity extends AppCompatActivity {

    private View photoLayout;
    private TextView titleView;
    private TextView dateView;
    private ImageView photoView;
    private TextView contentView;

    /**
     * Shared by the back key and the cancel button so both return RESULT_OK with the same exit
     * animation.
     */
    private void finishWithResult () {
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    public void onCancelButtonClick(View view) {
        finishWithResult();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);
        WidgetUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_smith_news_detail);

        // Same status-bar offset as the list screen: the control bar's top padding becomes status
        // height plus the standard top padding.
        final int statusHeight = WidgetUtils.statusBarHeight(this);
        if (statusHeight > 0) {
            final Resources resources = getResources();
            final int paddingTop = statusHeight + resources.getDimensionPixelSize(R.dimen.general_padding_top);
            final View controlBar = findViewById(R.id.control_bar);
            controlBar.setPadding(0, paddingTop, 0, 0);
        }

        photoLayout = findViewById(R.id.news_photo_layout);
        titleView = findViewById(R.id.news_title);
        dateView = findViewById(R.id.news_date);
        photoView = findViewById(R.id.news_photo);
        contentView = findViewById(R.id.news_content);

        // A missing intent or a missing News leaves every view at its layout default.
        Intent intent = getIntent();
        if (intent != null) {
            News news = (News) intent.getSerializableExtra("news_info");
            if (news != null) {

                String title = news.getTitle();

                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }

                // The stored timestamp is parsed as GMT by WidgetUtils and shown as year/month/day
                // in the device's default locale and time zone.
                String postDate = news.getNewsDatetime();

                if (!TextUtils.isEmpty(postDate)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    String formattedDate = formatter.format(WidgetUtils.parseGmtTimestamp(postDate));
                    dateView.setText(formattedDate);
                }

                String imageUrl = news.getImageUrl();

                if (!TextUtils.isEmpty(imageUrl)) {
                    // Both callbacks are empty, so a failed download leaves the photo area in
                    // whatever visibility the layout gives it, and no placeholder is shown.
                    Target picassoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            photoView.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    Picasso.get()
                            .load(imageUrl)
                            .into(picassoTarget);

                    // Picasso holds Targets only weakly, so the tag keeps a strong reference;
                    // without it the Target could be garbage-collected before the bitmap arrives.
                    photoView.setTag(picassoTarget);
                }

                String content = news.getNewsContent();

                if (!TextUtils.isEmpty(content)) {
                    contentView.setText(content);
                }
            }

        }
    }
}
