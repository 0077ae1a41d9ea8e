/*
 * Screen for choosing how a user's invoices are issued, with five one-based types (member, VAT,
 * donation, citizen certificate, phone barcode), each showing its own panel of inputs. onCreate
 * binds the views, shows type 1, then requests the stored settings; the reply sets the type
 * through showInvoiceType and then fills that panel through fillFields. Saving runs
 * validateAndSave, which for donations first checks the code with the server and only then calls
 * submitInvoice, while other types submit directly. A successful save stores the type in
 * preferences and closes the screen after a delay; invoiceType and donateCode are the state these
 * steps share.
 */
package com.velranor.velranor.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SmithWebActivity;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.DotsProgressBar;
import com.velranor.velranor.view.OptionPickerDialog;

import app.velranor.endpoint.JsonResponseListener;
import app.velranor.endpoint.VelraNorEndpoint;
import app.charging.model.BillInfo;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;
import app.input.keyboard.KeyboardUtils;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmithInvoiceSettingsActivity extends AppCompatActivity
{
    private static final String TAG = "SmithInvoiceSettingsActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);

        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_invoice_settings);

        // The layout is full screen, so when a status bar height is reported the control bar is
        // pushed down by that height plus the general top padding; a height of zero leaves the
        // padding unchanged.
        int statusBarHeight = WidgetUtils.statusBarHeight(this);
        if (statusBarHeight > 0) {
            statusBarHeight += this.getResources().getDimensionPixelSize(R.dimen.general_padding_top);
            View controlBar = findViewById(R.id.control_bar);
            controlBar.setPadding(0,statusBarHeight,0,0);
        }

        invoiceTypeText = findViewById(R.id.invoice_setting_type_text);
        donateHintText = findViewById(R.id.invoice_type_donate_hint);
        memberView = findViewById(R.id.invoice_setting_type_member);
        vatView = findViewById(R.id.invoice_setting_type_vat);
        donateView = findViewById(R.id.invoice_setting_type_donate);
        citizenCertView = findViewById(R.id.invoice_setting_type_citizen_digital_certificate);
        phoneView = findViewById(R.id.invoice_setting_type_phone);
        donateOptionLayout1 = findViewById(R.id.invoice_setting_type_donate_1);
        donateOptionLayout2 = findViewById(R.id.invoice_setting_type_donate_2);
        donateOptionLayout3 = findViewById(R.id.invoice_setting_type_donate_3);
        donateOptionCheck1 = findViewById(R.id.invoice_setting_type_donate_1_check);
        donateOptionCheck2 = findViewById(R.id.invoice_setting_type_donate_2_check);
        donateOptionCheck3 = findViewById(R.id.invoice_setting_type_donate_3_check);
        citizenCertEdit = findViewById(R.id.invoice_setting_type_citizen_digital_certificate_edit);
        phoneCodeEdit = findViewById(R.id.invoice_setting_type_phone_code_edit);
        donateOtherEdit = findViewById(R.id.invoice_setting_type_donate_other_edit);
        vatTitleEdit = findViewById(R.id.invoice_setting_type_vat_title_edit);
        vatNumberEdit = findViewById(R.id.invoice_setting_type_vat_number_edit);
        citizenCertErrorText = findViewById(R.id.invoice_setting_type_citizen_digital_certificate_error_text);
        phoneErrorText = findViewById(R.id.invoice_setting_type_phone_error_text);
        donateErrorText = findViewById(R.id.invoice_setting_type_donate_error_text);
        vatNumberErrorText = findViewById(R.id.invoice_setting_type_vat_number_error_text);
        progressLayout = findViewById(R.id.invoice_setting_progressbar);
        progressBar = findViewById(R.id.progressbar);
        stateLayout = findViewById(R.id.invoice_setting_state);

        // Each preset row acts only when its check is not already selected, so tapping the chosen
        // row again does not clear the other-code field or reset donateCode.
        donateOptionLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!donateOptionCheck1.isSelected()) {
                    selectDonateCode("919");
                }
            }
        });

        donateOptionLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!donateOptionCheck2.isSelected()) {
                    selectDonateCode("8957282");
                }
            }
        });

        donateOptionLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!donateOptionCheck3.isSelected()) {
                    selectDonateCode("1288");
                }
            }
        });

        // Type 1 is shown first so that a panel is visible while the stored settings load; the
        // server reply may then switch to another type.
        showInvoiceType(1);

        loadInvoiceSettings();
    }

    @Override
    public void onBackPressed()
    {
        exitActivity();
    }

    @SuppressWarnings("UnusedParameters")
    public void onSettingsBackClick(View v)
    {
        exitActivity();
    }

    @SuppressWarnings("UnusedParameters")
    public void onSettingsSaveClick(View v)
    {
        validateAndSave();
    }

    /**
     * The transition override comes right after finish so that the closing screen uses the
     * slide-out-right animation.
     */
    private void exitActivity()
    {
        SmithInvoiceSettingsActivity.this.finish();
        SmithInvoiceSettingsActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Returns without a request when there is no current user email; the reply is handled by
     * GetInvoiceTypeCallback.
     */
    private void loadInvoiceSettings() {

        String userEmail = WidgetUtils.currentUserEmail();

        if (TextUtils.isEmpty(userEmail))
        {
            Logger.verbose(TAG, "[getUserInvoiceType] email is no data");
            return;
        }


        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.evstation.example/V2/GetUserInvoiceSettings.php",
                params,
                VelraNorEndpoint.CHARGE_SMITH_GET_USER_INVOICE_URL.getUrl(),
                new GetInvoiceTypeCallback());
    }

    /**
     * Runs after the server accepted the settings: the keyboard is hidden, the state layout is
     * shown and the spinner removed, then the type is stored under a user-specific preference key
     * and the screen closes 2000 ms later.
     */
    private void saveAndExit() {

        KeyboardUtils.hideKeyboard(this);

        stateLayout.setVisibility(View.VISIBLE);

        hideLoading();

        AppPreferences.putInt(this, WidgetUtils.appendUserId("key_prefs_invoice_type"), invoiceType);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                exitActivity();
            }
        }, 2000);
    }

    /**
     * Keeps the three preset checks and donateCode in step. The other-code field is cleared first;
     * once the donate watcher is attached, that clearing sets donateCode to empty, so each preset
     * case must assign donateCode afterwards. A value matching no case takes the default branch
     * and selects the first preset. The empty case, used when the other-code field gains focus,
     * clears all three checks and leaves donateCode to whatever the watcher sets.
     */
    private void selectDonateCode(String value) {

        donateOtherEdit.setText("");

        switch (value) {
            //爱心码
            default:
                donateOtherEdit.clearFocus();
                donateOptionCheck2.setSelected(false);
                donateOptionCheck3.setSelected(false);
                donateOptionCheck1.setSelected(true);
                donateCode = "919";
                break;
            case "8957282":
                donateOtherEdit.clearFocus();
                donateOptionCheck1.setSelected(false);
                donateOptionCheck3.setSelected(false);
                donateOptionCheck2.setSelected(true);
                donateCode = value;
                break;
            case "1288":
                donateOtherEdit.clearFocus();
                donateOptionCheck1.setSelected(false);
                donateOptionCheck2.setSelected(false);
                donateOptionCheck3.setSelected(true);
                donateCode = value;
                break;
            case "":
                //other
                donateOptionCheck2.setSelected(false);
                donateOptionCheck3.setSelected(false);
                donateOptionCheck1.setSelected(false);
                break;
        }
    }

    /**
     * Switches the visible panel for a one-based type and labels it from the invoice_type string
     * array at index type - 1, so type 3 reads element 2; zero or negative values become 1. Type 1
     * returns before any watcher is attached. The other cases pick an input and a watcher that
     * hides that input's error text on edit, then attach it through addWatcher, because
     * PaymentEditTextView ignores addTextChangedListener.
     */
    private void showInvoiceType(int type){

        if (type <= 0)
            type = 1;

        ArrayList<String> invoiceTypeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.invoice_type)));
        invoiceTypeText.setText(invoiceTypeList.get(type -1));
        invoiceType = type;

        TextWatcher textWatcher;
        PaymentEditTextView targetEditText;

        switch (type) {

            //member
            case 1:
            default:
                memberView.setVisibility(View.VISIBLE);
                vatView.setVisibility(View.GONE);
                donateView.setVisibility(View.GONE);
                phoneView.setVisibility(View.GONE);
                citizenCertView.setVisibility(View.GONE);
                return;

            //vat
            case 2:

                memberView.setVisibility(View.GONE);
                vatView.setVisibility(View.VISIBLE);
                donateView.setVisibility(View.GONE);
                phoneView.setVisibility(View.GONE);
                citizenCertView.setVisibility(View.GONE);

                //edit text listener
                targetEditText = vatNumberEdit;
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        vatNumberErrorText.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };

                break;

            //donate
            case 3:

                // The donation panel starts on the first preset each time it is shown; a stored
                // code is applied afterwards by fillFields.
                selectDonateCode("919");

                memberView.setVisibility(View.GONE);
                vatView.setVisibility(View.GONE);
                donateView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.GONE);
                citizenCertView.setVisibility(View.GONE);

                // Builds an HTML hint that shows the string resource underlined and coloured;
                // tapping it opens the lookup page in SmithWebActivity, but only when the network
                // check passes.
                String donateHintUrl = getString(R.string.invoice_type_donate_hint);
                String donateHint =  "您可至 <font color='#119e8f'>"
                        + "<u>" + donateHintUrl + "</u></font>"
                        + " 查詢愛心碼";

                Spanned donateHintSpanned = Html.fromHtml(donateHint, Html.FROM_HTML_MODE_COMPACT);

                donateHintText.setText(donateHintSpanned);
                donateHintText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!WidgetUtils.ensureNetwork(SmithInvoiceSettingsActivity.this))
                            return;

                        Intent intent = new Intent(SmithInvoiceSettingsActivity.this, SmithWebActivity.class);
                        intent.putExtra("web_url", "https://www.einvoice.nat.gov.tw/APCONSUMER/BTC603W/");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
                    }
                });

                // Focusing the free-text field deselects all presets, so that the typed value
                // becomes the donate code.
                donateOtherEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {

                        if (hasFocus)
                            selectDonateCode("");
                    }
                });

                //edit text listener
                targetEditText = donateOtherEdit;
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        donateErrorText.setVisibility(View.INVISIBLE);
                        // On every change the typed code, with spaces dropped, replaces
                        // donateCode, so this value is what validateAndSave checks and
                        // submitInvoice sends.
                        donateCode = s.toString().replace(" ", "");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                };

                break;

            //citizen cert
            case 4:

                memberView.setVisibility(View.GONE);
                vatView.setVisibility(View.GONE);
                donateView.setVisibility(View.GONE);
                phoneView.setVisibility(View.GONE);
                citizenCertView.setVisibility(View.VISIBLE);

                //edit text listener
                targetEditText = citizenCertEdit;
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        citizenCertErrorText.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                };

                break;

            //phone
            case 5:

                memberView.setVisibility(View.GONE);
                vatView.setVisibility(View.GONE);
                donateView.setVisibility(View.GONE);
                phoneView.setVisibility(View.VISIBLE);
                citizenCertView.setVisibility(View.GONE);

                //edit text listener
                targetEditText = phoneCodeEdit;
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        phoneErrorText.setVisibility(View.INVISIBLE);
                    }

                    // Prefixes a slash once the space-free text is a single character, so typing A
                    // into an empty field yields /A. The insert fires this watcher again, but the
                    // text then has two characters, so no second slash is added.
                    @Override
                    public void afterTextChanged(Editable s) {

                        String newString = s.toString();
                        newString = newString.replace(" ","");

                        if (newString.length() == 1 && !newString.startsWith("/")) {
                            s.insert(0, "/");
                        }
                    }
                };

                break;
        }

        // targetEditText and textWatcher are set in every case that reaches here, since type 1 and
        // the default return above.
        targetEditText.addWatcher(textWatcher);
    }

    /**
     * Sends the current donateCode for checking by the server; CheckDonateCodeCallback then either
     * submits or shows the error. Without a user email it returns before sending.
     */
    private void checkDonateCode() {

        String userEmail = WidgetUtils.currentUserEmail();

        if (TextUtils.isEmpty(userEmail))
        {
            Logger.verbose(TAG, "[getUserInvoiceType] email is no data");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("DonateCode", donateCode);

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.evstation.example/V2/CheckDonateCode.php",
                params,
                VelraNorEndpoint.CHARGE_SMITH_CHECK_DONATE_CODE_URL.getUrl(),
                new CheckDonateCodeCallback());
    }

    /**
     * Expects the caller to have shown the loading indicator already; without network it only
     * hides it. The type and that type's fields, read with spaces removed, go in one request; type
     * 1 adds no extra field.
     */
    private void submitInvoice() {

        if (!WidgetUtils.ensureNetwork(SmithInvoiceSettingsActivity.this))
        {
            hideLoading();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("InvoiceType", String.valueOf(invoiceType));

        String targetString;
        switch (invoiceType) {
            case 2:

                targetString = vatTitleEdit.getTextWithoutSpace();
                params.put("VATTitle", targetString);

                targetString = vatNumberEdit.getTextWithoutSpace();
                params.put("VATNumber", targetString);
                break;
            case 3:
                params.put("DonateCode", donateCode);
                break;
            case 4:
                targetString = citizenCertEdit.getTextWithoutSpace();
                params.put("CitizenDigitalCertificate", targetString);
                break;
            case 5:
                targetString = phoneCodeEdit.getTextWithoutSpace();
                params.put("BarCode", targetString);
                break;
            default:

        }

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.evstation.example/V2/SetUserInvoice.php",
                params,
                VelraNorEndpoint.CHARGE_SMITH_SET_USER_INVOICE_URL.getUrl(),
                new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply whose status is not OK is routed to onErrorResponse with a null
                        // error, so both kinds of failure hide the spinner and show the same
                        // message.
                        if ("OK".equals(JsonUtils.getStatusFromJson(response))) {
                            saveAndExit();
                        } else {
                            onErrorResponse(null);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.verbose(TAG, "[SetUserInvoiceResponse] Failed");
                        hideLoading();
                        WidgetUtils.showDataUpdateError(SmithInvoiceSettingsActivity.this);
                    }
                });
    }

    /**
     * Must run after showInvoiceType has set invoiceType from the same reply, since the switch
     * picks the panel by that field. Types 2, 4 and 5 copy the stored values into their inputs;
     * type 1 leaves the inputs untouched.
     */
    private void fillFields(BillInfo billInfo) {

        EditText targetEditText;
        String targetString;

        switch (invoiceType) {
            case 2:
                vatTitleEdit.setText(billInfo.getVATTitle());
                targetEditText = vatNumberEdit;
                targetString = billInfo.getVATNumber();
                break;
            case 3:
                targetString = billInfo.getDonateCode();

                // A stored code equal to a preset only selects that preset. Any other code clears
                // all presets and goes into the free-text field, where the donate watcher copies
                // it into donateCode.
                if ("919".equals(targetString)) {
                    selectDonateCode("919");
                    return;
                }

                if ("8957282".equals(targetString)) {
                    selectDonateCode(targetString);
                    return;
                }

                if ("1288".equals(targetString)) {
                    selectDonateCode(targetString);
                    return;
                }

                selectDonateCode("");
                donateOtherEdit.setText(targetString);
                return;
            case 4:
                targetEditText = citizenCertEdit;
                targetString = billInfo.getCitizenDigitalCertificate();
                break;
            case 5:
                targetEditText = phoneCodeEdit;
                targetString = billInfo.getBarCode();
                break;
            default:
                return;
        }

        targetEditText.setText(targetString);
    }

    /**
     * Checks only the fields of the current type, showing or hiding that type's error text. The
     * limits are: VAT number exactly 8 characters; donation code longer than 2 characters; citizen
     * certificate exactly 16 characters with the first two uppercase; phone barcode at least 8
     * characters, counting the leading slash. Type 1 has no check and submits at once.
     */
    private void validateAndSave() {

        boolean canSave = true;

        switch (invoiceType) {

            //vat
            case 2:
                vatNumber = vatNumberEdit.getTextWithoutSpace();
                if (TextUtils.isEmpty(vatNumber) || vatNumber.length() != 8)
                {
                    vatNumberErrorText.setVisibility(View.VISIBLE);
                    canSave = false;
                }
                else {
                    vatNumberErrorText.setVisibility(View.INVISIBLE);
                }
                break;

            //donate
            case 3:

                // A donation code that passes the length check is not submitted here. The loading
                // indicator is shown and the server check decides, so the method returns before
                // reaching the common submit at the end.
                if( TextUtils.isEmpty(donateCode) || donateCode.length() <= 2 ) {
                    donateErrorText.setVisibility(View.VISIBLE);
                    canSave = false;
                }
                else {
                    showLoading();

                    checkDonateCode();
                    return;
                }
                break;

            //citizen cert
            case 4:
                citizenCertificate = citizenCertEdit.getTextWithoutSpace();

                // The empty and length tests come before the charAt calls, so with ||
                // short-circuiting only a 16-character value reaches them.
                if(TextUtils.isEmpty(citizenCertificate)
                        || citizenCertificate.length() != 16
                        || Character.isUpperCase(citizenCertificate.charAt(0)) == false
                        || Character.isUpperCase(citizenCertificate.charAt(1)) == false) {
                    citizenCertErrorText.setVisibility(View.VISIBLE);
                    canSave = false;
                }
                else {
                    citizenCertErrorText.setVisibility(View.INVISIBLE);
                }
                break;

            //phone
            case 5:
                barCode = phoneCodeEdit.getTextWithoutSpace();

                Logger.verbose(TAG, "[checkUserInvoiceTypeData] mBarCode:" + barCode);
                if(TextUtils.isEmpty(barCode) || barCode.length() < 8 )
                {
                    phoneErrorText.setVisibility(View.VISIBLE);
                    canSave = false;
                }
                else {
                    phoneErrorText.setVisibility(View.INVISIBLE);
                }
                break;
        }

        if (canSave) {
            showLoading();

            submitInvoice();
        }
    }

    public void onInvoiceTypeSelectClick(View v)
    {
        final ArrayList<String> invoiceTypeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.invoice_type)));

        // The dialog uses zero-based indexes while types are one-based, so type 3 preselects index
        // 2, and picking index 2 shows type 3.
        final OptionPickerDialog dialog = new OptionPickerDialog(SmithInvoiceSettingsActivity.this, "", invoiceTypeList, false, invoiceType - 1);
        dialog.show();
        dialog.setOnConfirmListener(new OptionPickerDialog.OptionConfirmListener()
        {
            @Override
            public void onConfirm(int selectedIndex)
            {
                Logger.verbose(TAG, "[onOptionPickerSelected] optionIndex:" + selectedIndex);
                showInvoiceType(selectedIndex + 1);
            }
        });
    }

    /**
     * showLoading and hideLoading toggle the overlay layout and the dots bar together.
     */
    private void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.start();
    }

    public void hideLoading()
    {
        progressBar.hideNow();
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Loads the stored settings. A parsed result sets the type first and then fills the fields; a
     * null result or a request error is only logged, leaving type 1 on screen.
     */
    private class GetInvoiceTypeCallback implements JsonResponseListener {

        @Override
        public void onResponse(JSONObject response) {

            BillInfo billInfo = JsonUtils.getUserInvoiceSettingsFromJson(response);

            if (billInfo != null) {

                // set invoice type
                String invoiceTypeString = billInfo.getInvoiceType();
                // The type arrives as a string and is parsed to an int before the panel switch.
                showInvoiceType(Integer.parseInt(invoiceTypeString));

                // UI
                fillFields(billInfo);
            }
            else {
                Logger.verbose(TAG, "[GetUserInvoiceTypeResponse] Payment is no data");
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.verbose(TAG, "[GetUserInvoiceTypeResponse] Failed");
        }

    }

    /**
     * Completes the donation branch of validateAndSave. An existing code moves on to submitInvoice
     * with the loading indicator still shown. An unknown code, an unparsed reply or a request
     * error shows the donate error and hides the indicator.
     */
    private class CheckDonateCodeCallback implements JsonResponseListener {

        @Override
        public void onResponse(JSONObject response) {

            BillInfo targetBillInfo = JsonUtils.checkDonateCodeFromJson(response);

            if (targetBillInfo != null) {

                if (targetBillInfo.isExist()) {

                    submitInvoice();

                    donateErrorText.setVisibility(View.INVISIBLE);
                }
                else {

                    donateErrorText.setVisibility(View.VISIBLE);
                    hideLoading();
                }
            }
            else {
                Logger.verbose(TAG, "[CheckDonateCodeResponse] Payment is no data");
                donateErrorText.setVisibility(View.VISIBLE);
                hideLoading();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            Logger.verbose(TAG, "[CheckDonateCodeResponse] Failed");
            donateErrorText.setVisibility(View.VISIBLE);
            hideLoading();
        }
    }

    /**
     * View references are bound in onCreate; the five edit fields are PaymentEditTextView, so
     * their watchers go through addWatcher.
     */
    private TextView invoiceTypeText;
    private TextView donateHintText;
    private PaymentEditTextView vatNumberEdit;
    private PaymentEditTextView vatTitleEdit;
    private PaymentEditTextView phoneCodeEdit;
    private PaymentEditTextView citizenCertEdit;
    private PaymentEditTextView donateOtherEdit;

    private RelativeLayout donateOptionLayout1;
    private RelativeLayout donateOptionLayout2;
    private RelativeLayout donateOptionLayout3;

    private ImageView donateOptionCheck1;
    private ImageView donateOptionCheck2;
    private ImageView donateOptionCheck3;

    private TextView vatNumberErrorText;
    private TextView citizenCertErrorText;
    private TextView phoneErrorText;
    private TextView donateErrorText;

    private View memberView;
    private View vatView;
    private View donateView;
    private View citizenCertView;
    private View phoneView;

    /**
     * Values read by validateAndSave for the phone, VAT and certificate types, each written when
     * that type is validated.
     */
    private String barCode;
    private String vatNumber;
    private String citizenCertificate;
    /**
     * donateCode is written by selectDonateCode and the donate watcher, and read by the
     * validation, check and submit steps.
     */
    private String donateCode;
    /**
     * One-based invoice type: 1 member, 2 VAT, 3 donation, 4 citizen certificate, 5 phone. It
     * stays 1 until a server reply or a picker choice changes it.
     */
    private int invoiceType = 1;

    private RelativeLayout progressLayout;
    private RelativeLayout stateLayout;
    private DotsProgressBar progressBar;
}
