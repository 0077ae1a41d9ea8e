/*
 * Manages a list of up to ten editable cards, numbered from 1. Each card has a free-text position
 * field and a grid of connector choices. Each bind builds a new connector adapter from a
 * string-array resource and attaches a fresh text watcher. Both report to one ConnectorListener,
 * tagged with the card's 1-based number. addItem and removeLastItem grow or shrink the backing
 * list, keeping between one and ten cards.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import app.charging.model.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class LocationFilterAdapter extends RecyclerView.Adapter<LocationFilterAdapter.PocViewHolder> {

    protected static class PocViewHolder extends RecyclerView.ViewHolder {
        RecyclerView pocConnector;
        EditText pocPosition;
        TextWatcher positionWatcher;

        public PocViewHolder(View view) {
            super(view);
            pocPosition = view.findViewById(R.id.poc_position);
            pocConnector = view.findViewById(R.id.poc_connector);
        }
    }

    private ConnectorListener listener;
    private View inflatedView;
    private Context context;
    private List<SelectableItem> items;
    private String[] connectorTexts;
    /**
     * Used both as the GridLayoutManager column count and as an argument to
     * FilterConnectorAdapter, so the two always agree.
     */
    private final int spanCount = 4;

    public LocationFilterAdapter(List<SelectableItem> list) {
        this.items = list;
    }

    public LocationFilterAdapter setListener(ConnectorListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public PocViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        inflatedView = LayoutInflater.from(context).inflate(R.layout.item_find_new_loc_poc_card, parent, false);
        return new PocViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull final PocViewHolder holder, int position) {

        // Card numbers are 1-based: the card at position 0 reports as number 1.
        final int pocNumber = position + 1;
        // The connector list is rebuilt on every bind with all entries unselected, so selections
        // made in a connector grid are not restored when its card is bound again.
        connectorTexts = context.getResources().getStringArray(R.array.loc_filter_connector_text);

        List<SelectableItem> connectorItemList = new ArrayList<>();
        for (int i = 0; i < connectorTexts.length; i++) {
            SelectableItem item = new SelectableItem();
            item.setText(connectorTexts[i]);
            item.setSelected(false);
            connectorItemList.add(item);
        }
        final FilterConnectorAdapter connectorAdapter = new FilterConnectorAdapter(connectorItemList, spanCount);
        holder.pocConnector.setLayoutManager(new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false));
        holder.pocConnector.setAdapter(connectorAdapter);
        // The anonymous listener captures pocNumber from this bind, so connector changes are
        // reported for the card the holder currently shows.
        connectorAdapter.setOnFilterChangeListener(new FilterConnectorAdapter.OnFilterChangeListener() {
            @Override
            public void onFilterChanged(String filter) {
                if (LocationFilterAdapter.this.listener != null) {
                    LocationFilterAdapter.this.listener.onConnectorSelected(pocNumber, filter);
                }
            }
        });

        // A recycled holder still has its previous watcher on the EditText. Removing it stops a
        // second watcher from reporting edits under the card number of the earlier bind.
        if (holder.positionWatcher != null) {
            holder.pocPosition.removeTextChangedListener(holder.positionWatcher);
        }
        holder.positionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cleared field is reported as empty, so the listener drops the last text it
                // received.
                if (s.length() < 1) {
                    if (LocationFilterAdapter.this.listener != null) {
                        listener.onPositionChanged(pocNumber, "");
                    }
                    return;
                }
                if (LocationFilterAdapter.this.listener != null) {
                    // Surrounding whitespace is trimmed, so a field holding only spaces is
                    // reported as an empty string.
                    listener.onPositionChanged(pocNumber, s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.pocPosition.addTextChangedListener(holder.positionWatcher);

        holder.itemView.setTag(position);
    }

    public void addItem() {
        int position = getItemCount();
        // Caps the list at ten cards; calls made at ten cards are ignored.
        if (position < 10) {
            SelectableItem item = new SelectableItem();
            items.add(item);
            notifyItemInserted(position);
        }
    }

    public void removeLastItem() {
        int position = getItemCount();
        // Removes only while more than one card exists, so the last remaining card cannot be
        // removed.
        if (position > 1) {
            items.remove(position - 1);
            notifyItemRemoved(position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    public interface ConnectorListener {
        void onPositionChanged(int pocNumber, String position);
        void onConnectorSelected(int pocNumber, String connector);
    }
}
