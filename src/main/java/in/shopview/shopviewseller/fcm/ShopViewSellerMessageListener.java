/*
 * Turns incoming Firebase data messages into Android notifications. onMessageReceived reads the
 * notification fields from the data map. A message with a "from_chat" key becomes, on Android O
 * and later, a chat notification with an inline reply action. Any other message becomes a big-text
 * or big-picture notification, chosen by its "notification_image" value, and is then stored as a
 * Notification model. The builders pick the activity to open and the sound from the title and the
 * data keys. The parsed notification id serves as both the PendingIntent request code and the
 * notify id. Images are downloaded synchronously before the notification is posted.
 */
package in.shopview.shopviewseller.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.shopview.shopviewseller.ComplaintDetailsActivity;
import in.shopview.shopviewseller.OrderDeepLinkActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.SplashScreenActivity;
import in.shopview.shopviewseller.activities.StoreChatActivity;
import in.shopview.shopviewseller.models.Notification;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ShopViewSellerMessageListener extends FirebaseMessagingService {
    /**
     * When the user replies, RemoteInput returns the typed text under this key in the reply
     * intent.
     */
    private String KEY_TEXT_REPLY = "key_text_reply";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.getFrom();

        Map<String, String> data = remoteMessage.getData();
        String notificationId = data.get("notification_id");
        String notificationTitle = data.get("notification_title");
        String notificationText = data.get("notification_text");
        String notificationTime = data.get("notification_time");

        // Any value for "from_chat", even an empty one, marks a chat message. Below Android O
        // nothing is shown for it, and chat messages are never saved.
        if (data.get("from_chat") != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(ShopViewSellerMessageListener.class.getSimpleName(), "Received here!");
                sendDirectReplyNotification(data);
            }
        } else {
                // If "notification_id" does not parse as an int, the image URL is malformed or the
                // download fails, the catch below swallows the exception and no notification is
                // posted.
                try {
                    String notificationImage = data.get("notification_image");

                    // The literal "no_image" selects the text-only notification, and any other
                    // value is treated as an image URL. If the key is absent, equalsIgnoreCase
                    // throws and the catch handles it.
                    if (notificationImage.equalsIgnoreCase("no_image")){
                        sendNotification(Integer.parseInt(notificationId), notificationTitle, notificationText, data);
                    } else {
                        // Notification with image view
                        URL url = new URL(notificationImage);
                        // decodeStream returns null when the downloaded bytes cannot be decoded as
                        // an image.
                        Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
                        sendImageNotification(Integer.parseInt(notificationId), notificationTitle, notificationText, bitmap, data);
                    }
                } catch (Exception error){
                }

            // Runs even when showing the notification failed, so the saved list can hold entries
            // the user never saw.
            saveNotification(notificationId, notificationTitle, notificationText, notificationTime, data.get("notification_image"));
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * The target activity is chosen by a chain of checks, and a later match overrides an earlier
     * one. The default is the splash screen. A title containing "order" in any case opens the
     * order deep link. A complaint_id opens complaint details. For example, the title "New Order"
     * with a complaint_id set opens complaint details with the new_order sound.
     */
    private void sendNotification(int notificationId, String notificationTitle, String notificationSubject, Map<String, String> data){
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        // The sound is a raw resource addressed through an android.resource URI built from this
        // app's package name.
        Uri soundUri = Uri.parse("android.resource://"+getPackageName()+"/raw/notification_tone");

        if (notificationTitle.toLowerCase().contains("order")){
            notificationIntent = new Intent(this, OrderDeepLinkActivity.class);
            // String.valueOf turns a missing order_id into the text "null" rather than a null
            // extra.
            notificationIntent.putExtra("order_id", String.valueOf(data.get("order_id")));
            soundUri = Uri.parse("android.resource://"+getPackageName()+"/raw/new_order");
        }

        if (data.get("complaint_id") != null){
            notificationIntent = new Intent(this, ComplaintDetailsActivity.class);
            notificationIntent.putExtra("complaint_id", String.valueOf(data.get("complaint_id")));
            notificationIntent.putExtra("complaint_subject", String.valueOf(data.get("complaint_subject")));
            soundUri = Uri.parse("android.resource://"+getPackageName()+"/raw/new_order");
        }

        if (data.get("from_chat") != null){
            notificationIntent = new Intent(this, StoreChatActivity.class);
            notificationIntent.putExtra("customer_id", notificationId);
            notificationIntent.putExtra("store_id", data.get("store_id"));
        }
        // CLEAR_TOP removes any activities above the target if the target is already in the task.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is the request code here and in the other two builders, so each
        // notification keeps its own intent, and FLAG_UPDATE_CURRENT gives a repeated id the new one.
        PendingIntent contentItem = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder;
        // On Android O and later, sound comes from the channel's settings, so setSound below only
        // takes effect on older versions.
        notificationBuilder = new NotificationCompat.Builder(this, "com.sidereal.MyShopView");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notificationTitle)
                .setTicker(notificationSubject)
                .setContentText(notificationSubject)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(contentItem)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationSubject));

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling notify with an id that is already showing replaces that notification rather than
        // adding another.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Uses the same routing as sendNotification except for the complaint case. A complaint message
     * with an image therefore opens the splash or order screen. The bitmap appears only as the
     * expanded big picture, not as a large icon.
     */
    private void sendImageNotification(int notificationId, String notificationTitle, String notificationSubject, Bitmap largeIcon, Map<String, String> data){
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        Uri soundUri = Uri.parse("android.resource://"+getPackageName()+"/raw/notification_tone");

        if (notificationTitle.toLowerCase().contains("order")){
            notificationIntent = new Intent(this, OrderDeepLinkActivity.class);
            notificationIntent.putExtra("order_id", String.valueOf(data.get("order_id")));
            soundUri = Uri.parse("android.resource://"+getPackageName()+"/raw/new_order");
        }

        if (data.get("from_chat") != null){
            notificationIntent = new Intent(this, StoreChatActivity.class);
            notificationIntent.putExtra("customer_id", notificationId);
            notificationIntent.putExtra("store_id", data.get("store_id"));
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentItem = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this, "com.sidereal.MyShopView");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notificationTitle)
                .setTicker(notificationSubject)
                .setContentText(notificationSubject)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(contentItem)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon));

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Copies the raw strings into a Notification model and calls save() on it. Absent keys arrive
     * as null. The image path holds either the URL or the "no_image" marker.
     */
    public void saveNotification(String notification_id, String notification_title, String notification_text,
                                 String notification_time, String image_path){
        Notification notification = new Notification();
        notification.setNotification_id(notification_id);
        notification.setNotification_title(notification_title);
        notification.setNotification_text(notification_text);
        notification.setNotification_time(notification_time);
        notification.setImage_path(image_path);
        notification.save();
    }

    /**
     * Parses "notification_id" outside any try, so a non-numeric id throws out of
     * onMessageReceived. The same id serves as customer id, request code and notify id.
     */
    private void sendDirectReplyNotification(Map<String, String> data) {
        String notificationText = data.get("notification_text");
        String notificationTitle = data.get("notification_title");

        String replyLabel = "Your reply here!";
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY)
                .setLabel(replyLabel)
                .build();
        Intent intentReply = new Intent(this, StoreChatActivity.class);
        intentReply.putExtra("customer_id", data.get("notification_id"));
        intentReply.putExtra("store_id", data.get("store_id"));
        intentReply.putExtra("notification_id", data.get("notification_id"));
        // FLAG_MUTABLE is needed because the system writes the RemoteInput reply into this intent
        // when it is sent. An immutable intent would not carry the typed text.
        PendingIntent replayIntent = PendingIntent.getActivity(this, Integer.parseInt(data.get("notification_id")), intentReply, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Action action;
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText(notificationText);

        NotificationCompat.Builder mBuilder;
        // An empty value keeps the big-text style. The catch below handles only IOException, so a
        // missing key throws out of the method.
        if (!data.get("notification_image").isEmpty()){
            try {
                URL url = new URL(data.get("notification_image"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);

                // The picture style replaces the text style, so the expanded view shows the image
                // instead of the full text.
                style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            } catch (IOException e) {
                // After a failed download, the big-text style set above stays in place and the
                // notification is still posted.
                e.printStackTrace();
            }
        }

        // Create the reply action and add the remote input.
        action = new NotificationCompat.Action.Builder(R.mipmap.ic_launcher,
                "Reply", replayIntent).addRemoteInput(remoteInput).build();

        // Chat notifications post to their own channel, separate from orders and general alerts.
        mBuilder = new NotificationCompat.Builder(this, "com.sidereal.MyShopView.Chat");
        mBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(replayIntent)
                .setStyle(style)
                .addAction(action)
                .build();


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id as the reply request code is used here, so a newer message for that id
        // replaces the notification and its intent.
        notificationManager.notify(Integer.parseInt(data.get("notification_id")), mBuilder.build());
    }
}
