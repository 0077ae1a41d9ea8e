/*
 * Manages the user's bound credit card. It shows the masked number and offers two actions: replace
 * the card through SmithPaymentAddCardActivity under request code 17, or remove it on the server.
 * Removal first passes a network check, a local unpaid-bill check and a confirmation dialog, then
 * calls showProgress and removeUserCard, and RemoveCardCallback finishes the flow. A successful
 * edit forwards the returned "pay_info" bill to the caller with RESULT_OK, while the back paths
 * return RESULT_CANCELED. onStart re-checks connectivity each time the screen becomes visible.
 */
package com.velranor.velranor.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.view.DotsProgressBar;

import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.BillInfo;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmithPaymentEditCardActivity extends AppCompatActivity {

    /**
     * Read once from the launching intent and passed unchanged to the add-card screen.
     */
    private String deviceToken;

    private RelativeLayout progressContainer;
    private DotsProgressBar progressBar;
    /**
     * Tracks only the no-internet dialog, so duplicates can be skipped and onStart and onDestroy
     * can dismiss it. The card alerts are not stored here.
     */
    private AlertDialog dialog;

    /**
     * Only a removal that the server answers OK clears the per-user stored pay type and closes the
     * screen with RESULT_CANCELED. A refusal (an unpaid bill) shows the unpaid-bill alert and a
     * failed request the update error; the card stays bound in both.
     */
    private class RemoveCardCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject obj) {
            Logger.verbose("SmithPaymentEditCardActivity", "[RemoveUserCardResponse] onSuccessResponse");
            hideProgress();
            if (!"OK".equals(JsonUtils.getStatusFromJson(obj))) {
                showRemoveCardAlert();
                return;
            }
            final String prefKey = WidgetUtils.appendUserId("key_prefs_pay_type");
            AppPreferences.remove(SmithPaymentEditCardActivity.this, prefKey);

            setResult(RESULT_CANCELED);
            closeActivity();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.verbose("SmithPaymentEditCardActivity", "[RemoveUserCardResponse] Failed");
            hideProgress();
            WidgetUtils.showDataUpdateError(SmithPaymentEditCardActivity.this);
        }
    }

    /**
     * The early return stops repeated onStart calls from stacking dialogs. Any exception from
     * opening wireless settings is printed and ignored, so the tap cannot end the activity.
     */
    private void showInternetErrorDialog() {
        if (dialog != null && dialog.isShowing()) {
            Logger.verbose("SmithPaymentEditCardActivity", "[showInternetErrorDialog] Dialog is showing");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(R.string.title_alert_no_internet);
        builder.setMessage(R.string.msg_alert_no_internet);
        builder.setPositiveButton(getString(R.string.btn_label_refresh), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.start();
    }

    /**
     * The slide animation differs from the plain finish in onActivityResult.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void removeUserCard() {
        // The caller has already shown progress, so this early exit must hide it, or the spinner
        // would stay up.
        if (TextUtils.isEmpty(WidgetUtils.currentUserEmail())) {
            Logger.verbose("SmithPaymentEditCardActivity", "[removeUserCard] email is no data");
            hideProgress();
            return;
        }

        // The card is identified by the user's email alone; no card number or token is sent.
        final Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());

        final String url = VelraNorEndpoint.CHARGE_SMITH_REMOVE_USER_CARD_URL.getUrl();
        final RemoveCardCallback callback = new RemoveCardCallback();
        VelraNorController.getInstance().sendJsonRequest(SmithPaymentEditCardActivity.this, "https://api.example/V2/RemoveUserCard.php", params, url, callback);
    }

    /**
     * Shared by the local unpaid-bill check and by a non-OK server reply to the removal request.
     */
    private void showRemoveCardAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(Html.fromHtml("<b>" + getString(R.string.payment_remove_card_alert_title) + "</b>", Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose("SmithPaymentEditCardActivity", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Only a successful request 17 is handled, and the returned bill is copied into a fresh
        // result intent. If reading the extra throws, the error is logged and no result is set
        // here, yet the activity still finishes.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    final Intent resultIntent = new Intent();
                    resultIntent.putExtra("pay_info", (BillInfo) data.getSerializableExtra("pay_info"));
                    setResult(RESULT_OK, resultIntent);
                } catch (Exception e) {
                    Logger.verbose("SmithPaymentEditCardActivity", "onActivityResult, Exception = " + e.getMessage());
                }
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_payment_edit_credit_card);

        int statusBarHeight = WidgetUtils.statusBarHeight(this);
        if (statusBarHeight > 0) {
            statusBarHeight += getResources().getDimensionPixelSize(R.dimen.general_padding_top);
            findViewById(R.id.control_bar).setPadding(0, statusBarHeight, 0, 0);
        }

        // "card_num" holds the trailing digits. For example, "1234" is shown as
        // "****-****-****-1234", and an empty value keeps the layout text.
        deviceToken = getIntent().getStringExtra("device_token");
        progressContainer = findViewById(R.id.payment_edit_card_progressbar);
        progressBar = findViewById(R.id.progressbar);

        // While plus using time is active, removal is disabled and dimmed to 30% opacity. This is
        // checked only at creation.
        final boolean hasPlus = WidgetUtils.hasPlusUsingTime(this);
        findViewById(R.id.btn_remove_card).setEnabled(!hasPlus);
        findViewById(R.id.btn_remove_card).setAlpha(hasPlus ? 0.3f : 1.0f);

        final String suffixNumber = getIntent().getStringExtra("card_num");
        if (!TextUtils.isEmpty(suffixNumber)) {
            final String cardNum = "****-****-****-" + suffixNumber;
            final TextView creditCardNumber = findViewById(R.id.credit_card_num);
            creditCardNumber.setText(cardNum);
        }
    }

    /**
     * Checks run in a set order: network, then the local unpaid-bill flag, then a confirmation
     * dialog. Only the positive button goes on to the server request.
     */
    public void onDeleteCreditCardClick(View view) {
        if (!WidgetUtils.ensureNetwork(this)) return;

        if (WidgetUtils.hasUnpaidBill(this)) {
            showRemoveCardAlert();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(Html.fromHtml("<b>" + getString(R.string.payment_remove_card_success_title) + "</b>", Html.FROM_HTML_MODE_LEGACY))
                .setNegativeButton(Html.fromHtml("<b>" + getString(R.string.btn_cancel) + "</b>", Html.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.payment_remove_card_success_content), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) dialog.dismiss();

                        // Progress is shown before the request starts, because every path out of
                        // removeUserCard and its callback calls hideProgress.
                        showProgress();
                        removeUserCard();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    public void onEditCreditCardBackClick(View view) {
        setResult(RESULT_CANCELED);
        closeActivity();
    }

    /**
     * Reuses the add-card screen with an edit title. The result comes back under request code 17
     * in onActivityResult.
     */
    public void onEditCreditCardClick(View view) {
        if (!WidgetUtils.ensureNetwork(this)) return;

        final Intent intent = new Intent(this, SmithPaymentAddCardActivity.class);
        intent.putExtra("card_title", getString(R.string.payment_card_info_edit));
        intent.putExtra("device_token", deviceToken);
        startActivityForResult(intent, 17);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A dialog left over from an earlier visit is dismissed before connectivity is tested
        // again.
        dismissDialog();

        if (!WidgetUtils.isNetworkAvailable(this)) {
            showInternetErrorDialog();
        }
    }

    /**
     * Called from removeUserCard's early exit and from both callback paths.
     */
    public void hideProgress() {
        progressBar.hideNow();
        progressContainer.setVisibility(View.GONE);
    }
}
