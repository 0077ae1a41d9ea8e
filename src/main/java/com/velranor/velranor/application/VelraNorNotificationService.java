/*
 * Turns Firebase data messages into system notifications and reports refreshed device tokens to
 * the backend. onMessageReceived passes the data map to showNotification, which picks a channel,
 * takes an id from the clock, and asks buildNotification for a notification. Tapping it opens
 * SmithMainActivity with extras copied from the payload. An optional image URL is fetched
 * synchronously by downloadBitmap before the notification is built. onNewToken posts the token,
 * the current user's email and the API key through VelraNorController's fire-and-forget request.
 */
package com.velranor.velranor.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SmithMainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.parking.json.Logger;
import app.parking.json.WidgetUtils;
import app.velranor.endpoint.VelraNorEndpoint;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class VelraNorNotificationService extends FirebaseMessagingService {

    private static final String TAG = "VelraNorNotificationService";

    /**
     * The extras depend on the payload's type: SHARE_POI carries poiID and countrycode, EV_TODAY a
     * url, and SYSTEM_NEWS a news_id, while any other type carries only type itself. Any exception
     * inside the builder block is logged, and a notification is still built from whatever was set
     * before it.
     */
    private Notification buildNotification(String channelId, Map<String, String> data, int notificationId) {
        Intent intent = new Intent(this, SmithMainActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing SmithMainActivity when the
        // notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data.containsKey("type")) {
            String type = data.get("type");
            Logger.verbose(TAG, "[getNotification] type: " + type);
            if (type != null) {
                intent.putExtra("type", type);
                if (type.equals("SHARE_POI")) {
                    if (data.containsKey("poiID")) {
                        intent.putExtra("poiID", data.get("poiID"));
                    }
                    if (data.containsKey("countrycode")) {
                        intent.putExtra("countrycode", data.get("countrycode"));
                    }
                } else if (type.equals("EV_TODAY")) {
                    if (data.containsKey("url")) {
                        intent.putExtra("url", data.get("url"));
                    }
                } else if (type.equals("SYSTEM_NEWS")) {
                    if (data.containsKey("news_id")) {
                        intent.putExtra("news_id", data.get("news_id"));
                    }
                }
            }
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);
        try {
            String title = data.get("title");
            String content = data.get("body");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(content)
                    .setBigContentTitle(title);
            notificationBuilder.setSmallIcon(R.drawable.notification_icon)
                    .setColor(getColor(R.color.smith_highlight_text))
                    .setContentTitle(title)
                    .setStyle(bigTextStyle)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setPriority(4);
            // A decoded image replaces the big-text style, so the expanded view shows the picture
            // instead of the full body text.
            if (data.containsKey("image")) {
                String image = data.get("image");
                if (!TextUtils.isEmpty(image)) {
                    // The download blocks the calling thread; FirebaseMessagingService runs
                    // onMessageReceived off the main thread, so network I/O is permitted here.
                    Bitmap bitmap = downloadBitmap(image);
                    if (bitmap != null) {
                        notificationBuilder.setStyle(
                                new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                    }
                }
            }
            // The notification's id is its tap's request code, so each keeps its own extras.
            // Android 12 and later require a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);
        } catch (Exception e) {
            Logger.verbose(TAG, "[getNotification] Exception: " + e.getMessage());
        }
        return notificationBuilder.build();
    }

    private void showNotification(Map<String, String> data) {
        // A payload's android_channel_id overrides the default channel taken from resources.
        String channelId = getString(R.string.notification_channel_id);
        if (data.containsKey("android_channel_id")) {
            channelId = data.get("android_channel_id");
            Logger.verbose(TAG, "[getNotification] channelId: " + channelId);
        }
        // Milliseconds truncated to int, so messages arriving in different milliseconds get
        // different ids, while two in the same millisecond would share one and the later would
        // replace the earlier.
        int notificationId = (int) System.currentTimeMillis();
        Notification notification = buildNotification(channelId, data, notificationId);
        NotificationManager notificationManager;
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs for every message on Android 8 and later; when the channel id already exists,
            // Android keeps the user's settings and applies only changes such as the name.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
        }
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Only messages with a non-empty data map are shown; a message with no data entries
            // produces no notification here.
            Logger.verbose(TAG, "Message data payload: " + remoteMessage.getData());
            showNotification(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // The refreshed token is sent to the server for the signed-in user.
        Logger.verbose(TAG, "Refreshed token");
        // The request is tagged with the endpoint's URL string, so a newer token registration
        // cancels a still-queued older one. getInstance is already set here because
        // Application.onCreate runs before any service is created.
        HashMap<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("deviceToken", s);
        params.put("deviceOS", "Android");
        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this, "https://api.service.example/V2/AddDeviceToken.php",
                params, VelraNorEndpoint.CHARGE_SMITH_ADD_DEVICE_TOKEN_API_URL.getUrl());
    }

    /**
     * Opens the URL, decodes the response body with BitmapFactory and disconnects in finally on
     * every path. It returns null on an IOException and also when the bytes cannot be decoded.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }
}
