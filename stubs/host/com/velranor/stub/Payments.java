// Backend replacement (see BackendServer): the wallet. Cards (data list "cards": the last four digits and the type of
// each user's card, never the full number), bills (data list "bills", made by PLUS sessions), paying a bill, invoice
// settings (data list "invoices") and donation codes (seed key "donate_codes"). Also two stand-ins:
// - the card issuer's verification page (GET /card/verify), which binds the card that AddUserCard sent and sends the
//   browser on to the success URL;
// - the billing service that charges a card (the card processor can't be had here): every charge answers unpaid;
//   only test code may make it answer paid (BackendServer.billingAnswersPaid).
package com.velranor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Payments {

    /** The bill fields that GetBillDetail and ImmediatePayment hand back. */
    static final String[] BILL_FIELDS = {"billID", "LOCName", "POCPosition", "LockNum", "connectorType", "ChargerkW",
            "chargeType", "pricePerMin", "pricePerkW", "startTime", "endTime", "usingTime", "usingPowerkW", "discount",
            "totalPrice", "paymentCompleted", "paymentMsg", "card_info_type", "card_info_last_four", "chargeServiceFee",
            "overTimeFee", "invoiceType", "electricType", "chargingNetwork"};
    static final String[] INVOICE_FIELDS = {"InvoiceType", "VATTitle", "VATNumber", "DonateCode",
            "CitizenDigitalCertificate", "BarCode"};
    private static final int PAGE_SIZE = 10;

    private final BackendServer backend;
    /** Cards sent to AddUserCard, waiting for the issuer's verification page, by token. */
    private final Map<String, JSONObject> pending = new HashMap<>();
    /** The billing stand-in's answer to a charge: unpaid unless a test set it. */
    boolean chargesPaid;

    private Payments(BackendServer backend) {
        this.backend = backend;
    }

    static Payments register(BackendServer backend, HttpServer server) {
        Payments payments = new Payments(backend);
        backend.register("GetUserCard", payments::getUserCard);
        backend.register("AddUserCard", payments::addUserCard);
        backend.register("RemoveUserCard", params -> {
            JSONObject card = payments.card(params.get("userEmail"));
            if (card == null) {
                return BackendServer.status("NoData");
            }
            if (payments.unpaidBill(params.get("userEmail")) != null) {
                return BackendServer.status("Failed : a bill is unpaid");
            }
            payments.remove("cards", card);
            return BackendServer.status("OK");
        });
        backend.register("SetUserPaymentMode", params -> {
            JSONObject card = payments.card(params.get("userEmail"));
            if (card == null || !"0".equals(params.get("paymentMode")) && !"2".equals(params.get("paymentMode"))) {
                return BackendServer.status("Failed");
            }
            card.put("PaymentMode", params.get("paymentMode"));
            return BackendServer.status("OK");
        });
        backend.register("GetBillInfoList", payments::billList);
        backend.register("GetBillDetail", params -> {
            JSONObject bill = payments.bill(params.get("userEmail"), params.get("billID"));
            return bill == null ? BackendServer.status("NoData") : BackendServer.status("OK").put("Data", detail(bill));
        });
        backend.register("ImmediatePayment", payments::pay);
        backend.register("GetSystemInfo", params -> {
            List<JSONObject> bills = payments.bills(params.get("userEmail"));
            JSONObject unpaid = payments.unpaidBill(params.get("userEmail"));
            JSONObject user = new JSONObject().put("BillCount", String.valueOf(bills.size()))
                    .put("paymentCompleted", unpaid == null ? "0" : "1")
                    .put("nonPayBillID", unpaid == null ? "" : id(unpaid));
            return BackendServer.status("OK").put("Data", new JSONObject().put("User", user));
        });
        backend.register("GetUserInvoiceSettings", params -> {
            JSONObject invoice = backend.find("invoices", "user_email", params.get("userEmail"));
            JSONArray data = new JSONArray();
            if (invoice != null) {
                JSONObject settings = new JSONObject();
                for (String field : INVOICE_FIELDS) {
                    settings.put(field, invoice.optString(field, ""));
                }
                data.put(settings);
            }
            return BackendServer.status("OK").put("Data", data);
        });
        backend.register("SetUserInvoice", payments::setInvoice);
        backend.register("CheckDonateCode", params -> BackendServer.status("OK").put("Data",
                new JSONObject().put("isExist", payments.donateCodeExists(params.get("DonateCode")) ? "Y" : "N")));
        server.createContext("/card/", payments::servePage);
        return payments;
    }

    private JSONObject getUserCard(Map<String, String> params) throws JSONException {
        JSONObject card = card(params.get("userEmail"));
        JSONObject data = new JSONObject().put("PaymentMode", card == null ? "" : card.getString("PaymentMode"));
        if (card != null) {
            data.put("card_info_type", card.getString("card_info_type")).put("card_info_issuer", "")
                    .put("card_info_issuer_zh_tw", "").put("card_info_last_four", card.getString("card_info_last_four"));
        }
        return BackendServer.status("OK").put("Data", data);
    }

    /** Checks the card (digits, type, expiry); keeps its last four digits and type until the issuer's page binds it. */
    private JSONObject addUserCard(Map<String, String> params) throws JSONException {
        String email = params.get("userEmail");
        String number = params.getOrDefault("cardNumber", "");
        String dueDate = params.getOrDefault("dueDate", "");
        // The log shows the fields sent: the full number and the code never reach it.
        params.put("cardNumber", number.length() > 4 ? "****" + number.substring(number.length() - 4) : number);
        params.remove("ccv");
        String type = cardType(number);
        if (email == null || email.isEmpty() || type == null || !luhn(number)) {
            return BackendServer.status("Failed : card number not accepted");
        }
        if (!dueDate.matches("(0[1-9]|1[0-2])\\d\\d")
                || YearMonth.of(2000 + Integer.parseInt(dueDate.substring(2)), Integer.parseInt(dueDate.substring(0, 2)))
                .isBefore(YearMonth.now())) {
            return BackendServer.status("Failed : card expired");
        }
        String token = UUID.randomUUID().toString();
        pending.put(token, new JSONObject().put("user_email", email).put("PaymentMode", "0").put("card_info_type", type)
                .put("card_info_last_four", number.substring(number.length() - 4)));
        return BackendServer.status("OK").put("Data", new JSONObject()
                .put("paymentURL", backend.url() + "/card/verify?token=" + token)
                .put("addCardSuccessURL", backend.url() + "/card/added"));
    }

    /** The issuer's verification page: binds the pending card (replacing the user's card) and goes on to /card/added. */
    private void servePage(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        boolean verify = exchange.getRequestURI().getPath().equals("/card/verify");
        JSONObject card;
        synchronized (backend) {
            card = verify ? pending.remove(query.replace("token=", "")) : null;
            if (card != null) {
                JSONObject old = card(card.optString("user_email"));
                if (old != null) {
                    remove("cards", old);
                }
                backend.list("cards").put(card);
            }
        }
        System.out.println("[backend] card page " + exchange.getRequestURI() + (card == null ? "" : " -> bound " + card));
        byte[] body = ("<html><body>" + (verify && card == null ? "Unknown card" : "Card added") + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        if (card != null) {
            exchange.getResponseHeaders().set("Location", backend.url() + "/card/added?" + query);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(card != null ? 302 : verify ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject billList(Map<String, String> params) throws JSONException {
        List<JSONObject> bills = bills(params.get("userEmail"));
        bills.sort((a, b) -> b.optString("endTime").compareTo(a.optString("endTime")));
        int pages = Math.max(1, (bills.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page;
        try {
            page = Integer.parseInt(params.getOrDefault("resultPageNum", "1"));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(bills.size(), page * PAGE_SIZE); i++) {
            JSONObject bill = bills.get(i);
            data.put(new JSONObject().put("id", id(bill)).put("LOCName", bill.optString("LOCName"))
                    .put("endTime", bill.optString("endTime")).put("totalPrice", bill.optString("totalPrice"))
                    .put("paymentCompleted", bill.optString("paymentCompleted")));
        }
        return BackendServer.status("OK").put("resultPageNum", String.valueOf(page))
                .put("totalResultPageNum", String.valueOf(pages)).put("Data", data);
    }

    /** Charges the user's card for the bill through the billing stand-in, unless the bill is paid already. */
    private JSONObject pay(Map<String, String> params) throws JSONException {
        String email = params.get("userEmail");
        JSONObject bill = bill(email, params.get("billID"));
        if (bill == null) {
            return BackendServer.status("NoData");
        }
        JSONObject card = card(email);
        if (!paid(bill) && card == null) {
            bill.put("paymentMsg", "No card is bound");
        } else if (!paid(bill)) {
            bill.put("card_info_type", card.getString("card_info_type"))
                    .put("card_info_last_four", card.getString("card_info_last_four"));
            if (chargesPaid) {
                JSONObject invoice = backend.find("invoices", "user_email", email);
                bill.put("paymentCompleted", "0").put("paymentMsg", "")
                        .put("invoiceType", invoice == null ? "0" : invoice.optString("InvoiceType", "0"));
            } else {
                bill.put("paymentMsg", "The card issuer did not authorise the charge");
            }
        }
        return BackendServer.status("OK").put("Data", detail(bill));
    }

    /** Keeps the settings of the type sent; a donation code must be one that CheckDonateCode holds. */
    private JSONObject setInvoice(Map<String, String> params) throws JSONException {
        String email = params.get("userEmail");
        String type = params.getOrDefault("InvoiceType", "");
        if (email == null || email.isEmpty() || !type.matches("[1-5]")
                || "3".equals(type) && !donateCodeExists(params.get("DonateCode"))) {
            return BackendServer.status("Failed");
        }
        JSONObject invoice = backend.find("invoices", "user_email", email);
        if (invoice == null) {
            invoice = new JSONObject().put("user_email", email);
            backend.list("invoices").put(invoice);
        }
        for (String field : INVOICE_FIELDS) {
            invoice.put(field, params.getOrDefault(field, ""));
        }
        return BackendServer.status("OK");
    }

    private boolean donateCodeExists(String code) {
        JSONArray codes = backend.data.optJSONArray("donate_codes");
        for (int i = 0; codes != null && code != null && i < codes.length(); i++) {
            if (code.equals(codes.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject card(String email) {
        return backend.find("cards", "user_email", email);
    }

    private List<JSONObject> bills(String email) {
        List<JSONObject> bills = new ArrayList<>();
        JSONArray all = backend.list("bills");
        for (int i = 0; i < all.length(); i++) {
            JSONObject bill = all.optJSONObject(i);
            if (bill != null && email != null && email.equals(bill.optString("user_email"))) {
                bills.add(bill);
            }
        }
        return bills;
    }

    private JSONObject bill(String email, String id) {
        for (JSONObject bill : bills(email)) {
            if (id(bill).equals(id)) {
                return bill;
            }
        }
        return null;
    }

    private JSONObject unpaidBill(String email) {
        for (JSONObject bill : bills(email)) {
            if (!paid(bill)) {
                return bill;
            }
        }
        return null;
    }

    private void remove(String list, JSONObject item) {
        JSONArray array = backend.list(list);
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.opt(i) == item) {
                array.remove(i);
            }
        }
    }

    /** The app's rule: a bill is paid when its total is "0" (or none) or paymentCompleted is "0". */
    static boolean paid(JSONObject bill) {
        String total = bill.optString("totalPrice");
        return total.isEmpty() || "0".equals(total) || "0".equals(bill.optString("paymentCompleted"));
    }

    /** "1" VISA, "2" Mastercard, "3" JCB (the types the app shows), by the number's first digits; null for others. */
    private static String cardType(String number) {
        if (!number.matches("\\d{13,19}")) {
            return null;
        }
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        return number.startsWith("4") ? "1" : two >= 51 && two <= 55 || four >= 2221 && four <= 2720 ? "2"
                : four >= 3528 && four <= 3589 ? "3" : null;
    }

    /** The card number's check digit (Luhn). */
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static String id(JSONObject bill) {
        return bill.optString("billID", bill.optString("id"));
    }

    private static JSONObject detail(JSONObject bill) throws JSONException {
        JSONObject data = new JSONObject();
        for (String field : BILL_FIELDS) {
            data.put(field, bill.optString(field, "invoiceType".equals(field) ? "0" : ""));
        }
        return data.put("billID", id(bill));
    }
}
