/*
 * Drives SmithEvTodayActivity under Robolectric against a fresh backend and a newly created
 * Firebase user for each test, checking on screen what the backend holds and the reverse.
 * Asynchronous work is awaited by loops that advance the main looper 100 ms at a time inside
 * TestBackend.waitUntil until a view condition holds; feed and scrollToTheSecondPage wrap that
 * loop. Bookmark tests either seed records with TestBackend.post before opening the screen or read
 * them back through backend.record and backend.list. The last two tests start
 * VelraNorNotificationService directly and follow a notification tap into the screen and a new
 * token into the backend.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithEvTodayActivity;
import com.velranor.velranor.activity.SmithLoginActivity;
import com.velranor.velranor.activity.SmithMainActivity;
import com.velranor.velranor.activity.SmithWebActivity;
import com.velranor.velranor.application.VelraNorNotificationService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/** EV Today (the feed, bookmarks, the tab result) and the messaging service, started as the main screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class EvTodayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private String email;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // A random address per test keeps bookmarks and device tokens left by other tests from
        // matching this user.
        email = UUID.randomUUID() + "@velranor.example";
        // The tests take this user to be the signed-in one: the token test expects this email on
        // the device record, and the signed-out test has to sign out explicitly.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void theFeedShowsThePostsNewestFirstPagesOnScrollAndOpensAPost() throws Exception {
        Activity activity = open(null);
        RecyclerView list = feed(activity);
        // The first page holds 10 posts; the second page brings the count to 12, so position 11 is
        // the oldest post.
        assertEquals(10, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Fast chargers reach the east coast", text(first, R.id.title));
        assertEquals("#Charging", text(first, R.id.tag_1));
        assertEquals("#Travel", text(first, R.id.tag_2));
        assertEquals("Coast Daily", text(first, R.id.source));

        scrollToTheSecondPage(list);
        assertRowsShowTheirPosts(list);
        View last = list.findViewHolderForAdapterPosition(11).itemView;
        assertEquals("Quiet roads: a night drive", text(last, R.id.title));

        last.performClick();
        // The click starts the web screen with the post's address in the web_url extra rather than
        // showing the post in place.
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmithWebActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("https://evtoday.example/posts/1", post.getStringExtra("web_url"));
    }

    @Test
    public void aBookmarkedPostStandsOnTheBookmarkTabUntilRemoved() throws Exception {
        Activity activity = open(null);
        RecyclerView list = feed(activity);
        // With 12 posts shown newest first, position 0 is post 12 and position 1 is post 11, which
        // is why the stored postID is "11".
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_bookmark).performClick();
        TestBackend.waitUntil(() -> {
            // The looper is advanced inside the wait so that main-thread callbacks run while the
            // bookmark request completes.
            idle(100);
            return backend.record("ev_today_bookmarks", "user_email", email) != null;
        });
        assertEquals("11", backend.record("ev_today_bookmarks", "user_email", email).getString("postID"));

        activity.findViewById(R.id.ev_today_bookmark).performClick();
        RecyclerView bookmarks = activity.findViewById(R.id.list_ev_today_bookmark);
        TestBackend.waitUntil(() -> {
            idle(100);
            return bookmarks.getVisibility() == View.VISIBLE && bookmarks.getChildCount() == 1;
        });
        View row = bookmarks.getChildAt(0);
        assertEquals("How winter changes your range", text(row, R.id.title));
        assertTrue(row.findViewById(R.id.btn_bookmark).isSelected());

        // On the bookmark tab a selected bookmark is not removed at once; the click opens a
        // confirmation dialog, and only its positive button deletes the record.
        row.findViewById(R.id.btn_bookmark).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.remove_ev_today_bookmark_title), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(() -> {
            idle(100);
            return backend.list("ev_today_bookmarks").length() == 0;
        });
        // The adapter is emptied in place and the no-result view takes the list's place.
        assertEquals(0, bookmarks.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ev_today_bookmark_no_result).getVisibility());

        // Back returns to the feed, where the post is no longer marked.
        activity.onBackPressed();
        // Back from the bookmark tab switches to the feed instead of finishing the activity.
        assertFalse(activity.isFinishing());
        assertFalse(feed(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_bookmark).isSelected());
    }

    @Test
    public void theBookmarkTabPagesOnScroll() throws Exception {
        // Twelve seeded bookmarks are more than one page of 10, so the bookmark tab must page on
        // scroll as the feed does.
        for (int id = 1; id <= 12; id++) {
            TestBackend.post(backend, "AddFavoriteEVToday", "userEmail", email, "postID", String.valueOf(id));
        }
        Activity activity = open(null);
        feed(activity);
        activity.findViewById(R.id.ev_today_bookmark).performClick();
        RecyclerView bookmarks = activity.findViewById(R.id.list_ev_today_bookmark);
        TestBackend.waitUntil(() -> {
            idle(100);
            return bookmarks.getVisibility() == View.VISIBLE && bookmarks.getChildCount() > 0;
        });
        scrollToTheSecondPage(bookmarks);
        assertRowsShowTheirPosts(bookmarks);
    }

    @Test
    public void theFeedMarksOnlyThisUsersBookmarks() throws Exception {
        // Another user's bookmark on post 12, which sits at position 0, must not mark that row;
        // this user's bookmark on post 10 sits at position 2.
        TestBackend.post(backend, "AddFavoriteEVToday", "userEmail", "other@velranor.example", "postID", "12");
        TestBackend.post(backend, "AddFavoriteEVToday", "userEmail", email, "postID", "10");
        RecyclerView list = feed(open(null));
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_bookmark).isSelected());
        assertTrue(row(list, 2).findViewById(R.id.btn_bookmark).isSelected());
    }

    @Test
    public void signedOutBookmarkingAsksToSignIn() throws Exception {
        FirebaseAuth.getInstance().signOut();
        Activity activity = open(null);
        // Signed out, a bookmark click shows a hint toast and starts the login screen, and no
        // record reaches the backend.
        feed(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_bookmark).performClick();
        assertEquals(app.getString(R.string.ev_today_login_hint), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmithLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, backend.list("ev_today_bookmarks").length());

        // The bookmark tab also sends a signed-out user to login instead of loading.
        activity.findViewById(R.id.ev_today_bookmark).performClick();
        assertEquals(SmithLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTabsAnswerWhichTabTheMainScreenShows() {
        Activity activity = open(null);
        // The profile tab finishes with RESULT_OK and tab index 2 in smith_tab_select; back on a
        // fresh instance answers index 0.
        tab(activity, R.string.ev_today_tab_profile).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("smith_tab_select", -1));

        Activity again = open(null);
        again.onBackPressed();
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("smith_tab_select", -1));
    }

    @Test
    public void anEvTodayMessagePostsANotificationWhoseTapOpensThePost() throws Exception {
        VelraNorNotificationService service = Robolectric.setupService(VelraNorNotificationService.class);
        // A data-only message of type EV_TODAY carries the title, body and post address that the
        // notification and its tap intent use.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").setData(Map.of("type", "EV_TODAY",
                "title", "EV Today", "body", "Fast chargers reach the east coast", "url", "https://evtoday.example/posts/12")).build());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("EV Today", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification channel named by the app's resource must exist once a notification has
        // been posted.
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.notification_channel_id)));
        // The saved intent of the content PendingIntent is what a tap would start: the main
        // screen, with the message type and url passed along as extras.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SmithMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("EV_TODAY", tap.getStringExtra("type"));

        // The main screen hands the url to EV Today, which opens the post at once.
        Activity activity = open(tap.getStringExtra("url"));
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmithWebActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("https://evtoday.example/posts/12", post.getStringExtra("web_url"));
    }

    @Test
    public void aNewTokenIsSentToTheBackendForTheSignedInUser() throws Exception {
        VelraNorNotificationService service = Robolectric.setupService(VelraNorNotificationService.class);
        // The token goes to the backend together with the signed-in user's email and deviceOS
        // "Android".
        service.onNewToken("token-1");
        TestBackend.waitUntil(() -> backend.record("device_tokens", "deviceToken", "token-1") != null);
        JSONObject device = backend.record("device_tokens", "deviceToken", "token-1");
        assertEquals(email, device.getString("user_email"));
        assertEquals("Android", device.getString("deviceOS"));
    }

    private SmithEvTodayActivity open(String url) {
        // Every open carries a device_token extra; the url extra is added only when given, so
        // open(null) shows the feed and a url opens that post as soon as the screen starts.
        Intent intent = new Intent(app, SmithEvTodayActivity.class).putExtra("device_token", "device-test");
        if (url != null) {
            intent.putExtra("url", url);
        }
        // setup() runs the activity through create, start and resume, so the first feed request is
        // already under way when this returns.
        return Robolectric.buildActivity(SmithEvTodayActivity.class, intent).setup().get();
    }

    /** The feed's list once its first page is shown. */
    private static RecyclerView feed(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.list_ev_today_home_page);
        TestBackend.waitUntil(() -> {
            idle(100);
            // Both checks are needed: the list can be visible before any rows are bound.
            return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
        });
        return list;
    }

    /** Scrolls to the end, waits for the second page (posts 11 and 12) and scrolls to its end. */
    private static void scrollToTheSecondPage(RecyclerView list) throws InterruptedException {
        // One large scroll reaches the end of the first page, which is what starts loading the
        // next one.
        list.scrollBy(0, 100000);
        TestBackend.waitUntil(() -> {
            idle(100);
            return list.getAdapter().getItemCount() == 12;
        });
        // A second scroll brings the newly added rows into view for the row checks that follow.
        list.scrollBy(0, 100000);
    }

    /** Each row in view shows the title, tags and photo of the post at its position, newest first. */
    private void assertRowsShowTheirPosts(RecyclerView list) throws Exception {
        // Only the rows currently attached are checked, not every adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getChildAdapterPosition(row);
            // The backend's ev_today list is indexed by adapter position, so the check holds only
            // while the backend returns posts in the same newest-first order as the screen.
            JSONObject post = backend.list("ev_today").getJSONObject(position);
            assertEquals(post.getString("title"), text(row, R.id.title));
            // A category such as "#Charging#Travel" splits on '#' into "", "Charging" and
            // "Travel", three parts, so the second tag must be visible; a single tag gives two
            // parts and hides it.
            assertEquals(post.getString("category").split("#").length > 2, row.findViewById(R.id.tag_2).getVisibility() == View.VISIBLE);
            // Position 0 is skipped; any other post with an empty imageURL must show the bundled
            // default picture.
            if (position > 0 && post.getString("imageURL").isEmpty()) {
                ImageView photo = row.findViewById(R.id.photo);
                assertEquals(R.drawable.image_ev_today_list_pic, shadowOf(photo.getDrawable()).getCreatedFromResId());
            }
        }
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling alone does not bind the holder; the idle lets layout run so
        // findViewHolderForAdapterPosition can find it.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The bottom tab showing this label. */
    private static View tab(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        // Matches by the label's visible text and takes the first match, so found.get(0) throws if
        // no view shows that text.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
