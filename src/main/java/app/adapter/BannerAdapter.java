/*
 * Shows a strip of banner cards, each either a looping Lottie animation or a bitmap fetched with
 * Picasso, chosen by a parallel list of type codes. types and urls are read at the same index, and
 * the item count comes from urls, so types must be at least as long. A loading animation plays
 * while a bitmap is fetched. Clicks report the position stored in the row tag to an optional
 * OnItemClickListener.
 */
package app.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AnimationView;

import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> implements View.OnClickListener {
    private Context context;
    private List<String> types;
    private List<String> urls;
    private OnItemClickListener listener;

    public BannerAdapter(Context context, List<String> types, List<String> urls) {
        this.context = context;
        this.types = types;
        this.urls = urls;
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        Logger.verbose("BannerInfoAdapter", "onBindViewHolder:" + position);

        // Each card is 100 px narrower than the screen; for example, a 1080 px wide screen gives
        // 980 px cards.
        int screenWidth = WidgetUtils.screenWidthPixels(context);
        ViewGroup.LayoutParams layout = holder.layout.getLayoutParams();
        layout.width = screenWidth - 100;
        holder.layout.setLayoutParams(layout);

        String url = urls.get(position);
        Logger.verbose("BannerInfoAdapter", "type:" + types.get(position));

        // The loading animation starts on every bind, and each branch below stops and hides it in
        // its own way.
        holder.loading.playAnimation();
        holder.loading.setRepeatCount(ValueAnimator.INFINITE);

        // The bitmap view's tag holds the Picasso target from an earlier bind; cancelling it keeps
        // a late bitmap of the old banner out of this recycled card.
        if (holder.bitmap.getTag() instanceof com.squareup.picasso.Target) {
            com.squareup.picasso.Picasso.get().cancelRequest((com.squareup.picasso.Target) holder.bitmap.getTag());
        }
        // Type "2" is not fetched through Picasso, so the bitmap view and loading animation are
        // hidden at once and the URL goes straight to the Lottie view.
        if ("2".equals(types.get(position))) {
            holder.bitmap.setVisibility(View.GONE);
            holder.loading.cancelAnimation();
            holder.loading.setVisibility(View.GONE);
            holder.lottie.setAnimationFromUrl(url);
            holder.lottie.setVisibility(View.VISIBLE);
            holder.lottie.playAnimation();
            holder.lottie.setRepeatCount(ValueAnimator.INFINITE);

        } else {
            // The loading animation and the Lottie view are hidden only once a bitmap arrives, so
            // the loading animation keeps running while Picasso works.
            com.squareup.picasso.Target bitmapTarget = new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom loadedFrom) {
                    holder.loading.cancelAnimation();
                    holder.loading.setVisibility(View.GONE);
                    holder.lottie.setVisibility(View.GONE);
                    holder.bitmap.setImageBitmap(bitmap);
                    holder.bitmap.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // On failure the loading animation is stopped after a 10-second delay rather
                    // than at once, and the bitmap view is left as it was.
                    Logger.verbose("BannerInfoAdapter", "onBitmapFailed:" + e);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.loading.cancelAnimation();
                        }
                    }, 10000);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            com.squareup.picasso.Picasso.get().load(url).into(bitmapTarget);
            // Keeps a strong reference so the target is not garbage-collected before loading ends
            holder.bitmap.setTag(bitmapTarget);
        }
        // Stores the bind-time position for onClick; the bitmap view's separate tag keeps the
        // Picasso target.
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycle_bitmap, parent, false);
        view.setOnClickListener(this);
        return new BannerViewHolder(view);
    }

    public BannerAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        // The count follows urls, and types is indexed at these same positions.
        return urls.size();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view, (int) view.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Looks up the card's child views once per inflated row.
     */
    protected static class BannerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView bitmap;
        AnimationView lottie;
        AnimationView loading;

        public BannerViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_layout);
            bitmap = itemView.findViewById(R.id.item_bitmap);
            lottie = itemView.findViewById(R.id.item_lottie);
            loading = itemView.findViewById(R.id.item_loading);
        }
    }
}
