/*
 * Holds state for a login exchange as strings: either the full set of verifier, challenge, URL,
 * cookie, CSRF and step values, or just email and password. Getters normalize on read: an empty
 * phase, process or cancel gets a default value, the URL has "%20" turned into spaces, and the
 * cookie is trimmed.
 */
package app.charging.model;

import android.text.TextUtils;

public class LoginSession {

    private String codeVerifier;
    private String codeChallenge;
    private String phase;
    private String url;
    private String cookie;
    private String csrf;
    private String process;
    private String transID;
    private String cancel;
    private String email;
    private String password;

    public LoginSession() {}

    /**
     * Argument order differs from field order: url and cookie come before csrf and phase.
     */
    public LoginSession(String codeVerifier, String codeChallenge, String url, String cookie,
                        String csrf, String phase, String process, String transID, String cancel) {
        this.codeVerifier = codeVerifier;
        this.codeChallenge = codeChallenge;
        this.url = url;
        this.cookie = cookie;
        this.csrf = csrf;
        this.phase = phase;
        this.process = process;
        this.transID = transID;
        this.cancel = cancel;
    }

    public LoginSession(String email) {
        this.email = email;
    }

    public LoginSession(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public String getPhase() {
        return TextUtils.isEmpty(phase) ? "authenticate" : phase;
    }

    public String getUrl() {
        // Only "%20" is decoded and other escapes stay. A null url, as left by the email
        // constructors, makes replace throw.
        return url.replace("%20", " ");
    }

    public String getCookie() {
        // trim throws when cookie is null, which is the case for every constructor except the
        // nine-argument one.
        return cookie.trim();
    }

    public String getCsrf() {
        return csrf;
    }

    public String getProcess() {
        return TextUtils.isEmpty(process) ? "1" : process;
    }

    public String getTransID() {
        return transID;
    }

    public String getCancel() {
        return TextUtils.isEmpty(cancel) ? "" : cancel;
    }

    public void setEmail(String username) {
        this.email = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
