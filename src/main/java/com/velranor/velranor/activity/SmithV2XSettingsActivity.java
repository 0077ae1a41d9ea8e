/*
 * Shows two map-related toggles and a log-out action, and each of the screen's own exits returns
 * RESULT_OK with a boolean go_to_smith extra. onCreate reads each toggle's saved state through
 * WidgetUtils, then attaches listeners that update the label and write the new value to
 * AppPreferences. Log-out clears all preferences, sends a request to delete the car binding, and
 * closes the screen after a fixed delay. Coming back from the tutorial with RESULT_OK closes this
 * screen with go_to_smith true, while back navigation closes it with false.
 */
package com.velranor.velranor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;

import app.velranor.endpoint.VelraNorEndpoint;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

public class SmithV2XSettingsActivity extends AppCompatActivity
{
    /**
     * Overlay shown while log-out runs; the show and hide helpers check it for null, so they do
     * nothing if the view was not found.
     */
    private RelativeLayout progressBar;

    /**
     * Each label shows the open or close string for its switch; onCreate sets it first and the
     * switch listeners keep it in step.
     */
    private TextView predictPowerText;
    private TextView batteryRangeText;

    private ToggleButton predictPowerSwitch;
    private ToggleButton batteryRangeSwitch;

    /**
     * Only request code 11 with RESULT_OK closes this screen with go_to_smith true; any other
     * result leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.verbose("SmithV2XSettingsActivity", "[onActivityResult], requestCode = " + requestCode + ", resultCode = " + resultCode);

        if (requestCode == 11 && resultCode == RESULT_OK)
        {
            finishWithResult(true);
        }
    }

    /**
     * Back goes through finishWithResult, so the caller still gets RESULT_OK, here with
     * go_to_smith false.
     */
    @Override
    public void onBackPressed()
    {
        finishWithResult(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);

        setContentView(R.layout.activity_smith_v2x_settings);

        progressBar = findViewById(R.id.profile_v2x_settings_progressbar);

        predictPowerText = findViewById(R.id.profile_car_v2x_setting_predict_power);
        batteryRangeText = findViewById(R.id.profile_car_v2x_setting_battery_range);

        predictPowerSwitch = findViewById(R.id.profile_car_v2x_setting_predict_power_switch);
        batteryRangeSwitch = findViewById(R.id.profile_car_v2x_setting_battery_range_switch);

        // The switches are set before their listeners are attached, so these setChecked calls do
        // not write the loaded values back to preferences.
        boolean isOn = WidgetUtils.isPredictBatteryEnabled(this);

        predictPowerSwitch.setChecked(isOn);
        predictPowerText.setText(isOn ? getString(R.string.open) : getString(R.string.close));
        // isOn is reused for the second setting; from here on it no longer holds the
        // predict-battery value.
        isOn = WidgetUtils.isPowerRangeEnabled(this);
        batteryRangeSwitch.setChecked(isOn);
        batteryRangeText.setText(isOn ? getString(R.string.open) : getString(R.string.close));

        predictPowerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The label changes first, then the value is saved, so the UI reflects the tap
                // even if saving has no visible effect.
                predictPowerText.setText(isChecked ? getString(R.string.open) : getString(R.string.close));

                setPredictBatteryEnabled(isChecked);
            }
        });

        batteryRangeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                batteryRangeText.setText(isChecked ? getString(R.string.open) : getString(R.string.close));

                setPowerRangeEnabled(isChecked);
            }
        });
    }

    /**
     * Gives the same result as back: RESULT_OK with go_to_smith false.
     */
    public void onSettingsBackClick(View view)
    {
        finishWithResult(false);
    }

    /**
     * With no network it returns without showing the dialog. Confirm clears preferences, sends the
     * delete request and closes after 2000 ms; cancel only dismisses the dialog.
     */
    public void onV2XSettingsLogOutClick(View view)
    {
        // Check network
        if (!WidgetUtils.ensureNetwork(this))
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);

        builder.setTitle(R.string.profile_car_v2x_setting_log_out_alert_title);
        builder.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                showProgressBar();

                // Any exception while clearing is printed and swallowed, so the delete request and
                // the delayed close still run.
                try
                {
                    // Clear stored preferences
                    AppPreferences.clearAll(SmithV2XSettingsActivity.this);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                deleteCarBinding();

                // Delete then finish this activity after delayed 2 second
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Hide progress bar
                        hideProgressBar();

                        // Finish this activity
                        finishWithResult(false);
                    }
                }, 2000);

                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Request code 11 is the value onActivityResult checks to forward go_to_smith true.
     */
    public void onV2XSettingsTutorialClick(View view)
    {
        startActivityForResult(new Intent(this, V2XTutorialActivity.class), 11);
    }

    // Delete current car binding
    private void deleteCarBinding()
    {
        // Sends the API key and the current user email under user_email. Two URLs are passed: a
        // literal one and the endpoint enum's URL.
        Map<String, String> params = new HashMap<String, String>();

        // Add API Key
        params.put("APIKey", AppPreferences.getApiKey());
        // Add user account
        params.put("user_email", WidgetUtils.currentUserEmail());

        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this, "https://service.voltgrid.example/V2/DeleteCarBinding.php", params, VelraNorEndpoint.CHARGE_SMITH_DELETE_CAR_BINDING_API_URL.getUrl());
    }

    /**
     * Every exit handled here reports RESULT_OK, so callers must read go_to_smith to tell outcomes
     * apart. The slide animation is set right after finish() so it applies to this exit.
     */
    private void finishWithResult(boolean goToSmith)
    {
        Intent intent = new Intent();
        intent.putExtra("go_to_smith", goToSmith);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void hideProgressBar()
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The key is passed through WidgetUtils.appendUserId before saving, so code that reads this
     * value must build the key the same way; setPredictBatteryEnabled follows the same pattern.
     */
    private void setPowerRangeEnabled(boolean isEnabled)
    {
        String key = "key_prefs_map_power_range";

        AppPreferences.putBoolean(this, WidgetUtils.appendUserId(key), isEnabled);
    }

    private void setPredictBatteryEnabled(boolean isEnabled)
    {
        String key = "key_prefs_map_predict_battery";

        AppPreferences.putBoolean(this, WidgetUtils.appendUserId(key), isEnabled);
    }

    private void showProgressBar()
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
