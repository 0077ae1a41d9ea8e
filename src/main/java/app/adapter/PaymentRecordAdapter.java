/*
 * Shows payment bills in a RecyclerView, one row per BillInfo, with a null entry in the same list
 * standing for a loading row at the end. Paging works by adding that footer, removing it and then
 * appending the next batch, so new rows follow the last bill rather than the footer. setRecords
 * swaps in a new list and reset empties the current one. Row taps go to an optional listener that
 * receives the bill bound to that row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AutoTextResizeTextView;
import com.velranor.velranor.view.DotsProgressBar;

import app.charging.model.BillInfo;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PaymentRecordAdapter extends RecyclerView.Adapter<PaymentRecordAdapter.BaseViewHolder> {

    /**
     * Used only to resolve the price colours while binding.
     */
    private Context context;

    private OnItemClickListener listener;

    @SuppressWarnings("unused")
    public interface OnItemClickListener {
        void onItemClick(BillInfo record);
    }

    /**
     * Held by reference, not copied, so the add, remove and clear calls below change the caller's
     * list; null elements are loading footers.
     */
    private List<BillInfo> records;

    public PaymentRecordAdapter(Context context, List<BillInfo> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * positionStart is the size before adding, so with 3 entries and 2 new ones the inserted range
     * reported is positions 3 and 4; a null batch does nothing.
     */
    @SuppressWarnings("unused")
    public void appendRecords(List<BillInfo> records) {
        if (records != null) {
            int positionStart = this.records.size();
            this.records.addAll(records);
            notifyItemRangeInserted(positionStart, records.size());
        }
    }

    /**
     * The null marker lands at the last index, which getItemViewType maps to the progress row.
     */
    @SuppressWarnings("unused")
    public void addLoadingFooter() {
        if (records != null) {
            records.add(null);
            notifyItemInserted(records.size() - 1);
        }
    }

    /**
     * Does nothing for a null or already empty list, and sends no change notice of its own.
     */
    @SuppressWarnings("unused")
    public void clearRecords() {
        if (records != null && records.size() > 0) {
            records.clear();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        Logger.verbose("PaymentRecordAdapter", "onBindViewHolder:");
        if (viewHolder instanceof RecordViewHolder) {
            RecordViewHolder holder = (RecordViewHolder) viewHolder;
            final BillInfo record = records.get(position);

            String title = record.getLocName();
            if (!TextUtils.isEmpty(title)) {
                holder.title.setText(title);
            }
            String time = record.getEndTime();
            if (!TextUtils.isEmpty(time)) {
                holder.time.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(WidgetUtils.parseGmtTimestamp(time)));
            }
            String totalPrice = record.getTotalPrice();
            // Only the exact string "0" counts as settled without the completed flag, so "0" hides
            // the fail label and uses the success colour, while "0.00" or "12" show the fail label
            // unless isPaymentCompleted is true.
            if ("0".equals(totalPrice) || record.isPaymentCompleted()) {
                holder.paymentFail.setVisibility(View.GONE);
                holder.totalPrice.setTextColor(ContextCompat.getColor(context, R.color.card_charger_info_success));
            } else {
                holder.paymentFail.setVisibility(View.VISIBLE);
                holder.totalPrice.setTextColor(ContextCompat.getColor(context, R.color.total_price_payment_fail));
            }
            // The dollar sign is prepended to the raw string, so "12" shows as $12.
            String price = "$" + totalPrice;
            holder.totalPrice.setText(price);

            // record is final, so the handler reports the bill bound in this call.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(record);
                    }
                }
            });

            // Stores this row's position on the item view as its tag.
            viewHolder.itemView.setTag(position);
        }
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 0 is a bill row; any other type, which getItemViewType gives for null entries, gets
        // the progress layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_payment_record,
                    viewGroup, false);
            return new RecordViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_bar,
                    viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * Pairs the silent clear with a full refresh so the list on screen matches the empty data.
     */
    @SuppressWarnings("unused")
    public void reset() {
        clearRecords();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (records != null) ? records.size() : 0;
    }

    // A null entry stands for the loading footer (view type 1).
    @Override
    public int getItemViewType(int position) {
        return (records.get(position) != null) ? 0 : 1;
    }

    /**
     * After removing the last entry, the new size equals its old index, e.g. 5 entries, remove
     * index 4, notify position 4.
     */
    @SuppressWarnings("unused")
    public void removeLoadingFooter() {
        if (records != null && !records.isEmpty()) {
            records.remove(records.size() - 1);
            notifyItemRemoved(records.size());
        }
    }

    /**
     * Returns the adapter so calls can be chained.
     */
    @SuppressWarnings("UnusedReturnValue")
    public PaymentRecordAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A null argument keeps the current list but still triggers a full refresh.
     */
    public void setRecords(List<BillInfo> records) {
        if (records != null) {
            this.records = records;
        }
        notifyDataSetChanged();
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the four row views once at creation so each bind reuses them.
     */
    static class RecordViewHolder extends BaseViewHolder {
        AutoTextResizeTextView title;
        AutoTextResizeTextView time;
        TextView totalPrice;
        TextView paymentFail;

        public RecordViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            totalPrice = itemView.findViewById(R.id.total_price);
            paymentFail = itemView.findViewById(R.id.payment_fail);
        }
    }

    /**
     * The dots animation starts when the holder is created, not on each bind.
     */
    static class ProgressViewHolder extends BaseViewHolder {
        DotsProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressbar);
            progressBar.start();
        }
    }
}
