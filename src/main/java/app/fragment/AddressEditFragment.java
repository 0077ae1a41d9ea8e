/*
 * Lists three address slots for editing and keeps them in step with address data from the host.
 * Each slot is labelled with the edit string until real data arrives. Views are looked up from the
 * activity in onActivityCreated. onResume wires the back button, sets up the list and then tells
 * the host through navigate that this screen is showing. setAddressList matches incoming entries
 * to slots by one-based number, overwrites name and address in place and refreshes the adapter.
 * The back button posts message 108 with this screen's tag to the handler passed to newInstance.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.adapter.UserAddressAdapter;
import app.charging.model.UserAddress;
import app.parking.json.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddressEditFragment extends Fragment {
    /**
     * Host activity set in onAttach and nulled in onDetach, hence the null check before navigate.
     */
    private AddressEditListener listener;
    private Context context;

    private TextView backButton;
    private RecyclerView addressList;
    private ProgressBar progressBar;
    private ImageView progressBackground;

    private UserAddressAdapter adapter;
    /**
     * Shared with the adapter, so changing an entry here and calling notifyDataSetChanged is
     * enough to redraw it.
     */
    private List<UserAddress> addresses = new ArrayList<>();

    /**
     * Null when the framework re-creates the fragment through the public constructor, because only
     * newInstance stores it.
     */
    private Handler handler;

    public AddressEditFragment() {}

    @SuppressLint("ValidFragment")
    private AddressEditFragment(Handler handler) {
        this.handler = handler;
    }

    private void initAdapter() {
        Logger.verbose("FragmentUserAddressEdit", "[initUserAddressAdapter]:");
        // Placeholders are created once. Their numbers "1" to "3" are the keys that
        // updateAddresses matches incoming entries against.
        if(addresses.isEmpty()) {
            for (int i=1; i<=3; i++) {
                String name = getString(R.string.user_address_edit);
                String number = String.valueOf(i);
                addresses.add(new UserAddress(number, "", "", name));
            }
        }
        // List setup runs only while adapter is null, that is, on the first resume of this
        // instance; later resumes leave the list as it is.
        if(adapter == null) {
            adapter = new UserAddressAdapter(context, addresses, "fragment_address_edit");
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            addressList.setLayoutManager(layoutManager);
            addressList.setHasFixedSize(true);
            addressList.setNestedScrollingEnabled(false);
            addressList.setAdapter(adapter);
        }
    }

    public static AddressEditFragment newInstance(Handler handler) {
        return new AddressEditFragment(handler);
    }

    private void updateAddresses(List<UserAddress> data) {
        Logger.verbose("FragmentUserAddressEdit", "[updateUserAddressAdapter]:"+data);
        for (UserAddress userAddress : data) {
            // One-based slot numbers: "3" becomes index 2, the last slot. Any number outside 1 to
            // 3 makes get throw, and that entry is logged and skipped.
            int number = Integer.parseInt(userAddress.getAddressNumber())-1;
            try {
                addresses.get(number).setName(userAddress.getName());
                addresses.get(number).setAddress(userAddress.getAddress());
            } catch (IndexOutOfBoundsException ioe) {
                Logger.verbose("FragmentUserAddressEdit", "[updateUserAddressAdapter] error:");
            }
        }
        // If this runs before the first initAdapter, addresses is still empty, so every entry
        // above was skipped and there is no adapter to refresh.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void setAddressList(List<UserAddress> deliveryInfoList) {
        Logger.verbose("FragmentUserAddressEdit", "[setUserAddressList]:"+deliveryInfoList);
        // Null or empty input changes nothing.
        if (deliveryInfoList != null && !deliveryInfoList.isEmpty()) updateAddresses(deliveryInfoList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backButton = getActivity().findViewById(R.id.user_address_edit_back);
        progressBar = getActivity().findViewById(R.id.profile_preview_progressbar);
        progressBackground = getActivity().findViewById(R.id.profile_preview_progressbar_bg);
        addressList = getActivity().findViewById(R.id.list_user_address_edit);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement AddressEditListener throws a
        // RuntimeException.
        if (context instanceof AddressEditListener) {
            listener = (AddressEditListener) context;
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
        return inflater.inflate(R.layout.fragment_user_address_edit, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setting the click listener on each resume replaces the previous one rather than adding a
        // second.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message 108 carries this screen's tag as obj and is skipped when the handler is
                // null.
                if (handler != null) handler.obtainMessage(108, "fragment_address_edit").sendToTarget();
            }
        });

        // Needs addressList from onActivityCreated. It runs before navigate, so the list is bound
        // by the time the host is told.
        initAdapter();
        if (listener != null) listener.navigate(Uri.parse("fragment_address_edit"));
    }

    public interface AddressEditListener {
        void navigate(Uri uri);
    }
}
