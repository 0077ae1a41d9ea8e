/*
 * Lets the user narrow a list of Vehicle records by series, then model, then year, and confirm one
 * vehicle id. setCarModelOption indexes vehicles by id and groups their ids by series in
 * multimaps. Tapping a series builds the model groups from that series' ids, and choosing a model
 * builds the year groups and preselects the first year and its first id. The next button hands the
 * series, that id and a set of filter items (built from a string array, all preselected) to the
 * callback, then clears the id. Option lists merge only adjacent duplicate labels, so input sorted
 * by each key gives one entry per key.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.adapter.CarModelAdapter;
import app.adapter.TextOptionAdapter;
import app.charging.model.SelectableItem;
import app.charging.model.Vehicle;
import app.parking.json.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkCarModelController
        extends LinearLayout
{
    public interface LinkCarModelCallback
    {
        /**
         * Receives the selected series label, the chosen vehicle id and the shared filter item
         * list itself.
         */
        void onCarInfoConfirmed(String aSeries, String aVehicleId, ArrayList<SelectableItem> aFilterItems);
    }

    private RecyclerView seriesRecycler;
    private RecyclerView modelRecycler;
    private RecyclerView yearRecycler;
    private TextView titleText;
    private AutoTextResizeButton nextButton;

    private List<String> seriesList;
    private List<String> modelList;
    private List<String> yearList;
    private String selectedSeries;
    private String selectedModel;
    private String selectedYear;
    private LinkCarModelCallback callback;
    /**
     * This is set only when a year is preselected or tapped. An empty value keeps the next button
     * from reaching the callback.
     */
    private String selectedCarId;
    /**
     * Filled by setCarModelOption. The model and year grouping look up each id here, so every id
     * in the multimaps must have an entry.
     */
    private HashMap<String, Vehicle> carInfoById = new HashMap<>();

    /**
     * ArrayListMultimap keeps ids in insertion order under each key. The key is the series, model
     * or year label, or the "unlimited" string when the field is empty.
     */
    private com.google.common.collect.Multimap<String, String> seriesToIds = com.google.common.collect.ArrayListMultimap.create();
    private com.google.common.collect.Multimap<String, String> modelToIds = com.google.common.collect.ArrayListMultimap.create();
    private com.google.common.collect.Multimap<String, String> yearToIds = com.google.common.collect.ArrayListMultimap.create();
    private ArrayList<SelectableItem> filterItems = new ArrayList<>();

    public LinkCarModelController(Context context)
    {
        this(context, null);
    }

    public LinkCarModelController(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LinkCarModelController(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflates the layout with this view as parent, so the findViewById calls below search the
        // inflated children.
        LinearLayout.inflate(context, R.layout.link_car_model_controller, this);
        seriesRecycler = findViewById(R.id.link_car_model_recycler_view_series);
        modelRecycler = findViewById(R.id.link_car_model_recycler_view_model);
        yearRecycler = findViewById(R.id.link_car_model_recycler_view_year);
        titleText = findViewById(R.id.link_car_model_title);
        nextButton = findViewById(R.id.link_car_model_btn_next_step);

        seriesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        // Series and model rows start with a one-item placeholder until real options are set.
        seriesRecycler.setAdapter(getDefaultAdapter());

        modelRecycler.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        modelRecycler.setAdapter(getDefaultAdapter());

        String[] loc_filter_connector_texts = getResources().getStringArray(R.array.loc_filter_connector_text);
        // Each string in the array becomes a SelectableItem that starts selected. The same list is
        // later passed to the callback.
        for(String text : loc_filter_connector_texts)
        {
            SelectableItem item = new SelectableItem();
            item.setText(text);
            item.setSelected(true);
            filterItems.add(item);
        }
        CarModelAdapter adapter = new CarModelAdapter(filterItems);
        yearRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3, VERTICAL, false));
        yearRecycler.setAdapter(adapter);

        adapter.setListener(new CarModelAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View aView, int aPos)
            {}
        });
        // A tap reaches the callback only when a callback is set and a car id has been selected.
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                if (callback != null && !TextUtils.isEmpty(selectedCarId))
                {
                    callback.onCarInfoConfirmed(selectedSeries, selectedCarId, filterItems);
                    // Clearing the id means a second tap does nothing until a year is selected
                    // again.
                    selectedCarId = "";
                }
            }
        });
    }

    private TextOptionAdapter getDefaultAdapter()
    {
        // A list holding a single empty string, used to blank a row.
        List<String> strings = new ArrayList();
        strings.add("");
        return new TextOptionAdapter(strings);
    }

    /**
     * Called when a series is tapped so that model groups from the previous series do not mix with
     * the new ones.
     */
    private void resetModels()
    {
        // clean up model recycle view
        modelRecycler.setAdapter(getDefaultAdapter());
        modelToIds.clear();
        selectedModel = "";
    }

    private void resetSeries()
    {
        // clean up series recycle view
        seriesRecycler.setAdapter(getDefaultAdapter());
        seriesToIds.clear();
        selectedSeries = "";
    }

    /**
     * aModelIndex indexes modelList, the list last passed to setCarModelModelOption. Example: the
     * model's ids a, b, c with years 2020, 2020 and empty give the options ["2020", unlimited],
     * with 2020 mapped to [a, b] and unlimited mapped to [c]. The default then picks "2020" and id
     * a.
     */
    private void setCarModelModelSelected(int aModelIndex)
    {
        selectedModel = modelList.get(aModelIndex);
        yearToIds.clear();

        // The group is copied to an array before the loop walks it by index.
        String[] carIds = modelToIds.get(selectedModel).toArray(new String[modelToIds.get(selectedModel).size()]);
        List<String> yearOptions = new ArrayList();
        String lastIndex = "";
        for (int i = 0; i < carIds.length; i++)
        {
            String id = carIds[i];
            Vehicle info = carInfoById.get(id);
            // An empty year falls under the "unlimited" label, so it still forms a selectable
            // group.
            String index = TextUtils.isEmpty(info.getModelYear()) ? getContext().getString(R.string.car_info_unlimited) : info.getModelYear();
            yearToIds.put(index, id);
            // Only adjacent repeats merge. Years 2020, 2021, 2020 give three options with "2020"
            // twice, and both entries share one multimap key holding both ids.
            if (!lastIndex.equals(index))
            {
                lastIndex = index;
                yearOptions.add(lastIndex);
            }
        }
        setCarModelYearByDefault(yearOptions);
        // selectedModel was just set from the list, so the button enables whenever a series is
        // also selected.
        setNextButtonEnable(!TextUtils.isEmpty(selectedModel) && !TextUtils.isEmpty(selectedSeries));
    }

    private void setCarModelYearByDefault(List<String> aYearOptions)
    {
        if (aYearOptions == null) return;
        try
        {
            yearList = aYearOptions;
            // The first year option and the first id in that year's group become the default
            // selection.
            selectedYear = aYearOptions.get(0);
            String carIds[] = yearToIds.get(selectedYear).toArray(new String[yearToIds.get(selectedYear).size()]);
            selectedCarId = carIds[0];
        }
        catch (ArrayIndexOutOfBoundsException err)
        {
            Logger.verbose("LinkCarModelController", "[setCarModelYearByDefault] error");
        }

    }

    public void setCallback(LinkCarModelCallback aCallback)
    {
        callback = aCallback;
    }

    public void setCarModelModelOption(List<String> aModelOptions)
    {
        modelList = aModelOptions;
        TextOptionAdapter adapter = new TextOptionAdapter(aModelOptions);
        modelRecycler.setAdapter(adapter);
        // When the only model is the "unlimited" label, it is selected at once, so a series
        // without model data needs no model tap. The click listener is attached after this.
        if (aModelOptions.size() == 1 && getContext().getString(R.string.car_info_unlimited).equals(aModelOptions.get(0)))
        {
            // select the only option automatically
            setCarModelModelSelected(0);
        }

        adapter.setListener(new TextOptionAdapter.OnOptionClickListener()
        {
            @Override
            public void onOptionClick(View aView, int aPos)
            {
                setCarModelModelSelected(aPos);
            }
        });
    }

    public void setCarModelOption(List<Vehicle> aCarInfos)
    {
        // Null or empty input returns early and leaves the previous selection and maps unchanged.
        if (aCarInfos == null || aCarInfos.isEmpty()) return;
        resetSeries();
        carInfoById.clear();
        List<String> seriesOptions = new ArrayList();
        String lastIndex = "";
        for (Vehicle info : aCarInfos)
        {
            String id = info.getId();
            // An empty series becomes the "unlimited" label, so it still forms a group.
            String index = TextUtils.isEmpty(info.getSeries()) ? getContext().getString(R.string.car_info_unlimited) : info.getSeries();
            carInfoById.put(id, info);
            seriesToIds.put(index, id);
            if (!lastIndex.equals(index))
            {
                lastIndex = index;
                seriesOptions.add(lastIndex);
            }
        }
        setCarModelSeriesOption(seriesOptions);
    }

    public void setCarModelSeriesOption(List<String> aSeriesOptions)
    {
        seriesList = aSeriesOptions;
        TextOptionAdapter adapter = new TextOptionAdapter(aSeriesOptions);
        seriesRecycler.setAdapter(adapter);

        adapter.setListener(new TextOptionAdapter.OnOptionClickListener()
        {
            @Override
            public void onOptionClick(View aView, int aPos)
            {
                // reset model
                resetModels();
                selectedSeries = seriesList.get(aPos);
                // Ids come in the order setCarModelOption inserted them, so model labels merge
                // only when adjacent in the input.
                String[] vehicleIds = seriesToIds.get(selectedSeries).toArray(new String[seriesToIds.get(selectedSeries).size()]);
                List<String> modelOptions = new ArrayList();
                String lastIndex = "";
                for (int i = 0; i < vehicleIds.length; i++)
                {
                    String id = vehicleIds[i];
                    Vehicle info = carInfoById.get(id);
                    String index = TextUtils.isEmpty(info.getModel()) ? getContext().getString(R.string.car_info_unlimited) : info.getModel();
                    modelToIds.put(index, id);
                    if (!lastIndex.equals(index))
                    {
                        lastIndex = index;
                        modelOptions.add(lastIndex);
                    }
                }
                setCarModelModelOption(modelOptions);
                // After the reset, selectedModel is non-empty only if setCarModelModelOption
                // auto-selected the single unlimited model. Otherwise the button is disabled until
                // a model is tapped.
                setNextButtonEnable(!TextUtils.isEmpty(selectedModel) && !TextUtils.isEmpty(selectedSeries));
            }
        });
    }

    public void setCarModelTitleText(String aText)
    {
        titleText.setText(aText);
    }

    /**
     * Replaces the year row with plain text options. A tapped label must be a key in yearToIds
     * from the current model's grouping, because the first id of that group becomes the selection.
     */
    public void setCarModelYearOption(List<String> aYearOptions)
    {
        yearList = aYearOptions;
        TextOptionAdapter adapter = new TextOptionAdapter(aYearOptions);
        yearRecycler.setAdapter(adapter);

        adapter.setListener(new TextOptionAdapter.OnOptionClickListener()
        {
            @Override
            public void onOptionClick(View aView, int aPos)
            {
                selectedYear = yearList.get(aPos);
                String carIds[] = yearToIds.get(selectedYear).toArray(new String[yearToIds.get(selectedYear).size()]);
                selectedCarId = carIds[0];

                // Unlike the model path, a year tap also requires a non-empty selected year before
                // enabling.
                setNextButtonEnable(!TextUtils.isEmpty(selectedModel)
                        && !TextUtils.isEmpty(selectedYear)
                        && !TextUtils.isEmpty(selectedSeries));
            }
        });
    }

    public void setNextButtonEnable(boolean aEnable)
    {
        nextButton.setEnabled(aEnable);
    }
}
