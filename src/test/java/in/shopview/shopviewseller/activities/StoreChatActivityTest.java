/*
 * Robolectric tests for the chat screen between store 101 and one customer. Each test opens
 * StoreChatActivity with a customer_id extra and waits on Backend until the RecyclerView's adapter
 * holds the expected count. It then checks bound rows, the action-bar subtitle and the stub
 * server's store_chats state. Replies go through the new_message box and the send button and are
 * checked both in the list and in the server copy. The notification test builds the launch intent
 * with RemoteInput results itself, which covers a reply typed outside the screen.
 */
package in.shopview.shopviewseller.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.ImageUrlViewActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.MessageAdapter;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreChatActivityTest {

    private StoreChatActivity activity;
    private RecyclerView list;

    @Before
    public void start() {
        Backend.start();
    }

    private static Intent chat(Object customerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreChatActivity.class).putExtra("store_id", "101");
        // Puts customer_id as an int extra when given an Integer and as a String otherwise, so
        // tests can check that both extra types open the same thread; any other object type fails
        // the String cast.
        if (customerId instanceof Integer) return intent.putExtra("customer_id", (int) (Integer) customerId);
        return intent.putExtra("customer_id", (String) customerId);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(StoreChatActivity.class, intent).setup().get();
        // list is looked up once, right after setup, and the helpers reuse it.
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private String subtitle() {
        CharSequence s = activity.getSupportActionBar().getSubtitle();
        // Returns an empty string while no subtitle is set, so await conditions can call equals
        // without a null check.
        return s == null ? "" : s.toString();
    }

    private View row(int position) {
        // Scrolling and then idling the main looper makes the RecyclerView lay out and bind the
        // position. findViewHolderForAdapterPosition returns null for a position that is not
        // bound, and itemView would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches store_chats for the chat of store 101 with the given customer and returns its
     * messages. It returns an empty array when there is no such chat, as for a customer who has
     * not chatted yet.
     */
    private static JSONArray stored(String customerId) {
        JSONArray all = StubServer.state().optJSONArray("store_chats");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (c.optString("store_id").equals("101") && c.optString("customer_id").equals(customerId)) return c.optJSONArray("messages");
        }
        return new JSONArray();
    }

    @Test
    public void showsTheThreadWithTheCustomer() {
        open(chat("21"));
        Backend.await("the thread", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Ravi Kumar", subtitle());
        assertEquals("Is the rice fresh stock?", text(row(0), R.id.message));
        assertEquals("Ravi Kumar", text(row(0), R.id.sender_name));
        // Row 0 is the customer's message and is bound as a SenderMessageViewHolder. Row 1 is the
        // store's own message, bound as a ReceiverMessageViewHolder and named after the store.
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof MessageAdapter.SenderMessageViewHolder);
        assertEquals("Asha Fresh Mart", text(row(1), R.id.sender_name));
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof MessageAdapter.ReceiverMessageViewHolder);
    }

    @Test
    public void sendsAReplyAndShowsIt() {
        open(chat("21"));
        Backend.await("the thread", () -> list.getAdapter().getItemCount() == 2);
        EditText box = (EditText) activity.findViewById(R.id.new_message);
        box.setText("We open at 8 on Sundays.");
        activity.findViewById(R.id.send).performClick();
        // The box is already empty right after the click, before the reply reaches the server.
        assertEquals("", box.getText().toString());
        Backend.await("the reply in the thread", () -> list.getAdapter().getItemCount() == 3);
        // Index 2 is the reply that follows the two seeded messages; added_type Store marks it as
        // sent by the store.
        JSONObject reply = stored("21").optJSONObject(2);
        assertEquals("We open at 8 on Sundays.", reply.optString("message_content"));
        assertEquals("Store", reply.optString("added_type"));
        // The sending_reply indicator is hidden again once the reply has come back.
        assertEquals(View.GONE, activity.findViewById(R.id.sending_reply).getVisibility());
    }

    @Test
    public void aCustomerKnownFromAnEnquiryGetsANewChat() {
        // Customer 24 has no chat yet, but the subtitle is still expected to show the name, known
        // from an enquiry. The first reply creates the chat, so it is stored at index 0.
        open(chat("24"));
        Backend.await("the customer's name", () -> subtitle().equals("Farah Khan"));
        assertEquals(0, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.new_message)).setText("It is back in stock.");
        activity.findViewById(R.id.send).performClick();
        Backend.await("the reply in the thread", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("It is back in stock.", stored("24").optJSONObject(0).optString("message_content"));
    }

    @Test
    public void anUnknownCustomerIsRefusedAndTheUnsentTextPutBack() {
        open(chat("77"));
        Backend.await("the refusal", () -> "Customer not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());

        // The reset keeps the toast from opening the screen from satisfying the next await, which
        // must see the toast from the refused send.
        ShadowToast.reset();
        EditText box = (EditText) activity.findViewById(R.id.new_message);
        box.setText("Hello?");
        activity.findViewById(R.id.send).performClick();
        Backend.await("the refused reply", () -> "Customer not found".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the unsent text is expected back in the box.
        assertEquals("Hello?", box.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.sending_reply).getVisibility());
    }

    @Test
    public void anImageInAMessageOpensFullSize() {
        open(chat("22"));
        Backend.await("the thread", () -> list.getAdapter().getItemCount() == 1);
        // Tapping the message image is expected to start ImageUrlViewActivity, with the message's
        // image URL as the image_url extra.
        row(0).findViewById(R.id.image).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageUrlViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://api.example/chat-images/3.jpg", image.getStringExtra("image_url"));
    }

    @Test
    public void aCustomerIdPutAsAnIntOpensTheSameChat() {
        // The int 21 must load the same thread, and the same subtitle, as the string "21".
        open(chat(21));
        Backend.await("the thread", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Ravi Kumar", subtitle());
    }

    @Test
    public void aReplyTypedInTheChatNotificationIsSentAndTheNotificationCancelled() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted under id 21 on the chat channel plays the part of the pushed
        // message. Opening the chat with notification_id "21" is expected to cancel it, which
        // leaves the shadow manager empty.
        manager.notify(21, new Notification.Builder(app, "com.sidereal.MyShopView.Chat")
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Ravi Kumar").build());

        Intent intent = chat("21").putExtra("notification_id", "21");
        Bundle typed = new Bundle();
        typed.putCharSequence("key_text_reply", "Coming right up");
        // Puts the typed text into the intent as RemoteInput results under key_text_reply, in the
        // form a reply typed into a notification arrives in.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_text_reply").build()}, intent, typed);
        open(intent);

        // Cancellation is checked straight after setup, before any wait on the reply.
        assertEquals(0, shadowOf(manager).size());
        Backend.await("the reply in the thread", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Coming right up", stored("21").optJSONObject(2).optString("message_content"));
    }
}
