/*
 * Lets the user view, add and delete saved addresses by swapping four fragments in one frame, then
 * returns a result to the caller. onCreate requests the saved list from the server and shows the
 * index fragment. Each fragment then calls navigate with its own tag so the activity can hand it
 * the shared addressList. Fragments send messages through ActivityHandler to set the name and
 * address and to trigger geocoding and saving. Add and delete requests do not read the server
 * reply, so the caller learns of changes only through addressChanged when the user goes back.
 */
package com.velranor.velranor.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;

import app.charging.model.UserAddress;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.fragment.AddressDeleteFragment;
import app.fragment.AddressEditFragment;
import app.fragment.AddressEditInputFragment;
import app.fragment.AddressIndexFragment;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserAddressActivity extends AppCompatActivity implements AddressDeleteFragment.AddressDeleteListener,
        AddressEditFragment.AddressEditListener, AddressEditInputFragment.AddressEditInputListener,
        AddressIndexFragment.AddressIndexListener {

    private static final String TAG = "UserAddressActivity";
    private static final String TAG_FRAGMENT_ADDRESS_INDEX = "fragment_address_index";
    private static final String TAG_FRAGMENT_ADDRESS_DELETE = "fragment_address_delete";
    private static final String TAG_FRAGMENT_ADDRESS_EDIT = "fragment_address_edit";
    private static final String TAG_FRAGMENT_ADDRESS_EDIT_INPUT = "fragment_address_edit_input";
    /**
     * name and address stay null until a setter or a handler message fills them, while the
     * constructor starts addressNumber, the coordinates and the country fields as empty strings.
     */
    private String address;
    private String addressNumber;
    private String countryCode;
    private String countryName;
    /**
     * Set by every add and every matched delete; onBackPressed turns it into RESULT_OK with the
     * user_address_update extra.
     */
    private boolean addressChanged;
    private String name;
    /**
     * Handed to whichever fragment is shown. It is replaced wholesale when the fetch reply arrives
     * and changed in place by add and delete.
     */
    private List<UserAddress> addressList;
    private AlertDialog internetErrorDialog;
    /**
     * Passed to every fragment built in showView, so fragments reach the activity only through
     * messages.
     */
    private final Handler handler = new ActivityHandler(this);
    private String latitude, longitude;

    private AddressIndexFragment indexFragment;
    private AddressEditFragment editFragment;
    private AddressEditInputFragment editInputFragment;
    private AddressDeleteFragment deleteFragment;
    private boolean showingIndex;

    public UserAddressActivity() {
        showingIndex = true;
        addressNumber = "";
        latitude = "";
        longitude = "";
        countryName = "";
        countryCode = "";
        addressList = new ArrayList<>();
    }

    /**
     * Sends the current fields as request parameters. The coordinates and country must already
     * have been filled by getLocationFromAddress, otherwise their empty-string defaults are sent.
     * The reply is not read, so the local list is updated whatever the server answers.
     */
    private void addUserAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", WidgetUtils.currentUserEmail());
        params.put("addressNumber", addressNumber);
        params.put("name", name);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("address", address);
        params.put("country_code", countryCode);
        params.put("country_name", countryName);

        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this,
                "https://service.app.example/V2/AddUserAddress.php", params,
                VelraNorEndpoint.CHARGE_SMITH_ADD_USER_ADDRESS_API_URL.getUrl());
    }

    /**
     * Matches entries by addressNumber, which is set earlier through setAddressNumber. Each match
     * has its name, address and control blanked in place rather than being removed, so list size
     * and positions stay the same. One delete request is sent per match, and the index is shown
     * even when nothing matched.
     */
    private void removeUserAddress() {
        if (addressList != null && !addressList.isEmpty()) {
            try {
                String tempNumber;
                for (UserAddress address : addressList) {
                    tempNumber = address.getAddressNumber();
                    // Calling equals on addressNumber, which starts as an empty string, keeps an
                    // entry with a null number from throwing.
                    if (addressNumber.equals(tempNumber)) {
                        Logger.verbose(TAG, "[deleteUserAddress] success");
                        address.setName("");
                        address.setAddress("");
                        address.setControl("");
                        requestDeleteUserAddress();
                        addressChanged = true;
                    }
                }
                showView(TAG_FRAGMENT_ADDRESS_INDEX);
            } catch (IndexOutOfBoundsException e) {
                Logger.verbose(TAG, "[deleteUserAddress] no change");
            }
        }
    }

    /**
     * Identifies the entry by addressNumber and the user email alone; the reply is not read.
     */
    private void requestDeleteUserAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", WidgetUtils.currentUserEmail());
        params.put("addressNumber", addressNumber);
        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this,
                "https://service.app.example/V2/DeleteUserAddress.php", params,
                VelraNorEndpoint.CHARGE_SMITH_DELETE_USER_ADDRESS_API_URL.getUrl());
    }

    /**
     * Asks the platform Geocoder for at most one match. On a match it stores the country, the
     * coordinates, and the given name and address together, so later requests and result extras
     * use matching values. For example, a match at 25.03, 121.56 stores latitude "25.03" and
     * longitude "121.56" through String.valueOf. An IOException is logged and treated like no
     * match: a notice dialog is shown, false is returned and the earlier fields are left
     * unchanged.
     */
    private boolean getLocationFromAddress(String address, String name) {
        Geocoder geocoder = new Geocoder(this);
        List<Address> list = null;
        try {
            list = geocoder.getFromLocationName(address, 1);
        } catch (IOException e) {
            Logger.verbose(TAG, e.toString());
        }
        if (list != null && !list.isEmpty()) {
            Address address2 = list.get(0);
            countryName = address2.getCountryName();
            countryCode = address2.getCountryCode();
            latitude = String.valueOf(address2.getLatitude());
            longitude = String.valueOf(address2.getLongitude());
            this.name = name;
            this.address = address;
            Logger.verbose(TAG, "[getLocationFromAddress] mUserAddressNumber:" + addressNumber);
            Logger.verbose(TAG, "[getLocationFromAddress] mUserAddressName:" + this.name);
            Logger.verbose(TAG, "[getLocationFromAddress] mUserAddressAddress:" + this.address);
            return true;
        }
        WidgetUtils.showNoticeDialog(this, getString(R.string.user_address_not_found));
        return false;
    }

    /**
     * This is the only request whose reply is read; AddressListCallback puts the result into
     * addressList.
     */
    private void fetchUserAddresses() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", WidgetUtils.currentUserEmail());
        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.app.example/V2/GetUserAddress.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_USER_ADDRESS_API_URL.getUrl(), new AddressListCallback());
    }

    private void dismissInternetErrorDialog() {
        if (internetErrorDialog != null && internetErrorDialog.isShowing()) {
            internetErrorDialog.dismiss();
        }
    }

    /**
     * The new entry gets the current addressNumber and the navi_go string as its control label.
     * Showing the index afterwards makes navigate hand the index fragment the updated list.
     */
    private void saveNewAddress() {
        addUserAddress();
        addressChanged = true;
        addressList.add(new UserAddress(addressNumber, name, address, getString(R.string.navi_go)));
        showView(TAG_FRAGMENT_ADDRESS_INDEX);
    }

    /**
     * Keeps at most one no-internet dialog on screen. Its button opens the system wireless
     * settings, and a failure to start that screen is only printed.
     */
    private void showInternetErrorDialog() {
        if (internetErrorDialog != null && internetErrorDialog.isShowing()) {
            Logger.verbose(TAG, "[showInternetErrorDialog] Dialog is showing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(R.string.title_alert_no_internet);
        builder.setMessage(R.string.msg_alert_no_internet);
        builder.setPositiveButton(getString(R.string.btn_label_refresh), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        internetErrorDialog = builder.create();
        internetErrorDialog.show();
    }

    /**
     * Geocodes the current address again before returning it, so the caller gets coordinates for
     * the text as it stands now. With a match, the result carries the number, name, coordinates
     * and address as extras; without one, the result is RESULT_CANCELED after the not-found
     * notice. The activity finishes in both cases.
     */
    public void activateSmithMainActivity() {

        if (getLocationFromAddress(address, name)) {

            Logger.verbose(TAG, "[activateSmithMainActivity] RESULT_OK: ");

            Intent smithMainIntent = new Intent();
            smithMainIntent.putExtra("user_address_num", addressNumber);
            smithMainIntent.putExtra("user_address_name", name);
            smithMainIntent.putExtra("user_address_latitude", latitude);
            smithMainIntent.putExtra("user_address_longitude", longitude);
            smithMainIntent.putExtra("user_address_address", address);
            setResult(RESULT_OK, smithMainIntent);

        } else {
            Logger.verbose(TAG, "[activateSmithMainActivity] RESULT_CANCELED: ");

            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void setAddress(String address) {

        this.address = address;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setAddressNumber(String addressNumber) {

        this.addressNumber = addressNumber;
    }

    /**
     * Only the confirm button deletes; each button dismisses the dialog itself.
     */
    public void showDeleteConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(R.string.user_address_delete_dialog_title);
        builder.setMessage(R.string.user_address_delete_dialog_msg);
        builder.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeUserAddress();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Builds a new fragment for the tag and replaces the frame content, tagging the fragment so
     * navigate can find it again. Every switch is added to the back stack. commitAllowingStateLoss
     * lets the switch run even after the activity state has been saved, but then that transaction
     * is not restored.
     */
    public void showView(String tagName) {
        Logger.verbose(TAG, "[showView] : " + tagName);

        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();

        Fragment fragment;
        switch (tagName) {

            case TAG_FRAGMENT_ADDRESS_INDEX:
                fragment = AddressIndexFragment.newInstance(handler);
                transaction.replace(R.id.frame, fragment, tagName);
                break;

            case TAG_FRAGMENT_ADDRESS_EDIT:
                fragment = AddressEditFragment.newInstance(handler);
                transaction.replace(R.id.frame, fragment, tagName);
                break;

            case TAG_FRAGMENT_ADDRESS_EDIT_INPUT:
                fragment = AddressEditInputFragment.newInstance(handler);
                transaction.replace(R.id.frame, fragment, tagName);
                break;

            case TAG_FRAGMENT_ADDRESS_DELETE:
                fragment = AddressDeleteFragment.newInstance(handler);
                transaction.replace(R.id.frame, fragment, tagName);
                break;
        }
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Fragments call this with a Uri parsed from their own tag. The activity looks the fragment up
     * by that tag and gives it addressList; the edit-input fragment also gets addressNumber. A Uri
     * that matches no tag returns without changing showingIndex. ensureNetwork runs on every call
     * before the match.
     */
    @Override
    public void navigate(Uri uri) {
        Logger.verbose(TAG, "[onFragmentInteraction]: " + uri);
        WidgetUtils.ensureNetwork(this);
        if (uri.equals(Uri.parse(TAG_FRAGMENT_ADDRESS_INDEX))) {

            indexFragment = (AddressIndexFragment) getFragmentManager()
                    .findFragmentByTag(TAG_FRAGMENT_ADDRESS_INDEX);
            // Keeping indexFragment lets AddressListCallback push the list if the fetch finishes
            // after the index is already shown.
            indexFragment.setAddressList(addressList);
            showingIndex = true;
        }
        else {

            if (uri.equals(Uri.parse(TAG_FRAGMENT_ADDRESS_EDIT))) {

                editFragment = (AddressEditFragment) getFragmentManager()
                        .findFragmentByTag(TAG_FRAGMENT_ADDRESS_EDIT);
                editFragment.setAddressList(addressList);
            }

            else if (uri.equals(Uri.parse(TAG_FRAGMENT_ADDRESS_EDIT_INPUT))) {

                editInputFragment = (AddressEditInputFragment) getFragmentManager()
                        .findFragmentByTag(TAG_FRAGMENT_ADDRESS_EDIT_INPUT);
                editInputFragment.setAddressList(addressNumber, addressList);
            }

            else if (uri.equals(Uri.parse(TAG_FRAGMENT_ADDRESS_DELETE))) {

                deleteFragment = (AddressDeleteFragment) getFragmentManager()
                        .findFragmentByTag(TAG_FRAGMENT_ADDRESS_DELETE);
                deleteFragment.setAddressList(addressList);
            }

            else {
                return;
            }

            showingIndex = false;
        }
    }

    public void onAddressEditButtonClick(View view) {
        Logger.verbose(TAG, "[TAG_FRAGMENT_ADDRESS_EDIT]");
        showView(TAG_FRAGMENT_ADDRESS_EDIT);
    }

    public void onAddressEditCancelButtonClick(View paramView) {
        showView(TAG_FRAGMENT_ADDRESS_INDEX);
    }

    /**
     * Also reached through handler message 108. The result says only whether something changed,
     * not what changed.
     */
    @Override
    public void onBackPressed() {

        if (addressChanged) {
            Intent intent = new Intent();
            intent.putExtra("user_address_update", true);
            this.setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The fetch starts before the index fragment exists. Whichever finishes first, the list
     * reaches the index either through navigate or through AddressListCallback.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        this.setContentView(R.layout.activity_user_address);

        fetchUserAddresses();
        this.showView(TAG_FRAGMENT_ADDRESS_INDEX);
    }

    /**
     * Dismisses the dialog so it does not outlive the window it belongs to.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        dismissInternetErrorDialog();
    }

    /**
     * Home finishes without setting a result, unlike onBackPressed. Every item is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    /**
     * Re-checks connectivity each time the activity becomes visible, replacing any dialog left
     * from an earlier check.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.dismissInternetErrorDialog();
        if (!WidgetUtils.isNetworkAvailable(this)) {
            this.showInternetErrorDialog();
        }
    }

    /**
     * Errors are ignored, so addressList keeps its earlier contents when the fetch fails. On a
     * reply, the list is replaced by the parser's result even when that result is empty. The index
     * fragment is updated only if it has already registered through navigate.
     */
    private class AddressListCallback implements JsonResponseListener {
        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(JSONObject jsonObject) {

            addressList = JsonUtils.getUserAddressFromJson(jsonObject);
            String tag = "[GetUserAddressResponse] ";
            if (addressList != null && !addressList.isEmpty()) {
                tag += "Get User Address Success ===== ";
                if (indexFragment != null) {
                    indexFragment.setAddressList(addressList);
                }
            }
            else {
                tag += "User Address no data";
            }
            Logger.verbose(TAG, tag);
        }
    }

    // Receives the messages sent by the address fragments.
    private static class ActivityHandler extends Handler {

        /**
         * Held weakly so the handler given to fragments does not keep a finished activity alive;
         * messages that arrive after the activity is collected are dropped.
         */
        private final WeakReference<UserAddressActivity> activityRef;

        private ActivityHandler(UserAddressActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.verbose(TAG, "[UserAddressActivityHandler] handleMessage: " + String.valueOf(msg.what));
            super.handleMessage(msg);
            UserAddressActivity activity = activityRef.get();
            if (activity != null) {
                // The cast happens before the switch for every message, so obj must be a String or
                // null even for codes that do not use it.
                String str = (String) msg.obj;
                // A what of 0 is mapped to -1 and falls to the default branch, as does any code
                // other than the four below.
                switch (msg.what!= 0 ? msg.what : -1) {
                    case 108:
                        activity.onBackPressed();
                        return;
                    // 124 and 125 only store text, and 126 then geocodes the stored address and
                    // saves only on a match. A fragment must therefore send the name and address
                    // before 126.
                    case 124:
                        activity.name = str;
                        return;
                    case 125:
                        activity.address = str;
                        return;
                    case 126:
                        if (activity.getLocationFromAddress(activity.address, activity.name)) {
                            activity.saveNewAddress();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
