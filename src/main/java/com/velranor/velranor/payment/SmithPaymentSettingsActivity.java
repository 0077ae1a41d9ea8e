/*
 * Shows and changes the signed-in user's payment settings: the stored card and the chosen payment
 * mode. On create it reads an optional card and a device token from the launching intent and
 * fetches the user's profile; if that profile is not email-verified it opens a verify screen,
 * whose result either pushes a verified profile to the server or closes this screen. Each resume
 * re-applies the mode stored under a per-user preference key, then asks the server for the card,
 * and the reply overwrites the display, the payType field and that key. Tapping a mode updates the
 * checkmarks, the preference and the server in that order, or opens the add-card screen when no
 * card is known.
 */
package com.velranor.velranor.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SmithEmailVerifyActivity;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;

import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.BillInfo;
import app.charging.model.UserProfile;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity holds all state: view references looked up once in onCreate, plus the card digits,
 * device token, mode and profile that the inner network callbacks write back into these fields.
 */
public class SmithPaymentSettingsActivity extends AppCompatActivity {

    private static final String TAG = "SmithPaymentSettingsActivity";
    /**
     * Request codes for the screens started with startActivityForResult; onActivityResult treats
     * 17 and 18 the same way (card bound or edited) and 20 as the email check, so each must stay
     * distinct.
     */
    private static final int REQUEST_DEFAULT_PAYMENT = 17;
    private static final int REQUEST_EDIT_PAYMENT = 18;
    private static final int REQUEST_EMAIL_VERIFY = 20;
    private RelativeLayout directPayItem;
    private RelativeLayout googlePayItem;
    private ImageView directPayCheck;
    private ImageView googlePayCheck;
    private TextView cardNumberText;
    private TextView issuerText;
    private RelativeLayout directPayLayout;
    private RelativeLayout googlePayLayout;

    private RelativeLayout cardInfoItem;
    private TextView cardInfoContent;
    private TextView cardInfoTitle;

    /**
     * Raw last digits of the shown card, kept unmasked so onPaymentEditCardClick can pass them on;
     * set only when a card with non-empty digits is shown.
     */
    private String lastFour;
    /**
     * Token from the launching intent, forwarded to the add-card, edit-card and verify screens and
     * sent with profile updates; null when the intent carries none.
     */
    private String deviceToken;

    private ImageView cardTypeIcon;

    /**
     * Current mode: 0 and 2 are the two selectable modes, and -1 means no card is known, which
     * makes the direct item open the add-card screen instead of switching. Values from the server
     * or preferences are stored here unchecked.
     */
    private int payType = -1;

