/*
 * Hosts the picker held by PhotoPickerManager, hands it this activity and forwards permission and
 * activity results to it. A pick or capture result becomes a URI that is sent to cropping, and the
 * crop result goes back to the picker. Any non-OK result or any other permission request code
 * finishes the activity.
 */
package com.velranor.velranor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.parking.json.PhotoPickerBase;
import app.parking.json.PhotoPickerManager;

public class SmithPhotoPickerActivity extends AppCompatActivity {

  PhotoPickerBase photoPicker;

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK) {
      finish();
      return;
    }

    switch (requestCode) {
      // crop result
      case 69:
        if (data != null) {
          photoPicker.onCropResult(data);
        } else {
          finish();
        }
        break;
      // photo picked or captured
      case 200:
        Uri imageUri;
        if (data != null) {
          imageUri = data.getData();
        } else {
          imageUri = photoPicker.createOutputUri();
        }
        photoPicker.onCropped(imageUri);
        photoPicker.startCrop();
        break;
      default:
        break;
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {

    if (requestCode == 201) {
      photoPicker.onPermissionResult(grantResults);
    } else {
      finish();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setActivity runs before checkPermission so the picker already has this activity when it
    // asks.
    photoPicker = PhotoPickerManager.getInstance().getPicker();
    photoPicker.setActivity(this);
    photoPicker.checkPermission();
  }
}
