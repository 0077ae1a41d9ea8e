/*
 * Draws one page-indicator dot per entry of a Boolean list, using the on image where the entry is
 * true and the off image otherwise.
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

public class PageIndicatorAdapter2 extends RecyclerView.Adapter<PageIndicatorAdapter2.PageIndicatorViewHolder> {
    private Context context;
    /**
     * Held by reference, so the caller can flip entries and refresh the adapter to move the
     * highlighted dot; its size is the number of dots.
     */
    private ArrayList<Boolean> indicators;

    public PageIndicatorAdapter2(Context context, ArrayList<Boolean> pages) {
        this.context = context;
        this.indicators = pages;
    }

    public void onBindViewHolder(@NonNull PageIndicatorAdapter2.PageIndicatorViewHolder viewHolder, int pos) {
        // Unboxing a null entry would throw, so each entry must be true or false.
        boolean isCurrentPage = this.indicators.get(pos);
        viewHolder.indicatorImage.setImageResource(isCurrentPage ? R.drawable.page_indicator_on : R.drawable.page_indicator_off);
    }

    @NonNull
    public PageIndicatorAdapter2.PageIndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
        // Uses the parent's context only when none was passed to the constructor.
        if (this.context == null) {
            this.context = group.getContext();
        }

        LayoutInflater inflater = LayoutInflater.from(this.context);
        return new PageIndicatorAdapter2.PageIndicatorViewHolder(inflater.inflate(R.layout.item_page_indicator, group, false));
    }

    public int getItemCount() {
        return this.indicators.size();
    }

    static class PageIndicatorViewHolder extends RecyclerView.ViewHolder {
        ImageView indicatorImage;

        private PageIndicatorViewHolder(@NonNull View itemView) {
            super(itemView);
            this.indicatorImage = itemView.findViewById(R.id.page_indicator);
        }
    }
}
