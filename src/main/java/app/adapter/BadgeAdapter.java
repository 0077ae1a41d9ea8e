/*
 * Binds a list of Badge records to item_badge rows, showing each badge's icon, name, group label
 * and a two-color gradient line above and below it. onCreateViewHolder inflates a row and
 * registers the adapter itself as the row's click handler. onBindViewHolder fills the row and
 * stores the adapter position in the row's tag, which onClick later reads and passes to the
 * optional OnBadgeClickListener. Icons load asynchronously, so each bind first clears and cancels
 * whatever a recycled holder was still showing or loading.
 */
package app.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AnimationView;

import app.charging.model.Badge;

import java.util.List;

public class BadgeAdapter extends RecyclerView.Adapter<BadgeAdapter.BadgeViewHolder> implements View.OnClickListener {
    /**
     * Comes from the constructor, or from the parent view in onCreateViewHolder when it is null;
     * it is only used there to inflate rows.
     */
    private Context context;
    private List<Badge> badges;
    /**
     * Optional; while null, clicks on rows are ignored.
     */
    private OnBadgeClickListener listener;

    public BadgeAdapter(Context context, List<Badge> badges) {
        this.context = context;
        this.badges = badges;
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeViewHolder holder, int position) {
        Badge badge = badges.get(position);

        String badgeImageUrl = badge.getBadgeCompleteImg();
        // A recycled holder may still show the previous badge, so both icon views are hidden and
        // the bitmap is cleared before the code decides which view to use.
        holder.lottieIcon.setVisibility(View.INVISIBLE);
        holder.pngIcon.setVisibility(View.INVISIBLE);
        holder.pngIcon.setImageDrawable(null);
        // The png view's tag holds the Picasso target from an earlier bind; cancelling it stops a
        // late bitmap of the old badge from landing in this row.
        if (holder.pngIcon.getTag() instanceof com.squareup.picasso.Target) {
            com.squareup.picasso.Picasso.get().cancelRequest((com.squareup.picasso.Target) holder.pngIcon.getTag());
        }
        if (!TextUtils.isEmpty(badgeImageUrl)) {
            // Badge type "2" is played as a Lottie animation from the URL and loops forever
            // (repeat count -1). Any other type is fetched as a bitmap through Picasso. With an
            // empty URL, both icon views stay hidden.
            if ("2".equals(badge.getBadgeType())) {
                holder.lottieIcon.setVisibility(View.VISIBLE);
                holder.lottieIcon.setAnimationFromUrl(badgeImageUrl);
                holder.lottieIcon.playAnimation();
                holder.lottieIcon.setRepeatCount(ValueAnimator.INFINITE);

            } else {
                holder.pngIcon.setVisibility(View.VISIBLE);
                com.squareup.picasso.Target bitmapTarget = new com.squareup.picasso.Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom loadedFrom) {
                        holder.pngIcon.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                com.squareup.picasso.Picasso.get().load(badgeImageUrl).into(bitmapTarget);
                // Keeps a strong reference so the target is not garbage-collected before loading ends
                holder.pngIcon.setTag(bitmapTarget);
            }
        }

        String badgeName = badge.getBadgeName();
        holder.name.setText(badgeName);

        // Maps the group code to an index for the label below: "1" gives 0, "3" gives 1, "4" gives
        // 2, "2" gives 3, and anything else gives -1. Both 3 and -1 reach the default label, so
        // code "2" shows the same text as an unknown code. A null group code makes this string
        // switch throw NullPointerException.
        int group;
        switch (badge.getBadgeGroup()) {
            case "1":
                group = 0;
                break;
            case "2":
                group = 3;
                break;
            case "3":
                group = 1;
                break;
            case "4":
                group = 2;
                break;
            default:
                group = -1;
        }

        String groupText;
        switch (group) {
            case 0:
                groupText = "累積成就";
                break;
            case 1:
                groupText = "身份成就";
                break;
            case 2:
                groupText = "聯盟成就";
                break;
            default:
                groupText = "解鎖成就";
        }
        holder.group.setText(groupText);

        // Both color strings must be in a form Color.parseColor accepts, such as "#RRGGBB"; any
        // other value makes it throw and the bind fails.
        String startColor = badge.getBadgeLineColorStart();
        String endColor = badge.getBadgeLineColorEnd();
        // One drawable instance is shared by the top and bottom lines, so the two lines always
        // show the same gradient.
        GradientDrawable colors = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});

        holder.lineTop.setImageDrawable(colors);
        holder.lineBottom.setImageDrawable(colors);

        // Stores the bind-time position for onClick. This is the row's own tag, separate from the
        // png icon's tag that holds the Picasso target.
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public BadgeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built with a null one.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_badge, parent, false);
        view.setOnClickListener(this);
        return new BadgeViewHolder(view);
    }

    public BadgeAdapter setOnBadgeClickListener(OnBadgeClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The tag is the Integer set in onBindViewHolder, unboxed here; the listener receives
            // that position.
            listener.onItemClick(view, (int) view.getTag());
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so later binds skip findViewById.
     */
    static class BadgeViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView lineTop;
        private ImageView lineBottom;
        private TextView group;
        private AnimationView lottieIcon;
        private ImageView pngIcon;

        private BadgeViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.badge_name);
            lineTop = itemView.findViewById(R.id.badge_line_top);
            lineBottom = itemView.findViewById(R.id.badge_line_bottom);
            group = itemView.findViewById(R.id.badge_group);
            lottieIcon = itemView.findViewById(R.id.badge_icon_lottie);
            pngIcon = itemView.findViewById(R.id.badge_icon_png);
        }
    }

    public interface OnBadgeClickListener {
        void onItemClick(View view, int position);
    }
}
