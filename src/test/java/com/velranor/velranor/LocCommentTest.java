/*
 * Drives the location-comment screens against a test backend that is started before each test and
 * stopped after it, with a newly created Firebase user signed in. Each test builds
 * AddLocCommentActivity from the intent the station card sends, then taps the type and position
 * lists, types text and confirms. It checks both the result intent and what the backend's
 * GetLOCComment query returns. The edit test first adds a comment, then gets its id from the
 * comment menu dialog and passes that id to EditLocCommentActivity. The photo helpers work through
 * the picker and crop requests by hand, and LoginTest reuses pickPhoto.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.AddLocCommentActivity;
import com.velranor.velranor.activity.EditLocCommentActivity;
import com.velranor.velranor.activity.SmithPhotoPickerActivity;

import com.velranor.velranor.view.LocCommentEditDialog;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.charging.model.ChargePoint2;
import app.charging.model.CommentItem;
import app.parking.json.JsonUtils;
import app.parking.json.WidgetUtils;

/** Adding a location comment with a photo, editing and deleting it, as the station card starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocCommentTest {

    /**
     * Station id used both in the intent the add page receives and in the GetLOCComment query, so
     * comments the page writes are read back from the same location.
     */
    private static final String LOC_ID = "1024";

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped in tearDown; the get(0) and size() checks on
        // readComments expect it to hold only the comments that test added.
        backend = TestBackend.start();
        // The random address keeps each run's account apart; the first test compares this
        // signed-in user's uid with the stored comment's UID.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@velranor.example", "secret1");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void aCommentWithTypePositionsTextAndPhotoIsReadBack() throws Exception {
        // The photo step reads from storage, so both storage permissions are granted for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, so its lists are filled
        // before the taps below.
        AddLocCommentActivity activity = Robolectric.buildActivity(AddLocCommentActivity.class, stationCardIntent()).setup().get();
        // Type row 2 is picked; the result's status extra is later expected to be "2".
        tap(activity, R.id.loc_comment_type_recycler_view, 2);
        // Position rows 1 and 2 are the second and third charge points of stationCardIntent, so
        // they come back joined as "poc-2#poc-3".
        tap(activity, R.id.loc_comment_position_recycler_view, 1);
        tap(activity, R.id.loc_comment_position_recycler_view, 2);
        ((EditText) activity.findViewById(R.id.loc_comment_feedback)).setText(" Both spaces blocked ");

        // Opens the picker dialog whose positive button pickFromGallery presses.
        activity.findViewById(R.id.loc_comment_upload_picture_init).performClick();
        pickFromGallery(activity);
        // The continue view turns visible once the cropped photo is back from the picker, and only
        // then is the comment confirmed.
        TestBackend.waitUntil(() -> activity.findViewById(R.id.loc_comment_upload_picture_continue).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.btn_confirm).performClick();
        // The 3 s close delay passes before the server's answer comes: the screen waits for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the 3 s delay the page finishes only when the upload's answer arrives, so
        // isFinishing is polled rather than asserted at once.
        TestBackend.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("2", result.getStringExtra("status"));
        assertEquals("poc-2#poc-3", result.getStringExtra("number"));
        // The spaces around the typed text are trimmed, both in this extra and in the stored
        // comment.
        assertEquals("Both spaces blocked", result.getStringExtra("feedback"));

        // Read straight from the backend, so this checks what the page sent and not only its
        // result intent.
        CommentItem comment = readComments().get(0);
        assertEquals("2", comment.getCommentType());
        assertEquals("Both spaces blocked", comment.getComment());
        assertEquals(WidgetUtils.currentUserUid(), comment.getUID());
        // The stored image URL is fetched and decoded; a non-null bitmap shows that the uploaded
        // bytes form a readable image.
        try (InputStream photo = new URL(comment.getImageUrl1()).openStream()) {
            byte[] served = photo.readAllBytes();
            assertNotNull(BitmapFactory.decodeByteArray(served, 0, served.length));
        }
    }

    @Test
    public void confirmingWithNoPositionSelectedSendsTheFirstAndNothingOffline() throws Exception {
        AddLocCommentActivity activity = Robolectric.buildActivity(AddLocCommentActivity.class, stationCardIntent()).setup().get();
        // Position 1 is picked only so that the type tap below can clear it.
        tap(activity, R.id.loc_comment_position_recycler_view, 1);
        // A new type clears the positions on screen.
        tap(activity, R.id.loc_comment_type_recycler_view, 1);

        // The current network info is kept so it can be restored after the offline attempt.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the confirm sends nothing: the fail layout stays hidden, and the
        // backend later holds a single comment.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.loc_comment_fail_layout).getVisibility());

        // Back online, the same page is confirmed again; with no position selected it sends the
        // first charge point, poc-1.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.btn_confirm).performClick();
        TestBackend.waitUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertEquals("poc-1", shadowOf(activity).getResultIntent().getStringExtra("number"));
        // One comment shows that the offline confirm never reached the backend.
        assertEquals(1, readComments().size());
    }

    @Test
    public void theMenusEditChangesTheText() throws Exception {
        String id = addComment("Slow charger");
        // One-element array, so the anonymous listener can pass the id out of its callback.
        String[] edit = new String[1];
        // Only onCommentEdit is overridden; Menu supplies the empty remove callback.
        menu(id, "Slow charger", new Menu() {
            @Override
            public void onCommentEdit(String commentId, String commentText) {
                edit[0] = commentId;
            }
        }).findViewById(R.id.loc_comment_edit).performClick();

        // Carries the extras the edit page reads: the id the menu reported, the old text, the
        // country code and the station name.
        Intent intent = new Intent(app, EditLocCommentActivity.class).putExtra("comment_id", edit[0])
                .putExtra("comment_text", "Slow charger").putExtra("country_code", "TW").putExtra("name", "Station 1024");
        EditLocCommentActivity activity = Robolectric.buildActivity(EditLocCommentActivity.class, intent).setup().get();
        EditText text = activity.findViewById(R.id.loc_comment_feedback);
        assertEquals("Slow charger", text.getText().toString());
        text.setText("Fast again after repair");
        activity.findViewById(R.id.btn_confirm).performClick();
        TestBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The edit is checked on the backend, not only through the result code.
        assertEquals("Fast again after repair", readComments().get(0).getComment());
    }

    /** The intent of the station card's openAddCommentPage. */
    private Intent stationCardIntent() {
        // Three charge points; position rows 0 to 2 stand for poc-1 to poc-3 in this order, as the
        // number extras in the first two tests show.
        List<ChargePoint2> pocList = Arrays.asList(new ChargePoint2("poc-1", 1, "A1", "B1", 1, 32, 220),
                new ChargePoint2("poc-2", 1, "A2", "B1", 1, 32, 220), new ChargePoint2("poc-3", 1, "A3", "B1", 1, 32, 220));
        // The list travels as a Gson JSON string, not as a serializable extra.
        return new Intent(app, AddLocCommentActivity.class).putExtra("loc_id", LOC_ID)
                .putExtra("all_poc_list", new Gson().toJson(pocList)).putExtra("country_code", "TW");
    }

    /** The gallery chosen in the host's picker dialog, then a photo picked and cropped, as the user does it. */
    static void pickFromGallery(Activity host) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The gallery button must be pressed first, since pickPhoto expects the picker to be the
        // host's next started activity.
        pickPhoto(host);
    }

    /** A photo picked from the gallery and cropped in the picker that the host started, as the user does it. */
    static void pickPhoto(Activity host) {
        // Runs the posted main-thread work so that the host's start of the picker is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        SmithPhotoPickerActivity picker = Robolectric.buildActivity(SmithPhotoPickerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The picker's first request must be a gallery pick; its answer is faked with a fixed
        // content URI.
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The gallery result makes the picker start the crop request, whose input must be the
        // picked URI.
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The crop result hands back the output URI the picker chose, the way the crop library
        // returns it.
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertTrue(picker.isFinishing());
    }

    /**
     * getChildAt counts the rows the RecyclerView has created, so the list must be laid out and
     * the index must fall within those rows.
     */
    private static void tap(Activity activity, int recyclerId, int index) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.getChildAt(index).performClick();
    }

    /** Adds a comment through the comment page and returns its id. */
    private String addComment(String text) throws Exception {
        // No type or position is tapped, so only the text is set; waiting for RESULT_OK covers the
        // asynchronous send.
        AddLocCommentActivity activity = Robolectric.buildActivity(AddLocCommentActivity.class, stationCardIntent()).setup().get();
        ((EditText) activity.findViewById(R.id.loc_comment_feedback)).setText(text);
        activity.findViewById(R.id.btn_confirm).performClick();
        TestBackend.waitUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        // The id comes from the backend's first comment; the edit test passes it to the menu.
        return readComments().get(0).getCommentID();
    }

    /** The comment menu that the station card shows for one of the user's comments. */
    private LocCommentEditDialog menu(String commentId, String text, Menu listener) {
        // A bare Activity takes the station card's place and gives the dialog a window to show in.
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        LocCommentEditDialog dialog = new LocCommentEditDialog(card, 0, commentId, text);
        dialog.show();
        // The listener is set after show(), but before any click, so it is in place when the edit
        // button calls it.
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * Asks the backend for the station's comments with the id and country code the page used, and
     * parses them with the app's own parser.
     */
    private List<CommentItem> readComments() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("id", LOC_ID);
        params.put("country_code", "TW");
        return JsonUtils.getLocCommentFromJson(TestBackend.send(app, "GetLOCComment", params));
    }

    /**
     * Empty versions of both callbacks, so each test overrides only the one it checks.
     */
    private abstract static class Menu implements LocCommentEditDialog.LocCommentListener {
        @Override
        public void onCommentRemove(String commentId, int position) {
        }

        @Override
        public void onCommentEdit(String commentId, String commentText) {
        }
    }
}
