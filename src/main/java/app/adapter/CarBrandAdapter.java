/*
 * Shows car brand logos where one brand can be selected; the selection index lives in the adapter
 * and only onClick changes it. A click records the row's position, rebinds every row so the chosen
 * one switches to its selected icon with a short fall-down animation, and then notifies the
 * optional OnBrandClickListener. names, icons and selectedIcons are parallel lists indexed by
 * position, and names sets the count.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.parking.json.WidgetUtils;

import java.util.List;

public class CarBrandAdapter extends RecyclerView.Adapter<CarBrandAdapter.BrandViewHolder> implements View.OnClickListener {
    private Context context;
    private List<String> names;
    private List<Integer> icons;
    private List<Integer> selectedIcons;
    private OnBrandClickListener listener;
    /**
     * -1 means nothing is selected, so no row matches until the first click.
     */
    private int selectedIndex = -1;

    public CarBrandAdapter(List<String> names, List<Integer> icons, List<Integer> selectedIcons) {
        this.names = names;
        this.icons = icons;
        this.selectedIcons = selectedIcons;
    }

    @Override
    public void onBindViewHolder(CarBrandAdapter.BrandViewHolder holder, int position) {
        // Padding scales with the screen height, converted from dp to px
        float px = WidgetUtils.screenHeightPixels(context);
        // Example: a screen height of 2600 px gives 3 × 2600 / 1300 = 6, which rounds to 6; times
        // a density of 3.0 plus 0.5 gives 18 px, so the right padding is 18 and the bottom padding
        // is 54.
        px = 3f * px / 1300f;
        float density = context.getResources().getDisplayMetrics().density;
        int p = (int) (Math.round(px) * density + 0.5f);
        holder.layout.setPadding(0, 0, p, p * 3);

        // Because onClick rebinds all rows, the selected row's animation restarts on every rebind,
        // not only on the first one.
        if (selectedIndex == position) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.item_animation_fall_down);
            anim.setDuration(250);
            holder.logo.startAnimation(anim);
            holder.logo.setImageResource(selectedIcons.get(position));
        } else {
            holder.logo.setImageResource(icons.get(position));
        }
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public CarBrandAdapter.BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is always taken from the parent here, because the constructor takes none;
        // onBindViewHolder needs it for screen size, density and the animation.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_car_brand, parent, false);
        view.setOnClickListener(this);
        return new BrandViewHolder(view);
    }

    public CarBrandAdapter setOnBrandClickListener(OnBrandClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @Override
    public void onClick(View view) {
        // The tag is the position stored at bind time. notifyDataSetChanged rebinds every row, so
        // the previously selected row goes back to its normal icon.
        selectedIndex = (int) view.getTag();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onBrandClick(view, selectedIndex);
        }
    }

    public interface OnBrandClickListener {
        void onBrandClick(View view, int selectedIndex);
    }


    protected static class BrandViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView logo;

        public BrandViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_car_brand_layout);
            logo = itemView.findViewById(R.id.iv_car_brand);
        }
    }
}
