/*
 * Collects a comment on a location (a comment type, optional charge-point positions, free text and
 * up to three photos), posts it to the comment service and hands the outcome back to the calling
 * screen. Intent extras supply the location id, a JSON list of positions parsed with Gson, and the
 * country code. Each picked photo is shown in its slot, uploaded to Firebase Storage, and its
 * download URL kept in one of three fields that submitComment reads later. While an upload or URL
 * lookup runs, the spinner is shown and the confirm button is disabled. After confirm, two shared
 * flags make the screen close only once both the 3000 ms delay and the server answer have
 * happened.
 */
package com.velranor.velranor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.velranor.velranor.R;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.view.DotsProgressBar;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.adapter.UploadPictureAdapter;
import app.adapter.PositionAdapter2;
import app.adapter.TypeAdapter;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.ChargePoint2;
import app.charging.model.SelectableItem;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.PhotoPicker;
import app.parking.json.WidgetUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AddLocCommentActivity extends AppCompatActivity {

    //comment type
    private String commentType = "0";
    private String locId;
    /**
     * Position ids joined with "#". It stays null until a position is tapped or confirm fills in a
     * default, and it is cleared whenever the comment type changes.
     */
    private String pocIds;
    private String countryCode;
    /**
     * Set from the trimmed input in submitComment and read again by the response listener for the
     * result intent.
     */
    private String feedback;
    /**
     * Each flag is set once after confirm, and whichever becomes true second calls
     * closeWithAnimation. The screen therefore closes at the later of 3000 ms and the server
     * answer.
     */
    private boolean commentAnswered;
    private boolean closeDelayPassed;

    //UI
    private ArrayList<SelectableItem> commentTypeItems = new ArrayList<>();
    private ArrayList<SelectableItem> positionItems = new ArrayList<>();
    private ArrayList<SelectableItem> imageItems = new ArrayList<>();
    private EditText feedbackInput;
    private ImageView addImageButton;

    private List<ChargePoint2> positions = new ArrayList<>();

    private PositionAdapter2 positionAdapter;
    private UploadPictureAdapter imageAdapter;

    private View uploadContinueView;
    private View uploadContinueTitleView;
    private View uploadInitView;
    private TextView positionSelectText;
    private RecyclerView imageRecyclerView;

    //image uploads
    private int selectedImageIndex = 0;
    /**
     * Number of picture slots on screen. It starts at 1 to match the single slot built in
     * setupImageRecycler, and the add button stops at 3.
     */
    private int imageCount = 1;
    /**
     * Download URLs for slots 0, 1 and 2; an empty string means that slot has no finished upload.
     * Both countUploadedImages and submitComment read these.
     */
    private String imageUrl1 = "";
    private String imageUrl2 = "";
    private String imageUrl3 = "";

    //progress bar
    private RelativeLayout progressLayout;
    private DotsProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        WidgetUtils.resetFontScale(this);
        WidgetUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_add_loc_comment);

        //Get loc id from intent
        locId = getIntent().getStringExtra("loc_id");
        // When this extra is absent, positions stays the empty list and the position picker below
        // is never built.
        String postList = getIntent().getStringExtra("all_poc_list");
        if (postList != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ChargePoint2 objects rather than maps.
            Type type = new TypeToken<List<ChargePoint2>>(){
            }.getType();
            positions = new Gson().fromJson(postList, type);
        }
        countryCode = getIntent().getStringExtra("country_code");

        //setup comment type
        RecyclerView commentTypeRecyclerView = findViewById(R.id.loc_comment_type_recycler_view);
        String[] commentsTypes = getResources().getStringArray(R.array.loc_comment_type);
        for (int i = 0; i < commentsTypes.length; i++) {
            SelectableItem item = new SelectableItem();
            item.setText(commentsTypes[i]);
            // The first comment type starts selected, matching the field default "0".
            item.setSelected(i == 0);
            commentTypeItems.add(item);
        }

        positionSelectText = findViewById(R.id.loc_comment_position_select_multi);

        TypeAdapter adapter = new TypeAdapter(commentTypeItems);
        commentTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        commentTypeRecyclerView.setHasFixedSize(true);
        commentTypeRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new TypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Index 0 is single-position mode and hides the multi-select hint; any other index
                // shows it and turns on multi-select. For example, tapping index 2 shows the hint
                // and sets commentType to "2".
                positionSelectText.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                if (positionAdapter != null) positionAdapter.setMultiSelect(position > 0);
                // setMultiSelect clears every selection on screen, so the ids picked before go too.
                pocIds = null;
                commentType = String.valueOf(position);
            }
        });

        //setup position
        if (positions != null && !positions.isEmpty()) {
            RecyclerView positionRecyclerView = findViewById(R.id.loc_comment_position_recycler_view);
            for (int i = 0; i < positions.size(); i++) {
                SelectableItem item = new SelectableItem();
                item.setText(positions.get(i).getPosition());
                item.setId(positions.get(i).getId());
                // The first position starts selected, and confirm falls back to this same id when
                // pocIds is empty.
                item.setSelected(i == 0);
                positionItems.add(item);
            }

            positionAdapter = new PositionAdapter2(positionItems, positions);
            positionRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            positionRecyclerView.setHasFixedSize(true);
            positionRecyclerView.setAdapter(positionAdapter);

            positionAdapter.setOnItemClickListener(new PositionAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // Rebuilds pocIds on every tap from all selected items, in list order rather
                    // than tap order. With ids "11", "12", "15" and the first and last selected,
                    // the result is "11#15"; with none selected it is "".
                    StringBuilder stringBuilder = new StringBuilder();

                    ArrayList<SelectableItem> pointsList = new ArrayList<>();
                    for (SelectableItem point : positionItems) {
                        if (point.isSelected()) pointsList.add(point);
                    }

                    for (int i = 0; i < pointsList.size(); i++) {
                        int listSize = pointsList.size();
                        if (i != listSize - 1) {
                            stringBuilder.append(pointsList.get(i).getId()).append("#");
                        } else {
                            stringBuilder.append(pointsList.get(i).getId());
                        }
                    }

                    pocIds = stringBuilder.toString();
                }
            });
        }

        //setup edittext
        feedbackInput = findViewById(R.id.loc_comment_feedback);

        //setup images
        uploadInitView = findViewById(R.id.loc_comment_upload_picture_init);
        // Opens the picker for the current selectedImageIndex, which is 0 until some slot has been
        // tapped.
        uploadInitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission();
            }
        });

        uploadContinueView = findViewById(R.id.loc_comment_upload_picture_continue);
        uploadContinueTitleView = findViewById(R.id.loc_comment_upload_picture_continue_title);
        imageRecyclerView = findViewById(R.id.loc_comment_upload_picture_recycler_view);
        addImageButton = findViewById(R.id.loc_comment_upload_picture_add);
        // Adds an empty slot and hides the button at the cap. For example, imageCount 1 becomes 2
        // and the button stays visible; 2 becomes 3 and it is hidden.
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageAdapter != null) {
                    imageAdapter.addEmptyPicture();
                    imageCount++;
                    setAddImageVisible(imageCount < 3);
                }
            }
        });

        //progress bar
        progressLayout = findViewById(R.id.loc_comment_progressbar);
        progressBar = findViewById(R.id.progressbar);

        //setup image adapter
        setupImageRecycler();
    }

    private void setupImageRecycler() {
        //image adapter
        for (int i = 0; i < 1; i++) {
            SelectableItem item = new SelectableItem();
            item.setId(String.valueOf(i));
            item.setSelected(false);
            imageItems.add(item);
        }

        imageAdapter = new UploadPictureAdapter(imageItems, 3);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        imageRecyclerView.setAdapter(imageAdapter);

        //picture upload listener
        imageAdapter.setOnPictureClickListener(new UploadPictureAdapter.OnPictureClickListener() {
            @Override
            public void onPictureClick(View view, int position) {
                // The remembered index decides which slot receives the picked bitmap and which URL
                // field receives the upload. It persists until another slot is tapped.
                selectedImageIndex = position;
                checkStoragePermission();
            }
        });
    }

    //region Menu Button Status

    private void setAddImageVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        addImageButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void onCancelButtonClick(View view) {
        setResult(RESULT_CANCELED);
        closeWithAnimation();
    }

    /**
     * Does nothing while offline. Otherwise it sends the comment and closes the screen once 3000 ms
     * have passed and the server has answered, whatever it answers.
     */
    public void onConfirmButtonClick(View view) {
        if (!WidgetUtils.ensureNetwork(this)) {
            return;
        }

        // Falls back to the first position, the one preselected on screen. With no positions,
        // POCIDs is left out of the request.
        if (TextUtils.isEmpty(pocIds) && positions != null && !positions.isEmpty()) {
            pocIds = positions.get(0).getId();
        }

        // The request goes out before the timer starts, so the answer may arrive before or after
        // 3000 ms; the two flags handle both orders.
        submitComment();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDelayPassed = true;
                if (commentAnswered) closeWithAnimation();
            }
        }, 3000);

        //shown by comment type, not by the server response
        if ("0".equals(commentType)) {
            showSuccess();
        } else  {
            showFailure();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        closeWithAnimation();
    }

    //endregion

    //region Animation

    private void closeWithAnimation() {
        // The transition override is applied right after finish so the closing animation replaces
        // the default one.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
    }

    /**
     * Called after every upload or URL-lookup outcome, success or failure, so the confirm button
     * is enabled again.
     */
    public void hideLoading() {
        findViewById(R.id.btn_confirm).setEnabled(true);
        progressBar.hideNow();
        progressLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        findViewById(R.id.btn_confirm).setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.start();
    }

    private void showSuccess() {

        RelativeLayout layout = findViewById(R.id.loc_comment_success_layout);
        layout.setVisibility(View.VISIBLE);

        TextView text = findViewById(R.id.loc_comment_success_text);
        // Fades the text from 0.2 to full opacity over 1500 ms.
        text.setAlpha(0.2f);
        text.animate().alpha(1f).setDuration(1500).start();

        com.velranor.velranor.view.AnimationView animationView = findViewById(R.id.loc_comment_success_animation);
        animationView.playAnimation();
    }

    private void showFailure() {

        RelativeLayout layout = findViewById(R.id.loc_comment_fail_layout);
        layout.setVisibility(View.VISIBLE);

        TextView text = findViewById(R.id.loc_comment_fail_text);
        text.setAlpha(0.2f);
        text.animate().alpha(1f).setDuration(1500).start();

        com.velranor.velranor.view.AnimationView animationView = findViewById(R.id.loc_comment_fail_animation);
        animationView.playAnimation();
    }

    //endregion

    //region PhotoPicker

    private void setUploadContinueState(boolean isActive) {
        // Active once at least one URL is stored. It swaps the initial upload prompt for the
        // continue views.
        if (isActive) {
            uploadContinueView.setVisibility(View.VISIBLE);
            uploadContinueTitleView.setVisibility(View.VISIBLE);
            uploadInitView.setVisibility(View.GONE);
        } else  {
            uploadInitView.setVisibility(View.VISIBLE);
            uploadContinueView.setVisibility(View.GONE);
            uploadContinueTitleView.setVisibility(View.GONE);
        }
    }

    private void updateImageAt(int index, Bitmap bitmap) {
        if (imageAdapter != null) {
            imageAdapter.setPictureBitmap(index, bitmap);
        }
    }

    private void checkStoragePermission() {
        // Request code 200 is matched in onRequestPermissionsResult. If the user denies, no picker
        // opens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 200);
        } else  {
            showImagePickerDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because exactly one permission is requested.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showImagePickerDialog();
        }
    }

    private void showImagePickerDialog() {

        LayoutInflater inflater =  getLayoutInflater();
        // Inflated without a parent because the dialog owns it as a custom title.
        View dialogView = inflater.inflate(R.layout.dialog_select_image_picker, null);

        AlertDialog.Builder imageNameBuilder = new AlertDialog.Builder(this, R.style.SystemDialog);
        imageNameBuilder.setCustomTitle(dialogView);

        //0: gallery, 1: camera
        imageNameBuilder.setPositiveButton(getString(R.string.image_picker_gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickImage(0);
            }
        });

        imageNameBuilder.setNegativeButton(getString(R.string.image_picker_camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickImage(1);
            }
        });

        AlertDialog imageNameDialog = imageNameBuilder.create();
        imageNameDialog.show();
    }

    private void pickImage(int pickerType) {
        new PhotoPicker(this, pickerType)
                .setOnImagePickedListener(new PhotoPicker.OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        Logger.verbose("AddLocCommentActivity", "[showImagePicker] imageUri:" + uri);
                        // Returning here, before showLoading, means a cancelled or empty pick
                        // never leaves the spinner on.
                        if (uri == null) {
                            Logger.verbose("AddLocCommentActivity", "[showImagePicker] Image is empty ");
                            return;
                        }
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (bitmap == null) {
                                Logger.verbose("AddLocCommentActivity", "[showImagePicker] Can not get Bitmap ");
                                return;
                            }
                            // The preview is set before the upload starts. The spinner then stays
                            // until the upload or the URL lookup finishes, whether it succeeds or
                            // fails.
                            updateImageAt(selectedImageIndex, bitmap);
                            showLoading();
                            uploadImage(selectedImageIndex, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setFileName(getString(R.string.app_name))
                .setOnCancelListener(new PhotoPicker.OnCancelListener() {
                    @Override
                    public void onCancelled() {
                    }
                })
                .start();
    }

    //endregion

    //region Submit

    private void submitComment() {

        // Optional keys (uid, POCIDs, comment and image URLs) are added only when non-empty.
        Map<String, String> postData = new HashMap<>();
        postData.put("APIKey", AppPreferences.getApiKey());
        postData.put("userEmail", WidgetUtils.currentUserEmail());
        postData.put("LOCID", locId);
        postData.put("countryCode", countryCode);
        postData.put("commentType", commentType);
        if (!TextUtils.isEmpty(WidgetUtils.currentUserUid())) {
            postData.put("uid", WidgetUtils.currentUserUid());
        }

        if(!TextUtils.isEmpty(pocIds)) {
            postData.put("POCIDs", pocIds);
        }

        // Whitespace-only input trims to "", so the comment key is omitted while feedback still
        // holds "" for the result intent.
        feedback = feedbackInput.getText().toString().trim();
        if(!TextUtils.isEmpty(feedback)) {
            postData.put("comment", feedback);
        }

        // A URL is non-empty only after both its upload and its download-URL lookup succeeded.
        if (!TextUtils.isEmpty(imageUrl1)) {
            postData.put("imageURL1", imageUrl1);
        }
        if (!TextUtils.isEmpty(imageUrl2)) {
            postData.put("imageURL2", imageUrl2);
        }
        if (!TextUtils.isEmpty(imageUrl3)) {
            postData.put("imageURL3", imageUrl3);
        }

        VelraNorController.getInstance().sendJsonRequest(
                this,
                "https://service.evnetwork.example/V2/AddLOCCommentWithImage.php",
                postData,
                VelraNorEndpoint.CHARGE_SMITH_ADD_LOC_COMMENT_WITH_IMAGE_URL.getUrl(),
                new AddCommentResponseListener()
        );
    }

    //endregion

    //region Inner Class

    private class AddCommentResponseListener implements JsonResponseListener {

        /**
         * Sets the activity result, then closes the screen if the 3000 ms delay from
         * onConfirmButtonClick has already passed.
         * On "OK" the caller gets status = comment type, feedback = trimmed text, and number =
         * "#"-joined position ids.
         */
        @Override
        public void onResponse(JSONObject response) {
            //region Response flow
            String state = JsonUtils.getStatusFromJson(response);
            // Only the exact status "OK" gives RESULT_OK; any other status sets RESULT_CANCELED.
            if ("OK".equals(state)) {
                //region OK
                Intent intent = new Intent();
                intent.putExtra("status", commentType);
                intent.putExtra("feedback", feedback);
                // Null when there were no positions, since confirm then has nothing to fall back
                // to.
                intent.putExtra("number", pocIds);
                setResult(RESULT_OK, intent);
                Logger.verbose("AddLocCommentActivity", "[AddCommentResponse] Success:");
                //endregion
            } else  {
                //region Others
                setResult(RESULT_CANCELED);
                Logger.verbose("AddLocCommentActivity", "[AddCommentResponse] Failed:" + state);
                //endregion
            }
            //endregion
            commentAnswered = true;
            if (closeDelayPassed) closeWithAnimation();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error cancels the result and goes through the same close handshake as a
            // normal answer.
            setResult(RESULT_CANCELED);
            Logger.verbose("AddLocCommentActivity", "[AddCommentResponse] Error");
            commentAnswered = true;
            if (closeDelayPassed) closeWithAnimation();
        }
    }

    //endregion

    //region Firebase

    private void uploadImage(int index, Bitmap bitmap) {

        //create new firebase storage reference
        String str_img = String.valueOf(System.currentTimeMillis());
        // nextInt(999999) gives 0 to 999998, zero-padded to six digits by the format.
        Random random = new Random();
        int x = random.nextInt(999999);
        String result = String.format(Locale.getDefault(), "%06d", x);

        // Object name is locId_millis_random_slot.jpg. For example, loc "7", millis 1234, random
        // 42 and slot 0 give "7_1234_000042_0.jpg". The random part keeps two uploads in the same
        // millisecond from sharing a name.
        StorageReference storageRef =
                FirebaseStorage.getInstance()
                .getReference("EVJourney_Images/" + locId + "_" + str_img + "_" + result + "_" + index + ".jpg");

        // Marks the stored object as JPEG to match the compression below.
        StorageMetadata metadata = new StorageMetadata.Builder().setContentType(
                "image/jpeg").build();

        //convert bitmap to byte
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80 out of 100, written into memory for putBytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] data = baos.toByteArray();


        UploadTask uploadTask = storageRef.putBytes(data, metadata);

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Logger.verbose("AddLocCommentActivity", "[uploadImageToFirebaseStorage] onSuccess:");

                // The URL is requested only after the bytes are stored, so the spinner stays on
                // until that second step ends.
                getDownloadUrl(index, storageRef);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.verbose("AddLocCommentActivity", "[uploadImageToFirebaseStorage] onFailure:");
                // On failure the slot's URL field is left unchanged and the spinner is removed.
                hideLoading();
            }
        });
    }

    private void getDownloadUrl(final int position, StorageReference ref) {
        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Slots 0 to 2 map to the three URL fields; any other index stores nothing.
                switch (position) {
                    case 0:
                        imageUrl1 = uri.toString();
                        break;
                    case 1:
                        imageUrl2 = uri.toString();
                        break;
                    case 2:
                        imageUrl3 = uri.toString();
                        break;
                }

                // Switches to the continue view once any URL exists. The count never drops, so it
                // does not switch back.
                setUploadContinueState(countUploadedImages() >= 1);
                Logger.verbose("AddLocCommentActivity", "[getDownloadUrl] onSuccess");

                hideLoading();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.verbose("AddLocCommentActivity", "[getDownloadUrl] onFailure");
                hideLoading();
            }
        });
    }

    //endregion

    //region Utils

    private int countUploadedImages() {
        // Counts the non-empty URL fields, giving a result from 0 to 3.
        int count = 0;
        if (!TextUtils.isEmpty(imageUrl1)) count++;
        if (!TextUtils.isEmpty(imageUrl2)) count++;
        if (!TextUtils.isEmpty(imageUrl3)) count++;

        return count;
    }

    //endregion
}
