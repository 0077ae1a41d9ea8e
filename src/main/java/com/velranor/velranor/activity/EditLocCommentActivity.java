/*
 * Edits the text of an existing location comment. Intent extras supply the comment id, the current
 * text (prefilled into the input), the country code and an optional title. Confirm posts the
 * trimmed text with the comment id, country code and user uid, then shows the spinner. The
 * response listener hides the spinner and closes with RESULT_OK only for status "OK", and with
 * RESULT_CANCELED otherwise or on a network error. Back closes with RESULT_CANCELED without
 * sending anything.
 */
package com.velranor.velranor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.velranor.velranor.R;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.view.DotsProgressBar;

import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditLocCommentActivity extends AppCompatActivity {

    private String commentId;
    private String commentText;
    private String countryCode;
    private TextView titleView;
    private EditText feedbackInput;
    private RelativeLayout progressLayout;
    private DotsProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_edit_loc_comment);

        commentId = getIntent().getStringExtra("comment_id");
        commentText = getIntent().getStringExtra("comment_text");
        countryCode = getIntent().getStringExtra("country_code");

        String title = getIntent().getStringExtra("name");
        titleView = findViewById(R.id.edit_loc_comment_title);
        // An empty or missing title keeps the title from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        feedbackInput = findViewById(R.id.loc_comment_feedback);
        if (!TextUtils.isEmpty(commentText)) {
            feedbackInput.setText(commentText);
        }

        //progress bar
        progressLayout = findViewById(R.id.loc_comment_progressbar);
        progressBar = findViewById(R.id.progressbar);
    }

    //region Menu Button Status

    public void onEditLocCommentBackClick(View view) {
        setResult(RESULT_CANCELED);
        closeWithAnimation();
    }

    public void onConfirmButtonClick(View view) {
        // While offline nothing is sent and the screen stays open.
        if (!WidgetUtils.ensureNetwork(this)) {
            return;
        }

        submitEdit();
        // The request is asynchronous, so loading is shown right after sending. This disables
        // confirm until the listener answers, which blocks a second submit.
        showLoading();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        closeWithAnimation();
    }

    //endregion

    //region Animation

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
    }

    public void hideLoading() {
        findViewById(R.id.btn_confirm).setEnabled(true);
        progressBar.hideNow();
        progressLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        findViewById(R.id.btn_confirm).setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.start();
    }

    //endregion

    //region Submit

    private void submitEdit() {

        Map<String, String> postData = new HashMap<>();
        postData.put("APIKey", AppPreferences.getApiKey());
        postData.put("commentID", commentId);
        postData.put("countryCode", countryCode);
        // Unlike the add screen, uid is sent even when empty.
        postData.put("uid", WidgetUtils.currentUserUid());
        // Trimmed text is sent as is, so clearing the field sends an empty comment.
        postData.put("comment", feedbackInput.getText().toString().trim());

        VelraNorController.getInstance().sendJsonRequest(
                this,
                "https://service.evnetwork.example/V2/EditLOCComment.php",
                postData,
                VelraNorEndpoint.CHARGE_SMITH_EDIT_LOC_COMMENT_URL.getUrl(),
                new EditCommentResponseListener()
        );
    }

    //endregion

    //region Inner Class

    private class EditCommentResponseListener implements JsonResponseListener {

        @Override
        public void onResponse(JSONObject response) {
            //region Response flow
            String state = JsonUtils.getStatusFromJson(response);
            // The spinner is hidden in both branches before the screen closes.
            hideLoading();
            if ("OK".equals(state)) {
                //region OK
                setResult(RESULT_OK);
                closeWithAnimation();
                Logger.verbose("EditLocCommentActivity", "[EditCommentResponse] Success:");
                //endregion
            } else  {
                //region Others
                setResult(RESULT_CANCELED);
                closeWithAnimation();
                Logger.verbose("EditLocCommentActivity", "[EditCommentResponse] Failed:" + state);
                //endregion
            }
            //endregion
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error is treated like a failed status: cancel and close.
            hideLoading();
            setResult(RESULT_CANCELED);
            closeWithAnimation();
            Logger.verbose("EditLocCommentActivity", "[EditCommentResponse] Error");
        }
    }

    //endregion
}
