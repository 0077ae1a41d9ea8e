/*
 * Provides a form for editing one address: a name field and an address field, each inside a layout
 * that can show an error, plus a save button. onActivityCreated finds the views from the activity
 * and turns on error display. After that, setAddressList can prefill both fields from the entry
 * whose number matches. onResume installs one text watcher per field, wires save and reports this
 * screen to the host through navigate. Each watcher clears its field's error once the field has
 * text. Save checks the trimmed inputs and, when both are filled, hands them to the handler as
 * three messages.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velranor.velranor.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.charging.model.UserAddress;
import app.parking.json.Logger;

import java.util.List;

public class AddressEditInputFragment extends Fragment {
    /**
     * Host activity from onAttach; onDetach sets it back to null.
     */
    private AddressEditInputListener listener;
    private Context context;

    private TextView saveButton;
    private TextInputEditText nameEdit;
    private TextInputLayout nameLayout;
    private TextInputEditText addressEdit;
    private TextInputLayout addressLayout;
    private ProgressBar progressBar;
    private ImageView progressBackground;
    /**
     * Kept so that onResume can remove the watcher it added last time before adding a new one.
     */
    private TextWatcher nameWatcher;
    private TextWatcher addressWatcher;

    /**
     * Only newInstance sets this. After framework re-creation through the public constructor it is
     * null.
     */
    private Handler handler;

    public AddressEditInputFragment() {}

    @SuppressLint("ValidFragment")
    private AddressEditInputFragment(Handler handler) {
        this.handler = handler;
    }

    public static AddressEditInputFragment newInstance(Handler handler) {
        return new AddressEditInputFragment(handler);
    }

    /**
     * Must run after onActivityCreated, since it writes straight into nameEdit and addressEdit.
     */
    public void setAddressList(String addressNumber, List<UserAddress> deliveryInfoList) {
        Logger.verbose("FragmentUserAddressEditInput", "[setUserAddressList] number:"+addressNumber);
        if (deliveryInfoList != null && !deliveryInfoList.isEmpty()) {
            try {
                for (UserAddress userAddress : deliveryInfoList) {
                    // Numbers are compared as strings, so "2" matches only "2". If several entries
                    // share the number, the last one with a non-empty name wins.
                    if (addressNumber.equals(userAddress.getAddressNumber())) {
                        String name = userAddress.getName();
                        // An entry with an empty name leaves both fields unchanged, even when it
                        // has an address.
                        if (!TextUtils.isEmpty(name)) {
                            nameEdit.setText(name);
                            addressEdit.setText(userAddress.getAddress());
                        }
                    }
                }
            } catch (IndexOutOfBoundsException ioe) {
                Logger.verbose("FragmentUserAddressEditInput", "[setUserAddressList] no change");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressBar = getActivity().findViewById(R.id.profile_preview_progressbar);
        progressBackground = getActivity().findViewById(R.id.profile_preview_progressbar_bg);

        nameEdit = getActivity().findViewById(R.id.user_address_name_edit);
        nameLayout = getActivity().findViewById(R.id.user_address_name_text);
        // Error display is enabled up front so that the setError calls made by the save button and
        // the watchers take effect.
        nameLayout.setErrorEnabled(true);
        addressEdit = getActivity().findViewById(R.id.user_address_address_edit);
        addressLayout = getActivity().findViewById(R.id.user_address_address_text);
        addressLayout.setErrorEnabled(true);
        saveButton = getActivity().findViewById(R.id.user_address_edit_save);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement AddressEditInputListener makes attachment fail with a
        // RuntimeException.
        if (context instanceof AddressEditInputListener) {
            listener = (AddressEditInputListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_address_edit_input, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing the previous watcher first keeps exactly one watcher per field across repeated
        // resumes.
        nameEdit.removeTextChangedListener(nameWatcher);
        nameEdit.addTextChangedListener(nameWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error as soon as the field holds any character. Emptying the field
                // again does not bring the error back; only the save button sets it.
                if(s.length() > 0) nameLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same pattern as the name field: drop the old watcher, then store and add the new one.
        addressEdit.removeTextChangedListener(addressWatcher);
        addressEdit.addTextChangedListener(addressWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) addressLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input made only of spaces counts as empty.
                String name = nameEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();
                // The name is checked first. With both fields empty, only the name layout gets the
                // hint text, and the address error is reset to empty text.
                if (TextUtils.isEmpty(name)) {
                    nameLayout.setError(getString(R.string.user_address_name_hint));
                    addressLayout.setError("");
                } else if (TextUtils.isEmpty(address)) {
                    // Reached only when the name is filled, so the address hint is shown while the
                    // name error is reset.
                    addressLayout.setError(getString(R.string.user_address_address_hint));
                    nameLayout.setError("");
                } else {
                    nameLayout.setError("");
                    addressLayout.setError("");
                    // Messages sent to one handler are handled in the order they were sent. So 124
                    // (name) and 125 (address) arrive before 126, which carries this screen's tag.
                    handler.obtainMessage(124, name).sendToTarget();
                    handler.obtainMessage(125, address).sendToTarget();
                    handler.obtainMessage(126, "fragment_address_edit_input").sendToTarget();
                }
            }
        });
        // Reported on every resume, after the listeners are in place.
        if (listener != null) listener.navigate(Uri.parse("fragment_address_edit_input"));
    }

    public interface AddressEditInputListener {
        void navigate(Uri uri);
    }
}
