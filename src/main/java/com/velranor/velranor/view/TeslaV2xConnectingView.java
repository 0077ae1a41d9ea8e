/*
 * Shows a message while the car connects, switching to a login-failed message with a failure icon
 * when asked.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranor.velranor.R;

public class TeslaV2xConnectingView extends LinearLayout {

    private ImageView loginFailedIcon;
    private TextView messageText;

    public TeslaV2xConnectingView(Context context) {
        this(context, null);
    }

    public TeslaV2xConnectingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeslaV2xConnectingView(Context context, AttributeSet attrs, int pid) {
        super(context, attrs, pid);
        TeslaV2xConnectingView.inflate(context, R.layout.car_info_tesla_with_v2x_connecting, this);

        messageText = this.findViewById(R.id.profile_v2x_message);
        loginFailedIcon = this.findViewById(R.id.profile_v2x_message_login_failed);
    }

    /**
     * The icon and message change together: true shows the icon and the failed-login text, false
     * hides the icon and shows the connecting text.
     */
    public void setLoginFailed(boolean show) {
        loginFailedIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        messageText.setText(show ? getContext().getString(R.string.v2x_message_login_failed)
                : getContext().getString(R.string.v2x_message_connecting));
    }
}
