/*
 * Shows the user's three address slots, with a progress overlay that stays up until address data
 * arrives. onActivityCreated finds the views and shows the overlay. onResume creates the adapter
 * once, binds it to whichever list view is current, wires the back button and reports this screen
 * through navigate. setAddressList copies name, address and control into the slots by one-based
 * number and refreshes the adapter. It then hides the overlay even when the input is null or
 * empty. Slots start with empty names and addresses.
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

public class AddressIndexFragment extends Fragment {
    /**
     * Host activity from onAttach, nulled in onDetach, so navigate is only called while attached.
     */
    private AddressIndexListener listener;
    private Context context;

    private TextView backButton;
    private RecyclerView addressList;
    private ProgressBar progressBar;
    private ImageView progressBackground;

    private UserAddressAdapter adapter;
    /**
     * The three slots the adapter displays. updateAddresses edits these objects in place rather
     * than swapping the list.
     */
    private List<UserAddress> addresses = new ArrayList<>();

    /**
     * Set only through newInstance; a framework re-creation via the public constructor leaves it
     * null.
     */
    private Handler handler;

    public AddressIndexFragment() {}

    @SuppressLint("ValidFragment")
    private AddressIndexFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * The null checks let this run before onActivityCreated has found the progress views.
     */
    private void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (progressBackground != null) progressBackground.setVisibility(View.GONE);
    }

    private void initAdapter() {
        Logger.verbose("FragmentUserAddressIndex", "[initUserAddressAdapter]:"+adapter);
        // Created on the first call only, with numbers "1" to "3" and empty text, so data copied
        // in later survives resumes.
        if(addresses.isEmpty()) {
            for (int i=1; i<=3; i++) {
                String number = String.valueOf(i);
                addresses.add(new UserAddress(number, "", "", ""));
            }
        }
        // The adapter is created once per fragment instance and keeps the same slot list for its
        // whole life.
        if(adapter == null) {
            adapter = new UserAddressAdapter(context, addresses, "fragment_address_index");
        }
        // Rebinds whenever the current list view does not hold this adapter. That covers the first
        // run and a fresh view inflated for the same instance; otherwise the existing binding is
        // kept.
        if (addressList.getAdapter() != adapter) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            addressList.setLayoutManager(layoutManager);
            addressList.setHasFixedSize(true);
            addressList.setNestedScrollingEnabled(false);
            addressList.setAdapter(adapter);
        }
    }

    public static AddressIndexFragment newInstance(Handler handler) {
        return new AddressIndexFragment(handler);
    }

    private void showProgress() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (progressBackground != null) progressBackground.setVisibility(View.VISIBLE);
    }

    private void updateAddresses(List<UserAddress> data) {
        Logger.verbose("FragmentUserAddressIndex", "[updateUserAddressAdapter]:"+data);
        for (UserAddress userAddress : data) {
            // One-based numbers: "1" becomes index 0. An entry numbered "5" gives index 4, so get
            // throws, and the entry is logged as no change while the other entries still apply.
            int number = Integer.parseInt(userAddress.getAddressNumber())-1;
            try {
                Logger.verbose("FragmentUserAddressIndex", "[updateUserAddressAdapter] addressNumber:"+number);
                Logger.verbose("FragmentUserAddressIndex", "[updateUserAddressAdapter] name:"+userAddress.getName());
                addresses.get(number).setName(userAddress.getName());
                addresses.get(number).setAddress(userAddress.getAddress());
                // Unlike name and address, the control value is also copied into the slot here.
                addresses.get(number).setControl(userAddress.getControl());
            } catch (IndexOutOfBoundsException ioe) {
                Logger.verbose("FragmentUserAddressIndex", "[updateUserAddressAdapter] no change");
            }
        }
        // Relies on the adapter created by initAdapter, so this expects onResume to have run
        // first.
        adapter.notifyDataSetChanged();
    }

    public void setAddressList(List<UserAddress> deliveryInfoList) {
        Logger.verbose("FragmentUserAddressIndex", "[setUserAddressList]:"+deliveryInfoList);
        if (deliveryInfoList != null && !deliveryInfoList.isEmpty()) updateAddresses(deliveryInfoList);
        // The overlay is hidden whether or not data came in, so an empty or null reply still ends
        // the loading state.
        hideProgress();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backButton = getActivity().findViewById(R.id.user_address_index_back);
        progressBar = getActivity().findViewById(R.id.user_address_index_progressbar);
        progressBackground = getActivity().findViewById(R.id.user_address_index_progressbar_bg);
        // The overlay stays visible from here until setAddressList is called.
        showProgress();

        // Looked up here so that initAdapter in onResume can bind it.
        addressList = getActivity().findViewById(R.id.list_user_address_index);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AddressIndexListener, or attachment throws a RuntimeException.
        if (context instanceof AddressIndexListener) {
            listener = (AddressIndexListener) context;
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
        return inflater.inflate(R.layout.fragment_user_address_index, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onActivityCreated has found addressList and before the back button is wired.
        initAdapter();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends message 108 with this screen's tag as obj.
                handler.obtainMessage(108, "fragment_address_index").sendToTarget();
            }
        });
        // Tells the host on every resume that this screen is showing.
        if (listener != null) listener.navigate(Uri.parse("fragment_address_index"));
    }

    public interface AddressIndexListener {
        void navigate(Uri uri);
    }
}
