/*
 * Shows mixed search results for charge stations, marking the current query in gray inside names
 * and addresses and choosing an icon by the result's kind. Tapping a row hands its station to the
 * listener, which is the context itself. setQuery only stores the query; it shows on the next
 * bind, such as the redraw setItems triggers.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AutoTextResizeTextView;

import java.util.List;

import app.charging.model.ChargeStation2;

public class SearchAllAdapter extends RecyclerView.Adapter<SearchAllAdapter.SearchAllViewHolder> {

    public interface OnSearchItemClickListener {
        void onSearchItemSelected(ChargeStation2 station);
    }

    private OnSearchItemClickListener listener;
    private Context context;
    private List<ChargeStation2> items;
    private String query;

    public SearchAllAdapter(Context context, List<ChargeStation2> items) {
        this.context = context;
        this.items = items;
        // The cast throws ClassCastException at construction unless the context implements
        // OnSearchItemClickListener.
        this.listener = (OnSearchItemClickListener) context;
    }

    public void clear() {
        if (items != null && items.size() > 0)
            items.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchAllViewHolder holder, int position) {
        ChargeStation2 station = items.get(position);

        String name = station.getName();
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(query)) {
                // Every exact, case-sensitive occurrence of the query is wrapped in a gray font
                // tag and the text parsed as HTML; e.g. query "Park" turns "City Park" into "City
                // <font color='#6f6f6f'>Park</font>".
                name = name.replace(query, "<font color='#6f6f6f'>" + query + "</font>");
                holder.nameView.setText(Html.fromHtml(name, HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                holder.nameView.setText(name);
            }
        } else {
            // Set explicitly so a recycled row does not keep an earlier station's text.
            holder.nameView.setText("");
        }

        String address = station.getAddress();
        if (!TextUtils.isEmpty(address)) {
            if (!TextUtils.isEmpty(query)) {
                address = address.replace(query, "<font color='#6f6f6f'>" + query + "</font>");
                holder.addressView.setText(Html.fromHtml(address, HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                holder.addressView.setText(address);
            }
        } else {
            holder.addressView.setText("");
        }

        // Kinds with no case below keep this default icon.
        int resId = R.drawable.icon_search_list_google;
        ChargeStation2.SearchKind searchType = station.getSearchType();
        switch (searchType) {
            case FAVORITE:
                resId = R.drawable.icon_search_list_favorite;
                break;
            case HISTORY:
                resId = R.drawable.icon_search_list_history;
                break;
            case LOC:
                resId = R.drawable.icon_search_list_charger;
                break;
            case AREA:
                resId = R.drawable.icon_search_list_area;
                // For areas, a non-empty location number replaces the address line with a
                // formatted hint, overriding the address set above.
                String locNum = station.getLocNum();
                if (!TextUtils.isEmpty(locNum))
                    holder.addressView.setText(context.getString(R.string.main_search_area_hint, locNum));
                break;
            case MY_ADDRESS:
                resId = R.drawable.icon_search_list_common;
                break;
        }

        holder.iconView.setImageResource(resId);
        // The station is captured per bind, and the listener field is read at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSearchItemSelected(station);
            }
        });
    }

    @NonNull
    @Override
    public SearchAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_all, parent, false);

        return new SearchAllViewHolder(view);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * A null list clears the current list in place rather than replacing it; either way the whole
     * list redraws.
     */
    public void setItems(List<ChargeStation2> items) {
        if (items != null)
            this.items = items;
        else
            clear();

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SearchAllViewHolder extends RecyclerView.ViewHolder {
        AutoTextResizeTextView addressView;
        AutoTextResizeTextView nameView;
        ImageView iconView;

        public SearchAllViewHolder(@NonNull View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.address);
            nameView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.search_icon);
        }
    }

}
