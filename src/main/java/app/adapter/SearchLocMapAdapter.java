/*
 * Shows charging-station points of interest in a RecyclerView, with a null list entry standing for
 * a loading row. Each bound row gets a category icon that alternates by row parity, name, address,
 * a kW line with a derived speed, a space count, up to three plug-type labels colored by
 * getSpeedColor, and a favorite button. Favorite taps run through the nested
 * FavoriteClickListener: signed-out users only trigger onLoginRequired, removing a favorite needs
 * a confirm dialog, and adding one animates at once. Both paths end in an animation listener that
 * flips the flag, drops the row when listMode is "1", and calls onFavoriteToggled.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AutoTextResizeTextView;
import com.velranor.velranor.view.DotsProgressBar;

import java.util.List;

import app.charging.model.ChargeStation2;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

public class SearchLocMapAdapter extends RecyclerView.Adapter<SearchLocMapAdapter.BaseViewHolder> {

    /**
     * Held by reference, so removeItem also changes the caller's list; null entries become
     * progress rows.
     */
    List<ChargeStation2> pois;

    /**
     * Compared only with "1" in the favorite animation listeners; in that mode a station whose
     * favorite is removed is taken out of the list.
     */
    String listMode;

    Context context;

    OnPoiActionListener listener;

    public SearchLocMapAdapter(Context context, List<ChargeStation2> pois, String listMode) {
        this.context = context;
        this.pois = pois;
        this.listMode = listMode;
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder instanceof PoiViewHolder) {
            PoiViewHolder viewHolder = (PoiViewHolder) baseViewHolder;
            final ChargeStation2 poi = pois.get(position);
            ChargeStation2.PoiCategory poiType = poi.getPoiType();
            // Each category has two images that alternate by row: even positions such as 4 get the
            // first of the pair, odd positions such as 3 the second. Categories other than MALL,
            // HOTEL and SUPERCHARGER use the park pair.
            boolean oddRow = (position % 2 != 0);
            int iconResId;
            switch (poiType) {
                case MALL:
                    iconResId = oddRow ? R.drawable.photo_map_mall_2 : R.drawable.photo_map_department_1;
                    break;
                case HOTEL:
                    iconResId = oddRow ? R.drawable.photo_map_hotel_2 : R.drawable.photo_map_hotel_1;
                    break;
                case SUPERCHARGER:
                    iconResId = oddRow ? R.drawable.photo_map_super_2 : R.drawable.photo_map_super_1;
                    break;
                default:
                    iconResId = oddRow ? R.drawable.photo_map_park_2 : R.drawable.photo_map_park_1;
                    break;
            }
            viewHolder.poiIcon.setImageResource(iconResId);

            String name = poi.getName();
            // Empty values are written as "" so a recycled row does not keep the previous
            // station's text.
            if (!TextUtils.isEmpty(name)) {
                viewHolder.nameText.setText(name);
            } else {
                viewHolder.nameText.setText("");
            }

            String address = poi.getAddress();
            if (!TextUtils.isEmpty(address)) {
                viewHolder.addressText.setText(address);
            } else {
                viewHolder.addressText.setText("");
            }

            String maxkW  = poi.getMaxkW();
            if (!TextUtils.isEmpty(maxkW)) {
                StringBuilder builder = new StringBuilder();
                // The speed figure is maxkW divided by 0.2 and rounded, so "50" is shown as "50 kW
                // = 250km/h" and "7.4" as "7.4 kW = 37km/h".
                builder.append(maxkW).append(" kW").append(" = ").append(Math.round(Double.parseDouble(maxkW)/0.2)).append("km/h");
                viewHolder.speedText.setText(builder.toString());
            } else {
                viewHolder.speedText.setText("");
            }

            String spaceNum = poi.getSpaceNum();
            if (!TextUtils.isEmpty(spaceNum)) {
                // The count is passed as the format argument of the main_charge_position_amount
                // string.
                viewHolder.spaceNumText.setText(context.getString(R.string.main_charge_position_amount, spaceNum));
            } else {
                viewHolder.spaceNumText.setText("");
            }

            boolean isFavorite = poi.isFavorite();
            viewHolder.favoriteButton.setBackgroundResource(isFavorite ? R.drawable.btn_list_favorite_on : R.drawable.btn_list_favorite_off);
            // A new listener on every bind captures this station, holder and position.
            viewHolder.favoriteButton.setOnClickListener(new FavoriteClickListener(this, poi, viewHolder, position));

            ChargeStation2.SpeedLevel locSpeedType = poi.getLocSpeedType();
            int speedRank1 = poi.getSpeedRank1();
            int speedRank2 = poi.getSpeedRank2();
            int speedRank3 = poi.getSpeedRank3();
            // The flag is true for a SUPERCHARGER, or when the first two ranks are 6 and 18 in
            // either order; when it is true, every plug label of the row is colored red.
            boolean supportNacsCcs = (ChargeStation2.PoiCategory.SUPERCHARGER.equals(poiType) || (speedRank1 == 6 && speedRank2 == 18) ||
            (speedRank1 == 18 && speedRank2 == 6));

            viewHolder.speedRank1Text.setText(WidgetUtils.plugTypeName(speedRank1));
            viewHolder.speedRank1Text.setTextColor(ContextCompat.getColor(context, getSpeedColor(speedRank1, locSpeedType, supportNacsCcs)));

            // A rank of 0 or less means no second plug: the label is emptied and its separator dot
            // hidden, so recycled rows lose the old value.
            if (speedRank2 > 0) {
                viewHolder.speedRank2DotText.setVisibility(View.VISIBLE);
                viewHolder.speedRank2Text.setText(WidgetUtils.plugTypeName(speedRank2));
                viewHolder.speedRank2Text.setTextColor(ContextCompat.getColor(context, getSpeedColor(speedRank2, locSpeedType, supportNacsCcs)));
            } else {
                viewHolder.speedRank2Text.setText("");
                viewHolder.speedRank2DotText.setVisibility(View.GONE);
            }

            if (speedRank3 > 0) {
                viewHolder.speedRank3DotText.setVisibility(View.VISIBLE);
                viewHolder.speedRank3Text.setText(WidgetUtils.plugTypeName(speedRank3));
                viewHolder.speedRank3Text.setTextColor(ContextCompat.getColor(context, getSpeedColor(speedRank3, locSpeedType, supportNacsCcs)));
            } else {
                viewHolder.speedRank3Text.setText("");
                viewHolder.speedRank3DotText.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position comes from the row view's Integer tag, set at the end of
                        // onBindViewHolder.
                        listener.onItemClick(poi, (Integer) view.getTag(), pois);
                    }
                }
            });
        }

        // Set for both holder types, so a progress row also carries its position.
        baseViewHolder.itemView.setTag(position);
    }

    /**
     * Red whenever supportNacsCcs is true, whatever the rank; otherwise ranks 3, 13 and 18 are
     * blue and all other ranks green, so rank 13 without the flag is blue and rank 6 is green.
     */
    private int getSpeedColor(int speedRank, ChargeStation2.SpeedLevel locSpeedType, boolean supportNacsCcs) {
        int resId = R.color.smith_green;

        if (supportNacsCcs) {
            resId = R.color.smith_red;
        } else if (speedRank == 3 || speedRank == 13 || speedRank == 18) {
            resId = R.color.smith_blue;
        }

        return resId;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 0 comes from getItemViewType for a non-null station; any other type gets the
        // progress layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_loc_by_group_map_view, viewGroup, false);

            return new PoiViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_bar, viewGroup, false);

            return new ProgressViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        Logger.verbose("SearchLocByGroupMapViewAdapter", "getItemCount:");
        if (pois != null) {
            return pois.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder and gets type 1.
        return pois.get(position) != null ? 0 : 1;
    }

    /**
     * Rebinds every row with notifyDataSetChanged, so the listeners built at bind capture the
     * shifted positions after a removal.
     */
    public void removeItem(int position) {
        if (pois != null && !pois.isEmpty()) {
            pois.remove(position);
            notifyDataSetChanged();
        }
    }

    public SearchLocMapAdapter setListener(OnPoiActionListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * A null list keeps the current stations but still refreshes the whole view.
     */
    public void setPois(List<ChargeStation2> pois) {
        if (pois != null) {
            this.pois = pois;
        }
        notifyDataSetChanged();
    }

    /**
     * onItemClick receives the row's tag position and the whole list; onFavoriteToggled receives
     * the state before the tap and the list after any removal.
     */
    public static interface OnPoiActionListener {
        void onLoginRequired();
        void onItemClick(ChargeStation2 poi, int position, List<ChargeStation2> items);
        void onFavoriteToggled(ChargeStation2 poi, boolean selected, List<ChargeStation2> items);
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class PoiViewHolder extends BaseViewHolder {

        ImageView poiIcon;
        AutoTextResizeTextView nameText;
        AutoTextResizeTextView addressText;
        AutoTextResizeTextView spaceNumText;
        TextView speedText;
        TextView speedRank1Text;
        TextView speedRank2Text;
        TextView speedRank3Text;
        TextView speedRank2DotText;
        TextView speedRank3DotText;
        ImageButton favoriteButton;

        public PoiViewHolder(View itemView) {
            super(itemView);

            poiIcon = itemView.findViewById(R.id.poi_type);
            addressText = itemView.findViewById(R.id.address);
            nameText = itemView.findViewById(R.id.title);
            speedRank1Text = itemView.findViewById(R.id.charger_type);
            speedRank2Text = itemView.findViewById(R.id.charger_type_2);
            speedRank3Text = itemView.findViewById(R.id.charger_type_3);
            speedRank2DotText = itemView.findViewById(R.id.charger_type_2_dot);
            speedRank3DotText = itemView.findViewById(R.id.charger_type_3_dot);
            speedText = itemView.findViewById(R.id.charger_speed);
            spaceNumText = itemView.findViewById(R.id.space_num);
            favoriteButton = itemView.findViewById(R.id.btn_favorite);
        }
    }

    static class ProgressViewHolder extends BaseViewHolder {

        DotsProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
            progressBar.start();
        }
    }

    /**
     * Handles a row's favorite button; the station's own isFavorite flag, not the button's state,
     * decides whether to confirm a removal or animate an addition at once.
     */
    static class FavoriteClickListener implements View.OnClickListener {

        final SearchLocMapAdapter adapter;
        final ChargeStation2 station;
        final SearchLocMapAdapter.PoiViewHolder holder;
        final int position;

        FavoriteClickListener(SearchLocMapAdapter adapter, ChargeStation2 station, SearchLocMapAdapter.PoiViewHolder holder, int position) {
            this.adapter = adapter;
            this.station = station;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            if (!WidgetUtils.isSignedIn()) {

                if (adapter.listener != null) {
                    adapter.listener.onLoginRequired();
                }
                return;
            }

            boolean selected = station.isFavorite();

            if (selected) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.SystemDialog);
                builder.setTitle(R.string.remove_favorite_alert_title);
                // The confirm and cancel handlers keep this listener, which gives the animation
                // listener access to the station, holder, position and adapter.
                builder.setPositiveButton(adapter.context.getString(R.string.btn_confirm), new FavoriteDialogConfirmListener(this, selected, view));
                builder.setNegativeButton(adapter.context.getString(R.string.btn_cancel), new FavoriteDialogCancelListener(this));
                builder.create().show();
            } else {
                Animation buttonAnim = AnimationUtils.loadAnimation(adapter.context, R.anim.item_scale);
                buttonAnim.setAnimationListener(new FavoriteAnimationListener(this, selected));
                view.startAnimation(buttonAnim);
            }
        }
    }

    /**
     * After confirmation it plays the scale animation on the tapped favorite button, then
     * dismisses the dialog; FavoriteAnimationEndListener completes the change.
     */
    static class FavoriteDialogConfirmListener implements DialogInterface.OnClickListener {

        final FavoriteClickListener clickListener;
        final boolean selected;
        final View view;

        FavoriteDialogConfirmListener(FavoriteClickListener clickListener, boolean selected, View view) {
            this.clickListener = clickListener;
            this.selected = selected;
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Animation buttonAnim = AnimationUtils.loadAnimation(clickListener.adapter.context, R.anim.item_scale);
            buttonAnim.setAnimationListener(new FavoriteAnimationEndListener(this));
            view.startAnimation(buttonAnim);
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
        }
    }

    /**
     * Only dismisses the dialog; the station's favorite flag and the button image stay as they
     * were.
     */
    static class FavoriteDialogCancelListener implements DialogInterface.OnClickListener {

        final FavoriteClickListener clickListener;

        FavoriteDialogCancelListener(FavoriteClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
        }
    }

    /**
     * Completes an addition that needed no dialog; FavoriteClickListener creates it only with
     * selected false, so the removal branch is not reached from there.
     */
    static class FavoriteAnimationListener implements Animation.AnimationListener {

        final FavoriteClickListener clickListener;
        final boolean selected;

        FavoriteAnimationListener(FavoriteClickListener clickListener, boolean selected) {
            this.clickListener = clickListener;
            this.selected = selected;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Flag and button image are set to the opposite of the state captured at tap time, so
            // both show the new state when the animation ends.
            clickListener.station.setFavorite(!selected);
            clickListener.holder.favoriteButton.setBackgroundResource(!selected ? R.drawable.btn_list_favorite_on : R.drawable.btn_list_favorite_off);

            if ("1".equals(clickListener.adapter.listMode)) {

                // Removal happens only in list mode "1" and only when the station was a favorite
                // before the tap.
                if (selected) {
                    clickListener.adapter.removeItem(clickListener.position);
                }
            }

            if (clickListener.adapter.listener != null) {
                clickListener.adapter.listener.onFavoriteToggled(clickListener.station, selected, clickListener.adapter.pois);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Completes a confirmed removal; selected is true here, because the dialog path is taken only
     * for stations that were favorites.
     */
    static class FavoriteAnimationEndListener implements Animation.AnimationListener {

        final FavoriteDialogConfirmListener confirmListener;

        FavoriteAnimationEndListener(FavoriteDialogConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clears the favorite and switches the button to the off image once the animation
            // finishes.
            confirmListener.clickListener.station.setFavorite(!confirmListener.selected);
            confirmListener.clickListener.holder.favoriteButton.setBackgroundResource(!confirmListener.selected ? R.drawable.btn_list_favorite_on : R.drawable.btn_list_favorite_off);

            // in list mode "1" an item is removed once it is no longer a favorite
            if ("1".equals(confirmListener.clickListener.adapter.listMode)) {

                if (confirmListener.selected) {
                    confirmListener.clickListener.adapter.removeItem(confirmListener.clickListener.position);
                }
            }

            // The listener gets the pre-tap state, true on this path, and the list after any
            // removal.
            if (confirmListener.clickListener.adapter.listener != null) {
                confirmListener.clickListener.adapter.listener.onFavoriteToggled(confirmListener.clickListener.station, confirmListener.selected, confirmListener.clickListener.adapter.pois);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
