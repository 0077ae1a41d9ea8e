/*
 * Shows a fixed rules page in a WebView that follows links inside itself and walks back through
 * its history on back or home before closing. On each start it checks connectivity and offers the
 * wireless settings when offline. Pause and resume pair the WebView's own pause with its timers,
 * and onDestroy detaches, blanks and destroys it.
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
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;

import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

public class SmithPlusRuleActivity extends AppCompatActivity {
  private static final String TAG = "SmithPlusRuleActivity";
  private WebView webView = null;
  private AlertDialog errorDialog;
  private boolean paused = false;
  private String ruleUrl;

  /**
   * Every link loads in this same WebView, and returning true keeps any other app from handling
   * it. SSL errors go to the default handling, which cancels the load.
   */
  private WebViewClient webViewClient = new WebViewClient() {
    @Override public void onPageFinished(WebView view, String url) {
      Logger.verbose(TAG, "WebViewClient onPageFinished:" + url);
      super.onPageFinished(view, url);
    }

    @Override public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
        SslError error) {
      Logger.verbose(TAG, "WebViewClient onReceivedSslError:" + error);
      super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      Logger.verbose(TAG, "WebViewClient shouldOverrideUrlLoading:" + request.getUrl().toString());
      view.loadUrl(request.getUrl().toString());
      return true;
    }
  };

  private void dismissErrorDialog() {
    if (errorDialog != null && errorDialog.isShowing()) {
      errorDialog.dismiss();
    }
  }

  /**
   * System back finishes with the slide transition. The back key itself is caught earlier in
   * onKeyDown, which first walks the WebView history.
   */
  @Override public void onBackPressed() {
    onPrivacyBackClick(null);
  }

  private void setupWebView() {
    final WebSettings webSettings = webView.getSettings();
    // JavaScript and DOM storage are enabled for the page. Wide viewport with overview mode fits
    // the page to the screen width, and pinch zoom works without on-screen zoom buttons.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAllowContentAccess(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);
    webView.setWebViewClient(webViewClient);
    webView.loadUrl(ruleUrl);
    Logger.verbose(TAG, "Init WebView Ready");
  }

  private void goBackOrExit() {
    Logger.verbose(TAG, "setWebViewGoBack:" + webView);
    // Null after onDestroy, when there is nothing left to navigate.
    if (webView == null) {
      return;
    }
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      onBackPressed();
    }
  }

  private void showNoInternetDialog() {
    // A dialog already on screen is left as it is, so repeated checks don't stack dialogs.
    if (errorDialog != null && errorDialog.isShowing()) {
      Logger.verbose(TAG, "[showInternetErrorDialog] Dialog is showing");
      return;
    }
    AlertDialog.Builder builder;
    builder = new AlertDialog.Builder(this, R.style.SystemDialog);
    builder.setTitle(R.string.title_alert_no_internet);
    builder.setMessage(R.string.msg_alert_no_internet);
    builder.setPositiveButton(getString(R.string.btn_label_refresh),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // Opens the system wireless settings. An exception, such as no activity to handle the
            // intent, is only printed.
            try {
              Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
              startActivity(intent);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
    errorDialog = builder.create();
    errorDialog.show();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WidgetUtils.resetFontScale(SmithPlusRuleActivity.this);
    WidgetUtils.setTransparentStatusBar(SmithPlusRuleActivity.this);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    setContentView(R.layout.activity_plus_rule);
    webView = findViewById(R.id.webview);
    // Colour 0 is fully transparent, so the layout behind shows until the page draws.
    webView.setBackgroundColor(0);
    // ruleUrl must be set before setupWebView, which loads it.
    ruleUrl = "https://service.example/privacy/manual.html";
    setupWebView();
  }

  @Override protected void onDestroy() {
    dismissErrorDialog();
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

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    Logger.verbose(TAG, "onKeyDown:" + keyCode);
    // Back is always consumed here, so history navigation happens before the activity closes.
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      goBackOrExit();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    Logger.verbose(TAG, "onOptionsItemSelected:" + item.getItemId());
    switch (item.getItemId()) {
      case android.R.id.home:
        goBackOrExit();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onPause() {
    Logger.verbose(TAG, "onPause:" + paused);
    if (webView != null) {
      try {
        webView.onPause();
        webView.pauseTimers();
        // paused is set only when pausing succeeded, and onResume resumes only in that case.
        // pauseTimers affects the timers of every WebView in the process.
        paused = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    super.onPause();
  }

  @Override public void onResume() {
    Logger.verbose(TAG, "onResume:" + paused);
    super.onResume();
    if (webView != null && paused) {
      try {
        webView.resumeTimers();
        webView.onResume();
        paused = false;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override protected void onStart() {
    super.onStart();
    // A dialog from an earlier start is dismissed. A new one is shown only if the network is still
    // down.
    dismissErrorDialog();
    if (!WidgetUtils.isNetworkAvailable(SmithPlusRuleActivity.this)) {
      showNoInternetDialog();
    }
  }

  /**
   * The view argument is not read, so onBackPressed passes null.
   */
  public void onPrivacyBackClick(View view) {
    finish();
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }
}
