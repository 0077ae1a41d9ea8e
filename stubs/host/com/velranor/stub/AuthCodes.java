// Backend replacement (see BackendServer): the country list and the SMS and e-mail verification codes. A code is
// six random digits, kept for five minutes and written to the log (no SMS or mail leaves this machine), so that
// a run can type it.
package com.velranor.stub;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class AuthCodes {

    static final String EXPIRED = "Failed : Verification Failed(The phone number is incorrect or authentication code has expired)";
    static final String INCORRECT = "Failed : Verification Failed(The authentication code is incorrect)";
    private static final long LIFETIME_MS = 5 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    /** Code and expiry time by phone number (digits only) or e-mail. */
    private final Map<String, String[]> codes = new HashMap<>();

    private AuthCodes() {
    }

    static AuthCodes register(BackendServer backend) {
        AuthCodes authCodes = new AuthCodes();
        backend.register("GetCountryList", params -> BackendServer.status("OK").put("Data", backend.data.getJSONArray("countries")));
        backend.register("GetSMSAuthCode", params -> authCodes.send("SMS", digits(params.get("phoneNumber"))));
        backend.register("VerifySMSAuthCode", params -> authCodes.verify(digits(params.get("phoneNumber")), params.get("authCode")));
        backend.register("GetEmailAuthCode", params -> authCodes.send("e-mail", params.get("userEmail")));
        backend.register("VerifyEmailAuthCode", params -> {
            JSONObject answer = authCodes.verify(params.get("userEmail"), params.get("authCode"));
            JSONObject user = backend.find("users", "user_email", params.get("userEmail"));
            if ("OK".equals(answer.optString("Status")) && user != null) {
                user.put("isVerifyEmail", "1");
            }
            return answer;
        });
        return authCodes;
    }

    private static String digits(String phoneNumber) {
        return phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9]", "");
    }

    /** The last code that was sent to the phone number (digits only) or e-mail, or null. */
    String lastCode(String to) {
        String[] entry = codes.get(to);
        return entry == null ? null : entry[0];
    }

    private JSONObject send(String channel, String to) {
        if (to == null || to.isEmpty()) {
            return BackendServer.status(EXPIRED);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, new String[]{code, String.valueOf(System.currentTimeMillis() + LIFETIME_MS)});
        System.out.println("[backend] " + channel + " code for " + to + ": " + code);
        return BackendServer.status("OK");
    }

    private JSONObject verify(String to, String code) {
        String[] entry = codes.get(to);
        if (entry == null || System.currentTimeMillis() > Long.parseLong(entry[1])) {
            return BackendServer.status(EXPIRED);
        }
        if (!entry[0].equals(code)) {
            return BackendServer.status(INCORRECT);
        }
        codes.remove(to);
        return BackendServer.status("OK");
    }
}
