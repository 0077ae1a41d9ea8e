/*
 * Shows one bill passed in the launching Intent and lets the user pay it with the card stored on
 * the server. onCreate fills the bill's place name, end date, price and ID from the "pay_info"
 * extra. Each onResume asks the server for the user's card, and UserCardCallback shows or hides
 * the direct-pay row. Tapping confirm shows the progress overlay and sends the immediate-payment
 * request. ImmediatePaymentCallback hides the overlay and shows the outcome, then two seconds
 * later finishes with the returned bill as an OK result.
 */
package com.velranor.velranor.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.view.DotsProgressBar;

import com.android.volley.VolleyError;
import app.charging.model.BillInfo;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SmithPaymentPayNowActivity extends AppCompatActivity {

    private final String TAG = "SmithPaymentPayNowActivity";

    private boolean isPaying = false;
    /**
     * Set by UserCardCallback on the first no-card reply, so payment settings opens at most once
     * per instance even though the card is re-requested on every resume.
     */
    private boolean paySettingsOpened = false;
    /**
     * Read from the "pay_info" extra in onCreate; stays null if that extra is missing or cannot be
     * read, and is sent as "billID" in that state.
     */
    private String billId;
    /**
     * Last four card digits from the latest card reply; passed to the edit-card screen, and null
     * until a card with digits has been shown.
     */
    private String lastFourDigits;
    private int payType = -1;
    private DotsProgressBar progressBar;
    private RelativeLayout payProgressLayout;
    private RelativeLayout payStateLayout;
    private RelativeLayout directPayItem;
    private TextView cardInfoText;
    private TextView payStateText;

    /**
     * Reached only from UserCardCallback when the server reports OK but returns no card.
     */
    private void openPaySettings() {
        startActivity(new Intent(this, SmithPaymentSettingsActivity.class));
        overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
    }


    /*
     *	Request
     */

    private void requestImmediatePayment(String billId) {

        // failure handler
        if ( TextUtils.isEmpty(WidgetUtils.currentUserEmail()) ) {
            // onPayConfirmClick has already shown the overlay, so this early exit must hide it or
            // it would stay on screen.
            Logger.verbose(TAG, "[getUserCard] email is no data");
            hideProgress();
            return;
        }

        // The same three parameters as the card request plus the bill ID; the reply goes to
        // ImmediatePaymentCallback.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("APIKey", AppPreferences.getApiKey());
        paramMap.put("userEmail", WidgetUtils.currentUserEmail());
        paramMap.put("billID", billId);

        VelraNorController.getInstance().sendJsonRequest(
                this,
                "https://service.evcharge.example/V2/ImmediatePayment.php",
                paramMap,
                VelraNorEndpoint.CHARGE_SMITH_IMMEDIATE_PAYMENT_URL.getUrl(),
                new ImmediatePaymentCallback()
        );
    }

    private void requestUserCard() {

        // failure handler
        if ( TextUtils.isEmpty(WidgetUtils.currentUserEmail()) ) {
            // No overlay is shown for the card lookup, so unlike requestImmediatePayment there is
            // nothing to hide here.
            Logger.verbose(TAG, "[getUserCard] email is no data");
            return;
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("APIKey", AppPreferences.getApiKey());
        paramMap.put("userEmail", WidgetUtils.currentUserEmail());

        VelraNorController.getInstance().sendJsonRequest(
                this,
                "https://service.evcharge.example/V2/GetUserCard.php",
                paramMap,
                VelraNorEndpoint.CHARGE_SMITH_GET_USER_CARD_URL.getUrl(),
                new UserCardCallback()
        );
    }


    /*
     *	UI customized
     */


    private void bindViews() {
        // Runs at the end of onCreate, before onResume starts the card request, so these fields
        // are set before any callback writes to them.
        cardInfoText = findViewById(R.id.payment_card_info_content);
        payProgressLayout = findViewById(R.id.payment_pay_now_progressbar);
        progressBar = findViewById(R.id.progressbar);
        payStateLayout = findViewById(R.id.payment_pay_now_state);
        payStateText = findViewById(R.id.tv_payment_pay_now_state);
        directPayItem = findViewById(R.id.payment_type_direct_pay_item);
    }

    private void showBindCardSuccessDialog() {

        // Non-cancelable, so the dialog closes only through its OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(Html.fromHtml("<b>" + getString(R.string.payment_bind_card_success_title) + "</b>", 0))
                .setMessage(R.string.payment_bind_card_success_content)
                .setCancelable(false)
                .setPositiveButton(Html.fromHtml("<b>" + getString(R.string.btn_ok) + "</b>", 0),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ( dialog != null ) {
                            dialog.dismiss();
                        }
                    }
                });
        builder.create().show();
    }

    private void savePayType(int type) {
        // The key is made per-user by appendUserId; UserCardCallback removes the same key when no
        // card is on file.
        AppPreferences.putInt(this, WidgetUtils.appendUserId("key_prefs_pay_type"), type);
    }


    /*
     *	Update UI
     */

    private void showCardInfo(BillInfo payInfo) {

        if ( payInfo != null ) {

            String lastFour = payInfo.getLastFour();
            // A card whose last four digits are empty changes nothing, so the direct-pay row keeps
            // whatever visibility it already had.
            if ( !TextUtils.isEmpty(lastFour) ) {

                lastFourDigits = lastFour;

                // Three masked groups of four, then the real last four digits, in the layout of a
                // 16-digit card number.
                final String cardNumberStyle = "\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 " +
                                               lastFour;

                // Card types 1 to 3 each pick a brand icon; any other value leaves 0, which sets
                // no left drawable.
                int iconRes = 0;
                switch ( payInfo.getCardType() ) {
                    case 1: iconRes = R.drawable.icon_payment_visa; break;
                    case 2: iconRes = R.drawable.icon_payment_master; break;
                    case 3: iconRes = R.drawable.icon_payment_jcb; break;
                }
                cardInfoText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                cardInfoText.setText(cardNumberStyle);
                directPayItem.setVisibility(View.VISIBLE);
            }
        } else {
            // A null card from the OK no-card reply hides direct pay.
            directPayItem.setVisibility(View.GONE);
        }
    }

    /**
     * When showResult is false the state area is hidden. Otherwise result picks the success or
     * fail text, colour and icon.
     */
    private void showPayResult(boolean showResult, boolean result) {
        if ( showResult ) {
            if ( result ) {
                payStateText.setText(getString(R.string.payment_pay_now_success));
                payStateText.setTextColor(getColor(R.color.smith_light));
            } else {
                payStateText.setText(getString(R.string.payment_pay_now_fail));
                payStateText.setTextColor(getColor(R.color.card_charger_info_fail));
            }
            // The icon sits above the text (top slot) and follows the same success/fail choice as
            // the text and colour.
            payStateText.setCompoundDrawablesWithIntrinsicBounds(0, result ? R.drawable.obj_success : R.drawable.obj_card_fail, 0, 0);
            payStateLayout.setVisibility(View.VISIBLE);
        } else {
            payStateLayout.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        payProgressLayout.setVisibility(View.VISIBLE);
        // Only onPayConfirmClick calls this; hideProgress is the matching call on every way out of
        // the payment request.
        progressBar.start();
    }

    public void hideProgress() {
        progressBar.hideNow();
        payProgressLayout.setVisibility(View.GONE);
    }

    private void closeActivity() {

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * A null Intent gives RESULT_CANCELED; this screen only calls it with an Intent carrying the
     * paid bill.
     */
    private void finishWithResult(Intent data) {

        if ( data != null ) {
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }

        closeActivity();
    }


    /*
     *	System callback
     */


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Logger.verbose(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);

        switch ( requestCode ) {
            // 18 is the request code onPaymentEditCardClick uses; only an OK result from that
            // screen shows the bound-card dialog.
            case 18: {
                if ( resultCode == RESULT_OK ) {
                    showBindCardSuccessDialog();
                }
                break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on first show and on every return, for example from settings or card editing, so a
        // newly bound card appears without reopening the screen.
        requestUserCard();
    }


    /*
     *	UI event handler
     */

    public void onBackClick(View view) {
        closeActivity();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }


    public void onPaymentEditCardClick(View view) {

        Intent intent = new Intent(this, SmithPaymentEditCardActivity.class);
        // Sends null when no card digits have been shown yet.
        intent.putExtra("card_num", lastFourDigits);
        startActivityForResult(intent, 18);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * ImmediatePaymentCallback, or a missing email in requestImmediatePayment, hides the progress overlay shown here.
     */
    public void onPayConfirmClick(View view) {

        // The overlay is shown before the request so it covers the screen while the payment call
        // is in flight.
        showProgress();
        requestImmediatePayment(billId);
    }


    /*
     *	Life cycle override
     */



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_payment_pay_now);

        // When a status bar height is found, the top bar is pushed down by that height plus the
        // general top padding, for example 24 + 16 gives 40.
        int statusBarHeight = WidgetUtils.statusBarHeight(this);
        if ( statusBarHeight > 0 ) {
            statusBarHeight += getResources().getDimensionPixelSize(R.dimen.general_padding_top);
            findViewById(R.id.control_bar).setPadding(
                    0,
                    statusBarHeight,
                    0,
                    0
            );
        }

        Intent intent = getIntent();
        if ( intent != null ) {

            try {

                // The cast and the date parse sit inside the try, so a bad extra only stops the
                // remaining fields from being filled and is logged.
                BillInfo payInfo = (BillInfo)intent.getSerializableExtra("pay_info");
                if ( payInfo != null ) {

                    // name
                    String locName = payInfo.getLocName();
                    if ( !TextUtils.isEmpty(locName) ) {
                        ((TextView) findViewById(R.id.payment_pay_now_title)).setText(locName);
                    }

                    // last time
                    String lastTime = payInfo.getEndTime();
                    // The GMT timestamp is parsed and shown as year/month/day in the device
                    // locale.
                    if ( !TextUtils.isEmpty(lastTime) ) {

                        ((TextView) findViewById(R.id.payment_pay_now_time)).setText(
                                new SimpleDateFormat(
                                        "yyyy/MM/dd",
                                        Locale.getDefault()
                                ).format(
                                        WidgetUtils.parseGmtTimestamp(lastTime)
                                )
                        );
                    }

                    // pay price
                    String price = "$" + payInfo.getTotalPrice();
                    ((TextView) findViewById(R.id.payment_pay_now_total_price)).setText(price);

                    // bill id
                    billId = payInfo.getID();
                }

            } catch (Exception e) {
                // On failure the views keep their layout defaults and billId may stay null.
                Logger.verbose(TAG, "Exception:" + e.getMessage());
            }
        }

        bindViews();
    }


    /*
     *	Class
     */

    private class UserCardCallback implements JsonResponseListener {

        /**
         * A non-OK status changes nothing. OK with no card opens payment settings once, hides direct
         * pay and drops the stored pay type. OK with a card shows it and stores its payment mode.
         */
        @Override
        public void onResponse(JSONObject jsonObject) {

            // status check
            String status = JsonUtils.getStatusFromJson(jsonObject);
            // Only the exact status "OK" counts; a null status is treated as failure.
            boolean isOK = "OK".equals(status);

            if ( isOK ) {

                BillInfo payInfo = JsonUtils.getUserCardFromJson(jsonObject);
                Logger.verbose(TAG, "[GetUserCardResponse] Success :" + payInfo);

                // A card is shown and its payment mode is saved under the per-user pay-type key.
                if ( payInfo != null ) {
                    showCardInfo(payInfo);
                    savePayType(payInfo.getPaymentMode());
                } else {
                    // The flag is set before opening settings, so the later resume that
                    // re-requests the card cannot open settings again.
                    if ( !paySettingsOpened ) {
                        paySettingsOpened = true;
                        openPaySettings();
                    }
                    showCardInfo(null);
                    // With no card, the stored pay type for this user is cleared.
                    AppPreferences.remove(SmithPaymentPayNowActivity.this, WidgetUtils.appendUserId("key_prefs_pay_type"));
                }

            } else {
                Logger.verbose(TAG, "[GetUserCardResponse] Payment is no data");
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Logger.verbose(TAG, "[GetUserInfoByEmailResponse] Failed");
        }
    }

    private class ImmediatePaymentCallback implements JsonResponseListener {

        @Override
        public void onResponse(JSONObject jsonObject) {

            // status check
            String status = JsonUtils.getStatusFromJson(jsonObject);
            boolean isOK = "OK".equals(status);

            // Hidden before branching so the overlay goes away on success and on every failure
            // path of a completed reply.
            hideProgress();
            if ( isOK ) {

                BillInfo payInfo = JsonUtils.getBillInfoFromJson(jsonObject);
                if ( payInfo != null ) {
                    Logger.verbose(TAG, "[GetImmediatePaymentResponse] Success :");

                    // The state area always appears here, with success or fail chosen by the
                    // bill's payment-completed flag.
                    showPayResult(true, payInfo.isPaymentCompleted());

                    // The outcome stays visible for 2000 ms before the screen finishes and returns
                    // the bill under "pay_info" with RESULT_OK.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("pay_info", payInfo);
                            finishWithResult(intent);
                        }
                    }, 2000);
                } else {
                    // OK status with no readable bill keeps the screen open and shows the data
                    // error.
                    WidgetUtils.showDataUpdateError(SmithPaymentPayNowActivity.this);
                }
            } else {
                WidgetUtils.showDataUpdateError(SmithPaymentPayNowActivity.this);
                Logger.verbose(TAG, "[GetImmediatePaymentResponse] Payment is no data");
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Logger.verbose(TAG, "[GetImmediatePaymentResponse] Failed");
            // A network failure also hides the overlay and shows the same data error as a non-OK
            // reply.
            hideProgress();
            WidgetUtils.showDataUpdateError(SmithPaymentPayNowActivity.this);
        }
    }

}
