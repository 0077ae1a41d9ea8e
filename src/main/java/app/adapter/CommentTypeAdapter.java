/*
 * Shows a single row of comment-type choices that share the screen width equally, each with an
 * icon picked by matching its text against string resources. Clicks are reported to an optional
 * listener as the clicked view and its adapter position. The adapter itself registers as the click
 * handler of every row view, and onBindViewHolder stores the row position in the view tag so
 * onClick can read it back.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import app.charging.model.SelectableItem;
import app.parking.json.WidgetUtils;

import java.util.List;

public class CommentTypeAdapter extends RecyclerView.Adapter<CommentTypeAdapter.CommentTypeViewHolder> implements View.OnClickListener {

    protected static class CommentTypeViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;

        public CommentTypeViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.item_loc_comment_type);
            icon = view.findViewById(R.id.item_loc_comment_type_icon);
        }
    }

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder. RecyclerView always creates a holder
     * before binding it, so the field is filled by the time binding needs it.
     */
    private Context context;

    private OnCommentTypeClickListener listener;

    private List<SelectableItem> items;

    public CommentTypeAdapter(List<SelectableItem> items) {
        this.items = items;
    }

    public CommentTypeAdapter setOnCommentTypeClickListener(OnCommentTypeClickListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public CommentTypeAdapter.CommentTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_journey_loc_comment_type, parent, false);
        view.setOnClickListener(this);
        return new CommentTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentTypeViewHolder holder, int position) {

        // Every row gets the same width: the screen width minus 10dp of padding on each side,
        // divided by the row count. With a 1080px screen, 10dp = 30px and 4 items, the width is
        // (1080 - 60) / 4 = 255px. The cast applies to the subtraction, so the division is integer
        // division.
        int screenWidth = WidgetUtils.screenWidthPixels(context);
        float hPadding = WidgetUtils.convertDpToPixel(10, context);

        int itemCount = getItemCount();

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = (int) (screenWidth - hPadding * 2) / itemCount;
        holder.itemView.setLayoutParams(params);

        SelectableItem item = items.get(position);

        // Stays 0 when the text matches none of the four resource strings.
        int drawableId = 0;

        String commentType = item.getText();
        // Only the success label gets a trailing line break added to its displayed text; the other
        // labels are shown unchanged.
        if (context.getString(R.string.add_loc_comment_type_success).equals(commentType)) {
            drawableId = R.drawable.btn_report_charge_success;
            commentType += "\n";
        } else if (context.getString(R.string.add_loc_comment_type_occupied).equals(commentType)) {
            drawableId = R.drawable.btn_report_occupied;
        } else if (context.getString(R.string.add_loc_comment_type_used).equals(commentType)) {
            drawableId = R.drawable.btn_report_used;
        } else if (context.getString(R.string.journey_loc_charge_feedback).equals(commentType)) {
            drawableId = R.drawable.btn_camera_off;
        }

        holder.icon.setImageResource(drawableId);
        holder.label.setText(commentType);

        // onClick reads this tag back, so the reported position is the one in effect at the last
        // bind.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (null != listener) {
            listener.onCommentTypeClick(v, position);
        }
    }

    public interface OnCommentTypeClickListener {

        void onCommentTypeClick(View view, int position);
    }
}
