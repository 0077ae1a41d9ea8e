/*
 * Shows the full receipt for one charging bill. onCreate binds the views, shows a shimmer
 * placeholder and requests the bill named by the "bill_id" extra. BillDetailCallback parses the
 * reply into a BillInfo and passes it to showRecord, which fills every field and picks the paid or
 * unpaid presentation. An unpaid bill gets a pay-now button that opens either payment settings or
 * the pay-now screen under request code 19, and the BillInfo that screen returns is drawn again
 * through showRecord. Both back paths leave through closeWithResult.
 */
package com.velranor.velranor.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SmithWebActivity;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.application.AppPreferences;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.BillInfo;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SmithPaymentDetailActivity extends AppCompatActivity {

    private ShimmerFrameLayout shimmerContainer;
    private ScrollView detailLayout;
    private RelativeLayout background;
    private ImageView plusTag;

    /**
     * showRecord fills all of these except locName, which onCreate may preset from the "name"
     * extra so the header has text before the bill arrives.
     */
    private TextView locName, detailId, cardInfo, message, totalPrice, pocPosition,
            lockNum, connectorType, chargeKw, chargeType, pricePer, startTime,
            endTime, usingTime, usingPower, discount, cardNum, payState,
            serviceFee, overTimeFee, invoiceType, payNowButton, chargeNetwork;

    /**
     * Only an "OK" status that parses into a non-null BillInfo is drawn. Any other status, a null
     * parse or a network error leaves the views as the layout set them. Every path ends by hiding
     * the placeholder.
     */
    private class BillDetailCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject obj) {
            final String status = JsonUtils.getStatusFromJson(obj);
            if ("OK".equals(status)) {
                Logger.verbose("SmithPaymentDetailActivity", "[GetBillDetailResponse] Success ");
                final BillInfo billInfo = JsonUtils.getBillInfoFromJson(obj);
                if (billInfo != null) {
                    showRecord(billInfo);
                }
            } else {
                Logger.verbose("SmithPaymentDetailActivity", "[GetBillDetailResponse] Payment is no data");
            }
            setLoading(false);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.verbose("SmithPaymentDetailActivity", "[GetBillDetailResponse] Failed");
            setLoading(false);
        }
    }

    /**
     * Used by both the system back press and the on-screen back control, so the caller always
     * receives RESULT_OK with an empty intent. The transition override comes after finish so it
     * replaces the default exit animation.
     */
    private void closeWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
    }

    /**
     * Sends the API key, the current user's email and the bill id as form parameters through the
     * shared controller. The reply is handled by BillDetailCallback.
     */
    private void loadBillDetail(final String billID) {
        final Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("billID", billID);
        final String url = VelraNorEndpoint.CHARGE_SMITH_GET_BILL_DETAIL_URL.getUrl();
        final BillDetailCallback callback = new BillDetailCallback();
        VelraNorController.getInstance().sendJsonRequest(SmithPaymentDetailActivity.this, "https://api.example/V2/GetBillDetail.php", params, url, callback);
    }

    /**
     * Must run after setContentView because each lookup searches the inflated layout. Every later
     * method assumes these fields are set.
     */
    private void bindViews() {
        shimmerContainer = findViewById(R.id.shimmer_view_container);
        detailLayout = findViewById(R.id.payment_detail_layout);

        background = findViewById(R.id.payment_detail_bg);
        plusTag = findViewById(R.id.payment_detail_plus_tag);

        locName = findViewById(R.id.payment_record_detail_loc_name);
        detailId = findViewById(R.id.payment_detail_id);
        cardInfo = findViewById(R.id.payment_detail_card_info);
        message = findViewById(R.id.payment_detail_msg);
        totalPrice = findViewById(R.id.payment_detail_total_price);
        pocPosition = findViewById(R.id.payment_detail_poc_position);
        lockNum = findViewById(R.id.payment_detail_lock_num);
        connectorType = findViewById(R.id.payment_detail_connector_type);
        chargeKw = findViewById(R.id.payment_detail_charge_kw);
        chargeType = findViewById(R.id.payment_detail_charge_type);
        pricePer = findViewById(R.id.payment_detail_price_per);
        startTime = findViewById(R.id.payment_detail_start_time);
        endTime = findViewById(R.id.payment_detail_end_time);
        usingTime = findViewById(R.id.payment_detail_using_time);
        usingPower = findViewById(R.id.payment_detail_using_power);
        discount = findViewById(R.id.payment_detail_discount);
        cardNum = findViewById(R.id.payment_detail_card_num);
        payState = findViewById(R.id.payment_detail_pay_state);
        serviceFee = findViewById(R.id.payment_detail_service_fee);
        overTimeFee = findViewById(R.id.payment_detail_over_time_fee);
        invoiceType = findViewById(R.id.payment_detail_invoice_type);
        payNowButton = findViewById(R.id.btn_payment_pay_now);
        chargeNetwork = findViewById(R.id.payment_detail_charge_network);
    }

    /**
     * Runs after the detail reply and again from onActivityResult. For that reason it sets
     * colours, visibility and the click listener on both branches instead of relying on the layout
     * defaults.
     */
    private void showRecord(final BillInfo billInfo) {
        if (billInfo.isDC()) {
            background.setBackgroundResource(R.drawable.bg_title_receipt_dc);
            plusTag.setImageResource(R.drawable.obj_plusmark_dc);
        } else {
            background.setBackgroundResource(R.drawable.bg_title_receipt_ac);
            plusTag.setImageResource(R.drawable.obj_plusmark_ac);
        }

        locName.setText(billInfo.getLocName());
        detailId.setText(billInfo.getID());

        // Card types 1, 2 and 3 get a brand icon, and any other value gets none. For example, type
        // 1 with last four "1234" gives info "VISA - 1234" and num "•••• 1234". With no last four,
        // num stays empty and the number row shows only the icon.
        int icon = 0;
        String info = "";
        String num = "";
        final String lastFour = billInfo.getLastFour();
        switch (billInfo.getCardType()) {
            case 1:
                icon = R.drawable.icon_payment_visa;
                if (TextUtils.isEmpty(lastFour)) {
                    info = "VISA";
                } else {
                    num = "•••• " + lastFour;
                    info = "VISA - " + lastFour;
                }
                break;
            case 2:
                icon = R.drawable.icon_payment_master;
                if (TextUtils.isEmpty(lastFour)) {
                    info = "MASTER";
                } else {
                    num = "•••• " + lastFour;
                    info = "MASTER - " + lastFour;
                }
                break;
            case 3:
                icon = R.drawable.icon_payment_jcb;
                if (TextUtils.isEmpty(lastFour)) {
                    info = "JCB";
                } else {
                    num = "•••• " + lastFour;
                    info = "JCB - " + lastFour;
                }
                break;
            default:
                if (!TextUtils.isEmpty(lastFour)) {
                    num = "•••• " + lastFour;
                    info = "信用卡 - " + lastFour;
                } else {
                    info = "無";
                }
                break;
        }
        // A resource id of 0 clears the left drawable, so unknown card types show text only.
        cardNum.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        cardInfo.setText(info);
        cardNum.setText(num);

        // The bill counts as settled when the total price string is exactly "0" or the bill
        // reports completion. In that case the pay state shows the amount and pay-now is hidden.
        final String price = billInfo.getTotalPrice();
        final String strTotalPrice =  "$" + price;
        if ("0".equals(price) || billInfo.isPaymentCompleted()) {
            message.setText(R.string.payment_success);
            message.setTextColor(getColor(R.color.text_smith_black));
            totalPrice.setTextColor(getColor(R.color.card_charger_info_success));
            payState.setTextColor(getColor(R.color.card_charger_info_success));
            payState.setText(strTotalPrice);
            payNowButton.setVisibility(View.GONE);
        } else {
            // The unpaid branch shows the server's payment message, colours the amounts in the
            // failure colour and exposes pay-now.
            message.setText(billInfo.getPaymentMsg());
            message.setTextColor(getColor(R.color.total_price_payment_fail));
            totalPrice.setTextColor(getColor(R.color.total_price_payment_fail));
            payState.setTextColor(getColor(R.color.total_price_payment_fail));
            payState.setText(getString(R.string.payment_fail));

            payNowButton.setVisibility(View.VISIBLE);
            // The listener captures this billInfo. A later showRecord call installs a new listener
            // that holds the newer bill.
            payNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WidgetUtils.ensureNetwork(SmithPaymentDetailActivity.this)) return;

                    // With no stored pay type, the user is sent to payment settings with no result
                    // expected. Otherwise the bill goes to the pay-now screen under request code
                    // 19, which onActivityResult matches.
                    if (WidgetUtils.hasNoPayType(SmithPaymentDetailActivity.this)) {
                        final Intent intent = new Intent(SmithPaymentDetailActivity.this, SmithPaymentSettingsActivity.class);
                        startActivity(intent);
                    } else {
                        final Intent intent = new Intent(SmithPaymentDetailActivity.this, SmithPaymentPayNowActivity.class);
                        intent.putExtra("pay_info", billInfo);
                        startActivityForResult(intent, 19);
                    }
                    overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
                }
            });
        }
        totalPrice.setText(strTotalPrice);

        pocPosition.setText(billInfo.getPocPosition());
        lockNum.setText(billInfo.getLockNum());
        connectorType.setText(WidgetUtils.plugTypeName(billInfo.getConnectorType()));
        chargeKw.setText(billInfo.getChargerKW());

        // Charge type "0" prices by minute and "1" by kW; for example, type "1" with price "8"
        // gives "$8/度". Any other value shows the free label as both the type and the price.
        String strChargeType = getString(R.string.card_charger_price_free);
        switch (billInfo.getChargeType()) {
            case "0":
                chargeType.setText(R.string.charge_type_by_min);
                strChargeType = "$" + billInfo.getPricePerMin() + "/分";
                break;
            case "1":
                chargeType.setText(R.string.charge_type_by_kw);
                strChargeType = "$" + billInfo.getPricePerkW() + "/度";
                break;
            default:
                chargeType.setText(R.string.card_charger_price_free);
                break;
        }
        pricePer.setText(strChargeType);

        // WidgetUtils converts the GMT string to epoch milliseconds, which SimpleDateFormat then
        // prints in the device's default time zone. An empty string leaves the layout text in
        // place.
        final String startTimeStr = billInfo.getStartTime();
        if (!TextUtils.isEmpty(startTimeStr)) {
            final long startTimeStamp = WidgetUtils.parseGmtTimestamp(startTimeStr);
            final String startTimeStrLocal = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(startTimeStamp);
            startTime.setText(startTimeStrLocal);
        }

        final String endTimeStr = billInfo.getEndTime();
        if (!TextUtils.isEmpty(endTimeStr)) {
            final long endTT = WidgetUtils.parseGmtTimestamp(endTimeStr);
            final String endTimeStrLocal = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(endTT);
            endTime.setText(endTimeStrLocal);
        }

        // Minutes are split into hours and remainder. For example, 135 gives "2小時15分" and 45 gives
        // "45分". Zero or negative values show "0分".
        final int usingTimeInt = billInfo.getUsingTime();
        String strUsingTime = "0分";
        if (usingTimeInt > 0) {
            final int usedH = usingTimeInt / 60;
            final int usedM = usingTimeInt % 60;
            final String uHStr = usedH > 0 ? usedH + "小時" : "";
            strUsingTime = uHStr + usedM + "分";
        }
        usingTime.setText(strUsingTime);

        usingPower.setText(billInfo.getUsingPowerKW());
        serviceFee.setText(billInfo.getChargeServiceFee());
        discount.setText(billInfo.getDiscount());
        overTimeFee.setText(billInfo.getOverTimeFee());

        // Type 0 and type 6 have their own labels. Other positive values index
        // R.array.invoice_type from one, so type 2 shows entry 1. Negative values leave the text
        // unchanged.
        final int invoiceTypeInt = Integer.parseInt(billInfo.getInvoiceType());
        if (invoiceTypeInt == 0) {
            invoiceType.setText(getString(R.string.invoice_type_no_need));
        } else if (invoiceTypeInt == 6) {
            invoiceType.setText(getString(R.string.invoice_type_ing));
        } else if (invoiceTypeInt > 0) {
            final List<String> invoiceTypeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.invoice_type)));
            invoiceType.setText(invoiceTypeList.get(invoiceTypeInt - 1));
        }

        chargeNetwork.setText(billInfo.getChargingNetwork());
    }

    /**
     * INVISIBLE keeps the detail layout's space reserved while the shimmer runs. This can be
     * called several times (by the callback and by the delayed runnable), and each call just
     * reapplies the same state.
     */
    private void setLoading(final boolean loading) {
        if (loading) {
            detailLayout.setVisibility(View.INVISIBLE);
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
        } else {
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose("SmithPaymentDetailActivity", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 19 && data != null) {
            final BillInfo info = (BillInfo) data.getSerializableExtra("pay_info");
            if (info != null) {
                showRecord(info);
            }
        }
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Font scale and full-screen flags are applied before setContentView so the inflated
        // layout picks them up. bindViews must come before the padding step, which uses
        // background.
        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_payment_record_detail);

        bindViews();

        // In the full-screen layout the header would sit under the status bar, so its height plus
        // the standard top padding is added. When the height is 0, the layout's own padding stays.
        int statusBarHeight = WidgetUtils.statusBarHeight(this);
        if (statusBarHeight > 0) {
            statusBarHeight += getResources().getDimensionPixelSize(R.dimen.general_padding_top);
            background.setPadding(0, statusBarHeight, 0, 0);
        }

        setLoading(true);

        final Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                locName.setText(name);
            }
            String billID = intent.getStringExtra("bill_id");
            // With no bill id no request is sent; the delayed runnable below still removes the
            // placeholder.
            if (!TextUtils.isEmpty(billID)) {
                loadBillDetail(billID);
            }
        }

        // The loading placeholder is hidden after a fixed delay, whether or not the request has returned
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setLoading(false);
            }
        }, 1500);
    }

    /**
     * Checks connectivity first, then opens the support page in SmithWebActivity through the
     * "web_url" extra.
     */
    public void onNeedHelpClick(View view) {
        if (!WidgetUtils.ensureNetwork(this)) return;

        final Intent intent = new Intent(this, SmithWebActivity.class);
        final String url = "https://support.example/hc/zh-tw/sections/4405481897113";
        intent.putExtra("web_url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
    }

    /**
     * Same exit as the system back press: RESULT_OK plus the slide-down animation.
     */
    public void onPaymentRecordDetailBackClick(View view) {
        closeWithResult();
    }

}
