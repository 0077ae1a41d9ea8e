/*
 * Shows search shortcut tags, each with an icon picked by matching its text against localized
 * string resources. A tap only forwards the view and its position to the listener; the adapter
 * changes no selection itself. The context from the constructor, or else the parent's, is needed
 * in onBindViewHolder for the string lookups.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import java.util.List;

import app.charging.model.SelectableItem;

public class SearchTagAdapter extends RecyclerView.Adapter<SearchTagAdapter.SearchTagViewHolder> implements View.OnClickListener{
    public interface OnSearchTagClickListener {
        void onItemClick(View view, int position);
    }

    private OnSearchTagClickListener listener;
    private Context context;
    private List<SelectableItem> items;
    private int selectedPosition = -1;

    public SearchTagAdapter(Context context, List<SelectableItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(SearchTagViewHolder holder, int position) {
        SelectableItem tag = items.get(position);

        String name = tag.getText();
        holder.nameView.setText(name);

        int resId = 0;
        // Text is compared with the current locale's strings and must match one exactly; anything
        // else leaves resId 0, which shows no icon.
        if (context.getString(R.string.main_favorite).equals(name)) {
            resId = R.drawable.search_tag_favorite;
        } else if (context.getString(R.string.main_hotel).equals(name)) {
            resId = R.drawable.search_tag_hotel;
        } else if (context.getString(R.string.main_mall).equals(name)) {
            resId = R.drawable.search_tag_mall;
        } else if (context.getString(R.string.main_super_charger).equals(name)) {
            resId = R.drawable.search_tag_super;
        } else if (context.getString(R.string.main_parking_lot).equals(name)) {
            resId = R.drawable.search_tag_parking;
        }
        // The icon, if any, sits to the left of the name.
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public SearchTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A context given to the constructor takes precedence; the parent's is the fallback.
        if (context == null)
            context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_search_tag, parent, false);
        itemView.setOnClickListener(this);
        return new SearchTagViewHolder(itemView);
    }

    public SearchTagAdapter setOnTagClickListener(OnSearchTagClickListener l) {
        listener = l;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Reads the position tag set in onBindViewHolder.
        int pos = (int) v.getTag();

        if (listener != null)
            listener.onItemClick(v, pos);
    }

    protected static class SearchTagViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public SearchTagViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tag_name);
        }
    }
}
