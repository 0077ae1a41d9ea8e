/*
 * Shows a horizontal grid of car brands and reports the one the user picks through
 * CarBrandListener. setCarBrandOption stores the names and builds a CarBrandAdapter from them plus
 * two icon lists, small and large, that line up with the names by index. A click on a grid item
 * stores that brand in selectedBrand, enables the next button and starts a 15-second timer. The
 * brand is confirmed either by the button or by the timer, whichever comes first. Both paths share
 * selectedBrand and clear it after confirming, so a second trigger finds it empty and does
 * nothing.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CarBrandAdapter;

public class CarBrandView extends LinearLayout {
    /**
     * Receives the confirmed brand; while it is null, neither the button nor the timer confirms
     * anything and selectedBrand is left as it was.
     */
    private CarBrandListener callback;

    private RecyclerView        brandRecycler;
    private AutoTextResizeButton         nextButton;

    /**
     * Same list that was handed to the adapter, so an adapter position from a click indexes
     * straight into it.
     */
    private List<String> brandNames;

    /**
     * Brand waiting to be confirmed; null before the first click and "" after a confirmation, both
     * of which TextUtils.isEmpty treats as nothing pending.
     */
    private String selectedBrand;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view; confirmRunnable therefore runs on that thread, not on a timer thread.
     */
    private final Handler confirmHandler = new Handler();

    /**
     * Timed confirmation path. It applies the same check and reset as the next-button click, so
     * whichever of the two runs first wins.
     */
    private final Runnable confirmRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null && !TextUtils.isEmpty(selectedBrand)) {
                callback.onBrandConfirmed(selectedBrand);
                // Clearing here makes any later pending run, or a button press, see an empty brand
                // and skip the callback.
                selectedBrand = "";
            }
        }
    };

    public interface CarBrandListener {
        void onBrandConfirmed(String carBrand);
    }

    public CarBrandView(Context context) {
        this(context, null);
    }

    public CarBrandView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CarBrandView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        // Inflates the layout with this view as its root, so the findViewById calls below search
        // the inflated children.
        inflate(context, R.layout.link_car_brand_controller, this);

        brandRecycler = findViewById(R.id.link_car_brand_recycler_view);
        // For a horizontal GridLayoutManager the span count is the number of rows, so items fill
        // columns of three and the grid scrolls sideways; for example, 7 brands give three columns
        // holding 3, 3 and 1.
        brandRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3,
                GridLayoutManager.HORIZONTAL, false));

        nextButton = findViewById(R.id.link_car_brand_btn_next_step);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms only when a brand is pending and a listener is set, then clears the
                // brand so the pending timer has nothing left to send.
                if (callback != null && !TextUtils.isEmpty(selectedBrand)) {
                    callback.onBrandConfirmed(selectedBrand);
                    selectedBrand = "";
                }
            }
        });
        // Starts disabled; only a brand click enables it, and nothing here disables it again after
        // a confirmation.
        setNextButtonEnable(false);
    }

    /**
     * Returns one small-icon resource id per name, in the same order, so index i belongs to
     * names.get(i) and duplicate names get duplicate entries. Matching is exact and
     * case-sensitive: "LEXUS" matches but "Lexus" falls to the default icon. A brand added here
     * also needs a case in largeIconsFor, or its large icon will be the default.
     */
    private List<Integer> smallIconsFor(List<String> names) {
        List<Integer> icons = new ArrayList<>();
        for (String brandName : names) {
            int iconResId;
            switch (brandName) {
                case "Toyota":
                    iconResId = R.drawable.pic_toyota_s;
                    break;
                case "Honda":
                    iconResId = R.drawable.pic_honda_s;
                    break;
                case "Audi":
                    iconResId = R.drawable.pic_audi_s;
                    break;
                case "Tesla":
                    iconResId = R.drawable.pic_tesla_s;
                    break;
                case "Nissan":
                    iconResId = R.drawable.pic_nissan_s;
                    break;
                case "BMW":
                    iconResId = R.drawable.pic_bmw_s;
                    break;
                case "LEXUS":
                    iconResId = R.drawable.pic_lexus_s;
                    break;
                case "Hyundai":
                    iconResId = R.drawable.pic_hyundai_s;
                    break;
                case "Porsche":
                    iconResId = R.drawable.pic_porsche_s;
                    break;
                case "Kia":
                    iconResId = R.drawable.pic_kia_s;
                    break;
                case "Jaguar":
                    iconResId = R.drawable.pic_jaguar_s;
                    break;
                case "Ford":
                    iconResId = R.drawable.pic_ford_s;
                    break;
                case "Volvo":
                    iconResId = R.drawable.pic_volvo_s;
                    break;
                case "Sono Motors":
                    iconResId = R.drawable.pic_sono_motors_s;
                    break;
                case "Aston Martin":
                    iconResId = R.drawable.pic_aston_martin_s;
                    break;
                case "Volkswagen":
                    iconResId = R.drawable.pic_volkswagen_s;
                    break;
                case "Mercedes-Benz":
                    iconResId = R.drawable.pic_benz_s;
                    break;
                case "Chevrolet":
                    iconResId = R.drawable.pic_chevrolet_s;
                    break;
                case "Cadillac":
                    iconResId = R.drawable.pic_cadillac_s;
                    break;
                case "Mitsubishi":
                    iconResId = R.drawable.pic_mitsubishi_s;
                    break;
                case "Peugeot":
                    iconResId = R.drawable.pic_peugeot_s;
                    break;
                case "MINI Cooper":
                    iconResId = R.drawable.pic_mini_s;
                    break;
                case "Citro\u00ebn":
                    iconResId = R.drawable.pic_citroen_s;
                    break;
                case "Renault":
                    iconResId = R.drawable.pic_renault_s;
                    break;
                case "Luxgen":
                    iconResId = R.drawable.pic_luxgen_s;
                    break;
                case "Fiat":
                    iconResId = R.drawable.pic_fiat_s;
                    break;
                case "BYD":
                    iconResId = R.drawable.pic_byd_s;
                    break;
                case "Mahindra":
                    iconResId = R.drawable.pic_mahindra_s;
                    break;
                case "XING Mobility":
                    iconResId = R.drawable.pic_xing_mobility_s;
                    break;
                case "Kewet":
                    iconResId = R.drawable.pic_kewet_s;
                    break;
                case "Karma":
                    iconResId = R.drawable.pic_karma_s;
                    break;
                case "Zacua":
                    iconResId = R.drawable.pic_zacua_s;
                    break;
                case "ECOmove":
                    iconResId = R.drawable.pic_ecomove_s;
                    break;
                case "Nio":
                    iconResId = R.drawable.pic_nio_s;
                    break;
                case "Rayttle":
                    iconResId = R.drawable.pic_rayttle_s;
                    break;
                case "Smart":
                    iconResId = R.drawable.pic_smart_s;
                    break;
                case "Venturi":
                    iconResId = R.drawable.pic_venturi_s;
                    break;
                case "Lightning":
                    iconResId = R.drawable.pic_lighting_s;
                    break;
                case "Stevens":
                    iconResId = R.drawable.pic_stevens_s;
                    break;
                case "CMC":
                    iconResId = R.drawable.pic_cmc_s;
                    break;
                case "Microlino":
                    iconResId = R.drawable.pic_microlino_s;
                    break;
                case "Bollor\u00e9":
                    iconResId = R.drawable.pic_bollor_s;
                    break;
                case "Bollinger":
                    iconResId = R.drawable.pic_bollinger_s;
                    break;
                case "Opel":
                    iconResId = R.drawable.pic_opel_s;
                    break;
                case "Faraday":
                    iconResId = R.drawable.pic_faraday_s;
                    break;
                case "Chrysler":
                    iconResId = R.drawable.pic_chrysler_s;
                    break;
                case "Fisker":
                    iconResId = R.drawable.pic_fisker_s;
                    break;
                case "Rimac":
                    iconResId = R.drawable.pic_rimac_s;
                    break;
                // Any name not listed gets the generic small icon, so the list always has as many
                // entries as names.
                default:
                    iconResId = R.drawable.pic_default_s;
                    break;
            }

            icons.add(iconResId);
        }

        return icons;
    }

    /**
     * Same mapping as smallIconsFor but with the large drawables; it must hold the same brand
     * strings, or the two icon lists disagree for a brand.
     */
    private List<Integer> largeIconsFor(List<String> names) {
        List<Integer> icons = new ArrayList<>();
        for (String brandName : names) {
            int iconResId;
            switch (brandName) {
                case "Toyota":
                    iconResId = R.drawable.pic_toyota_b;
                    break;
                case "Honda":
                    iconResId = R.drawable.pic_honda_b;
                    break;
                case "Audi":
                    iconResId = R.drawable.pic_audi_b;
                    break;
                case "Tesla":
                    iconResId = R.drawable.pic_telsa_b;
                    break;
                case "Nissan":
                    iconResId = R.drawable.pic_nissan_b;
                    break;
                case "BMW":
                    iconResId = R.drawable.pic_bmw_b;
                    break;
                case "LEXUS":
                    iconResId = R.drawable.pic_lexus_b;
                    break;
                case "Hyundai":
                    iconResId = R.drawable.pic_hyundai_b;
                    break;
                case "Porsche":
                    iconResId = R.drawable.pic_porsche_b;
                    break;
                case "Kia":
                    iconResId = R.drawable.pic_kia_b;
                    break;
                case "Jaguar":
                    iconResId = R.drawable.pic_jaguar_b;
                    break;
                case "Ford":
                    iconResId = R.drawable.pic_ford_b;
                    break;
                case "Volvo":
                    iconResId = R.drawable.pic_volvo_b;
                    break;
                case "Sono Motors":
                    iconResId = R.drawable.pic_sono_motors_b;
                    break;
                case "Aston Martin":
                    iconResId = R.drawable.pic_aston_martin_b;
                    break;
                case "Volkswagen":
                    iconResId = R.drawable.pic_volkswagen_b;
                    break;
                case "Mercedes-Benz":
                    iconResId = R.drawable.pic_benz_b;
                    break;
                case "Chevrolet":
                    iconResId = R.drawable.pic_chevrolet_b;
                    break;
                case "Cadillac":
                    iconResId = R.drawable.pic_cadillac_b;
                    break;
                case "Mitsubishi":
                    iconResId = R.drawable.pic_mitsubishi_b;
                    break;
                case "Peugeot":
                    iconResId = R.drawable.pic_peugeot_b;
                    break;
                case "MINI Cooper":
                    iconResId = R.drawable.pic_minicooper_b;
                    break;
                case "Citro\u00ebn":
                    iconResId = R.drawable.pic_citroen_b;
                    break;
                case "Renault":
                    iconResId = R.drawable.pic_renault_b;
                    break;
                case "Luxgen":
                    iconResId = R.drawable.pic_luxgen_b;
                    break;
                case "Fiat":
                    iconResId = R.drawable.pic_fiat_b;
                    break;
                case "BYD":
                    iconResId = R.drawable.pic_byd_b;
                    break;
                case "Mahindra":
                    iconResId = R.drawable.pic_mahindra_b;
                    break;
                case "XING Mobility":
                    iconResId = R.drawable.pic_xing_mobility_b;
                    break;
                case "Kewet":
                    iconResId = R.drawable.pic_kewet_b;
                    break;
                case "Karma":
                    iconResId = R.drawable.pic_karma_b;
                    break;
                case "Zacua":
                    iconResId = R.drawable.pic_zacua_b;
                    break;
                case "ECOmove":
                    iconResId = R.drawable.pic_ecomove_b;
                    break;
                case "Nio":
                    iconResId = R.drawable.pic_nio_b;
                    break;
                case "Rayttle":
                    iconResId = R.drawable.pic_rayttle_b;
                    break;
                case "Smart":
                    iconResId = R.drawable.pic_smart_b;
                    break;
                case "Venturi":
                    iconResId = R.drawable.pic_venturi_b;
                    break;
                case "Lightning":
                    iconResId = R.drawable.pic_lighting_b;
                    break;
                case "Stevens":
                    iconResId = R.drawable.pic_stevens_b;
                    break;
                case "CMC":
                    iconResId = R.drawable.pic_cmc_b;
                    break;
                case "Microlino":
                    iconResId = R.drawable.pic_microlino_b;
                    break;
                case "Bollor\u00e9":
                    iconResId = R.drawable.pic_bollor_b;
                    break;
                case "Bollinger":
                    iconResId = R.drawable.pic_bollinger_b;
                    break;
                case "Opel":
                    iconResId = R.drawable.pic_opel_b;
                    break;
                case "Faraday":
                    iconResId = R.drawable.pic_faraday_b;
                    break;
                case "Chrysler":
                    iconResId = R.drawable.pic_chrysler_b;
                    break;
                case "Fisker":
                    iconResId = R.drawable.pic_fisker_b;
                    break;
                case "Rimac":
                    iconResId = R.drawable.pic_rimac_b;
                    break;
                default:
                    // Unlisted names get the generic large icon, which keeps this list the same
                    // length as names.
                    iconResId = R.drawable.pic_default_b;
                    break;
            }

            icons.add(iconResId);
        }

        return icons;
    }

    /**
     * Replaces the listener; passing null stops confirmations without cancelling a pending timer,
     * which then runs and does nothing.
     */
    public void setCallback(CarBrandListener callback) {
        this.callback = callback;
    }

    /**
     * Builds a new adapter on every call; the names list is kept by reference for the click
     * handler, so it must not change while the grid shows it.
     */
    public void setCarBrandOption(List<String> names) {
        brandNames = names;

        // The adapter gets three parallel lists of equal length: the names, then the small and
        // large icons resolved for each name.
        CarBrandAdapter adapter = new CarBrandAdapter(names, smallIconsFor(names), largeIconsFor(names));
        brandRecycler.setAdapter(adapter);
        adapter.setOnBrandClickListener(new CarBrandAdapter.OnBrandClickListener() {
            @Override
            public void onBrandClick(View v, int adapterPosition) {
                // The adapter position indexes brandNames; a later click overwrites an earlier
                // choice that has not been confirmed yet.
                selectedBrand = brandNames.get(adapterPosition);
                // Enables manual confirmation, after which a confirm is posted 15 * 1000 = 15000
                // ms later. Each click adds another pending run; once the first fires and clears
                // the brand, the others find it empty and return, unless a new brand was picked in
                // between.
                setNextButtonEnable(true);

                //delay 15 second to confirm brand selection
                confirmHandler.postDelayed(confirmRunnable, 15 * 1000); //15s
            }
        });


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow drops pending runs, so a brand still waiting when the view is
        // re-attached gets a fresh full 15-second timer.
        if (!TextUtils.isEmpty(selectedBrand)) {
            confirmHandler.postDelayed(confirmRunnable, 15 * 1000); //15s
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes every pending post of confirmRunnable, so no confirmation fires while the view
        // is off the window; the selection itself is kept for re-attachment.
        confirmHandler.removeCallbacks(confirmRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Public so a host can also enable or disable the next button, independently of the selection
     * state.
     */
    public void setNextButtonEnable(boolean enabled) {
        nextButton.setEnabled(enabled);
    }
}
