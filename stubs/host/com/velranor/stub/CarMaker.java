// Backend replacement (see BackendServer): a plain stand-in for the car maker's server, which signs owners in and
// commands their cars, and is not rebuilt. Its accounts and their cars are the data file's list car_accounts.
// Signing in takes three steps: GetV2XAuthStep1 opens a login (a form with a transaction id and a code challenge),
// GetV2XAuthStep2 checks the account and password posted with that form, and GetV2XAuthStep3 hands a new access
// token for the login whose code verifier matches its challenge. GetTeslaVehicles and GetV2XFromTesla answer that
// token's cars and one car's state. SaveCarBinding records on the app's user how many cars the token's account binds.
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class CarMaker {

    private final SecureRandom random = new SecureRandom();
    /** The open logins by transaction id: the form and code challenge handed out, and the account once it signed in. */
    private final Map<String, JSONObject> logins = new HashMap<>();
    /** The car account of each access token handed out. */
    private final Map<String, JSONObject> tokens = new HashMap<>();

    private CarMaker() {
    }

    static void register(BackendServer backend) {
        CarMaker maker = new CarMaker();
        backend.register("GetV2XAuthStep1", params -> {
            String verifier = maker.randomText();
            JSONObject form = new JSONObject().put("_csrf", maker.randomText()).put("_phase", "authenticate")
                    .put("_process", "1").put("transaction_id", maker.randomText()).put("cancel", "");
            JSONObject login = new JSONObject().put("code_verifier", verifier).put("code_challenge", challenge(verifier))
                    .put("URL", "/oauth2/v3/authorize").put("Cookie", "session=" + maker.randomText()).put("Form", form);
            maker.logins.put(form.getString("transaction_id"), login);
            return BackendServer.status("OK").put("Data", login);
        });
        backend.register("GetV2XAuthStep2", params -> {
            JSONObject login = maker.logins.get(params.get("transaction_id"));
            JSONObject account = backend.find("car_accounts", "account", params.get("email"));
            if (login == null || !login.getString("Cookie").equals(params.get("Cookie"))
                    || !login.getJSONObject("Form").getString("_csrf").equals(params.get("_csrf"))
                    || account == null || !account.getString("password").equals(params.get("password"))) {
                return BackendServer.status("Failed : the account or password is incorrect");
            }
            login.put("account", account);
            return BackendServer.status("OK");
        });
        backend.register("GetV2XAuthStep3", params -> {
            JSONObject login = maker.logins.get(params.get("transaction_id"));
            if (login == null || !login.has("account") || !login.getString("code_challenge").equals(challenge(params.get("code_verifier")))) {
                return new JSONObject().put("error", "invalid_grant");
            }
            maker.logins.remove(params.get("transaction_id"));
            String token = maker.randomText();
            maker.tokens.put(token, login.getJSONObject("account"));
            return new JSONObject().put("access_token", token).put("token_type", "bearer");
        });
        backend.register("GetTeslaVehicles", params -> {
            JSONObject account = maker.tokens.get(params.get("access_token"));
            if (account == null) {
                return new JSONObject().put("error", "invalid token");
            }
            JSONArray vehicles = new JSONArray();
            for (int i = 0; i < account.getJSONArray("vehicles").length(); i++) {
                JSONObject car = account.getJSONArray("vehicles").getJSONObject(i);
                vehicles.put(new JSONObject().put("id", car.getString("id")).put("display_name", car.getString("display_name"))
                        .put("vin", car.getString("vin")));
            }
            return new JSONObject().put("response", vehicles).put("count", vehicles.length());
        });
        backend.register("GetV2XFromTesla", params -> {
            JSONObject account = maker.tokens.get(params.get("access_token"));
            JSONArray cars = account == null ? new JSONArray() : account.getJSONArray("vehicles");
            for (int i = 0; i < cars.length(); i++) {
                if (cars.getJSONObject(i).getString("id").equals(params.get("id"))) {
                    return new JSONObject().put("response", cars.getJSONObject(i));
                }
            }
            return new JSONObject().put("error", account == null ? "invalid token" : "vehicle not found");
        });
        backend.register("SaveCarBinding", params -> {
            JSONObject account = maker.tokens.get(params.get("access_token"));
            JSONObject user = backend.find("users", "user_email", params.get("user_email"));
            if (account == null || user == null) {
                return BackendServer.status("Failed");
            }
            user.put("carBindingNum", String.valueOf(account.getJSONArray("vehicles").length()));
            return BackendServer.status("OK");
        });
    }

    private String randomText() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** The code challenge of a code verifier: its SHA-256, base64url without padding. */
    private static String challenge(String verifier) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }
}
