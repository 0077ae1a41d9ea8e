/*
 * Shows one web page in a full-screen WebView with close, share and report buttons. It falls back
 * to a default address when the launching intent has no non-empty "web_url" extra. onCreate picks
 * colours from the address, starts the dot progress bar, schedules the buttons to slide in after
 * 1.5 seconds, and then calls initWebView, which configures the view and loads the page. The
 * shared webViewClient handles every navigation itself: mail links become email intents, some
 * links are handed to external apps, and everything else loads in the same view. The back key and
 * the home menu item step back through WebView history before closing. onStart shows a no-network
 * dialog through the dialog field, which onStart and onDestroy also dismiss.
 */
package com.velranor.velranor.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.view.DotsProgressBar;

import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.net.URISyntaxException;

public class SmithWebActivity extends AppCompatActivity {

    private static final String TAG = "SmithWebActivity";

    private WebView webView = null;
    /**
     * Holds only the no-internet dialog from showInternetErrorDialog; the SSL dialog is a local
     * variable and is not stored here.
     */
    private AlertDialog dialog;
    private DotsProgressBar progressBar;
    private ImageButton closeButton, shareButton, reportButton;
    private RelativeLayout backgroundLayout;
    /**
     * Default page, replaced in onCreate when the intent extra is non-empty. It is later used as
     * the shared link and as the address quoted in the report email, so both reflect the page the
     * activity was opened with, not later navigation.
     */
    private String webUrl = "https://www.evstation.example";

    /**
     * Does nothing when no dialog was created or it is already hidden, so onStart and onDestroy
     * can call it unconditionally.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Called both when a page finishes and by the 1.5 second timer in onCreate, so whichever
     * happens first hides the bar.
     */
    private void hideProgress() {
        if(progressBar != null) progressBar.hideNow();
    }

    /**
     * Must run after webView is assigned in onCreate. The client is attached before loadUrl so
     * that the first load's callbacks, including onPageFinished which hides the progress bar, go
     * through webViewClient.
     */
    private void initWebView() {
        final WebSettings settings = webView.getSettings();      //Instance the WebSettings
        settings.setJavaScriptEnabled(true);                  //Enable JavaScriptEnabled
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLoadsImagesAutomatically(true);         // Load images automatically

        settings.setDomStorageEnabled(true);            // Enable Web HTML5 storage
        settings.setAllowContentAccess(true);           // Enable content URL access

        settings.setUseWideViewPort(true);                  //support the viewport meta tag
        settings.setLoadWithOverviewMode(true);             //zoom out to fit the page to the screen width
        settings.setSupportZoom(true);                      //support zoom
        settings.setBuiltInZoomControls(true);              //set built-in zoom controls
        settings.setDisplayZoomControls(true); //show the on-screen zoom controls


        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(webUrl);

        Logger.debug(TAG,"Init WebView Ready");
    }

    /**
     * The transition is set right after finish so this activity leaves with a slide-down fade-out
     * while the one below fades in.
     */
    private void closeActivity(){
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
    }

