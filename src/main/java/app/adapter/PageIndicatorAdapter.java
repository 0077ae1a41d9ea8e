/*
 * Draws one page-indicator dot for each entry in enabledFlags, fully opaque when the flag is true
 * and at 60% opacity when it is false.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import java.util.ArrayList;

public class PageIndicatorAdapter extends RecyclerView.Adapter<PageIndicatorAdapter.PageIndicatorViewHolder> {
    private Context context;
    /**
     * The adapter keeps the caller's list itself, so changes the caller makes appear after the
     * adapter is notified.
     */
    private ArrayList<Boolean> enabledFlags;

    public PageIndicatorAdapter(Context context, ArrayList<Boolean> enabledFlags) {
        this.context = context;
        this.enabledFlags = enabledFlags;
    }

    @Override
    public void onBindViewHolder(@NonNull PageIndicatorViewHolder holder, int position) {
        // The Boolean is unboxed here, so a null entry throws NullPointerException.
        float alpha = enabledFlags.get(position) ? 1.0f : 0.6f;
        holder.indicator.setAlpha(alpha);
    }

    @NonNull
    @Override
    public PageIndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        // No click handler is attached, so the dots only display state.
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_page_indicator, parent, false);
        return new PageIndicatorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return enabledFlags.size();
    }

    static class PageIndicatorViewHolder extends RecyclerView.ViewHolder {
        ImageView indicator;

        private PageIndicatorViewHolder(@NonNull View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.page_indicator);
        }
    }
}