    // dialog
    private AlertDialog dialog;
    /**
     * Latest profile from GetUserInfoCallback; it stays null until that reply arrives, and
     * saveUserInfo and updateUserInfo both allow for that.
     */
    private UserProfile userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_payment_settings);

        // Because the layout is drawn full screen, the control bar's top padding becomes the
        // status bar height plus the base padding, e.g. a 63 px bar with a 42 px dimension gives
        // 105 px; a height of 0 or less leaves the layout padding alone.
        int statusBarHeight = WidgetUtils.statusBarHeight(this);
        if (statusBarHeight > 0) {
            int originPadding = getResources().getDimensionPixelSize(R.dimen.general_padding_top);
            View mControlBar = findViewById(R.id.control_bar);
            mControlBar.setPadding(0, statusBarHeight + originPadding, 0, 0);
        }

        directPayItem = findViewById(R.id.payment_type_direct_pay_item);
        googlePayItem = findViewById(R.id.payment_type_google_pay_item);
        directPayCheck = findViewById(R.id.payment_type_direct_pay_check);
        googlePayCheck = findViewById(R.id.payment_type_google_pay_check);

        directPayLayout = findViewById(R.id.payment_settings_direct_pay);
        googlePayLayout = findViewById(R.id.payment_settings_google_pay);

        cardTypeIcon = findViewById(R.id.payment_settings_direct_pay_card_type);
        cardNumberText = findViewById(R.id.payment_settings_direct_pay_card_number);
        issuerText = findViewById(R.id.payment_settings_direct_pay_issuer);

        cardInfoItem = findViewById(R.id.payment_card_info_item);
        cardInfoContent = findViewById(R.id.payment_card_info_content);
        cardInfoTitle = findViewById(R.id.payment_card_info_title);

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The card is optional; a missing extra is skipped, and an extra of another type
                // makes the cast throw, which is only logged. The device token below is still read
                // in both cases.
                BillInfo billInfo = (BillInfo) intent.getSerializableExtra("pay_info");
                if (billInfo != null) {
                    showCardInfo(billInfo);
                }
            } catch (Exception e) {
                Logger.verbose(TAG, "Exception:" + e.getMessage());
            }

            deviceToken = intent.getStringExtra("device_token");
        }

        directPayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-checked item does nothing, so no repeat request is sent.
                if (directPayCheck.isSelected()) {
                    return;
                }

                // With no known card, this mode first needs a card bound; the mode is not saved
                // here, the result arrives in onActivityResult, and the next onResume reloads the
                // mode from the server.
                if (payType == -1) {
                    Intent intent = new Intent(SmithPaymentSettingsActivity.this, SmithPaymentAddCardActivity.class);
                    intent.putExtra("card_title", getString(R.string.payment_card_info_add));
                    intent.putExtra("device_token", deviceToken);
                    startActivityForResult(intent, REQUEST_DEFAULT_PAYMENT);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // Order matters: checkmark first, then the per-user preference that onResume
                    // reads back, then a request whose reply is ignored. The local change stays
                    // even if the request is skipped or fails.
                    selectPayType(0);
                    savePayType(0);
                    sendPayTypeToServer(0);
                }
            }
        });

        googlePayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googlePayCheck.isSelected()) {
                    return;
                }

                // Switches to mode 2 without any card check, unlike the direct item.
                selectPayType(2);
                savePayType(2);
                sendPayTypeToServer(2);
            }
        });

        // Fetched once per creation, whereas the card is fetched again on every resume.
        fetchUserInfo();
    }

    public void onSettingsBackClick(View view) {
        exitWithAnimation();
    }

    public void onPaymentEditCardClick(View view) {
        // Does nothing when WidgetUtils.ensureNetwork reports no network; otherwise hands the
        // unmasked last digits and the token to the edit screen, whose result returns under
        // REQUEST_EDIT_PAYMENT.
        if (!WidgetUtils.ensureNetwork(this)) return;

        Intent intent = new Intent(this, SmithPaymentEditCardActivity.class);
        intent.putExtra("card_num", lastFour);
        intent.putExtra("device_token", deviceToken);
        startActivityForResult(intent, REQUEST_EDIT_PAYMENT);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any earlier no-internet dialog is closed first, so coming back online clears it, and
        // coming back still offline shows a fresh one.
        dismissDialog();
        if (!WidgetUtils.isNetworkAvailable(this)) {
            showNoInternetDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the no-internet dialog is held in the field, so this teardown never closes the
        // bind-success dialog.
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the last mode saved for this user before the card request finishes; the
        // GetUserCardCallback reply then overwrites it with the server's value.
        selectPayType(AppPreferences.getInt(this, WidgetUtils.appendUserId("key_prefs_pay_type")));
        fetchUserCard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Add and edit results are handled the same way. The success dialog opens before the data
        // check, so it appears even when no card comes back.
        if (requestCode == REQUEST_DEFAULT_PAYMENT || requestCode == REQUEST_EDIT_PAYMENT) {
            if (resultCode == RESULT_OK) {
                showBindCardSuccessDialog();

                if (data == null) return;

                try {
                    BillInfo billInfo = (BillInfo) data.getSerializableExtra("pay_info");
                    if (billInfo != null) {
                        showCardInfo(billInfo);
                    }
                } catch (Exception e) {
                    Logger.verbose(TAG, "onActivityResult, Exception = " + e.getMessage());
                }
            }
        } else if (requestCode == REQUEST_EMAIL_VERIFY) {
            // On a verified result the cached profile is marked verified, pushed to the server and
            // saved; any other result, such as backing out of the verify screen, closes this
            // screen as well.
            if (resultCode == RESULT_OK) {
                if (userInfo != null) {
                    userInfo.setIsEmailVerify(true);
                }
                updateUserInfo();
                saveUserInfo();
            } else {
                exitWithAnimation();
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    private void exitWithAnimation() {
        // finish() is called before overridePendingTransition so the exit animation applies to
        // this closing transition.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
    }

    /**
     * With a card, shows both card rows, masks all but the given last digits as three dotted
     * groups followed by those digits, and takes the issuer and type from it. With null it hides
     * the rows and clears the text but leaves lastFour as it was. The icon is always reset through
     * setCardTypeIcon, with -1 clearing it.
     */
    private void showCardInfo(BillInfo info) {
        int cardType = -1;
        if (info != null) {
            cardInfoItem.setVisibility(View.VISIBLE);
            cardInfoTitle.setVisibility(View.VISIBLE);
            String lastDigit = info.getLastFour();
            // Empty digits leave cardNumberText and lastFour unchanged, while cardInfoContent
            // below is still set to the raw empty value.
            if (!TextUtils.isEmpty(lastDigit)) {
                lastFour = lastDigit;
                lastDigit = "\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 " + lastDigit;
                cardNumberText.setText(lastDigit);
            }
            cardInfoContent.setText(lastDigit);
            issuerText.setText(info.getIssuerZhTw());
            cardType =  info.getCardType();
        } else {
            cardInfoItem.setVisibility(View.GONE);
            cardInfoTitle.setVisibility(View.GONE);
            cardNumberText.setText("");
            cardInfoContent.setText("");
            issuerText.setText("");
        }
        setCardTypeIcon(cardType);
    }

    /**
     * Types 1, 2 and 3 each set a matching small icon beside the card summary and a larger one in
     * the direct-pay panel; any other value, such as -1 from showCardInfo(null), removes both by
     * passing resource 0.
     */
    private void setCardTypeIcon(int cardType) {
        switch (cardType) {
            case 1:
                cardInfoContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_payment_visa, 0, 0, 0);
                cardTypeIcon.setImageResource(R.drawable.icon_payment_credit_visa);
                break;
            case 2:
                cardInfoContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_payment_master, 0, 0, 0);
                cardTypeIcon.setImageResource(R.drawable.icon_payment_credit_master);
                break;
            case 3:
                cardInfoContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_payment_jcb, 0, 0, 0);
                cardTypeIcon.setImageResource(R.drawable.icon_payment_credit_jcb);
                break;
            default:
                cardInfoContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                cardTypeIcon.setImageResource(0);
                break;
        }
    }

    /**
     * Only the direct item's checkmark can end up checked, and only for type 0. The other item,
     * its panel and its checkmark are hidden or cleared whatever the type, and the direct panel is
     * always shown. Any int, including -1, is accepted and stored in payType.
     */
    private void selectPayType(int type) {
        googlePayCheck.setSelected(false);
        directPayCheck.setSelected(type == 0);
        googlePayLayout.setVisibility(View.GONE);
        directPayLayout.setVisibility(View.VISIBLE);
        googlePayItem.setVisibility(View.GONE);
        payType = type;
    }

    /**
     * The key is made per user with WidgetUtils.appendUserId, so accounts on one device keep
     * separate modes; onResume and the no-card branch use the same key.
     */
    private void savePayType(int type) {
        AppPreferences.putInt(this,
                WidgetUtils.appendUserId("key_prefs_pay_type"),
                type);
    }

    private void sendPayTypeToServer(int type) {
        // Without a current email no request is made, though the caller has already updated the UI
        // and the preference.
        if (TextUtils.isEmpty(WidgetUtils.currentUserEmail())) {
            Logger.verbose(TAG, "[setUserPayType] email is no data");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        // The mode goes as its decimal string, e.g. 2 becomes "2".
        params.put("paymentMode", String.valueOf(type));
        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this,
                "https://service.example/V2/SetUserPaymentMode.php",
                params, VelraNorEndpoint.CHARGE_SMITH_SET_USER_PAYMENT_MODE_URL.getUrl());
    }

    /**
     * Called on every resume; the reply goes to GetUserCardCallback, the only place the stored
     * mode is cleared.
     */
    private void fetchUserCard() {
        if (TextUtils.isEmpty(WidgetUtils.currentUserEmail())) {
            Logger.verbose(TAG, "[getUserCard] email is no data");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.example/V2/GetUserCard.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_CARD_URL.getUrl(),
                new GetUserCardCallback());
    }

    private void fetchUserInfo() {
        if (TextUtils.isEmpty(WidgetUtils.currentUserEmail())) {
            Logger.verbose(TAG, "[getUserInfoFromServer] email is no data");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        // This endpoint takes the email under "user_email", while the card and mode requests use
        // "userEmail".
        params.put("user_email", WidgetUtils.currentUserEmail());
        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.example/V2/GetUserInfoByEmail.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_INFO_BY_EMAIL_API_URL.getUrl(),
                new GetUserInfoCallback());
    }

    /**
     * Accepts any non-null status, not only "OK", then relies on the parser returning null when
     * the response holds no profile.
     */
    private class GetUserInfoCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            String message;
            String status = JsonUtils.getStatusFromJson(response);
            if (status != null) {
                UserProfile userInfo = JsonUtils.getUserInfoByEmailFromJson(response);
                if (userInfo != null) {
                    SmithPaymentSettingsActivity.this.userInfo = userInfo;
                    // The verify screen is started before the profile is saved, but saving still
                    // runs in the same call, so an unverified profile is cached too.
                    if (!userInfo.checkIsEmailVerify()) {
                        startEmailVerify();
                    }
                    saveUserInfo();
                    message = "[GetUserInfoByEmailResponse] Get UserInfo By Email ";
                } else {
                    message = "[GetUserInfoByEmailResponse] UserInfo is no data";
                }
            } else {
                message = "[GetUserInfoByEmailResponse] Failed";
            }

            Logger.verbose(TAG, message);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            String message = "[GetUserInfoByEmailResponse] Failed";
            Logger.verbose(TAG, message);
        }
    }

    /**
     * Only an "OK" status counts; anything else leaves the current display and stored mode
     * untouched. A parsed card sets the display and the mode from the server's paymentMode. No
     * card resets the display, sets -1 so the direct item opens the add-card screen, and deletes
     * the stored mode.
     */
    private class GetUserCardCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            String status = JsonUtils.getStatusFromJson(response);
            if (!"OK".equals(status)) {
                Logger.verbose(TAG, "[GetUserCardResponse] Payment is no data");
                return;
            }

            BillInfo billInfo = JsonUtils.getUserCardFromJson(response);
            Logger.verbose(TAG, "[GetUserCardResponse] Success :" + billInfo);
            if (billInfo != null) {
                showCardInfo(billInfo);
                selectPayType(billInfo.getPaymentMode());
                savePayType(billInfo.getPaymentMode());
            } else {
                showCardInfo(null);
                selectPayType(-1);
                AppPreferences.remove(SmithPaymentSettingsActivity.this,
                        WidgetUtils.appendUserId("key_prefs_pay_type"));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            String message = "[GetUserInfoByEmailResponse] Failed";
            Logger.verbose(TAG, message);
        }
    }

    /**
     * The result comes back under REQUEST_EMAIL_VERIFY, where anything but RESULT_OK closes this
     * screen.
     */
    private void startEmailVerify() {
        Intent intent = new Intent(this, SmithEmailVerifyActivity.class);
        intent.putExtra("device_token", deviceToken);
        startActivityForResult(intent, REQUEST_EMAIL_VERIFY);
        overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
    }

    /**
     * The single positive button opens the system wireless settings; if no activity handles that
     * action, the exception is printed and the dialog just closes.
     */
    private void showNoInternetDialog() {
        // 如果目前dialog正在顯示中，則不顯示dialog
        if (dialog != null && dialog.isShowing()) {
            Logger.verbose(TAG, "[showInternetErrorDialog] Dialog is showing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(R.string.title_alert_no_internet)
                .setMessage(R.string.msg_alert_no_internet)
                .setPositiveButton(getString(R.string.btn_label_refresh),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                try {
                                    Intent intent = new Intent(
                                            android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
        // Kept in the field so onStart and onDestroy can dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Back presses and outside taps cannot cancel it, so OK is the only way to close it; the title
     * and button are bolded through Html.fromHtml.
     */
    private void showBindCardSuccessDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.SystemDialog);
        String title = getString(R.string.payment_bind_card_success_title);
        String message = getString(R.string.payment_bind_card_success_content);
        title = "<b>" + title + "</b>";
        builder.setTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        Html.fromHtml("<b>" + getString(R.string.btn_ok) + "</b>",
                                Html.FROM_HTML_MODE_LEGACY),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Writes under a per-user key and does nothing while no profile has been loaded.
     */
    private void saveUserInfo() {
        if (userInfo != null) {
            AppPreferences.putObject(this, WidgetUtils.appendUserId("key_prefs_user_info"), userInfo);
        }
    }

    /**
     * Called only after a verified email result. It starts with the key, the current email and the
     * OS, then copies each non-empty profile field, so empty fields are left out rather than sent
     * blank.
     */
    private void updateUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", WidgetUtils.currentUserEmail());
        params.put("phone_OS", "Android");

        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getName())) {
                params.put("user_name", userInfo.getName());
            }

            if (!TextUtils.isEmpty(userInfo.getProfileImageUrl())) {
                params.put("user_picture_url", userInfo.getProfileImageUrl());
            }

            // A non-empty profile email replaces the current email put in at the start.
            if (!TextUtils.isEmpty(userInfo.getEmail())) {
                params.put("user_email", userInfo.getEmail());
            }

            if (!TextUtils.isEmpty(userInfo.getPassword())) {
                params.put("user_pwd", userInfo.getPassword());
            }

            if (!TextUtils.isEmpty(userInfo.getCountryCode())) {
                params.put("user_countrycode", userInfo.getCountryCode());
            }

            if (!TextUtils.isEmpty(userInfo.getPhone())) {
                params.put("user_phone", userInfo.getPhone());
            }

            if (!TextUtils.isEmpty(userInfo.getIsVerify())) {
                params.put("isVerify", userInfo.getIsVerify());
            }

            if (!TextUtils.isEmpty(userInfo.getSource())) {
                params.put("source", userInfo.getSource());
            }

            // The creation date comes from WidgetUtils, not from the profile, yet it is added only
            // when a profile exists.
            if (!TextUtils.isEmpty(WidgetUtils.currentUserJoinDate())) {
                params.put("creationDate", WidgetUtils.currentUserJoinDate());
            }

            if (!TextUtils.isEmpty(userInfo.getSex())) {
                params.put("gender", userInfo.getSex());
            }

            if (!TextUtils.isEmpty(userInfo.getBirthday())) {
                params.put("birthday", userInfo.getBirthday());
            }

            if (!TextUtils.isEmpty(userInfo.getCarBrand())) {
                params.put("car_brand", userInfo.getCarBrand());
            }

            if (!TextUtils.isEmpty(userInfo.getCarModel())) {
                params.put("car_model", userInfo.getCarModel());
            }

            if (!TextUtils.isEmpty(userInfo.getCarInfoId())) {
                params.put("car_info_id", userInfo.getCarInfoId());
            }

            if (!TextUtils.isEmpty(deviceToken)) {
                params.put("token", deviceToken);
            }
        }
        // Always sent as "1", even when no profile is loaded, since the only caller runs on a
        // verified result.
        params.put("isVerifyEmail", "1");

        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this,
                "https://service.example/V2/UpdateUserInfo.php",
                params,
                VelraNorEndpoint.CHARGE_SMITH_UPDATE_USER_INFO_API_URL.getUrl());
    }
}
