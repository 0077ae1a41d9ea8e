/*
 * Shows a fixed privacy web page in a full-screen WebView and keeps all navigation inside it. The
 * back key and the Up button step back through the WebView history and close the screen once no
 * history is left. onStart checks connectivity and offers a dialog that opens the wireless
 * settings. onPause and onResume pause and resume the WebView and its timers, tracked by a flag.
 * onDestroy detaches and tears the WebView down, then nulls it so later calls skip it.
 */
package com.velranor.velranor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;

import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

public class SmithPrivacyActivity extends AppCompatActivity {

    /**
     * Set only after a successful pause, so onResume resumes the timers only when this activity
     * paused them.
     */
    private boolean webPaused = false;
    private WebView webView = null;
    private AlertDialog dialog;
    private String privacyUrl = "https://help.example/hc/zh-tw/articles/900006117466";
    private WebViewClient webClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.verbose("SmithPrivacyActivity", "WebViewClient shouldOverrideUrlLoading:" + request.getUrl().toString());

            // Every link is loaded in this same WebView instead of being handed to another app.
            // Returning true tells the WebView the request has been handled here.
            view.loadUrl(request.getUrl().toString());

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError sslError) {
            Logger.verbose("SmithPrivacyActivity", "WebViewClient onReceivedSslError:" + sslError);

            // Only adds logging. The base WebViewClient behaviour, which cancels the load, still
            // applies.
            super.onReceivedSslError(view, sslErrorHandler, sslError);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.verbose("SmithPrivacyActivity", "WebViewClient onPageFinished:" + url);

            super.onPageFinished(view, url);
        }
    };

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Must run after webView is assigned in onCreate, because it configures that view and starts
     * the first load.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Pinch zoom is enabled, but setDisplayZoomControls(false) hides the on-screen zoom
        // buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(webClient);

        webView.loadUrl(privacyUrl);
        Logger.verbose("SmithPrivacyActivity", "Init WebView Ready");
    }

    /**
     * webView is null after onDestroy, so a late key or menu event does nothing.
     */
    private void goBackOrExit() {
        Logger.verbose("SmithPrivacyActivity", "setWebViewGoBack:" + webView);

        if (webView == null) {
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Once the history is empty, this goes through onBackPressed, which finishes the
            // activity with the slide-out animation.
            onBackPressed();
        }
    }

    private void showNoInternetDialog() {
        // A dialog that is already visible is left alone, so repeated onStart calls never stack a
        // second one.
        if (dialog != null) {
            if (dialog.isShowing()) {
                Logger.verbose("SmithPrivacyActivity", "[showInternetErrorDialog] Dialog is showing");
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(R.string.title_alert_no_internet)
                .setMessage(R.string.msg_alert_no_internet)
                .setPositiveButton(this.getString(R.string.btn_label_refresh), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Not every device has an activity for the wireless settings intent. A
                        // failure is only printed, and the dialog still closes.
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        onPrivacyBackClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_privacy);

        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(0); // 透明
        initWebView();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();

        if (webView != null) {
            try {
                ((ViewGroup) webView.getParent()).removeView(webView);

                webView.loadUrl("about:blank");
                webView.stopLoading();
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.verbose("SmithPrivacyActivity", "onKeyDown:" + keyCode);

        // Consuming the back key here keeps the system from finishing the activity directly, so
        // the WebView history is walked first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrExit();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.verbose("SmithPrivacyActivity", "onOptionsItemSelected:" + item.getItemId());

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            goBackOrExit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Logger.verbose("SmithPrivacyActivity", "onPause:" + webPaused);

        if (webView != null) {
            try {
                webView.onPause();
                webView.pauseTimers();
                webPaused = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    public void onPrivacyBackClick(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onResume() {
        Logger.verbose("SmithPrivacyActivity", "onResume:" + webPaused);

        super.onResume();

        if (webView != null && webPaused) {
            try {
                webView.resumeTimers();
                webView.onResume();
                webPaused = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A dialog from an earlier start is cleared each time, so returning from settings with a
        // working network leaves no dialog. If the device is still offline, a new dialog is shown.
        dismissDialog();

        if (!WidgetUtils.isNetworkAvailable(this)) {
            showNoInternetDialog();
        }
    }

}
