/*
 * Shows the page from the "web_url" extra in a WebView, with progress dots until the first page
 * finishes or 5 seconds pass. Every navigation goes through shouldOverrideUrlLoading, which sends
 * mail links to an email app and some links to external apps. Any other link, or one whose app
 * hand-off fails, is loaded in the same WebView. Back key and toolbar home step back through the
 * WebView history before finishing. onStart re-checks connectivity and offers wireless settings
 * when offline, and onDestroy detaches and destroys the WebView.
 */
package com.velranor.velranor.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.view.DotsProgressBar;

import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.net.URISyntaxException;

public class SmithNewsUrlActivity extends AppCompatActivity {

    /**
     * Stays null when the extra is missing or empty.
     */
    private String url;

    private WebView webView = null;
    /**
     * At most one dialog is kept; showInternetErrorDialog reuses the check on this field to avoid
     * stacking dialogs.
     */
    private AlertDialog errorDialog;
    private DotsProgressBar progressBar;

    private WebViewClient webViewClient = new WebViewClient() {
        // Each finished page hides the dots; hideNow is also called by the 5-second timer, so
        // whichever comes first hides them.
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.verbose("SmithNewsUrlActivity", "WebViewClient onPageFinished:" + url);
            super.onPageFinished(view, url);
            hideProgress();
        }

        // Calling super applies the default handling, which cancels the load rather than
        // proceeding past the certificate error.
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            Logger.verbose("SmithNewsUrlActivity", "WebViewClient onReceivedSslError:" + error);

            super.onReceivedSslError(view, handler, error);
        }

        // This method always returns true, so the WebView never navigates by itself; every load
        // happens through the explicit loadUrl calls below. The link is matched in order: mail
        // scheme, first host, second host, then everything else.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String webUrl = request.getUrl().toString();
            Logger.verbose("SmithNewsUrlActivity", "WebViewClient shouldOverrideUrlLoading:" + webUrl);

            if (webUrl.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    // The recipient is always the fixed support address whatever the link names;
                    // the subject is added only when the link itself contains that address.
                    if (webUrl.contains("support@mail.example")) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, "["+getString(R.string.app_name)+"] 顧客服務");
                    }

                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure to start the mail app, including no app handling SENDTO, shows a
                    // toast instead.
                    Toast.makeText(SmithNewsUrlActivity.this, "此功能須先安裝 Email 才可使用", Toast.LENGTH_SHORT).show();
                }

            } else if (webUrl.contains("line.naver.jp")) {
                try {

                    // Parsing the link as an intent URI and then adding BROWSABLE and clearing the
                    // component and selector means only activities that declare themselves
                    // browsable can receive it. If parsing fails or no activity matches, the page
                    // is loaded in the WebView instead.
                    Intent intent = Intent.parseUri(webUrl, 0);
                    // only let the page reach browsable activities
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    SmithNewsUrlActivity.this.startActivity(intent);
                    return true;

                } catch (URISyntaxException e) {
                    Logger.verbose("SmithNewsUrlActivity", "WebViewClient URISyntaxException:");
                    view.loadUrl(webUrl);
                } catch (ActivityNotFoundException e) {
                    Logger.verbose("SmithNewsUrlActivity", "WebViewClient ActivityNotFoundException:");
                    view.loadUrl(webUrl);
                }

            } else if (webUrl.contains("https://m.facebook.com/")) {
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, which sends the link to the WebView; otherwise the URL is handed
                    // to a VIEW intent.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    SmithNewsUrlActivity.this.startActivity(intent);
                    return true;

                } catch( PackageManager.NameNotFoundException e ) {
                    Logger.verbose("SmithNewsUrlActivity", "WebViewClient NameNotFoundException:");
                    view.loadUrl(webUrl);
                }

            } else {
                try {
                    view.loadUrl(webUrl);
                } catch (Exception e) {
                    Logger.verbose("SmithNewsUrlActivity", "WebViewClient loadUrl Exception:");
                }
            }

            return true;
        }
    };

    private void finishWithResult () {
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
    }

    private void dismissErrorDialog() {

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.hideNow();
        }
    }

    /**
     * JavaScript, popup windows and DOM storage are enabled, and pages are laid out wide and
     * zoomed to fit with pinch and on-screen zoom controls. The client must be set before loadUrl
     * so the first navigation already goes through it.
     */
    private void setupWebView() {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);

        // Important: important for zoom function
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // zoom support
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);

        // 啟動硬體渲染加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // 設定WebViewClient
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);

        Logger.verbose("SmithNewsUrlActivity", "Init WebView Ready");
    }

    /**
     * Back from the key or toolbar first walks the WebView history and finishes only when none is
     * left; before setup, while webView is null, it does nothing.
     */
    private void goBackOrExit() {

        Logger.verbose("SmithNewsUrlActivity", "setWebViewGoBack:" + webView);
        if (webView == null) return;

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackPressed();
        }
    }

    private void showInternetErrorDialog() {

        if (errorDialog != null && errorDialog.isShowing()) {
            Logger.verbose("SmithNewsUrlActivity", "[showInternetErrorDialog] Dialog is showing");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(R.string.title_alert_no_internet);
        builder.setMessage(R.string.msg_alert_no_internet);
        // The single button opens wireless settings; on return, onStart dismisses this dialog and
        // shows it again if the network is still unavailable.
        builder.setPositiveButton(getString(R.string.btn_label_refresh),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        errorDialog = builder.create();

        errorDialog.show();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    public void onCancelButtonClick(View view) {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        WidgetUtils.resetFontScale(this);
        WidgetUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_smith_news_url);

        final int statusHeight = WidgetUtils.statusBarHeight(this);
        if (statusHeight > 0) {
            final Resources resources = getResources();
            final int paddingTop = statusHeight + resources.getDimensionPixelSize(R.dimen.general_padding_top);
            final View controlBar = findViewById(R.id.control_bar);
            controlBar.setPadding(0, paddingTop, 0, 0);
        }

        progressBar = findViewById(R.id.progressbar);

        Intent intent = getIntent();
        String newsUrl = intent.getStringExtra("web_url");

        if (!TextUtils.isEmpty(newsUrl)) {
            url = newsUrl;
        }

        // Dots start before the WebView loads so they cover the blank page from the first frame.
        progressBar.setDotColors(getColor(R.color.text_smith_black), Color.BLACK);
        progressBar.start();

        webView = findViewById(R.id.smith_web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);

        setupWebView();

        // Fallback so the dots disappear after 5000 ms even if no page ever reports finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                //終止進度條
                hideProgress();
            }

        }, 5000);
    }

    @Override
    protected void onDestroy() {
        dismissErrorDialog();

        // The WebView is removed from its parent before destroy. If it has no parent the cast call
        // throws, the catch runs and the remaining cleanup is skipped. Loading about:blank first
        // stops the current page's scripts and media.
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

    /**
     * Consuming KEYCODE_BACK here means the system back press reaches onBackPressed only through
     * goBackOrExit once the history is empty.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.verbose("SmithNewsUrlActivity", "onKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Logger.verbose("SmithNewsUrlActivity", "onOptionsItemSelected:" + item.getItemId());
        if (item.getItemId() == android.R.id.home) {
            goBackOrExit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each return to the foreground clears any previous dialog and re-checks the network, so a
     * stale dialog does not stay after connectivity returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        dismissErrorDialog();

        if (!WidgetUtils.isNetworkAvailable(this)) {
            showInternetErrorDialog();
        }
    }
}
