/*
 * Robolectric tests for the station card screen, each against its own stub backend and started
 * with the extras the main screen sends. cardIntent builds those extras from a one-station list.
 * open builds the card and returns only when the station's name is shown. The other helpers sign
 * in a random account, find and tap list rows and confirm alerts. Tests act through the screen,
 * then check its views, the intents it starts, its result and backend records that are read
 * directly. Because the screen's data arrives asynchronously, most checks poll with
 * TestBackend.waitUntil instead of asserting once. tearDown signs out, so each test begins with no
 * current user until it calls signIn.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.AddLocCommentActivity;
import com.velranor.velranor.activity.SearchChargeInfoFullCardActivity;
import com.velranor.velranor.activity.SmithLoginActivity;
import com.velranor.velranor.activity.SmithPlusActivity;
import com.velranor.velranor.activity.SmithPocDetailActivity;
import com.velranor.velranor.activity.SmithProfileActivity;
import com.velranor.velranor.activity.SmithProfileEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.charging.model.ChargePoint2;
import app.charging.model.ChargeStation2;
import app.parking.json.WidgetUtils;

/** The station card, started with the extras that the main screen sends. */
@RunWith(RobolectricTestRunner.class)
public class StationCardTest {

    /**
     * Started anew for each test, so records written by one test are not seen by the next.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Signing out first means a user created in one test is not current in the next; the like
        // test relies on starting signed out.
        FirebaseAuth.getInstance().signOut();
        TestBackend.stop(backend);
    }

    /**
     * Package-visible so other tests can start the card the same way. The list holds one "LOC"
     * station in country TW, search_item 0 points at it, and car_location is fixed at 25.0478,
     * 121.5170. The navigation test expects these figures in its route.
     */
    static Intent cardIntent(String locId, String name, double lat, double lng) {
        List<ChargeStation2> list = new ArrayList<>();
        list.add(new ChargeStation2("LOC", locId, name, "", String.valueOf(lat), String.valueOf(lng), "Parking", "TW"));
        // The list is cast to Serializable for putExtra, and the card returns it in its result on
        // back press, where the favourite test reads it.
        return new Intent().putExtra("search_info", list.get(0)).putExtra("search_item", 0)
                .putExtra("search_item_list", (Serializable) list).putExtra("device_token", "token-1")
                .putExtra("car_location", new double[]{25.0478, 121.5170});
    }

    /**
     * Every card is placed at 25.0520, 121.5200. These are the destination figures that the PLUS
     * and navigation tests check.
     */
    private static SearchChargeInfoFullCardActivity open(String locId, String name) throws Exception {
        SearchChargeInfoFullCardActivity card = Robolectric.buildActivity(SearchChargeInfoFullCardActivity.class,
                cardIntent(locId, name, 25.0520, 121.5200)).setup().get();
        // The card fills its name only after loading the station, so this wait lets callers find
        // the station's details already shown.
        TestBackend.waitUntil(() -> name.equals(text(card, R.id.card_charger_name)));
        return card;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the address as WidgetUtils reads it back, which is the value the app itself will
     * send to the backend.
     */
    private static String signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@velranor.example", "secret1");
        return WidgetUtils.currentUserEmail();
    }

    private static View row(RecyclerView list, int position) {
        return MainScreenTest.row(list, position);
    }

