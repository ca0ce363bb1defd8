/*
 * Robolectric tests for the push message listener. push builds a RemoteMessage from key/value
 * pairs and hands it to a newly set up service. The tests then read the posted notification by id
 * from the shadow NotificationManager, unwrap its PendingIntents into the intents they would
 * launch, and query the ActiveAndroid Notification table. Chat messages get a Reply action that
 * opens StoreChatActivity and are not stored. Other messages are stored and open the splash
 * screen, an order or a complaint, depending on their keys. Several tests post two messages to
 * check that each PendingIntent keeps its own extras.
 */
package in.shopview.shopviewseller.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.activeandroid.query.Select;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import in.shopview.shopviewseller.ComplaintDetailsActivity;
import in.shopview.shopviewseller.OrderDeepLinkActivity;
import in.shopview.shopviewseller.SplashScreenActivity;
import in.shopview.shopviewseller.activities.StoreChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopViewSellerMessageListenerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Hands a data message (key, value, ...) to the listener as the push service does. */
    private static void push(String... data) {
        Bundle bundle = new Bundle();
        // The arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        // A new service is set up for each push, so no listener instance is shared between
        // messages.
        Robolectric.setupService(ShopViewSellerMessageListener.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private static Notification shown(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static Intent opens(PendingIntent pending) {
        // getSavedIntent returns the intent the PendingIntent was built from, so target class and
        // extras can be checked without sending it.
        return shadowOf(pending).getSavedIntent();
    }

    private static List<in.shopview.shopviewseller.models.Notification> saved() {
        // Fully qualified because android.app.Notification is also imported; returns every row of
        // the local table.
        return new Select().from(in.shopview.shopviewseller.models.Notification.class).execute();
    }

    @Test
    public void aChatMessageOffersAReplyThatOpensTheChat() {
        push("from_chat", "1", "notification_id", "31", "store_id", "101", "notification_title", "Ravi Kumar",
                "notification_text", "Is the rice in stock?", "notification_image", "");
        Notification chat = shown(31);
        assertEquals("Ravi Kumar", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.sidereal.MyShopView.Chat", chat.getChannelId());
        // The first action is the inline Reply. Its RemoteInput key, key_text_reply, is the key
        // the chat screen's notification test reads the typed text under.
        Notification.Action reply = chat.actions[0];
        assertEquals("Reply", reply.title.toString());
        assertEquals("key_text_reply", reply.getRemoteInputs()[0].getResultKey());
        Intent chatScreen = opens(reply.actionIntent);
        assertEquals(StoreChatActivity.class.getName(), chatScreen.getComponent().getClassName());
        // The message's notification_id becomes the customer_id extra of the chat intent.
        assertEquals("31", chatScreen.getStringExtra("customer_id"));
        assertEquals("101", chatScreen.getStringExtra("store_id"));
        assertEquals(StoreChatActivity.class.getName(), opens(chat.contentIntent).getComponent().getClassName());
        // Chat messages are not written to the Notification table.
        assertTrue(saved().isEmpty());

        push("from_chat", "1", "notification_id", "32", "store_id", "101", "notification_title", "Meena Iyer",
                "notification_text", "Do you deliver today?", "notification_image", "");
        assertEquals("32", opens(shown(32).actions[0].actionIntent).getStringExtra("customer_id"));
        // After a second chat push, the first reply intent must still carry 31, which shows that
        // the two PendingIntents do not share extras.
        assertEquals("31", opens(reply.actionIntent).getStringExtra("customer_id"));
    }

    @Test
    public void aMessageIsShownAndKeptForTheNotificationsList() {
        push("notification_id", "41", "notification_title", "Store approved", "notification_text", "You can now sell.",
                "notification_time", "10:30 AM", "notification_image", "no_image");
        Notification shown = shown(41);
        assertEquals("Store approved", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You can now sell.", shown.extras.getString(Notification.EXTRA_TEXT));
        // With no order or complaint keys present, a tap opens the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), opens(shown.contentIntent).getComponent().getClassName());
        assertEquals(1, saved().size());
        assertEquals("Store approved", saved().get(0).getNotification_title());
        assertEquals("You can now sell.", saved().get(0).getNotification_text());
        assertEquals("10:30 AM", saved().get(0).getNotification_time());
    }

    @Test
    public void anOrderOrComplaintMessageOpensWhatItNames() {
        push("notification_id", "42", "notification_title", "New Order received", "notification_text", "Order 5001",
                "notification_image", "no_image", "order_id", "5001");
        Intent order = opens(shown(42).contentIntent);
        assertEquals(OrderDeepLinkActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("5001", order.getStringExtra("order_id"));
        // a second order, then a newer message under the first one's id
        push("notification_id", "46", "notification_title", "New Order received", "notification_text", "Order 5002",
                "notification_image", "no_image", "order_id", "5002");
        assertEquals("5002", opens(shown(46).contentIntent).getStringExtra("order_id"));
        // Posting under id 46 must leave the extras in id 42's PendingIntent untouched.
        assertEquals("5001", opens(shown(42).contentIntent).getStringExtra("order_id"));
        push("notification_id", "42", "notification_title", "New Order received", "notification_text", "Order 5003",
                "notification_image", "no_image", "order_id", "5003");
        // Posting again under id 42 replaces that notification, which now opens order 5003.
        assertEquals("5003", opens(shown(42).contentIntent).getStringExtra("order_id"));

        push("notification_id", "43", "notification_title", "Complaint raised", "notification_text", "Late delivery",
                "notification_image", "no_image", "complaint_id", "1", "complaint_subject", "Late delivery");
        Intent complaint = opens(shown(43).contentIntent);
        assertEquals(ComplaintDetailsActivity.class.getName(), complaint.getComponent().getClassName());
        assertEquals("1", complaint.getStringExtra("complaint_id"));
        assertEquals("Late delivery", complaint.getStringExtra("complaint_subject"));
    }

    @Test
    public void aMessageWithAPictureShowsItLargeAndKeepsItForTheList() throws Exception {
        File png = new File(dir.getRoot(), "offer.png");
        // A real 64x48 PNG is written to the temporary folder and passed as a file URI, so the
        // listener has an image it can actually load.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        push("notification_id", "44", "notification_title", "Order with a picture", "notification_text", "Order 5001",
                "notification_image", png.toURI().toString(), "order_id", "5001");
        // The presence of EXTRA_PICTURE shows that the big-picture style was applied.
        assertTrue(shown(44).extras.containsKey(NotificationCompat.EXTRA_PICTURE));
        // The stored row keeps the image URI exactly as it was pushed.
        assertEquals(png.toURI().toString(), saved().get(0).getImage_path());
        push("notification_id", "47", "notification_title", "Order with a picture", "notification_text", "Order 5002",
                "notification_image", png.toURI().toString(), "order_id", "5002");
        assertEquals("5002", opens(shown(47).contentIntent).getStringExtra("order_id"));
        // A second picture message must not overwrite the order extra of the first.
        assertEquals("5001", opens(shown(44).contentIntent).getStringExtra("order_id"));
    }

    @Test
    public void aMessageWithoutItsImageKeyIsKeptButNotShown() {
        // A message without the notification_image key is stored but no notification is posted, so
        // the lookup by id returns null.
        push("notification_id", "45", "notification_title", "Store approved", "notification_text", "You can now sell.");
        assertNull(shown(45));
        assertEquals(1, saved().size());
    }
}
