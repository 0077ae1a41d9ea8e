/*
 * Provides a form with old, new and repeated password fields, checks the input when confirm is
 * tapped, and hands the values to the host as Handler messages; cancel sends its own message. The
 * host activity must implement PasswordResetListener, and it is told about this screen on every
 * resume. onActivityCreated finds the views, and onResume attaches watchers that clear a field's
 * error once it has text, along with both button listeners, so that order is needed.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.parking.json.WidgetUtils;

import com.velranor.velranor.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ResetPasswordFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private PasswordResetListener listener;
    /**
     * Set only by the private constructor that newInstance uses, and receives every message the
     * buttons send.
     */
    private Handler handler;
    private Context context;

    private ProgressBar progressBar;

    private TextInputEditText oldPasswordEdit;
    private TextInputLayout oldPasswordLayout;
    private TextInputEditText newPasswordEdit;
    private TextInputLayout newPasswordLayout;
    private TextInputEditText repeatPasswordEdit;
    private TextInputLayout repeatPasswordLayout;

    private Button confirmButton;
    private TextView cancelButton;

    /**
     * Kept so onResume can remove the watcher from the previous resume before adding a new one;
     * without that, each resume would stack one more watcher on the field.
     */
    private TextWatcher oldPasswordWatcher;
    private TextWatcher newPasswordWatcher;
    private TextWatcher repeatPasswordWatcher;

    public ResetPasswordFragment() {
    }

    /**
     * The ValidFragment lint check, which flags non-default fragment constructors, is silenced for
     * this constructor.
     */
    @SuppressLint("ValidFragment")
    private ResetPasswordFragment(Handler handler) {
        this.handler = handler;
    }

    public static ResetPasswordFragment newInstance(Handler handler) {
        return new ResetPasswordFragment(handler);
    }

    /**
     * The progress bar is found in onActivityCreated, so calls made before then do nothing.
     */
    public void hideProgress() {
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views are looked up in the fragment's own view, which a copy restored after a rotation has
     * even when its container is gone. Error display is enabled up front so setError can show text.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        confirmButton = getView().findViewById(R.id.profile_reset_password_confirm);
        cancelButton = getView().findViewById(R.id.profile_reset_cancel);

        oldPasswordEdit = getView().findViewById(R.id.profile_reset_password_old_edit);
        oldPasswordLayout = getView().findViewById(R.id.profile_reset_password_old_text);
        oldPasswordLayout.setErrorEnabled(true);

        newPasswordEdit = getView().findViewById(R.id.profile_reset_password_new_edit);
        newPasswordLayout = getView().findViewById(R.id.profile_reset_password_new_text);
        newPasswordLayout.setErrorEnabled(true);

        repeatPasswordEdit = getView().findViewById(R.id.profile_reset_password_new_repeat_edit);
        repeatPasswordLayout = getView().findViewById(R.id.profile_reset_password_new_repeat_text);
        repeatPasswordLayout.setErrorEnabled(true);

        progressBar = getView().findViewById(R.id.profile_reset_password_progressbar);
    }

    /**
     * Fails at attach time with a RuntimeException unless the host implements
     * PasswordResetListener; the host is also kept as the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PasswordResetListener) {
            listener = (PasswordResetListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_reset_password, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Listeners are attached here rather than at creation, so each resume replaces them with fresh
     * ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        oldPasswordEdit.removeTextChangedListener(oldPasswordWatcher);
        oldPasswordEdit.addTextChangedListener(oldPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An error is cleared only once the field has text; erasing the field back to
                // empty does not bring the error back.
                if(s.length() > 0) {
                    oldPasswordLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        newPasswordEdit.removeTextChangedListener(newPasswordWatcher);
        newPasswordEdit.addTextChangedListener(newPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(s.length() > 0) {
                    newPasswordLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        repeatPasswordEdit.removeTextChangedListener(repeatPasswordWatcher);
        repeatPasswordEdit.addTextChangedListener(repeatPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(s.length() > 0) {
                    repeatPasswordLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Checks run in a fixed order on trimmed text: all three fields non-empty, then all at
        // least 6 characters, then the two new entries equal. The first failing check sets its
        // message on that field and empty error text on the other two. Example: old "abcde", new
        // "abcdef", repeat "abcdef" passes the empty checks but stops at the old-password length
        // check.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                String newPassword = newPasswordEdit.getText().toString().trim();
                String newPasswordRepeat = repeatPasswordEdit.getText().toString().trim();

                if (TextUtils.isEmpty(oldPassword)) {
                    oldPasswordLayout.setError(getString(R.string.plz_input_pw));
                    newPasswordLayout.setError("");
                    repeatPasswordLayout.setError("");
                    return;
                }

                if (TextUtils.isEmpty(newPassword)) {
                    newPasswordLayout.setError(getString(R.string.plz_input_pw));
                    oldPasswordLayout.setError("");
                    repeatPasswordLayout.setError("");
                    return;
                }

                if (TextUtils.isEmpty(newPasswordRepeat)) {
                    repeatPasswordLayout.setError(getString(R.string.plz_input_pw));
                    oldPasswordLayout.setError("");
                    newPasswordLayout.setError("");
                    return;
                }

                // The length is measured after trimming, so "  abc12  " counts as 5 characters and
                // is rejected.
                if (oldPassword.length() < 6) {
                    oldPasswordLayout.setError(getString(R.string.input_pw_length_error));
                    newPasswordLayout.setError("");
                    repeatPasswordLayout.setError("");
                    return;
                }

                if (newPassword.length() < 6) {
                    newPasswordLayout.setError(getString(R.string.input_pw_length_error));
                    oldPasswordLayout.setError("");
                    repeatPasswordLayout.setError("");
                    return;
                }

                if (newPasswordRepeat.length() < 6) {
                    repeatPasswordLayout.setError(getString(R.string.input_pw_length_error));
                    oldPasswordLayout.setError("");
                    newPasswordLayout.setError("");
                    return;
                }

                // A mismatch shows a dialog and leaves the field errors as they were.
                if(!newPasswordRepeat.equals(newPassword)){
                    WidgetUtils.showNoticeDialog(getActivity(),
                            getString(R.string.profile_reset_password_new_password_error));
                    return;
                }

                // Every check passed, so all three fields get empty error text before the values
                // are sent.
                oldPasswordLayout.setError("");
                newPasswordLayout.setError("");
                repeatPasswordLayout.setError("");

                // message codes handled by the host's handler: old password, new password, confirm
                handler.obtainMessage(117,
                        oldPassword).sendToTarget();
                // Messages to one Handler are handled in send order, so the host receives both
                // passwords before the confirm message.
                handler.obtainMessage(116,
                        newPassword).sendToTarget();
                handler.obtainMessage(109,
                        "fragment_profile_reset_password").sendToTarget();
            }
        });

        // Cancel performs no validation and only notifies the host through the handler.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // message code handled by the host's handler: cancel
                handler.obtainMessage(108,
                        "fragment_profile_reset_password").sendToTarget();
            }
        });
        // The host is told which screen is showing on every resume, using the same name that the
        // handler messages carry.
        if (null != listener) {
            listener.onNavigate(Uri.parse("fragment_profile_reset_password"));
        }
    }

    /**
     * Must be implemented by the hosting activity, as onAttach enforces.
     */
    public interface PasswordResetListener {
        void onNavigate(Uri uri);
    }

}
