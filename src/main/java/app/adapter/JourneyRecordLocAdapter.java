/*
 * Shows the journey history as a vertical list of blocks. Each block has a year-month heading, a
 * line with the monthly and total counts, and a nested list of that block's records driven by
 * JourneyRecordItemAdapter. A null entry in the list is shown as a loading row with an animated
 * dots bar: getItemViewType returns 0 for records and 1 for null, and onCreateViewHolder inflates
 * the matching layout. addRecords appends further pages to the same list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.charging.model.ChargingRecord;
import app.parking.json.Logger;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AutoTextResizeTextView;
import com.velranor.velranor.view.DotsProgressBar;

import java.util.List;

public class JourneyRecordLocAdapter extends RecyclerView.Adapter<JourneyRecordLocAdapter.BaseViewHolder> {

    private Context context;

    /**
     * Shared with the caller. addRecords appends to it, and null entries mark the loading row.
     */
    private List<ChargingRecord> records;

    public JourneyRecordLocAdapter(Context context, List<ChargingRecord> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * Appends a page at the end and notifies only the new range. Example: with 10 entries and 5
     * new ones, the notice covers positions 10 to 14. A null page is ignored.
     */
    public void addRecords(List<ChargingRecord> newRecords) {
        if(newRecords != null) {
            int currentSize = records.size();
            records.addAll(newRecords);
            notifyItemRangeInserted(currentSize, newRecords.size());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        Logger.verbose("JourneyRecordLocAdapter", "onBindViewHolder:");
        // Progress holders get nothing bound here; their dots bar was started when the holder was
        // created.
        if(holder instanceof  RecordViewHolder) {
            RecordViewHolder recordHolder = (RecordViewHolder)holder;
            ChargingRecord record = records.get(position);
            String thisMonthCount = record.getThisMonthCount();
            String userTotalCount = record.getUserTotalCount();
            // The format string takes the month count first and the total count second.
            recordHolder.userDataView.setText(String.format(context.getString(R.string.journey_record_user_data), thisMonthCount, userTotalCount));

            String year = record.getYear();
            String month = record.getMonth();

            // The heading is filled only when both year and month are present; otherwise it is
            // left as it is.
            if(!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month)) {
                recordHolder.yearView.setText(String.format(context.getString(R.string.journey_record_year_month), year, month));
            }

            // If the divider drawable cannot be loaded, the decoration keeps its default divider.
            DividerItemDecoration yearDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider_light_grey);
            if(drawable != null){
                yearDecoration.setDrawable(drawable);
            }
            // A recycled holder already carries its divider
            if(recordHolder.monthList.getItemDecorationCount() == 0) {
                recordHolder.monthList.addItemDecoration(yearDecoration);
            }

            // The nested list gets a fresh vertical layout manager and adapter on each bind.
            // Nested scrolling is turned off so the outer list scrolls the whole block.
            LinearLayoutManager monthLayoutManager = new LinearLayoutManager(context);
            monthLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recordHolder.monthList.setLayoutManager(monthLayoutManager);
            recordHolder.monthList.setNestedScrollingEnabled(false);
            // The nested adapter works on the record's own list, so a deletion in a month row
            // changes that record's data.
            JourneyRecordItemAdapter monthAdapter = new JourneyRecordItemAdapter(context, record.getUserRecord());
            recordHolder.monthList.setAdapter(monthAdapter);
            holder.itemView.setTag(position);
        }
    }

    @NonNull
    @Override
    public JourneyRecordLocAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        BaseViewHolder holder;
        // View type 0 from getItemViewType means a record block; any other value inflates the
        // progress row.
        if(viewType == 0) {
            View recordLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey_record_loc, parent, false);
            holder = new RecordViewHolder(recordLayout);
        } else {
            View progressLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            holder = new ProgressViewHolder(progressLayout);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (records != null) ? records.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry stands for the loading row
        if(records.get(position) != null) {
            return 0;
        }
        return 1;
    }

    /**
     * Common base type so the adapter can hold record and progress holders in one type.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the year heading, the count line and the nested month list of one record block.
     */
    static class RecordViewHolder extends BaseViewHolder {
        TextView yearView;
        AutoTextResizeTextView userDataView;
        RecyclerView monthList;

        public RecordViewHolder(View v) {
            super(v);

            yearView = itemView.findViewById(R.id.journey_record_loc_year);
            userDataView = itemView.findViewById(R.id.journey_record_loc_user_data);
            monthList = itemView.findViewById(R.id.list_journey_record_loc_by_month);
        }
    }

    static class ProgressViewHolder extends BaseViewHolder {

        DotsProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = itemView.findViewById(R.id.progressbar);
            // The animation starts as soon as the row is created, because onBindViewHolder leaves
            // this holder alone.
            progressBar.start();
        }
    }
}