    private static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /**
     * Presses the positive button of the latest alert and idles so that the confirmed action has
     * been posted before the caller polls for its effect.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheLocationWithItsPhotoTodaysHoursChargerRowsAndDrivingDistance() throws Exception {
        // A station of our own where 1002 is: two CCS1 points at 60 kW on 1F, a Type 2 point at 22 kW on B1, other hours each day.
        JSONObject station = new JSONObject(backend.record("stations", "locID", "1002").toString()).put("locID", "1009").put("name", "Own Garage");
        JSONObject ccs = station.getJSONArray("points").getJSONObject(0).put("pocID", "10091").put("kW1", "60");
        JSONObject type2 = station.getJSONArray("points").getJSONObject(2).put("pocID", "10093").put("floor", "B1").put("connector_type1", "7").put("kW1", "22");
        // The list holds the CCS point, a copy of it with id 10092, and the edited Type 2 point,
        // which gives three points for two connector kinds.
        station.put("points", new JSONArray().put(ccs).put(new JSONObject(ccs.toString()).put("pocID", "10092")).put(type2));
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        // Day i gets hours (6+i)-(18+i): Sunday 6-18, Monday 7-19, up to Saturday 12-24.
        for (int i = 0; i < 7; i++) {
            station.put(days[i] + "_open_hour", (6 + i) + "-" + (18 + i));
        }
        backend.list("stations").put(station);
        SearchChargeInfoFullCardActivity card = open("1009", "Own Garage");
        // The driving distance is filled later than the name, so the test waits for it before
        // comparing.
        TestBackend.waitUntil(() -> !text(card, R.id.card_charger_destination).isEmpty());
        // 0.55 km in a straight line from the car, 0.7 km by road.
        assertEquals("0.7", text(card, R.id.card_charger_destination));
        assertEquals(1, ((ViewPager) card.findViewById(R.id.loc_detail_photo_pager)).getAdapter().getCount());
        // The index into the hours table above: with day 2 the expected line is "8:00-20:00",
        // preceded by the day's short name in the Taiwan locale and followed by a newline.
        int day = WidgetUtils.dayOfWeek() - 1;
        int hour = Integer.parseInt(WidgetUtils.currentHour());
        assertTrue(text(card, R.id.card_charger_time).startsWith(new java.text.SimpleDateFormat("EEE", java.util.Locale.TAIWAN)
                .format(new java.util.Date()) + " " + (6 + day) + ":00-" + (18 + day) + ":00\n"));
        // Open when the current hour h satisfies 6+day ≤ h < 18+day. With day 2, hour 19 expects
        // the opening text and hour 20 the closed text.
        assertEquals(card.getString(hour >= 6 + day && hour < 18 + day ? R.string.card_charger_opening : R.string.card_charger_close),
                text(card, R.id.card_charger_opening));
        RecyclerView groups = card.findViewById(R.id.list_charger_info_connector);
        // The two identical CCS1 points give a single "CCS1 60 kW" line in the first group, and
        // the Type 2 point forms the second group.
        assertEquals("CCS1 60 kW", connectors(groups, 0));
        assertEquals("Type2 22 kW / 32 A", connectors(groups, 1));
        assertEquals(View.GONE, card.findViewById(R.id.plus_info_layout).getVisibility());
    }

    /** A charger group's connector rows: "type speed", one a line. */
    private static String connectors(RecyclerView groups, int group) {
        RecyclerView rows = row(groups, group).findViewById(R.id.list_charger_connector);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // A newline goes before every row except the first, so a single row yields no line
            // break.
            text.append(i == 0 ? "" : "\n").append(((TextView) row(rows, i).findViewById(R.id.icon_charger_type)).getText())
                    .append(' ').append(((TextView) row(rows, i).findViewById(R.id.icon_charger_speed)).getText());
        }
        return text.toString();
    }

    @Test
    public void aFavouriteIsAddedThenRemovedAfterConfirmingAndTheListComesBack() throws Exception {
        String email = signIn();
        SearchChargeInfoFullCardActivity card = open("1003", "Neihu Riverside Hotel");
        card.findViewById(R.id.btn_favorite).performClick();
        // The favourite is checked on the backend's list, not in the button state, so the wait
        // ends only when the request has been stored.
        TestBackend.waitUntil(() -> favourites(email).contains("1003"));

        // A second tap removes the favourite, but only after a confirmation dialog.
        card.findViewById(R.id.btn_favorite).performClick();
        confirm();
        TestBackend.waitUntil(() -> !favourites(email).contains("1003"));
        assertFalse(card.findViewById(R.id.btn_favorite_big_card).isSelected());

        // Back press returns the same item index and the list with this station no longer a
        // favourite, so the caller can refresh its own copy.
        card.onBackPressed();
        Intent result = shadowOf(card).getResultIntent();
        assertEquals(0, result.getIntExtra("search_item", -1));
        List<ChargeStation2> list = (List<ChargeStation2>) result.getSerializableExtra("search_item_list");
        assertFalse(list.get(0).isFavorite());
    }

    @Test
    public void aLikeRaisesTheStationsCountOnceAndTheNextOpenShowsItLiked() throws Exception {
        SearchChargeInfoFullCardActivity card = open("1003", "Neihu Riverside Hotel");
        card.findViewById(R.id.btn_like_station).performClick();
        // With no user, a like tap opens the login screen for result instead of the vote dialog.
        assertEquals(SmithLoginActivity.class.getName(), shadowOf(card).getNextStartedActivityForResult().intent.getComponent().getClassName());
        String email = signIn();
        // The dialog text is the vote count and the like button's label, joined by a space.
        Dialog dialog = likeDialog(card);
        assertEquals("01 Like", dialogText(dialog));
        dialog.findViewById(R.id.btn_like).performClick();
        // Liking closes the dialog, and the wait below confirms that the backend stored a like
        // record for this user.
        assertFalse(dialog.isShowing());
        TestBackend.waitUntil(() -> backend.record("store_likes", "user_email", email) != null);
        dialog = likeDialog(card);
        assertEquals("02 Liked", dialogText(dialog));
        // Tapping like again on an already-liked station and cancelling leaves the count
        // unchanged, so one user raises it only once.
        dialog.findViewById(R.id.btn_like).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("02 Liked", dialogText(likeDialog(card)));
    }

    /** Taps the card's like button and returns the vote dialog that opens on the backend's answer. */
    private static Dialog likeDialog(SearchChargeInfoFullCardActivity card) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.btn_like_station).performClick();
        TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.vote_number)).getText() + " " + ((TextView) dialog.findViewById(R.id.btn_like)).getText();
    }

    /**
     * Checked exceptions are turned into AssertionError so the helper can be called inside
     * waitUntil lambdas.
     */
    private String favourites(String email) {
        try {
            return TestBackend.post(backend, "GetFavoriteLOCByEmail", "user_email", email).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void commentsShowTheirAuthorsAndTheThirtyDaySuccessRate() throws Exception {
        // Ann names herself and picks her photo in the profile editor, opened from her profile.
        String ann = signIn();
        // The editor is opened through the intent the profile starts, as a user would reach it,
        // and not with a hand-built intent.
        SmithProfileActivity profile = Robolectric.buildActivity(SmithProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_index_edit).performClick();
        SmithProfileEditActivity edit = Robolectric.buildActivity(SmithProfileEditActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.profile_preview_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.profile_update_name_edit)).setText("Ann");
        // Storage permission is granted before tapping the photo layout so the picker flow in
        // LocCommentTest.pickPhoto can proceed.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.profile_update_user_photo_layout).performClick();
        LocCommentTest.pickPhoto(edit);
        // Saved at once, before the photo's upload has answered: the save waits for its URL.
        edit.findViewById(R.id.btn_save).performClick();
        // The wait ends only when the saved user has a picture URL under the storage UserPhotos
        // path, which shows the save used the uploaded photo's address.
        TestBackend.waitUntil(() -> backend.user(ann) != null && backend.user(ann).optString("user_picture_url").contains("/storage/UserPhotos/"));
        // Two comments on station 1002, one from the signed-in user with type "0" and one from
        // another user with type "2", so the list should hold exactly two.
        TestBackend.post(backend, "AddLOCComment", "userEmail", ann, "uid", WidgetUtils.currentUserUid(), "LOCID", "1002",
                "countryCode", "TW", "commentType", "0");
        TestBackend.post(backend, "AddLOCComment", "userEmail", "bo@velranor.example", "uid", "uid-bo", "LOCID", "1002",
                "countryCode", "TW", "commentType", "2");
        SearchChargeInfoFullCardActivity card = open("1002", "Zhongshan Park Charging");
        RecyclerView comments = card.findViewById(R.id.list_comment_info);
        TestBackend.waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);
        tapRow(comments, 0);
        TestBackend.waitUntil(() -> "Ann".equals(((TextView) comments.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.comment_info_user_name)).getText().toString()));
        // The expected text comes from WidgetUtils.successRateText with 50, so the check follows
        // that helper's formatting and not a fixed string.
        assertEquals(WidgetUtils.successRateText(card, 50), text(card, R.id.success_rate_text));
        // The card reads her photo's URL where it reads her name.
        Object[] photo = new Object[1];
        FirebaseDatabase.getInstance().getReference("users").child(WidgetUtils.currentUserUid()).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        photo[0] = snapshot.child("profileImageUrl").getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        TestBackend.waitUntil(() -> photo[0] != null);
        // The database's profileImageUrl must equal the picture URL the backend stored for the
        // user.
        assertEquals(backend.user(ann).getString("user_picture_url"), photo[0]);
    }

    @Test
    public void theQuickReportRecordsTheJourneyAndSendsTheChosenComment() throws Exception {
        signIn();
        SearchChargeInfoFullCardActivity card = open("1003", "Neihu Riverside Hotel");
        card.findViewById(R.id.btn_charge_feedback).performClick();
        RecyclerView choices = card.findViewById(R.id.dialog_loc_comment_type_recycler_view);
        // The second choice sends its comment at once, of type "0" against point 10031, and shows
        // the success layout without opening another screen.
        tapRow(choices, 1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.loc_comment_success_layout).getVisibility());
        TestBackend.waitUntil(() -> comments("1003").contains("\"commentType\":\"0\""));
        assertTrue(comments("1003").contains("\"POCIDs\":\"10031\""));

        card.findViewById(R.id.btn_charge_feedback).performClick();
        // The first choice opens the full comment page for result, carrying the station id 1003 as
        // loc_id.
        tapRow(card.findViewById(R.id.dialog_loc_comment_type_recycler_view), 0);
        Intent add = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(AddLocCommentActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1003", add.getStringExtra("loc_id"));
        // The comment page offers the station's charge points: the second is chosen.
        AddLocCommentActivity page = Robolectric.buildActivity(AddLocCommentActivity.class, add).setup().get();
        ((RecyclerView) page.findViewById(R.id.loc_comment_position_recycler_view)).getChildAt(1).performClick();
        page.findViewById(R.id.btn_confirm).performClick();
        // Picking the second row of charge points sends the comment against point 10032, as the
        // backend's list shows.
        TestBackend.waitUntil(() -> comments("1003").contains("\"POCIDs\":\"10032\""));
    }

    /**
     * Like favourites, the helper wraps failures as AssertionError so it works inside waitUntil.
     */
    private String comments(String locId) {
        try {
            return TestBackend.post(backend, "GetLOCComment", "id", locId, "country_code", "TW").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCommentPhotoOpensCountsTheViewAndIsLiked() throws Exception {
        signIn();
        // A real image is copied into the storage folder under the name that the comment's
        // imageURL1 uses, so the card's image request finds a file.
        File file = new File(FirebaseStorage.FOLDER, "card-test.png");
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/btn_like_on.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        TestBackend.post(backend, "AddLOCCommentWithImage", "userEmail", "ann@velranor.example", "uid", "uid-ann", "LOCID", "1002",
                "countryCode", "TW", "commentType", "1", "comment", "Bay 2 blocked", "imageURL1", backend.url() + "/storage/card-test.png");
        SearchChargeInfoFullCardActivity card = open("1002", "Zhongshan Park Charging");
        RecyclerView photos = card.findViewById(R.id.list_comment_last_photo);
        // More than one item is awaited before the first photo row is used.
        TestBackend.waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 1);
        View photo = row(photos, 0).findViewById(R.id.item_pic);
        // Picasso hands its results on in batches after a delay: let the clock run as it does on a device.
        TestBackend.waitUntil(() -> {
            // Each poll advances the clock 50 ms, so the batched result is delivered and the row
            // gets its click listener.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return photo.hasOnClickListeners();
        });
        photo.performClick();
        // The expected label is the view-count string formatted with "1", so it fits whatever
        // wording the resource uses.
        String viewedOnce = card.getString(R.string.loc_comment_picture_detail_view_count, "1");
        TestBackend.waitUntil(() -> viewedOnce.equals(text(card, R.id.loc_comment_picture_detail_view_count)));
        card.findViewById(R.id.btn_like).performClick();
        TestBackend.waitUntil(() -> "1".equals(text(card, R.id.like_count)));
    }

    @Test
    public void theWriterDeletesTheirCommentFromItsMenu() throws Exception {
        signIn();
        TestBackend.post(backend, "AddLOCComment", "userEmail", WidgetUtils.currentUserEmail(), "uid", WidgetUtils.currentUserUid(),
                "LOCID", "1003", "countryCode", "TW", "commentType", "0");
        SearchChargeInfoFullCardActivity card = open("1003", "Neihu Riverside Hotel");
        RecyclerView comments = card.findViewById(R.id.list_comment_info);
        TestBackend.waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        tapRow(comments, 0);
        // The more button on the writer's own comment opens a menu dialog, and its remove entry
        // leads to the confirmation pressed next.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_edit_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loc_comment_remove).performClick();
        confirm();
        // The backend's list must come back with an empty Data array, and the screen's adapter
        // must drop to zero rows.
        TestBackend.waitUntil(() -> comments("1003").contains("\"Data\":[]"));
        assertEquals(0, comments.getAdapter().getItemCount());
    }

    @Test
    public void aChargerGroupOpensItsPointsByFloorWhichFollowTheTaipeiDataAndTheCardReloads() throws Exception {
        SearchChargeInfoFullCardActivity card = open("1002", "Zhongshan Park Charging");
        RecyclerView groups = card.findViewById(R.id.list_charger_info_connector);
        // The group's free count is read from the end of its text, which is a full-width colon
        // followed by the number, here 1.
        assertTrue(((TextView) row(groups, 0).findViewById(R.id.poc_group_empty_count)).getText().toString().endsWith("：1"));
        tapRow(row(groups, 0).findViewById(R.id.list_charger_connector), 0);
        Intent detail = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(SmithPocDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Station 1002 opens the point detail with tpe_loc set to true.
        assertTrue(detail.getBooleanExtra("tpe_loc", false));

        SmithPocDetailActivity poc = Robolectric.buildActivity(SmithPocDetailActivity.class, detail).setup().get();
        RecyclerView floors = poc.findViewById(R.id.rv_loc_detail_parking_info_position_card);
        TestBackend.waitUntil(() -> floors.getAdapter() != null && floors.getAdapter().getItemCount() == 1);
        assertTrue(((TextView) row(floors, 0).findViewById(R.id.rv_loc_detail_parking_info_position_by_floor)).getText().toString().endsWith("1F"));
        assertEquals(poc.getString(R.string.main_loc_detail_parking_info_position_opening), pointStatus(floors));
        // This row is kept so that, after the poll, the test can check the list changed it in
        // place rather than building a new one.
        View floorRow = row(floors, 0);

        // The Taipei feed reports the charger taken: the next poll shows it.
        backend.record("stations", "locID", "1002").getJSONArray("points").getJSONObject(0).put("status", "6");
        TestBackend.waitUntil(() -> {
            // Each poll advances the clock 500 ms, so the detail screen's own timer fetches again
            // until the row shows the used status.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return poc.getString(R.string.main_loc_detail_parking_info_position_used).equals(pointStatus(floors));
        });
        // The poll updates the rows in place, so the list keeps its place.
        assertSame(floorRow, row(floors, 0));
        poc.onBackPressed();
        // The detail screen's result is handed back to the card as if it returned, which sets off
        // the reload checked next.
        shadowOf(card).receiveResult(detail, shadowOf(poc).getResultCode(), shadowOf(poc).getResultIntent());
        // Back from Taipei data, the card reads the location again: the group has no free charger now.
        TestBackend.waitUntil(() -> ((TextView) row(groups, 0).findViewById(R.id.poc_group_empty_count)).getText().toString().endsWith("：0"));
    }

    /**
     * Reads the status of the first point on the first floor row, the only floor this station
     * shows.
     */
    private static String pointStatus(RecyclerView floors) {
        RecyclerView points = row(floors, 0).findViewById(R.id.rv_loc_detail_parking_info_position_list);
        return ((TextView) row(points, 0).findViewById(R.id.position_status)).getText().toString();
    }

    @Test
    public void plusOpensWithTheStationsSpaces() throws Exception {
        signIn();
        SearchChargeInfoFullCardActivity card = open("2048", "VelraNor PLUS Garage");
        // The PLUS button appears only once the station has loaded, so the test waits for it
        // before tapping.
        TestBackend.waitUntil(() -> card.findViewById(R.id.btn_start_to_use_plus).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.btn_start_to_use_plus).performClick();
        Intent plus = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(SmithPlusActivity.class.getName(), plus.getComponent().getClassName());
        // The spaces travel as a JSON array in plus_poc_list; the first and last ids show that the
        // order is kept from plus-1 to plus-3.
        ChargePoint2[] points = new Gson().fromJson(plus.getStringExtra("plus_poc_list"), ChargePoint2[].class);
        assertEquals("plus-1", points[0].getId());
        assertEquals("plus-3", points[points.length - 1].getId());
        // The destination latitude is the card's own 25.0520 from open, compared within 1e-9.
        assertEquals(25.0520, plus.getDoubleArrayExtra("destination_location")[0], 1e-9);

    }

    @Test
    public void sharingMailingACorrectionAndNavigatingHandTheLocationOn() throws Exception {
        signIn();
        SearchChargeInfoFullCardActivity card = open("1003", "Neihu Riverside Hotel");
        // The handlers are called directly with a null view instead of through a click.
        card.onSharePoiClick(null);
        // The share is started as a chooser, so the real share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("poi=1003&country_code=TW"));
        card.onSendEmailToModifyClick(null);
        Intent mail = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(card.getString(R.string.main_loc_detail_send_email_to_modify)));
        // The navigate button is enabled only after loading, so the test waits before tapping.
        TestBackend.waitUntil(() -> card.findViewById(R.id.btn_navi).isEnabled());
        card.findViewById(R.id.btn_navi).performClick();
        Intent navigate = shadowOf(card).getNextStartedActivity();
        assertNotNull(navigate.getData());
        // The start is car_location from cardIntent and the end is the station, each written with
        // six decimals: 25.0478 becomes 25.047800 and 25.0520 becomes 25.052000.
        assertTrue(navigate.getData().toString().contains("saddr=25.047800,121.517000&daddr=25.052000,121.520000"));
    }
}
