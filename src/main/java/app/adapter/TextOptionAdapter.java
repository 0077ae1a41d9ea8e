/*
 * Shows a list of text options as tappable rows with a single selected index, reusing the
 * car-model row layout. Binding tags each row with its position. A click stores that position as
 * the selected index, rebinds all rows so only that row is marked selected and animated, and then
 * tells the optional listener. Empty entries keep their slot but are hidden.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AutoTextResizeTextView;

import java.util.List;

public class TextOptionAdapter extends RecyclerView.Adapter<TextOptionAdapter.OptionViewHolder>
        implements View.OnClickListener  {
    private OnOptionClickListener listener;
    private List<String> items;
    private Context context;
    /**
     * -1 means nothing is selected yet; binding can set it to 0 when the unlimited option appears.
     */
    private int selectedIndex = -1;

    public TextOptionAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        String item = items.get(position);
        // the "unlimited" option selects the first entry while nothing is selected yet
        if(this.selectedIndex == -1 && this.context.getString(R.string.car_info_unlimited).equals(item)){
            this.selectedIndex = 0;
        }
        holder.optionText.setSelected(this.selectedIndex == position);
        if(!TextUtils.isEmpty(item)){
            holder.optionText.setVisibility(View.VISIBLE);
            holder.optionText.setText(item);
        }
        else{
            // INVISIBLE rather than GONE keeps the row's space; this applies to null as well as
            // empty strings, since TextUtils.isEmpty covers both.
            holder.optionText.setVisibility(View.INVISIBLE);
        }

        
        if(this.selectedIndex == position){
            Animation animation = AnimationUtils.loadAnimation(context,R.anim.item_animation_fall_down);
            animation.setDuration(250);
            holder.optionText.startAnimation(animation);
        }
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_car_model,parent,false);
        itemView.setOnClickListener(this);
        return new OptionViewHolder(itemView);
    }

    protected static class OptionViewHolder extends RecyclerView.ViewHolder{
        AutoTextResizeTextView optionText;
        public OptionViewHolder(View itemView) {
            super(itemView);
            optionText = itemView.findViewById(R.id.item_car_model_text);
        }
    }

    public interface OnOptionClickListener {
        void onOptionClick(View view,int position);
    }

    public TextOptionAdapter setListener(OnOptionClickListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // Unlike CarModelAdapter there is no guard: any tap replaces the selection, including a
        // tap on the row that is already selected.
        this.selectedIndex = (Integer) view.getTag();

        this.notifyDataSetChanged();
        if (this.listener != null) {
            listener.onOptionClick(view,this.selectedIndex);
        }

    }
}
