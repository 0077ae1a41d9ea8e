/*
 * Shows a list of selectable text items as tappable rows and lets the user toggle each one; the
 * selected state lives in the items themselves. Binding writes each row's position into its view
 * tag, and the shared click handler reads that tag back. The handler flips the item's selected
 * flag unless it is the last selected one, rebinds every row, and then tells the optional
 * listener. The row clicked last gets a short fall-down animation when it is bound.
 */
package app.adapter;

import android.content.Context;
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

import app.charging.model.SelectableItem;

public class CarModelAdapter extends RecyclerView.Adapter<CarModelAdapter.CarModelViewHolder>
        implements View.OnClickListener  {
    private OnItemClickListener listener;
    private List<SelectableItem> items;
    private Context context;
    /**
     * Position of the last clicked row, or -1 before any click; it is used only to pick which row
     * animates.
     */
    private int selectedPosition = -1;

    public CarModelAdapter(List<SelectableItem> items) {
        this.items = items;
    }

    /**
     * Counts selected items by starting from the total and subtracting each unselected one; with 3
     * items of which one is selected it returns 3 - 2 = 1.
     */
    private int countSelected(){
        int count = this.getItemCount();
        for(SelectableItem item:items){
            if(!item.isSelected()){
                count --;
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(CarModelViewHolder holder, int position) {
        SelectableItem item = items.get(position);
        holder.modelText.setText(item.getText());
        holder.modelText.setSelected(item.isSelected());
        
        // The animation replays whenever the last clicked row is bound again, since
        // selectedPosition is not cleared after a click.
        if(selectedPosition == position){
            Animation animation = AnimationUtils.loadAnimation(context,R.anim.item_animation_fall_down);
            animation.setDuration(250);
            holder.modelText.startAnimation(animation);
        }
        // The tag is how onClick learns which item a tapped row shows.
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public CarModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which needs a context to load the animation.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_car_model,parent,false);
        itemView.setOnClickListener(this);
        return new CarModelViewHolder(itemView);
    }

    protected static class CarModelViewHolder extends RecyclerView.ViewHolder{
        AutoTextResizeTextView modelText;
        public CarModelViewHolder(View itemView) {
            super(itemView);
            modelText = itemView.findViewById(R.id.item_car_model_text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }

    public CarModelAdapter setListener(OnItemClickListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // Recorded before the guard below, so a refused click still marks this row as the one to
        // animate on its next bind, even though no rebind is requested then.
        this.selectedPosition = (Integer) view.getTag();
        SelectableItem item = items.get(selectedPosition);
        boolean isSelected = item.isSelected();
        // keep at least one item selected
        if(countSelected() <= 1 && isSelected){
            return;
        }
        item.setSelected(!isSelected);

        // Rebinds all rows so the toggled state and the animation both show.
        this.notifyDataSetChanged();
        if (this.listener != null) {
            listener.onItemClick(view,selectedPosition);
        }

    }
}