    /**
     * The field initializer runs when the activity object is constructed, before onCreate; it only
     * reaches activity members later, when WebView calls back.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug(TAG,"WebViewClient onPageFinished:" + url);
            super.onPageFinished(view,url);
            hideProgress();
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            Logger.debug(TAG,"WebViewClient onReceivedSslError:" + error);
            try{

                AlertDialog.Builder builder = new AlertDialog.Builder(SmithWebActivity.this);
                builder.setTitle("SSL 憑證錯誤");
                builder.setMessage("無法驗證伺服器SSL憑證。\n要繼續開啟網站嗎?");
                builder.setPositiveButton("繼續", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webView.reload();
                        handler.cancel();
                    }
                });
                //Create Dialog
                final AlertDialog dialog = builder.create();
                dialog.show();

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        // Returns true on every path, telling WebView the client has handled the navigation.
        // Ordinary links still display because the client calls loadUrl itself, so redirects and
        // in-page links stay inside this activity.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            final String url = request.getUrl().toString();
            Logger.debug(TAG,"WebViewClient shouldOverrideUrlLoading:" + url);
            // Mail links are not parsed. The intent always carries a bare mailto: and one fixed
            // recipient, the subject is added only when the link mentions that same recipient, and
            // the link's own address and query are dropped.
            if(url.startsWith("mailto:")){
                try{
                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    if(url.contains("service@evstation.example")){
                        intent.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "] 顧客服務");
                    }
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"service@evstation.example"});
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(SmithWebActivity.this, "此功能須先安裝 Email 才可使用", Toast.LENGTH_SHORT).show();
                }

            }else{
                // Links to this host are parsed as intent URIs and sent with component and
                // selector cleared plus the browsable category, so the system chooses a matching
                // app. A malformed URI or no matching app falls back to loading the link in this
                // view.
                if(url.contains("line.naver.jp")){
                    try {
                        Intent intent = Intent.parseUri(url,0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        Logger.debug(TAG,"WebViewClient URISyntaxException:");
                        view.loadUrl(url);
                    } catch (ActivityNotFoundException e) {
                        Logger.debug(TAG,"WebViewClient ActivityNotFoundException:");
                        view.loadUrl(url);
                    }
                }else if(url.contains("https://m.facebook.com/")){
                    try {
                        // The package lookup throws NameNotFoundException when that app is not
                        // installed, which routes the link into the WebView instead of an external
                        // viewer.
                        getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(facebookIntent);
                        return true;
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.debug(TAG,"WebViewClient NameNotFoundException:");
                        view.loadUrl(url);
                    }
                }else{
                    // Errors here are logged and swallowed, leaving the current page in place.
                    try{
                        view.loadUrl(url);
                    }catch(Exception ex){
                        Logger.debug(TAG,"WebViewClient loadUrl Exception:");
                    }
                }
            }
            return true;
        }
    };

    private void sendReport(){

        // ensureNetwork returns false when offline, and the report is then not sent.
        if(!WidgetUtils.ensureNetwork(this)) return;

        try {
            //Report Email
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "["+ getString(R.string.app_name) + "] " + getString(R.string.report_to_email_title));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"service@evstation.example"});
            // The string resource is an HTML template whose arguments are, in order, webUrl,
            // device model, Android version, app version and current user email. Changing their
            // order here must match the placeholders in the resource.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    Html.fromHtml(getString(R.string.report_to_email_content,
                            webUrl,
                            WidgetUtils.deviceModel(),
                            WidgetUtils.androidVersion(),
                            WidgetUtils.appVersionName(SmithWebActivity.this),
                            WidgetUtils.currentUserEmail()),
                            Html.FROM_HTML_MODE_COMPACT));
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(emailIntent);
        } catch (Exception e){
            Toast.makeText(this, "此功能須先安裝 Email 才可使用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shares webUrl as plain text through a system chooser with a fixed title.
     */
    private void shareArticle(){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, webUrl);

        String title = "分享文章連結" ;
        // Create intent to show the chooser dialog
        Intent chooser = Intent.createChooser(shareIntent, title);

