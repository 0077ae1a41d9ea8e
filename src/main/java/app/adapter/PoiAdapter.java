/*
 * Shows charging stations in a RecyclerView, where a null entry stands for a loading footer that
 * gets a progress row instead of a station row. Binding a station fills its name with bolded
 * parts, address, power with a derived speed, space count, a category picture chosen by row
 * parity, a favorite button and up to three colored plug types. The constructor casts the context
 * to PoiClickListener, which receives row taps, favorite changes and login requests. The favorite
 * listener classes read the package-private fields and call removeItem.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AutoTextResizeTextView;
import com.velranor.velranor.view.DotsProgressBar;

import app.charging.model.ChargeStation2;
import app.parking.json.WidgetUtils;

import java.util.List;
import java.util.regex.Pattern;

public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.BaseViewHolder> {
    /**
     * Used for dialogs, strings and colors; it must also implement PoiClickListener.
     */
    Context context;
    /**
     * Held by reference, not copied, so adds and removes here change the caller's list; a null
     * entry is the loading footer.
     */
    List<ChargeStation2> pois;
    /**
     * Treated as a regular expression by String.split when highlighting names; when it is empty or
     * null, the whole name is bolded.
     */
    private String separator;
    private boolean enabled = true;
    PoiAdapter.PoiClickListener listener;
    String listMode;

    public PoiAdapter(Context context, List<ChargeStation2> markers) {
        this.context = context;
        this.pois = markers;
        // A context that does not implement PoiClickListener makes this cast throw
        // ClassCastException.
        this.listener = (PoiAdapter.PoiClickListener) context;
    }

    /**
     * A highlighted station makes every plug label red. Otherwise plug codes 3, 13 and 18 are blue
     * and any other code is green. For example, a station with codes 6 and 18 is highlighted, so
     * its code 18 shows red, not blue.
     */
    private int pickSpeedColor(int poi_current_speed_normal, ChargeStation2.SpeedLevel locSpeedType, boolean super_charge) {
        if (super_charge) {
            return R.color.smith_red;
        }
        switch (poi_current_speed_normal) {
            case 3:
            case 13:
            case 18:
                return R.color.smith_blue;
            default:
                return R.color.smith_green;
        }
    }

    public void addItems(List<ChargeStation2> postItems) {
        if (postItems != null) {
            // The range starts at the old size, so with 10 entries and 5 new ones, positions 10 to
            // 14 are reported as inserted.
            int indexStart = pois.size();
            pois.addAll(postItems);
            notifyItemRangeInserted(indexStart, postItems.size());
        }
    }

    public void addLoadingFooter() {
        if (pois != null) {
            // The null entry makes getItemViewType return 1, which creates a progress row.
            pois.add(null);
            int indexEnd = pois.size() - 1;
            notifyItemInserted(indexEnd);
        }
    }

    public void clearItems() {
        if (pois != null && pois.size() > 0) {
            // No change is notified here; reset pairs this with notifyDataSetChanged.
            pois.clear();
        }
    }

    @Override
    public int getItemCount() {
        return pois != null ? pois.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a station row and 1 is the footer; onCreateViewHolder picks its layout by the
        // same numbers.
        return (pois.get(position) != null) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull PoiAdapter.BaseViewHolder holder, int position) {
        if (holder instanceof PoiViewHolder) {
            PoiViewHolder poiViewHolder = (PoiViewHolder) holder;
            ChargeStation2 station = pois.get(position);
            String name = station.getName();
            if (!TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(separator)) {
                    // The first occurrence of each non-empty part in the name is wrapped in bold
                    // black font tags, quoted so that its characters match literally. For example,
                    // the name "Park-Mall" with separator "-" gives "Park" and "Mall", each in its
                    // own bold tag, with the dash left plain.
                    String[] keys = name.split(separator);
                    for (String key : keys) {
                        if (!TextUtils.isEmpty(key)) {
                            name = name.replaceFirst(Pattern.quote(key), "<font color='#000000'><b>" + key + "</b></font>");
                        }
                    }
                } else {
                    name = "<font color='#000000'><b>"+name+"</b></font>";
                }
                // The legacy mode turns the font and b tags into styled text.
                poiViewHolder.titleView.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                poiViewHolder.titleView.setText("");
            }
            String address = station.getAddress();
            if (!TextUtils.isEmpty(address)) {
                poiViewHolder.addressView.setText(address);
            } else {
                poiViewHolder.addressView.setText("");
            }
            String max_kw = station.getMaxkW();
            if (!TextUtils.isEmpty(max_kw)) {
                // The speed is the kW value divided by 0.2 and rounded, so "50" shows "50 kW =
                // 250km/h". A value that is not a number makes parseDouble throw
                // NumberFormatException.
                String max_speed = (max_kw + " kW = " + Math.round(Double.parseDouble(max_kw) / 0.2) + "km/h");
                poiViewHolder.speedView.setText(max_speed);
            } else {
                poiViewHolder.speedView.setText("");
            }
            String space_num = station.getSpaceNum();
            if (!TextUtils.isEmpty(space_num)) {
                poiViewHolder.spaceNumView.setText(context.getString(R.string.main_charge_position_amount, space_num));
            } else {
                poiViewHolder.spaceNumView.setText("");
            }
            // Odd positions take the _2 pictures and even positions the _1 pictures, so a hotel at
            // position 3 shows photo_list_hotel_2.
            boolean split = (position % 2) != 0;

            ChargeStation2.PoiCategory poiType = station.getPoiType();
            int drawable;
            // Any category other than mall, hotel or supercharger gets the parking pictures; a
            // null category makes the switch throw NullPointerException.
            switch (poiType) {
                case MALL:
                    drawable = split ? R.drawable.photo_list_department_2 : R.drawable.photo_list_department_1;
                    break;
                case HOTEL:
                    drawable = split ? R.drawable.photo_list_hotel_2 : R.drawable.photo_list_hotel_1;
                    break;
                case SUPERCHARGER:
                    drawable = split ? R.drawable.photo_list_super_charge_2 : R.drawable.photo_list_super_charge_1;
                    break;
                default:
                    drawable = split ? R.drawable.photo_list_parking_2 : R.drawable.photo_list_parking_1;
                    break;
            }
            poiViewHolder.poiTypeContainer.setBackgroundResource(drawable);

            boolean isFavorite = station.isFavorite();
            // The selected state set here is what FavoriteClickListener reads to decide between
            // adding a favorite and asking to remove it.
            poiViewHolder.favoriteButton.setBackgroundResource(R.drawable.item_favorite);
            poiViewHolder.favoriteButton.setSelected(isFavorite);
            // A new listener per bind captures this row's holder, station and position.
            poiViewHolder.favoriteButton.setOnClickListener(new FavoriteClickListener(this, poiViewHolder, station, position));

            ChargeStation2.SpeedLevel locSpeedType = station.getLocSpeedType();
            int poi_current_speed_normal = station.getSpeedRank1();
            int poi_current_speed_normal_second = station.getSpeedRank2();
            int poi_current_speed_normal_third = station.getSpeedRank3();
            // Superchargers and stations offering both plug types 6 and 18 are highlighted
            boolean super_charge = (ChargeStation2.PoiCategory.SUPERCHARGER.equals(poiType))
                    || (poi_current_speed_normal == 6 && poi_current_speed_normal_second == 18)
                    || (poi_current_speed_normal == 18 && poi_current_speed_normal_second == 6);

            poiViewHolder.chargerTypeView.setText(WidgetUtils.plugTypeName(poi_current_speed_normal));
            int speedColor = pickSpeedColor(poi_current_speed_normal, locSpeedType, super_charge);
            poiViewHolder.chargerTypeView.setTextColor(ContextCompat.getColor(context, speedColor));
            // The second and third plug types show only for codes above zero. Otherwise the text
            // is cleared and the dot hidden, because a recycled holder still carries the previous
            // station's values.
            if (poi_current_speed_normal_second > 0) {
                poiViewHolder.chargerType2DotView.setVisibility(View.VISIBLE);
                poiViewHolder.chargerType2View.setText(WidgetUtils.plugTypeName(poi_current_speed_normal_second));
                int speedColorSecond = pickSpeedColor(poi_current_speed_normal_second, locSpeedType, super_charge);
                poiViewHolder.chargerType2View.setTextColor(ContextCompat.getColor(context, speedColorSecond));
            } else {
                poiViewHolder.chargerType2View.setText("");
                poiViewHolder.chargerType2DotView.setVisibility(View.GONE);
            }
            if (poi_current_speed_normal_third > 0) {
                poiViewHolder.chargerType3DotView.setVisibility(View.VISIBLE);
                poiViewHolder.chargerType3View.setText(WidgetUtils.plugTypeName(poi_current_speed_normal_third));
                int speedColorThird = pickSpeedColor(poi_current_speed_normal_third, locSpeedType, super_charge);
                poiViewHolder.chargerType3View.setTextColor(ContextCompat.getColor(context, speedColorThird));
            } else {
                poiViewHolder.chargerType3View.setText("");
                poiViewHolder.chargerType3DotView.setVisibility(View.GONE);
            }

            poiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position comes from the row's tag, which is set below during the
                        // same bind.
                        listener.onPoiSelected(station, (Integer) v.getTag(), pois);
                    }
                }
            });
            holder.itemView.setTag(Integer.valueOf(position));
        }
    }

    @NonNull
    @Override
    public PoiAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_loc_by_group, viewGroup, false);
            return new PoiViewHolder(rootView);
        } else {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_bar, viewGroup, false);
            return new ProgressViewHolder(rootView);
        }
    }

    public void reset() {
        this.clearItems();
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        if (this.pois != null && !this.pois.isEmpty()) {
            this.pois.remove(index);
            notifyItemRemoved(index);
            // Rows after the removed one are rebound, so their tags and favorite listeners get the
            // shifted positions. For example, removing index 1 from 5 entries leaves 4 and rebinds
            // 3 rows starting at index 1. An index outside the list throws
            // IndexOutOfBoundsException.
            notifyItemRangeChanged(index, pois.size() - index);
        }
    }

    public void removeLoadingFooter() {
        if (this.pois != null && !this.pois.isEmpty()) {
            // The last entry is removed whether or not it is the null footer.
            this.pois.remove(this.pois.size() - 1);
            // After removal the size equals the old last index, so with 6 entries, index 5 is
            // reported as removed.
            notifyItemRemoved(this.pois.size());
        }
    }

    public void setListMode(String listMode) {
        // The animation listeners remove a row on unfavoriting only when this is "1".
        this.listMode = listMode;
    }

    public void setItems(List<ChargeStation2> pois, String separator) {
        this.separator = separator;
        // A null list keeps the current one, but the separator still changes and all rows are
        // redrawn.
        if (pois != null) {
            this.pois = pois;
        }
        notifyDataSetChanged();
    }

    /**
     * Implemented by the context given to the constructor. onFavoriteChanged receives the state
     * before the toggle together with the shared list.
     */
    public interface PoiClickListener {
        void onPoiSelected(ChargeStation2 station, int position, List<ChargeStation2> pois);

        void onLoginRequired();

        void onFavoriteChanged(ChargeStation2 station, boolean favorite, List<ChargeStation2> pois);
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    static class ProgressViewHolder extends PoiAdapter.BaseViewHolder {
        DotsProgressBar progressBar;

        public ProgressViewHolder(View baseView) {
            super(baseView);
            progressBar = itemView.findViewById(R.id.progressbar);
            // The dots animation starts as soon as the footer row is created.
            progressBar.start();
        }
    }

    static class PoiViewHolder extends PoiAdapter.BaseViewHolder {
        RelativeLayout poiTypeContainer;
        AutoTextResizeTextView addressView;
        AutoTextResizeTextView titleView;
        TextView chargerTypeView;
        TextView chargerType2View;
        TextView chargerType3View;
        TextView chargerType2DotView;
        TextView chargerType3DotView;
        TextView speedView;
        AutoTextResizeTextView spaceNumView;
        ImageButton favoriteButton;

        public PoiViewHolder(View baseView) {
            super(baseView);
            poiTypeContainer = itemView.findViewById(R.id.poi_type);
            addressView = itemView.findViewById(R.id.address);
            titleView = itemView.findViewById(R.id.title);
            chargerTypeView = itemView.findViewById(R.id.charger_type);
            chargerType2View = itemView.findViewById(R.id.charger_type_2);
            chargerType3View = itemView.findViewById(R.id.charger_type_3);
            chargerType2DotView = itemView.findViewById(R.id.charger_type_2_dot);
            chargerType3DotView = itemView.findViewById(R.id.charger_type_3_dot);
            speedView = itemView.findViewById(R.id.charger_speed);
            spaceNumView = itemView.findViewById(R.id.space_num);
            favoriteButton = itemView.findViewById(R.id.btn_favorite);
        }
    }
}
