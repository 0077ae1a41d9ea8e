/*
 * Settings screen that shows the app version and handles logging out, opening the privacy page and
 * requesting account removal by email. onCreate loads the cached user profile and asks the server
 * for the user's report and EV journey counts. These values exist only to fill in the removal
 * email. Logging out and account removal both sign out of FirebaseAuth behind a progress overlay,
 * then finish after a delay with settings_sign_out set to true. The back key and the back button
 * finish with false. Removal is refused, in order, when there is no network, when EV Plus using
 * time exists, or when a bill is unpaid.
 */
package com.velranor.velranor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.DotsProgressBar;
import com.google.firebase.auth.FirebaseAuth;

import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.UserProfile;
import app.parking.json.JsonUtils;
import app.parking.json.WidgetUtils;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class SmithSettingsActivity extends AppCompatActivity {

    private RelativeLayout progressLayout;
    private DotsProgressBar progressBar;

    /**
     * Stays null when no profile is cached. The removal email then uses the current user's email
     * and empty strings for the other profile fields.
     */
    private UserProfile userInfo;
    /**
     * These stay empty until the record-count reply arrives. If that request fails, or the email
     * is composed first, they go into the email empty.
     */
    private String reportCount = "";
    private String evJourneyCount = "";

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_smith_settings);

        progressLayout = findViewById(R.id.profile_settings_progressbar);
        progressBar = findViewById(R.id.progressbar);

        TextView appVersionName = findViewById(R.id.profile_settings_app_version);
        appVersionName.setText(WidgetUtils.appVersionName(this));

        // The preference key is made specific to the signed-in user by appendUserId.
        // sendRemoveAccountMail removes the same key.
        UserProfile profile = AppPreferences.getUserProfile(this, WidgetUtils.appendUserId("key_prefs_user_info"));

        if (profile != null) {
            userInfo = profile;
        }

        fetchUserRecordCount();
    }

    public void onRemoveAccountClick(View view) {
        // Each check that fails shows its own dialog or notice and stops, so the confirmation
        // appears only when all three checks pass.
        if (!WidgetUtils.ensureNetwork(this)) {
            return;
        }

        boolean hasEvPlusUsingTime = WidgetUtils.hasPlusUsingTime(this);

        if (hasEvPlusUsingTime) {
            showEvPlusInUseDialog();
            return;
        }

        boolean hasUnpaidBill = WidgetUtils.hasUnpaidBill(this);

        if (hasUnpaidBill) {
            showUnpaidBillDialog();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);

        // setCancelable(false) forces the user to choose confirm or cancel. Only confirm goes on
        // to the email and the sign-out.
        builder.setTitle(Html.fromHtml("<b>" + getString(R.string.remove_account_alert) + "</b>", Html.FROM_HTML_MODE_LEGACY))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendRemoveAccountMail();

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(Html.fromHtml("<b>" + getString(R.string.btn_cancel) + "</b>", Html.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onSettingsBackClick(View view) {
        finishWithResult(false);
    }

    public void onSettingsLogOutClick(View view) {
        if (!WidgetUtils.ensureNetwork(this)) {
            return;
        }

        // signOut shows the progress overlay. The 2-second delay keeps it visible before the
        // screen closes and tells the caller to go to login.
        signOut();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                finishWithResult(true);
            }
        }, 2000);
    }

    public void onSettingsPrivacyClick(View view) {
        if (!WidgetUtils.ensureNetwork(this)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, SmithPrivacyActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * progressBar is only touched after progressLayout is checked, so both views are assumed to
     * have been found together in onCreate.
     */
    public void hideProgress() {
        if (progressLayout != null) {
            progressBar.hideNow();
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void sendRemoveAccountMail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));

            // The eleven arguments after the resource id must follow the order of the placeholders
            // in remove_account_send_mail_content: email, login method, name, EV journey count,
            // report count, creation date, device model, Android version, app version and email
            // again.
            String subject = "[" + getString(R.string.app_name) + "] " + getString(R.string.remove_account_send_mail_title);
            String[] to_mails = {"service@mail.example"};
            String word = getString(R.string.remove_account_send_mail_content,
                    (userInfo != null) ? userInfo.getEmail() : WidgetUtils.currentUserEmail(),
                    (userInfo != null) ? getLoginMethodName(userInfo.getSource()) : "",
                    (userInfo != null) ? userInfo.getName() : "",
                    evJourneyCount,
                    reportCount,
                    (userInfo != null) ? formatCreationDate(userInfo.getCreationDate()) : "",
                    WidgetUtils.deviceModel(),
                    WidgetUtils.androidVersion(),
                    WidgetUtils.appVersionName(this),
                    (userInfo != null) ? userInfo.getEmail() : WidgetUtils.currentUserEmail());

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_EMAIL, to_mails);
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(word, Html.FROM_HTML_MODE_COMPACT));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "此功能須先安裝 Email 才可使用", Toast.LENGTH_SHORT).show();
        }

        // The sign-out and the removal of the cached profile happen whether or not the email was
        // sent. After 1 second the screen closes with settings_sign_out set to true.
        signOut();
        AppPreferences.remove(this, WidgetUtils.appendUserId("key_prefs_user_info"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                finishWithResult(true);
            }
        }, 1000);
    }

    /**
     * Reads the server time as yyyy-MM-dd HH:mm:ss in GMT and reformats it as yyyy/MM/dd in the
     * device's default time zone. For example, 2021-03-04 23:30:00 on a UTC+8 device becomes
     * 2021/03/05. A null or unparsable value returns the default string resource.
     */
    private String formatCreationDate(String serverDate) {
        String dateStr = getString(R.string.user_creation_date_default);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(serverDate); // Parsing it to Date class

            sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

            if (date != null) {
                dateStr = sdf.format(date); // Formatting Date into required pattern
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    /**
     * The overlay is shown before the sign-out call, and only the delayed task in the caller hides
     * it again.
     */
    private void signOut() {
        showProgress();

        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUnpaidBillDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);

        builder.setTitle(Html.fromHtml("<b>" + getString(R.string.payment_record_bill_not_pay_alert_title) + "</b>", Html.FROM_HTML_MODE_LEGACY))
                .setMessage(R.string.payment_record_bill_not_pay_alert_content)
                .setCancelable(false)
                .setPositiveButton(Html.fromHtml("<b>" + getString(R.string.btn_ok) + "</b>", Html.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.start();
        }
    }

    private void showEvPlusInUseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);

        builder.setTitle(Html.fromHtml("<b>" + getString(R.string.user_is_using_ev_plus_alert_title) + "</b>", Html.FROM_HTML_MODE_LEGACY))
                .setMessage(R.string.user_is_using_ev_plus_alert_content)
                .setCancelable(false)
                .setPositiveButton(Html.fromHtml("<b>" + getString(R.string.btn_ok) + "</b>", Html.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * gotoLogin reaches the caller as settings_sign_out. It is true only after a log-out or
     * account removal.
     */
    private void finishWithResult(boolean gotoLogin) {
        Intent intent = new Intent();
        intent.putExtra("settings_sign_out", gotoLogin);
        setResult(RESULT_OK, intent);

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Maps source "0" to the email label, "1" to the btn_google label and "2" to the btn_facebook
     * label. Any other code also gets the email label.
     */
    private String getLoginMethodName(String type) {
        String userType;

        switch (type) {
            case "0":
                userType = this.getString(R.string.login_auth_email);
                break;

            case "1":
                userType = this.getString(R.string.btn_google);
                break;

            case "2":
                userType = this.getString(R.string.btn_facebook);
                break;

            default:
                userType = this.getString(R.string.login_auth_email);
                break;
        }

        return userType;
    }

    private void fetchUserRecordCount() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        // The counts are requested for the FirebaseAuth user's email, even when a cached profile
        // exists.
        params.put("user_email", WidgetUtils.currentUserEmail());

        String url = "https://api.example/V2/GetUserRecordCount.php";

        VelraNorController.getInstance().sendJsonRequest(this, url, params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_RECORD_COUNT_URL.getUrl(), new UserRecordCountListener());
    }

    private class UserRecordCountListener implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            UserProfile info = JsonUtils.getUserReportCountFromJson(response);

            // A null parse result leaves the previous counts in place, which are the empty strings
            // set at start.
            if (info != null) {
                reportCount = info.getUserReportCount();
                evJourneyCount = info.getUserEVJourneyCount();
            }
        }

        /**
         * Errors are ignored, so the counts stay empty and the removal email is still sent without
         * them.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

}
