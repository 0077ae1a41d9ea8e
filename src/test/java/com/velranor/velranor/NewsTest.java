/*
 * Drives the news screens under Robolectric against a local test backend that is started before
 * and stopped after each test, with a fresh signed-up user each time. Each test builds an activity
 * from the intent the previous screen started, so the path runs from the news list to an item's
 * detail or post page. Asynchronous answers are awaited with TestBackend.waitUntil, often while
 * idling the main looper so posted work runs. The helpers open the list with an optional news id,
 * read a TextView's text and fake a WebView request for calls to the page's WebViewClient.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithNewsActivity;
import com.velranor.velranor.activity.SmithNewsDetailActivity;
import com.velranor.velranor.activity.SmithNewsUrlActivity;
import com.velranor.velranor.activity.SmithWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.charging.model.News;

/** The news list, a news item's page and the in-app web pages, started as the profile starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

    /**
     * The application context supplies the colours, strings and explicit intents the assertions
     * compare against.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and stopped in tearDown, so every test starts with its own backend.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // A random address gives each test a new account, so read-state kept for one user cannot
        // leak into the next test.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@velranor.example", "secret1");
        // What the device does for Picasso's provider at start (Robolectric creates no manifest providers by itself).
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velranor.velranor.com.squareup.picasso");
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a stopped backend never stays up for the next test
        // class.
        TestBackend.stop(backend);
    }

    @Test
    public void theListShowsTheNewestPageUnreadAndAppendsTheNextOnScroll() throws Exception {
        // Passing null adds no news_info extra, so the list opens normally instead of jumping to
        // one item.
        Activity activity = open(null);
        RecyclerView list = activity.findViewById(R.id.list_smith_news);
        TestBackend.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("EV Journey is here", text(first, R.id.news_title));
        assertEquals("2024/07/03", text(first, R.id.news_date));
        assertEquals(app.getColor(R.color.news_not_read), ((ColorDrawable) first.getBackground()).getColor());

        // Scrolling far past the end reaches the last row, which asks for the next page; the count
        // going from 10 to 12 shows two more items were appended.
        list.scrollBy(0, 100000);
        TestBackend.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return list.getAdapter().getItemCount() == 12;
        });
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list scrolls
        // again to bring the appended rows into view before reading positions 9 and 11.
        list.scrollBy(0, 100000);
        assertEquals("New stations in Taichung", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.news_title));
        assertEquals("Charging etiquette", text(list.findViewHolderForAdapterPosition(9).itemView, R.id.news_title));

        // Seen once, the items come back read.
        RecyclerView again = open(null).findViewById(R.id.list_smith_news);
        TestBackend.waitUntil(() -> again.getChildCount() > 0);
        assertEquals(app.getColor(R.color.white), ((ColorDrawable) again.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void anItemOpensItsDetailAndAPostItsWebPage() throws Exception {
        Activity activity = open(null);
        RecyclerView list = activity.findViewById(R.id.list_smith_news);
        // More than three children are needed so position 3 has a laid-out view holder to click.
        TestBackend.waitUntil(() -> list.getChildCount() > 3);

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmithNewsDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // Building the detail from the captured intent gives it exactly the extras the list put
        // in.
        Activity detail = Robolectric.buildActivity(SmithNewsDetailActivity.class, detailIntent).setup().get();
        assertEquals("Tainan highway stops", text(detail.getWindow().getDecorView(), R.id.news_title));
        assertEquals("2024/05/10", text(detail.getWindow().getDecorView(), R.id.news_date));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.news_content).startsWith("Two highway rest stops"));
        // The photo layout turns visible only after the image load finishes, which needs the
        // Picasso provider registered in setUp and the main looper idled.
        TestBackend.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return detail.findViewById(R.id.news_photo_layout).getVisibility() == View.VISIBLE;
        });

        // Position 2 is a post rather than a news item, so its click starts the URL page with the
        // post's link in web_url.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmithNewsUrlActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("https://help.example/news/survey", post.getStringExtra("web_url"));
    }

    @Test
    public void aNewsIdPassedInOpensThatItemAtOnce() throws Exception {
        // The id goes in as a String under news_info; the list then starts the item on its own,
        // and the started intent carries a News object under the same key.
        Activity activity = open("11");
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        TestBackend.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        News news = (News) shadowOf(activity).getNextStartedActivity().getSerializableExtra("news_info");
        assertEquals("Night rates", news.getTitle());
    }

    @Test
    public void aPostPageLoadsItsUrlHandsMailToAMailAppAndGoesBackThroughHistory() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity page = Robolectric.buildActivity(SmithNewsUrlActivity.class, new Intent(app, SmithNewsUrlActivity.class)
                .putExtra("web_url", "https://help.example/news/survey")).setup().get();
        assertEquals(app.getString(R.string.msg_alert_no_internet),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        WebView web = page.findViewById(R.id.smith_web_view);
        assertEquals("https://help.example/news/survey", shadowOf(web).getLastLoadedUrl());

        // Returning true means the page handled the mailto link itself by starting an
        // ACTION_SENDTO intent instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("mailto:someone@mail.example")));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The recipient is a fixed support address, not the one in the mailto link that was
        // followed.
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Pushing history entries lets the shadow WebView report canGoBack; with two entries the
        // first back press goes back and the second finds no earlier page.
        shadowOf(web).pushEntryToHistory("https://help.example/news/survey");
        // An ordinary https link is loaded in the same WebView, which is why the last loaded URL
        // changes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://help.example/news/answers"));
        assertEquals("https://help.example/news/answers", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://help.example/news/answers");
        // While the WebView can go back, the key goes to goBack and the activity stays open.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // With no earlier page left, the back key falls through and finishes the activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theWebPageSharesItsUrlAndReportsItByMail() throws Exception {
        String url = "https://evstation.example/guide";
        Activity page = Robolectric.buildActivity(SmithWebActivity.class, new Intent(app, SmithWebActivity.class)
                .putExtra("web_url", url)).setup().get();
        WebView web = page.findViewById(R.id.smith_web_view);
        // Following another link changes the page, but the share and report below still use the
        // URL the activity was started with.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://evstation.example/other"));

        page.findViewById(R.id.btn_smith_web_view_share).performClick();
        // The started intent carries the actual share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        page.findViewById(R.id.btn_smith_web_view_report).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        // The report mail body names the starting URL after the text "Page: ".
        assertTrue(report.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Page: " + url));
    }

    /**
     * A non-null id is put as a String extra, matching how the profile starts the list for one
     * item.
     */
    private Activity open(String newsId) {
        Intent intent = new Intent(app, SmithNewsActivity.class);
        if (newsId != null) {
            intent.putExtra("news_info", newsId);
        }
        return Robolectric.buildActivity(SmithNewsActivity.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if it is
        // absent from the parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static WebResourceRequest request(String url) {
        // Only the URL varies; the rest describes a main-frame GET with a user gesture, no
        // redirect and no headers, so the client treats it as a plain tapped link.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
