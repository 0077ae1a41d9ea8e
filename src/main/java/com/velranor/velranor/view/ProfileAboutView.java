/*
 * Fills a read-only profile panel from a UserProfile and from two separately supplied counts.
 * setUserInfoText sets the email, a verification badge, a login-source label and a creation date.
 * The two helpers turn the raw source code and timestamp into display text, with resource defaults
 * when a value does not match. The count setters substitute "0" for missing values before
 * formatting.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranor.velranor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.charging.model.UserProfile;

public class ProfileAboutView extends LinearLayout {
    private TextView    emailView, chargeFeedbackView, sourceView, creationDateView,
            journeyRecordView, emailVerifyView;

    public ProfileAboutView(Context context) {
        this(context, null);
    }

    public ProfileAboutView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ProfileAboutView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.profile_preview_about_controller, this);

        emailView = findViewById(R.id.profile_email);
        chargeFeedbackView = findViewById(R.id.profile_charge_feedback_amount);
        sourceView = findViewById(R.id.profile_account_source);
        creationDateView = findViewById(R.id.profile_creation_date);
        journeyRecordView = findViewById(R.id.profile_journey_record_amount);
        emailVerifyView = findViewById(R.id.profile_email_is_verify);
    }

    /**
     * Maps source codes to labels: "0" gives the email label, "1" the Google label and "2" the
     * Facebook label. Any other string also gets the email label.
     */
    private String loginSourceLabel(String rawSource) {
        String result;

        switch (rawSource) {
            case "0":
                result = getContext().getString(R.string.login_auth_email);
                break;
            case "1":
                result = getContext().getString(R.string.btn_google);
                break;
            case "2":
                result = getContext().getString(R.string.btn_facebook);
                break;
            default:
                result = getContext().getString(R.string.login_auth_email);
                break;
        }

        return result;
    }

    private String formatCreationDate(String original) {
        // Starts from the resource default, so an unparseable timestamp, or a parse that returns
        // null, shows that default instead of raw text.
        String creationDateString = getContext().getString(R.string.user_creation_date_default);

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The input is read as GMT but the output format uses the device's default zone, so
            // the displayed day can shift. For example, 23:30 GMT shows as the next day in a zone
            // eight hours ahead.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = dateFormat.parse(original);
            SimpleDateFormat outputDF = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            if (date != null) {
                creationDateString = outputDF.format(date);
            }
        } catch (Exception e) {
            // Parse failures are only printed; the method still returns the default text.
            e.printStackTrace();
        }

        return creationDateString;
    }

    public void setUserInfoText(UserProfile userProfile) {
        // A null profile leaves every field as it was, so earlier values stay on screen.
        if (userProfile == null) {
            return;
        }

        // The badge takes no space at all (GONE rather than INVISIBLE) when the email is not
        // verified.
        emailVerifyView.setVisibility(userProfile.checkIsEmailVerify() ? View.VISIBLE : View.GONE);
        emailView.setText(userProfile.getEmail());
        sourceView.setText(loginSourceLabel(userProfile.getSource()));
        creationDateView.setText(formatCreationDate(userProfile.getCreationDate()));
    }

    public void setUserJourneyRecordAmount(String amount) {
        // Null or empty amounts show as "0" rather than leaving the placeholder in the format
        // string unfilled.
        if (TextUtils.isEmpty(amount)) {
            amount = "0";
        }
        journeyRecordView.setText(String.format(getContext().getString(R.string.profile_journey_record_amount), amount));
    }

    public void setUserReportCount(String count) {
        // Same substitution as for the journey count: a missing value is shown as "0".
        if (TextUtils.isEmpty(count)) {
            count = "0";
        }
        chargeFeedbackView.setText(String.format(getContext().getString(R.string.profile_charge_feedback_amount), count));
    }
}
