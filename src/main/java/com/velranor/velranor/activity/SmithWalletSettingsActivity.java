/*
 * Serves as the wallet settings hub, showing payment method, payment record and invoice summaries,
 * each opening its own screen. onResume first fills the labels from cached per-user values in
 * AppPreferences, then sends three requests whose listeners refresh the labels and the cache, so
 * cached data shows until the responses arrive. The card response also keeps a BillInfo, which is
 * passed to the payment settings screen along with the device token from the launching intent.
 * Back navigation returns RESULT_OK with go_to_smith false.
 */
package com.velranor.velranor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.payment.SmithInvoiceSettingsActivity;
import com.velranor.velranor.payment.SmithPaymentRecordActivity;
import com.velranor.velranor.payment.SmithPaymentSettingsActivity;

import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.AppConfig;
import app.charging.model.BillInfo;
import app.parking.json.EventTracker;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SmithWalletSettingsActivity extends AppCompatActivity
{
    private ImageView paymentAddIcon;
    private TextView paymentState;
    private TextView recordState;
    private TextView invoiceState;

    /**
     * Read from the launching intent's device_token extra; it is null if the caller left the extra
     * out. It is passed to payment settings and to the tracking event.
     */
    private String deviceToken;
    /**
     * Null until a card response arrives; opening payment settings before then passes a null
     * pay_info extra.
     */
    private BillInfo paymentInfo;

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

        setContentView(R.layout.activity_wallet_settings);

        // Get status bar height
        int stautrsHeight = WidgetUtils.statusBarHeight(this);

        // Extra padding is added only when a positive status bar height is reported. For example,
        // 24 px plus a general_padding_top of 16 px gives a top padding of 40 px on the control
        // bar.
        if (stautrsHeight > 0)
        {
            // Add general padding top
            stautrsHeight += getResources().getDimensionPixelSize(R.dimen.general_padding_top);
            View view = findViewById(R.id.control_bar);
            view.setPadding(0, stautrsHeight, 0, 0);
        }

        paymentAddIcon = findViewById(R.id.wallet_settings_payment_add_icon);
        paymentState = findViewById(R.id.wallet_settings_payment_state);
        recordState = findViewById(R.id.wallet_settings_record_state);
        invoiceState = findViewById(R.id.wallet_settings_invoice_state);
        deviceToken = getIntent().getStringExtra("device_token");
    }

    @Override
    public void onResume()
    {
        // Runs again each time a child screen closes, so the cached labels and all three requests
        // refresh every time the user comes back.
        super.onResume();

        // Update payment state after comeback
        String prefsKey = WidgetUtils.appendUserId("key_prefs_pay_type");
        // The saved int goes to updatePaymentState, which treats 0 and 2 as bound methods and any
        // other value as unbound.
        int paymentMethod = AppPreferences.getInt(this, prefsKey);
        updatePaymentState(paymentMethod);

        // Get user data
        prefsKey = WidgetUtils.appendUserId("key_prefs_bill_state");
        // A null cached BillInfo leaves the record label as it was in the layout.
        BillInfo billInfo = AppPreferences.getBillInfo(this, prefsKey);
        updateBillState(billInfo);
        fetchUserInvoiceSettings();
        fetchUserCard();
        fetchSystemInfo(this);
    }

    public void onSettingsBackClick(View view)
    {
        finishWithResult(false);
    }

    public void onWalletSettingsCouponClick(View view)
    {
    }

    public void onWalletSettingsInvoiceClick(View view)
    {
        if (!WidgetUtils.ensureNetwork(this))
        {
            return;
        }

        Intent intent = new Intent(this, SmithInvoiceSettingsActivity.class);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Unlike the invoice and record entries, this one passes device_token and the last card
     * BillInfo, slides in from above, and logs a Payment_Setting_Enter event.
     */
    public void onWalletSettingsPaymentClick(View view)
    {
        if (!WidgetUtils.ensureNetwork(this))
        {
            return;
        }

        Intent intent = new Intent(this, SmithPaymentSettingsActivity.class);

        intent.putExtra("device_token", deviceToken);
        intent.putExtra("pay_info", paymentInfo);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);

        // Track for payment settings enter
        String currentUserEmail = WidgetUtils.currentUserEmail();

        EventTracker.trackWithValues(this, "Payment_Setting_Enter", "Source=0", null, null, currentUserEmail, "TW", deviceToken);
    }

    public void onWalletSettingsRecordClick(View view)
    {
        if (!WidgetUtils.ensureNetwork(this))
        {
            return;
        }

        Intent intent = new Intent(this, SmithPaymentRecordActivity.class);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** Reads the bill state (GetSystemInfo) into the per-user cache; a wallet host also shows it. */
    static void fetchSystemInfo(Activity activity)
    {
        // Unlike the other fetches here, this one also sends the OS name and the app version name.
        // It is static and takes an Activity, so it does not rely on this screen's fields.
        String apiUrl = VelraNorEndpoint.CHARGE_SMITH_GET_SYSTEM_INFO_API_URL.getUrl();
        Map<String, String> params = new HashMap<String, String>();

        // Add API Key
        params.put("APIKey", AppPreferences.getApiKey());
        // Add OS
        params.put("OS", "Android");
        // Add version name
        params.put("version", WidgetUtils.appVersionName(activity));
        // Add user account
        params.put("userEmail", WidgetUtils.currentUserEmail());

        VelraNorController.getInstance().sendJsonRequest(activity, "https://service.voltgrid.example/V2/GetSystemInfo.php", params, apiUrl, new SystemInfoResponseListener(activity));
    }

    /**
     * The response is handled by UserCardResponseListener, which updates the payment label,
     * paymentInfo and the cached pay type.
     */
    private void fetchUserCard()
    {
        Map<String, String> params = new HashMap<String, String>();

        // Add API Key
        params.put("APIKey", AppPreferences.getApiKey());
        // Add user account
        params.put("userEmail", WidgetUtils.currentUserEmail());
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.voltgrid.example/V2/GetUserCard.php", params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_CARD_URL.getUrl(), new UserCardResponseListener());
    }

    /**
     * The response is handled by UserInvoiceResponseListener, which changes only the invoice label
     * and caches nothing.
     */
    private void fetchUserInvoiceSettings()
    {
        Map<String, String> params = new HashMap<String, String>();

        // Add API Key
        params.put("APIKey", AppPreferences.getApiKey());
        // Add user account
        params.put("userEmail", WidgetUtils.currentUserEmail());

        VelraNorController.getInstance().sendJsonRequest(this, "https://service.voltgrid.example/V2/GetUserInvoiceSettings.php", params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_INVOICE_URL.getUrl(), new UserInvoiceResponseListener());
    }

    /**
     * Sends the same result shape as the other exits, RESULT_OK with go_to_smith. The fade and
     * slide-down exit mirrors the slide-down entry used to open payment settings.
     */
    private void finishWithResult(boolean goToSmith)
    {
        Intent intent = new Intent();
        intent.putExtra("go_to_smith", goToSmith);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
    }

    /**
     * An unpaid bill ID takes priority: it shows the not-paid text in the bill_not_pay colour at
     * full opacity. Otherwise a count other than empty or "0", such as "3", shows
     * payment_record_bill_count filled with "3"; if neither applies, the empty text shows. Both of
     * those cases use the highlight colour at 0.5 alpha.
     */
    private void updateBillState(BillInfo billInfo)
    {
        if (billInfo != null)
        {
            String nonPayBillId = billInfo.getNonPayBillID();
            // billCount is only a 0 or 1 flag for an unpaid bill, not the server's count; it
            // decides the text branch and the alpha.
            int billCount = 0;
            int istringResId = R.string.payment_record_empty;
            int colorResId = R.color.smith_highlight_text;

            if (!TextUtils.isEmpty(nonPayBillId))
            {
                istringResId = R.string.payment_record_bill_not_pay;
                colorResId = R.color.bill_not_pay;
                billCount = 1;
            }

            if (billCount > 0)
            {
                recordState.setText(getString(istringResId));
            }
            else
            {
                String sBillCount = billInfo.getBillCount();

                if (!TextUtils.isEmpty(sBillCount) && !"0".equals(sBillCount))
                {
                    recordState.setText(getString(R.string.payment_record_bill_count, sBillCount));
                }
                else
                {
                    recordState.setText(getString(istringResId));
                }
            }

            recordState.setTextColor(getColor(colorResId));
            recordState.setAlpha((billCount > 0) ? 1.0f : 0.5f);
        }
    }

    private void updatePaymentState(int paymentMethod)
    {
        // Only 0 and 2 are recognised; any other value, including 1, shows the unbound label and
        // makes the add icon visible.
        switch (paymentMethod)
        {
            case 0:
                // The labels for 0 and the default case are string literals in the code rather
                // than string resources.
                paymentState.setText("信用卡");
                paymentAddIcon.setVisibility(View.GONE);

                break;

            case 2:
                paymentState.setText("Google Pay");
                paymentAddIcon.setVisibility(View.GONE);

                break;

            default:
                paymentState.setText("尚未綁定");
                paymentAddIcon.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Listeners
     */

    // System info response listener
    private static class SystemInfoResponseListener implements JsonResponseListener
    {
        /**
         * The listener is static and keeps an explicit host, so fetchSystemInfo can use it for any
         * Activity. It writes the cache for every host but refreshes the label only when the host
         * is this class.
         */
        private final Activity host;

        SystemInfoResponseListener(Activity host)
        {
            this.host = host;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            AppConfig appConfig = JsonUtils.getSystemInfoFromJson(response);

            // A null AppConfig leaves the cache untouched. A config with no payment info removes
            // the cached bill state, so the next onResume keeps the layout's label.
            if (appConfig != null)
            {
                BillInfo billInfo = appConfig.getPaymentInfo();

                if (billInfo != null)
                {
                    AppPreferences.putObject(host, WidgetUtils.appendUserId("key_prefs_bill_state"), billInfo);
                    if (host instanceof SmithWalletSettingsActivity)
                    {
                        ((SmithWalletSettingsActivity) host).updateBillState(billInfo);
                    }
                }
                else
                {
                    AppPreferences.remove(host, WidgetUtils.appendUserId("key_prefs_bill_state"));
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            // On failure it only logs, so the label and the cache keep their previous values.
            Logger.verbose("SmithWalletSettingsActivity", "[GetSystemInfoResponse] Failed");
        }
    }

    // Get user card response listener
    private class UserCardResponseListener implements JsonResponseListener
    {
        @Override
        public void onResponse(JSONObject response)
        {
            BillInfo cardInfo = JsonUtils.getUserCardFromJson(response);
            String prefsKey = WidgetUtils.appendUserId("key_prefs_pay_type");

            // A card result updates the label, keeps the card for the payment screen and caches
            // its mode for the next onResume. With no card, the cached mode is removed, but the
            // label already shown stays as it is.
            if (cardInfo != null)
            {
                updatePaymentState(cardInfo.getPaymentMode());
                paymentInfo = cardInfo;
                AppPreferences.putInt(SmithWalletSettingsActivity.this, prefsKey, cardInfo.getPaymentMode());
            }
            else
            {
                AppPreferences.remove(SmithWalletSettingsActivity.this, prefsKey);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            Logger.verbose("SmithWalletSettingsActivity", "[GetUserCardResponse] Failed");
        }
    }

    // Invoice response listener
    private class UserInvoiceResponseListener implements JsonResponseListener
    {
        @Override
        public void onResponse(JSONObject response)
        {
            BillInfo invoiceInfo = JsonUtils.getUserInvoiceSettingsFromJson(response);

            if (invoiceInfo != null)
            {
                // The invoice type string is parsed as an int and used as a 1-based index into the
                // invoice_type array. For example, type 2 selects the element at index 1.
                int type = Integer.parseInt(invoiceInfo.getInvoiceType());

                // A type of 0 or less leaves the invoice label as the layout defined it.
                if (type > 0)
                {
                    List<String> params = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.invoice_type)));

                    // Update text
                    invoiceState.setText(params.get(type - 1));
                }
            }
            else
            {
                Logger.verbose("SmithWalletSettingsActivity", "[GetUserInvoiceTypeResponse] Payment is no data");
            }
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            // A failed request only logs; the invoice label keeps whatever text it already had.
            Logger.verbose("SmithWalletSettingsActivity", "[GetUserInvoiceTypeResponse] Failed");
        }
    }
}