        startActivity(chooser);
    }

    /**
     * 处理WebView的返回事件
     */
    private void goBackOrExit()
    {
        Logger.debug(TAG,"setWebViewGoBack:" + webView);
        // webView is set to null in onDestroy, so key events arriving after that do nothing.
        if(webView == null) return;

        // With empty history it calls onBackPressed, which this class overrides to closeActivity,
        // so the exit uses the same animation as the close button.
        if (webView.canGoBack())
        {
            // 如果WebHistory有页面则返回
            webView.goBack();
        }
        else
        {
            this.onBackPressed();
        }
    }

    private void showInternetErrorDialog() {

        // Returns early while the stored dialog is showing, so repeated onStart calls do not stack
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            Logger.debug(TAG, "[showInternetErrorDialog] Dialog is showing");
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(R.string.title_alert_no_internet);
        builder.setMessage(R.string.msg_alert_no_internet);
        // The positive button opens the wireless settings screen rather than reloading; the page
        // is not reloaded when the user comes back.
        builder.setPositiveButton(getString(R.string.btn_label_refresh), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //Create Dialog
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Overridden so both the system back path and goBackOrExit end in closeActivity's animation.
     * It does not consult WebView history itself.
     */
    @Override
    public void onBackPressed(){
        closeActivity();
    }

    /**
     * The initialization of webView
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);

        // Enable hardware acceleration for the window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        //The layout of web page container
        setContentView(R.layout.activity_smith_web);

        progressBar = findViewById(R.id.progressbar);
        backgroundLayout = findViewById(R.id.smith_web_view_bg);

        //Webview URL
        final String webUrlExtra = getIntent().getStringExtra("web_url");
        // A missing or empty extra keeps the default address.
        if(!TextUtils.isEmpty(webUrlExtra)) webUrl = webUrlExtra;

        // The colour scheme follows a plain substring check, so any URL containing this text
        // anywhere, including its path or query, gets the branded background.
        if(webUrl.contains("evstation.example")){
            WidgetUtils.setStatusBarColorRes(this,R.color.charge_smith_web_bg);
            backgroundLayout.setBackgroundColor(getColor(R.color.charge_smith_web_bg));
            progressBar.setDotColors(getColor(R.color.smith_highlight_text),getColor(R.color.charge_smith_bg_normal));
        }else{
            WidgetUtils.enableLightStatusBar(this);
            backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setDotColors(getColor(R.color.text_smith_black),Color.BLACK);
        }

        // The bar starts before the page load begins. It is hidden by onPageFinished or by the
        // timer below.
        progressBar.start();

        //Webview
        webView = findViewById(R.id.smith_web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);

        //Close Button
        closeButton = findViewById(R.id.btn_smith_web_view_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        shareButton = findViewById(R.id.btn_smith_web_view_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle();
            }
        });

        reportButton = findViewById(R.id.btn_smith_web_view_report);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });

        // After 1.5 seconds the three buttons slide in using one shared Animation object, and the
        // progress bar is hidden even if the page is still loading. The Handler is created on the
        // main thread, so the runnable touches views on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Animation slide_in_down_animation = AnimationUtils.loadAnimation(SmithWebActivity.this, R.anim.slide_in_down);
                closeButton.startAnimation(slide_in_down_animation);
                closeButton.setVisibility(View.VISIBLE);
                shareButton.startAnimation(slide_in_down_animation);
                shareButton.setVisibility(View.VISIBLE);
                reportButton.startAnimation(slide_in_down_animation);
                reportButton.setVisibility(View.VISIBLE);
                hideProgress();
            }
        },1500);

        //WebView
        initWebView();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        // Detaches the view from its parent, blanks and stops it, and clears cache and history
        // before WebView.destroy. Any exception is printed, and super.onDestroy still runs.
        if (webView != null) {
            try {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.loadUrl("about:blank");
                webView.stopLoading();
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroyDrawingCache();
                webView.destroy();
                // Clearing the field turns goBackOrExit into a no-op afterwards.
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.debug(TAG,"onKeyDown:" + keyCode);
        // Back is consumed here so the system default never runs; goBackOrExit chooses between
        // going back in history and closing.
        if (KeyEvent.KEYCODE_BACK == keyCode) {// 攔截返回事件
            goBackOrExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Logger.debug(TAG,"onOptionsItemSelected:" + item.getItemId());
        // The action-bar home item follows the same path as the back key.
        if (item.getItemId() == android.R.id.home)// 攔截返回事件
        {
            goBackOrExit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any earlier no-internet dialog is dismissed first, so each start rechecks connectivity,
        // and no dialog remains once the network is back.
        dismissDialog();
        if (!WidgetUtils.isNetworkAvailable(this)) showInternetErrorDialog();
    }
}
