/*
 * Exercises the wallet screens under Robolectric against a local test backend: binding and
 * removing a card, listing and opening bills, paying one, and saving the invoice type. setUp
 * starts the backend, signs up a fresh user and stores that user as email-verified, and tearDown
 * stops the backend. Tests seed the backend's cards and bills lists directly, then walk the
 * screens by building each activity from the intent the previous one started and feeding results
 * back with receiveResult. settle polls a condition while advancing the main looper, so backend
 * answers and screen delays both get their chance to land.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithEmailVerifyActivity;
import com.velranor.velranor.activity.SmithWalletSettingsActivity;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.payment.SmithInvoiceSettingsActivity;
import com.velranor.velranor.payment.SmithPaymentAddCardActivity;
import com.velranor.velranor.payment.SmithPaymentDetailActivity;
import com.velranor.velranor.payment.SmithPaymentEditCardActivity;
import com.velranor.velranor.payment.SmithPaymentPayNowActivity;
import com.velranor.velranor.payment.SmithPaymentRecordActivity;
import com.velranor.velranor.payment.SmithPaymentSettingsActivity;
import com.velranor.velranor.view.WheelPickerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.parking.json.WidgetUtils;

/** The wallet: adding and removing a card, bills, paying one now, and the invoice settings. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Title of the alert shown when a card removal is refused because a bill is unpaid.
     */
    private static final String UNPAID_ALERT = "A bill is unpaid: pay it before removing the card";

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * The signed-up user's address; every seeded card, bill and user record carries it so the
     * backend ties them to this user.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        email = UUID.randomUUID() + "@velranor.example";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        backend.list("users").put(new JSONObject().put("user_email", email).put("isVerifyEmail", "1"));
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void aCardAddedFromTheWalletIsShownBound() throws Exception {
        ActivityController<SmithWalletSettingsActivity> wallet = Robolectric.buildActivity(SmithWalletSettingsActivity.class,
                new Intent(app, SmithWalletSettingsActivity.class).putExtra("device_token", "token-1")).setup();
        ActivityController<SmithPaymentSettingsActivity> settings = next(wallet.get(), R.id.wallet_settings_payment,
                SmithPaymentSettingsActivity.class);
        settings.get().findViewById(R.id.payment_type_direct_pay_item).performClick();
        Intent addCard = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        assertEquals("Add a card", addCard.getStringExtra("card_title"));
        assertEquals("token-1", addCard.getStringExtra("device_token"));

        SmithPaymentAddCardActivity add = Robolectric.buildActivity(SmithPaymentAddCardActivity.class, addCard).setup().get();
        ((EditText) add.findViewById(R.id.payment_add_card_number)).setText("4242 4242 4242 4242");
        ((EditText) add.findViewById(R.id.payment_add_card_due_date)).setText("12/39");
        ((EditText) add.findViewById(R.id.payment_add_card_ccv)).setText("123");
        add.findViewById(R.id.payment_add_card_confirm).performClick();
        // The card is checked on an issuer page in the WebView, and confirming it depends on the
        // redirect that page answers with.
        verifyPageRedirects(add.findViewById(R.id.payment_add_card_web));
        settle(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Only the card's summary reaches the backend: its stored cards never contain the full
        // sixteen-digit number.
        assertFalse(backend.list("cards").toString().contains("4242424242424242"));

        // Pausing, delivering the result and resuming follows the order a device uses when
        // returning from a started activity, so the settings screen handles it as on a phone.
        settings.pause();
        shadowOf(settings.get()).receiveResult(addCard, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        settings.resume();
        TextView number = settings.get().findViewById(R.id.payment_settings_direct_pay_card_number);
        // The bound card shows masked, with only its last four digits readable.
        assertEquals("\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 4242", number.getText().toString());
        settle(() -> settings.get().findViewById(R.id.payment_type_direct_pay_check).isSelected());
        // Pausing and resuming the wallet makes it read the payment state again, now showing the
        // card.
        wallet.pause().resume();
        settle(() -> "信用卡".equals(text(wallet.get(), R.id.wallet_settings_payment_state)));
    }

    @Test
    public void aCardNumberThatFailsItsCheckDigitIsRefused() throws Exception {
        SmithPaymentAddCardActivity add = Robolectric.buildActivity(SmithPaymentAddCardActivity.class,
                new Intent(app, SmithPaymentAddCardActivity.class).putExtra("card_title", "Add a card")).setup().get();
        ((EditText) add.findViewById(R.id.payment_add_card_number)).setText("4242 4242 4242 4241");
        ((EditText) add.findViewById(R.id.payment_add_card_due_date)).setText("12/39");
        ((EditText) add.findViewById(R.id.payment_add_card_ccv)).setText("123");
        add.findViewById(R.id.payment_add_card_confirm).performClick();
        // The progress bar hides once the check is done; an error is then shown and the issuer
        // page is never loaded.
        settle(() -> add.findViewById(R.id.payment_add_card_progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, add.findViewById(R.id.payment_add_card_error).getVisibility());
        assertNull(shadowOf((WebView) add.findViewById(R.id.payment_add_card_web)).getLastLoadedUrl());
    }

    @Test
    public void removingTheCardUnbindsIt() throws Exception {
        // Seeds a card on the backend and the matching local pay type, as if one had been added
        // earlier.
        bindCard();
        SmithPaymentEditCardActivity edit = openEditCard();
        confirmRemoval(edit);
        settle(edit::isFinishing);
        assertEquals(0, backend.list("cards").length());
        // Besides the backend losing the card, the local pay type is cleared too.
        assertTrue(WidgetUtils.hasNoPayType(edit));
    }

    @Test
    public void removalIsRefusedWhileABillIsUnpaidAndTheCardStays() throws Exception {
        bindCard();
        // A non-zero total makes the bill unpaid, which blocks removal.
        addBill("B-1", "120", "2024-05-02 10:00:00");
        SmithPaymentEditCardActivity edit = openEditCard();
        confirmRemoval(edit);
        // The refusal comes from the backend, so the alert appears only after its answer arrives.
        settle(() -> UNPAID_ALERT.equals(alertTitle()));
        assertFalse(edit.isFinishing());
        assertEquals(1, backend.list("cards").length());
        assertFalse(WidgetUtils.hasNoPayType(edit));
    }

    @Test
    public void theWalletShowsTheUnpaidBillAndThenBlocksRemovalOnTheDevice() throws Exception {
        bindCard();
        addBill("B-1", "120", "2024-05-02 10:00:00");
        SmithWalletSettingsActivity wallet = Robolectric.buildActivity(SmithWalletSettingsActivity.class,
                new Intent(app, SmithWalletSettingsActivity.class).putExtra("device_token", "token-1")).setup().get();
        // Both labels are awaited, so the wallet has loaded the unpaid bill as well as the card
        // before removal is tried.
        settle(() -> "A bill is unpaid".equals(text(wallet, R.id.wallet_settings_record_state))
                && "信用卡".equals(text(wallet, R.id.wallet_settings_payment_state)));

        SmithPaymentEditCardActivity edit = openEditCard();
        // The alert is checked right after the click, without settling or confirming, so the
        // refusal uses what the device already knows rather than a new backend answer.
        edit.findViewById(R.id.btn_remove_card).performClick();
        assertEquals(UNPAID_ALERT, alertTitle());
        assertEquals(1, backend.list("cards").length());
    }

    @Test
    public void paymentSettingsFirstAskAnUnverifiedEmailAndCloseWithoutIt() throws Exception {
        // With the user unverified, payment settings starts email verification for a result before
        // anything else.
        backend.user(email).put("isVerifyEmail", "0");
        SmithPaymentSettingsActivity settings = Robolectric.buildActivity(SmithPaymentSettingsActivity.class,
                new Intent(app, SmithPaymentSettingsActivity.class).putExtra("device_token", "token-1")).setup().get();
        settle(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        Intent verify = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SmithEmailVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // Cancelling verification closes payment settings, since it cannot be used without a
        // verified email.
        shadowOf(settings).receiveResult(verify, Activity.RESULT_CANCELED, null);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void billsAreListedNewestFirstAndOneOpens() throws Exception {
        // B-1 has a zero total and so is settled; B-2 ends a day later and is unpaid, so it is
        // listed first.
        addBill("B-1", "0", "2024-05-01 10:00:00").put("LOCName", "Harbour Mall");
        addBill("B-2", "120", "2024-05-02 10:00:00").put("LOCName", "City Hall");
        SmithWalletSettingsActivity wallet = Robolectric.buildActivity(SmithWalletSettingsActivity.class).setup().get();
        SmithPaymentRecordActivity record = next(wallet, R.id.wallet_settings_record, SmithPaymentRecordActivity.class).get();
        RecyclerView list = record.findViewById(R.id.list_payment_record_loc);
        settle(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        assertEquals("City Hall", text(list.getChildAt(0), R.id.title));
        // The failure mark shows only on the unpaid bill.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.payment_fail).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.payment_fail).getVisibility());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(record).getNextStartedActivity();
        assertEquals("B-2", open.getStringExtra("bill_id"));
        SmithPaymentDetailActivity detail = Robolectric.buildActivity(SmithPaymentDetailActivity.class, open).setup().get();
        settle(() -> "B-2".equals(text(detail, R.id.payment_detail_id)));
        assertEquals("Unpaid", text(detail, R.id.payment_detail_pay_state));
        // The detail shows the total with a dollar sign and offers Pay Now while the bill is
        // unpaid.
        assertEquals("$120", text(detail, R.id.payment_detail_total_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_payment_pay_now).getVisibility());
    }

    @Test
    public void theBillListPagesOnScroll() throws Exception {
        // Bill i ends on day i, so later numbers are newer; %02d keeps the day two digits wide.
        for (int i = 1; i <= 12; i++) {
            addBill("B-" + i, "0", String.format("2024-05-%02d 10:00:00", i)).put("LOCName", "Site " + i);
        }
        SmithWalletSettingsActivity wallet = Robolectric.buildActivity(SmithWalletSettingsActivity.class).setup().get();
        RecyclerView list = next(wallet, R.id.wallet_settings_record, SmithPaymentRecordActivity.class).get().findViewById(R.id.list_payment_record_loc);
        settle(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        list.scrollBy(0, 100000);
        // The count reaches 12 only after scrolling to the end loads the rest of the bills.
        settle(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Newest first means position p shows Site 12 − p: position 0 holds Site 12 and
            // position 11 holds Site 1.
            assertEquals("Site " + (12 - list.getChildAdapterPosition(list.getChildAt(i))), text(list.getChildAt(i), R.id.title));
        }
    }

    @Test
    public void payNowAnswersUnpaidAndTheBillShowsPaidOnlyWhenBillingSaysSo() throws Exception {
        bindCard();
        addBill("B-2", "120", "2024-05-02 10:00:00");
        ActivityController<SmithPaymentDetailActivity> detail = openUnpaidBill("B-2");
        detail.get().findViewById(R.id.btn_payment_pay_now).performClick();
        Intent payNow = shadowOf(detail.get()).getNextStartedActivityForResult().intent;

        // Until billingAnswersPaid(true) the payment attempt ends as failed.
        SmithPaymentPayNowActivity pay = payNow(payNow);
        TextView state = pay.findViewById(R.id.tv_payment_pay_now_state);
        assertEquals("Payment failed", state.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, which is the failure card image
        // here.
        assertEquals(R.drawable.obj_card_fail, shadowOf(state.getCompoundDrawables()[1]).getCreatedFromResId());
        // The pay screen's result is handed to the detail screen by hand, as a device would on
        // return.
        shadowOf(detail.get()).receiveResult(payNow, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("Unpaid", text(detail.get(), R.id.payment_detail_pay_state));
        // The detail screen shows the reason the charge was refused while the bill stays unpaid.
        assertEquals("The card issuer did not authorise the charge", text(detail.get(), R.id.payment_detail_msg));

        backend.billingAnswersPaid(true);
        pay = payNow(payNow);
        assertEquals("Payment completed", text(pay, R.id.tv_payment_pay_now_state));
        shadowOf(detail.get()).receiveResult(payNow, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("Paid", text(detail.get(), R.id.payment_detail_msg));
        assertEquals(View.GONE, detail.get().findViewById(R.id.btn_payment_pay_now).getVisibility());
        // The backend's bill now reads 0 in paymentCompleted, the same value addBill uses for a
        // settled bill.
        assertEquals("0", backend.list("bills").getJSONObject(0).getString("paymentCompleted"));
    }

    @Test
    public void aHeldDonationCodeIsSavedAsTheInvoiceType() throws Exception {
        SmithInvoiceSettingsActivity invoice = openInvoiceAsDonation();
        donateCode(invoice, "25885");
        settle(invoice::isFinishing);
        JSONObject saved = backend.list("invoices").getJSONObject(0);
        // Donation is saved with invoice type 3 together with the donation code.
        assertEquals("3", saved.getString("InvoiceType"));
        assertEquals("25885", saved.getString("DonateCode"));

        SmithWalletSettingsActivity wallet = Robolectric.buildActivity(SmithWalletSettingsActivity.class).setup().get();
        // A new wallet reads the saved invoice type back from the backend.
        settle(() -> "Donation".equals(text(wallet, R.id.wallet_settings_invoice_state)));
    }

    @Test
    public void shortDonationCodesAreRefusedOnScreenAndUnknownOnesByTheBackend() throws Exception {
        SmithInvoiceSettingsActivity invoice = openInvoiceAsDonation();
        View error = invoice.findViewById(R.id.invoice_setting_type_donate_error_text);
        // A two-digit code is refused on screen; the progress bar stays hidden, so no request was
        // sent.
        donateCode(invoice, "12");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, invoice.findViewById(R.id.invoice_setting_progressbar).getVisibility());

        donateCode(invoice, "7777");
        // A longer code passes the screen check, so the error hides while the backend is asked,
        // then shows again when the backend refuses it.
        assertEquals(View.INVISIBLE, error.getVisibility());
        settle(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, invoice.findViewById(R.id.invoice_setting_progressbar).getVisibility());
        assertFalse(invoice.isFinishing());
        // Neither refused code was stored.
        assertEquals(0, backend.list("invoices").length());
    }

    @Test
    public void anInvoiceTypeIsNotSavedWhenTheServerCannotBeReached() throws Exception {
        SmithInvoiceSettingsActivity invoice = Robolectric.buildActivity(SmithInvoiceSettingsActivity.class).setup().get();
        // Stopping the backend before saving makes the request fail.
        backend.stop();
        invoice.findViewById(R.id.invoice_setting_save).performClick();
        settle(() -> invoice.findViewById(R.id.invoice_setting_progressbar).getVisibility() == View.GONE);
        // The per-user invoice-type preference still reads -1, so nothing was saved locally after
        // the failure.
        assertEquals(-1, AppPreferences.getInt(app, WidgetUtils.appendUserId("key_prefs_invoice_type")));
        assertFalse(invoice.isFinishing());
    }

    @Test
    public void payNowWithoutACardOpensThePaymentSettingsOnlyOnce() throws Exception {
        bindCard();
        addBill("B-3", "120", "2024-05-02 10:00:00");
        ActivityController<SmithPaymentDetailActivity> detail = openUnpaidBill("B-3");
        detail.get().findViewById(R.id.btn_payment_pay_now).performClick();
        Intent payNow = shadowOf(detail.get()).getNextStartedActivityForResult().intent;
        // Clears the detail screen's queued starts so only intents from the pay screen are checked
        // below.
        shadowOf(detail.get()).clearNextStartedActivities();
        // The card was removed on another phone.
        backend.list("cards").remove(0);

        // With the card gone from the backend, the pay screen opens payment settings instead of
        // paying.
        ActivityController<SmithPaymentPayNowActivity> pay = Robolectric.buildActivity(SmithPaymentPayNowActivity.class, payNow).setup();
        settle(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);
        assertEquals(SmithPaymentSettingsActivity.class.getName(), shadowOf(pay.get()).getNextStartedActivity().getComponent().getClassName());
        // Back from the settings without a card: the card is asked for again and the screen stays.
        pay.pause().resume();
        // No condition can be awaited for something that must not happen, so the test waits about
        // a second of real and looper time for any late answer before checking.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Even after resuming without a card, the pay screen does not open payment settings a
        // second time.
        assertNull(shadowOf(pay.get()).getNextStartedActivity());
    }

    /** Builds the activity that a click on the view started (with the intent it sent). */
    private static <T extends Activity> ActivityController<T> next(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the queue, so each click's intent is read
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Does what the device's WebView does with the issuer's page: loads it and follows its redirect. */
    private static void verifyPageRedirects(WebView web) throws Exception {
        settle(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The test opens the issuer page itself over HTTP with redirects off, so the 302 and its
        // Location header stay readable.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Calling onPageStarted with the redirect target is what the WebView would do when
        // following it, which lets the screen finish the card check.
        shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
    }

    private void bindCard() throws Exception {
        // PaymentMode 0 matches the local pay type set on the next line, and the last four digits
        // match what the edit screen is given.
        backend.list("cards").put(new JSONObject().put("user_email", email).put("PaymentMode", "0")
                .put("card_info_type", "1").put("card_info_last_four", "4242"));
        // The preference key is per user, so each test's user starts without a pay type.
        AppPreferences.putInt(app, WidgetUtils.appendUserId("key_prefs_pay_type"), 0);
    }

    /** A bill as a stopped PLUS session leaves it: unpaid unless its total is 0. */
    private JSONObject addBill(String id, String total, String endTime) throws Exception {
        // paymentCompleted is 0 only for a zero total and 1 otherwise; the returned object is the
        // one stored, so callers can change fields such as LOCName afterwards.
        JSONObject bill = new JSONObject().put("user_email", email).put("billID", id).put("LOCName", "City Hall")
                .put("POCPosition", "B1-07").put("LockNum", "L7").put("connectorType", "2").put("ChargerkW", "7")
                .put("chargeType", "0").put("pricePerMin", "2").put("pricePerkW", "").put("startTime", "2024-05-02 09:00:00")
                .put("endTime", endTime).put("usingTime", "60").put("usingPowerkW", "6.5").put("discount", "0")
                .put("totalPrice", total).put("paymentCompleted", "0".equals(total) ? "0" : "1").put("paymentMsg", "")
                .put("chargeServiceFee", "0").put("overTimeFee", "0").put("invoiceType", "0").put("electricType", "AC")
                .put("chargingNetwork", "PLUS");
        backend.list("bills").put(bill);
        return bill;
    }

    /**
     * Opened with the bound card's last four digits and the same device token used elsewhere.
     */
    private SmithPaymentEditCardActivity openEditCard() {
        return Robolectric.buildActivity(SmithPaymentEditCardActivity.class, new Intent(app, SmithPaymentEditCardActivity.class)
                .putExtra("card_num", "4242").putExtra("device_token", "token-1")).setup().get();
    }

    private static void confirmRemoval(Activity edit) {
        edit.findViewById(R.id.btn_remove_card).performClick();
        // Presses the confirm button of the alert the remove click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The bill's detail screen, once its Pay Now button shows. */
    private ActivityController<SmithPaymentDetailActivity> openUnpaidBill(String billId) throws Exception {
        ActivityController<SmithPaymentDetailActivity> detail = Robolectric.buildActivity(SmithPaymentDetailActivity.class,
                new Intent(app, SmithPaymentDetailActivity.class).putExtra("bill_id", billId).putExtra("name", "City Hall")).setup();
        settle(() -> detail.get().findViewById(R.id.btn_payment_pay_now).getVisibility() == View.VISIBLE);
        return detail;
    }

    private SmithPaymentPayNowActivity payNow(Intent intent) throws Exception {
        SmithPaymentPayNowActivity pay = Robolectric.buildActivity(SmithPaymentPayNowActivity.class, intent).setup().get();
        // Waits until the pay method has loaded before confirming, since confirming sooner would
        // have no card to pay with.
        settle(() -> pay.findViewById(R.id.payment_type_direct_pay_item).getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.btn_payment_pay_now_confirm).performClick();
        settle(() -> pay.findViewById(R.id.payment_pay_now_state).getVisibility() == View.VISIBLE);
        // The pay screen closes itself after showing the result, so its result code and intent can
        // be read.
        settle(pay::isFinishing);
        return pay;
    }

    private static SmithInvoiceSettingsActivity openInvoiceAsDonation() throws Exception {
        SmithInvoiceSettingsActivity invoice = Robolectric.buildActivity(SmithInvoiceSettingsActivity.class).setup().get();
        invoice.findViewById(R.id.invoice_setting_type_text).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPickerView) picker.findViewById(R.id.option_picker_view)).scrollToIndex(2, false);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Donation", text(invoice, R.id.invoice_setting_type_text));
        return invoice;
    }

    private static void donateCode(Activity invoice, String code) {
        EditText other = invoice.findViewById(R.id.invoice_setting_type_donate_other_edit);
        other.requestFocus();
        other.setText(code);
        invoice.findViewById(R.id.invoice_setting_save).performClick();
    }

    private static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null before any alert exists, so settle can poll it while waiting.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the condition while the answers arrive and the screens' delays pass. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // Each poll advances the main looper by 100 ms before testing the condition, so posted
        // callbacks and timed delays run between checks.
        TestBackend.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
