/*
 * Lists the user's saved addresses, with behaviour set by a mode string passed in as tag. The mode
 * decides which buttons a row shows and what they do in the hosting UserAddressActivity. A row
 * whose name is empty or equals the "add address" string is a placeholder for adding an address.
 * Button clicks first push the row's 1-based number, and for real addresses the name and detail,
 * into the activity. Then they route to going to the address, deleting it, or opening the edit
 * input. Any other tag value changes neither the button drawables nor what a control click does.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.UserAddressActivity;
import app.charging.model.UserAddress;
import app.parking.json.Logger;
import com.velranor.velranor.view.AutoTextResizeTextView;

import java.util.List;

public class UserAddressAdapter extends RecyclerView.Adapter<UserAddressAdapter.UserAddressViewHolder> {

    /**
     * Mode names compared against tag. FRAGMENT_ADDRESS_EDIT_INPUT is never a mode here; it is
     * only the view name passed to showView.
     */
    private static final String FRAGMENT_ADDRESS_INDEX = "fragment_address_index";
    private static final String FRAGMENT_ADDRESS_EDIT = "fragment_address_edit";
    private static final String FRAGMENT_ADDRESS_EDIT_INPUT = "fragment_address_edit_input";

    static class UserAddressViewHolder extends RecyclerView.ViewHolder {

        TextView control;
        TextView editControl;
        TextView divider;
        AutoTextResizeTextView nameView;
        AutoTextResizeTextView detailView;

        private UserAddressViewHolder(@NonNull View itemView) {
            super(itemView);
            editControl = itemView.findViewById(R.id.user_address_control_edit);
            control = itemView.findViewById(R.id.user_address_control);
            divider = itemView.findViewById(R.id.user_address_control_div);
            nameView = itemView.findViewById(R.id.user_address_name);
            detailView = itemView.findViewById(R.id.user_address_detail);
        }
    }

    private List<UserAddress> addresses;
    private Context context;
    /**
     * Selects index mode or edit mode for both binding and clicks.
     */
    private String tag;
    private View view;
    private String currentPosition;

    public UserAddressAdapter(Context context, List<UserAddress> addresses, String tag) {
        this.context = context;
        this.tag = tag;
        this.addresses = addresses;
    }

    @NonNull
    @Override
    public UserAddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.item_user_address_layout, null);
        return new UserAddressViewHolder(view);
    }

    /**
     * A name counts as a real address only if it is non-empty and differs from the "add address"
     * placeholder text.
     */
    private boolean isValidName(String name) {
        return !TextUtils.isEmpty(name) && !name.equals(context.getString(R.string.profile_add_user_address));
    }

    /**
     * Index mode: a real address starts the main activity, and a placeholder opens the edit input.
     * Edit mode: a real address asks for delete confirmation, and a placeholder opens the edit
     * input.
     */
    private void setControlButton(String name) {
        Logger.verbose("UserAddressAdapter", "[setControlButton] name: " + name);
        Logger.verbose("UserAddressAdapter", "[setControlButton] mTag: " + tag);
        switch (tag) {
            case FRAGMENT_ADDRESS_INDEX:
                if (isValidName(name)) {
                    Logger.verbose("UserAddressAdapter", "[setControlButton] activateSmithMainActivity: " + name);
                    ((UserAddressActivity) context).activateSmithMainActivity();
                } else {
                    ((UserAddressActivity) context).showView(FRAGMENT_ADDRESS_EDIT_INPUT);
                }
                break;
            case FRAGMENT_ADDRESS_EDIT:
                if (isValidName(name)) {
                    ((UserAddressActivity) context).showDeleteConfirmDialog();
                } else {
                    ((UserAddressActivity) context).showView(FRAGMENT_ADDRESS_EDIT_INPUT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final UserAddressViewHolder holder, int position) {

        final UserAddress address = addresses.get(position);
        final String name = address.getName();
        final String detail = address.getAddress();
        LinearLayout.LayoutParams params;
        // A real name wraps its height. A placeholder shows the add-address text and fills the
        // row's height.
        if (isValidName(name)) {
            holder.nameView.setText(name);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            holder.nameView.setText(context.getString(R.string.profile_add_user_address));
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        holder.nameView.setLayoutParams(params);

        String control = address.getControl();
        Logger.verbose("UserAddressAdapter", "[setControlButton] controlText: " + control);
        // Index mode always hides the edit button. Its main button shows "go" for a real address,
        // or an add icon with no text for a placeholder.
        switch (tag) {
            case FRAGMENT_ADDRESS_INDEX:
                holder.editControl.setVisibility(View.GONE);
                if (isValidName(name)) {
                    holder.control.setCompoundDrawablePadding(-50);
                    holder.control.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_profile_adress_go_normal, 0, 0);
                    holder.control.setText(context.getString(R.string.navi_go));
                } else {
                    holder.control.setCompoundDrawablePadding(-50);
                    holder.control.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_profile_adress_add_normal, 0, 0);
                    holder.control.setText("");
                }
                break;
            case FRAGMENT_ADDRESS_EDIT:
                // The name view already holds the placeholder text for invalid names, so this test
                // picks out placeholder rows. Those rows get only an add button, while real rows
                // get delete and edit buttons. The padding is a negative pixel value, set the same
                // way in every branch.
                if (context.getString(R.string.profile_add_user_address).equals(holder.nameView.getText().toString())) {
                    holder.editControl.setVisibility(View.GONE);
                    holder.control.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_profile_adress_add_normal, 0, 0);
                    holder.control.setText("");
                    holder.control.setCompoundDrawablePadding(-50);
                } else {
                    holder.control.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_profile_adress_delete_normal, 0, 0);
                    holder.control.setText("");
                    holder.control.setCompoundDrawablePadding(-50);
                    holder.editControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_profile_adress_edit_normal, 0, 0);
                    holder.editControl.setText("");
                    holder.editControl.setCompoundDrawablePadding(-50);
                    holder.editControl.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Rows without detail hide both the divider and the detail text, and clear the text so a
        // recycled row shows nothing stale.
        if (!TextUtils.isEmpty(detail)) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailView.setText(detail);
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.detailView.setVisibility(View.GONE);
            holder.detailView.setText("");
        }

        holder.control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects moves since binding. It is
                // sent as a 1-based string: the first row gives "1".
                currentPosition = String.valueOf(holder.getAdapterPosition() + 1);
                ((UserAddressActivity) context).setAddressNumber(currentPosition);
                if (isValidName(name)) {
                    ((UserAddressActivity) context).setName(name);
                    ((UserAddressActivity) context).setAddress(detail);
                }
                setControlButton(name);
            }
        });

        // Unlike the main control, the edit button always opens the edit input, whatever the mode
        // and name.
        holder.editControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = String.valueOf(holder.getAdapterPosition() + 1);
                ((UserAddressActivity) context).setAddressNumber(currentPosition);
                if (isValidName(name)) {
                    ((UserAddressActivity) context).setName(name);
                    ((UserAddressActivity) context).setAddress(detail);
                }
                ((UserAddressActivity) context).showView(FRAGMENT_ADDRESS_EDIT_INPUT);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
