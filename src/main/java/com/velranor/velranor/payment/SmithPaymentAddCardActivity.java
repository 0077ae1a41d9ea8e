/*
 * Collects card number, expiry and security code, checks their lengths, then runs a two-stage
 * server flow. AddUserCardCallback takes the AddUserCard answer, stores the success URL and loads
 * the verification page in the WebView. The WebViewClient checks each navigation and each page
 * start against that URL. A non-null successUrl marks the verification stage as active, and
 * clearing it on the first match keeps the bind request from being sent twice. Every exit goes
 * through closeActivity, which always attaches pay_info, null unless the card fetch parsed one.
 */
package com.velranor.velranor.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.DotsProgressBar;

import app.charging.model.BillInfo;
import app.input.keyboard.KeyboardUtils;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;
import app.velranor.endpoint.JsonResponseListener;
import app.velranor.endpoint.VelraNorEndpoint;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds (or replaces) the user's card. Payment settings and edit-card start it for result with
 * card_title and device_token. The card goes to AddUserCard, whose answer holds the card issuer's
 * verification page (paymentURL); that page is shown here until it reaches addCardSuccessURL, and
 * the screen then closes with RESULT_OK and the bound card (GetUserCard) as pay_info. The callers
 * fetch the bound card again on return.
 */
public class SmithPaymentAddCardActivity extends AppCompatActivity {

    private static final String TAG = "SmithPaymentAddCardActivity";

    private PaymentEditTextView cardNumberEdit;
    private PaymentEditTextView dueDateEdit;
    private PaymentEditTextView ccvEdit;
    private TextView errorText;
    private WebView verifyPage;
    private RelativeLayout progressLayout;
    private DotsProgressBar progressBar;
    private String deviceToken;
    private String successUrl;
    /**
     * Null unless GetUserCard answered and parsed; sent as pay_info on every close, cancel
     * included.
     */
    private BillInfo boundCard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_payment_add_card);

        // A height of zero or less leaves the bar's padding as laid out; otherwise the full-screen
        // layout pushes the bar below the status bar plus the standard top padding.
        int statusBarHeight = WidgetUtils.statusBarHeight(this);
        if (statusBarHeight > 0) {
            statusBarHeight += getResources().getDimensionPixelSize(R.dimen.general_padding_top);
            findViewById(R.id.control_bar).setPadding(0, statusBarHeight, 0, 0);
        }

        cardNumberEdit = findViewById(R.id.payment_add_card_number);
        dueDateEdit = findViewById(R.id.payment_add_card_due_date);
        ccvEdit = findViewById(R.id.payment_add_card_ccv);
        errorText = findViewById(R.id.payment_add_card_error);
        verifyPage = findViewById(R.id.payment_add_card_web);
        progressLayout = findViewById(R.id.payment_add_card_progressbar);
        progressBar = findViewById(R.id.progressbar);

        String title = getIntent().getStringExtra("card_title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.payment_add_card_title)).setText(title);
        }
        // Optional; sent to AddUserCard as token only when present.
        deviceToken = getIntent().getStringExtra("device_token");

        // The verification page is loaded with JavaScript enabled.
        verifyPage.getSettings().setJavaScriptEnabled(true);
        verifyPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the success URL itself; other URLs
                // load normally.
                return isVerified(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also checked here, so a load that skips shouldOverrideUrlLoading still finishes
                // the flow; because isVerified clears successUrl, only the first of the two checks
                // sends the request.
                isVerified(url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, even while the verification page is open.
        closeActivity(RESULT_CANCELED);
    }

    public void onAddCardBackClick(View view) {
        closeActivity(RESULT_CANCELED);
    }

    /**
     * The number is sent without spaces; the expiry as MMYY.
     */
    public void onAddCardConfirmClick(View view) {
        String number = cardNumberEdit.getNumber().toString();
        String dueDate = dueDateEdit.getTextWithoutSpace().replace("/", "");
        String ccv = ccvEdit.getTextWithoutSpace();
        // Only lengths are checked: at least 13 number digits, exactly 4 expiry digits once the
        // slash is removed, and at least 3 code digits; any shortfall shows the error text and
        // sends nothing.
        if (number.length() < 13 || dueDate.length() != 4 || ccv.length() < 3) {
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        // Without a network or a signed-in email, no request is sent and the error text stays as
        // it was.
        if (!WidgetUtils.ensureNetwork(this) || TextUtils.isEmpty(WidgetUtils.currentUserEmail())) {
            return;
        }
        errorText.setVisibility(View.INVISIBLE);
        KeyboardUtils.hideKeyboard(this);
        // The progress overlay stays up until AddUserCardCallback hides it, on success or on
        // failure.
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("cardNumber", number);
        params.put("dueDate", dueDate);
        params.put("ccv", ccv);
        if (!TextUtils.isEmpty(deviceToken)) {
            params.put("token", deviceToken);
        }
        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.example/V2/AddUserCard.php",
                params, VelraNorEndpoint.CHARGE_SMITH_ADD_USER_CARD_URL.getUrl(),
                new AddUserCardCallback());
    }

    /** True once the verification page has reached the success URL; the card is then bound. */
    private boolean isVerified(String url) {
        // A prefix match, so the success URL with query parameters added also counts; before
        // AddUserCard answers, successUrl is null and nothing matches.
        if (successUrl == null || url == null || !url.startsWith(successUrl)) {
            return false;
        }
        // Cleared first, so repeated navigations to the success URL bind the card only once.
        successUrl = null;
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.example/V2/GetUserCard.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_CARD_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boundCard = JsonUtils.getUserCardFromJson(response);
                        closeActivity(RESULT_OK);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The card was already verified, so the result stays RESULT_OK, with
                        // pay_info null.
                        closeActivity(RESULT_OK);
                    }
                });
        return true;
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.start();
    }

    private void hideProgress() {
        progressBar.hideNow();
        progressLayout.setVisibility(View.GONE);
    }

    private void closeActivity(int resultCode) {
        setResult(resultCode, new Intent().putExtra("pay_info", boundCard));
        finish();
        // Called after finish, so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private class AddUserCardCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            hideProgress();
            // A non-OK status, an unparsed answer and a missing payment URL all count as refusal.
            BillInfo info = "OK".equals(JsonUtils.getStatusFromJson(response))
                    ? JsonUtils.addUserCardFromJson(response) : null;
            if (info == null || TextUtils.isEmpty(info.getPaymentURL())) {
                Logger.verbose(TAG, "[AddUserCardResponse] Refused: " + response);
                // Refusal reuses the input error text and leaves the form editable for another
                // try.
                errorText.setVisibility(View.VISIBLE);
                return;
            }
            // Stored before the page loads, so the very first navigation is already checked
            // against it.
            successUrl = info.getAddCardSuccessURL();
            verifyPage.setVisibility(View.VISIBLE);
            verifyPage.loadUrl(info.getPaymentURL());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.verbose(TAG, "[AddUserCardResponse] Failed");
            // A network failure shows the general update error instead of the input error text.
            hideProgress();
            WidgetUtils.showDataUpdateError(SmithPaymentAddCardActivity.this);
        }
    }
}
