/*
 * Tests the complaint thread screen for store 101 against the stub backend. It covers loading a
 * complaint's replies, showing a cached thread again without repeating it, picking up customer
 * replies by polling, and sending text and image replies. The store id is saved before each test,
 * and each test opens complaint 1. The test then changes that complaint's replies directly in the
 * stub state to act as the customer. Every opened screen goes into opened, and each is paused,
 * stopped and destroyed after the test, so none keeps running.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.shopview.shopviewseller.utilities.GlobalMethods;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComplaintDetailsActivityTest {

    /**
     * The folder is handed to ImagePick as the place for the picked image.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final List<ActivityController<ComplaintDetailsActivity>> opened = new ArrayList<>();

    @Before
    public void startBackend() {
        Backend.start();
        // The saved store details give store 101, which is why a sent reply is stored with
        // added_by 101.
        GlobalMethods.saveResponse("selected_store_details", "{\"store_info\":{\"store_id\":\"101\"}}");
    }

    @After
    public void stopPolling() {
        // The screens are torn down in the order they were opened, including every screen of a
        // test that opened more than one.
        for (ActivityController<ComplaintDetailsActivity> c : opened) c.pause().stop().destroy();
    }

    private ComplaintDetailsActivity open(String complaintId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintDetailsActivity.class)
                .putExtra("complaint_id", complaintId).putExtra("complaint_subject", "Wrong item delivered");
        ActivityController<ComplaintDetailsActivity> c = Robolectric.buildActivity(ComplaintDetailsActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static RecyclerView list(ComplaintDetailsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private static int count(ComplaintDetailsActivity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    /**
     * This gives null when no complaint has the id.
     */
    private static JSONArray replies(String complaintId) {
        JSONArray all = StubServer.state().optJSONArray("complaints");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("complaint_id").equals(complaintId)) return all.optJSONObject(i).optJSONArray("replies");
        }
        return null;
    }

    private static void customerWrites(String id, String text) throws Exception {
        // The reply is always added to complaint 1. The id only becomes its reply_id, and it must
        // differ from ids already in the thread for the reply to count as new.
        replies("1").put(new JSONObject().put("reply_id", id).put("reply_content", text).put("added_type", "Customer")
                .put("added_by", "21").put("added_by_name", "Ravi Kumar").put("date_added", "2024-05-12 10:00:00").put("image", ""));
    }

    /** The message row at a position, laid out once so its views can be read. */
    private static View row(ComplaintDetailsActivity activity, int position) {
        RecyclerView list = list(activity);
        // The first layout gives the list its size before scrolling. scrollToPosition only applies
        // at the next layout, so a second layout is needed before the holder at that position can
        // be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(position);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper frame by frame for the given time, so smooth scrolls and delays play out. */
    private static void play(long millis) {
        // Each step is 16 ms, about one frame. play(3000) runs 188 steps, from 0 to 2992 ms, and
        // each callback a frame posts runs in its own step.
        for (long t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheThreadTheStoresRepliesOnTheRight() {
        ComplaintDetailsActivity activity = open("1");
        // Complaint 1 starts in the stub with two replies: the customer's first, then the store's.
        Backend.await("the thread", () -> count(activity) == 2);
        assertEquals("Wrong item delivered", activity.getSupportActionBar().getSubtitle().toString());
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
        View customer = row(activity, 0);
        assertEquals("I got sunflower oil instead of rice.", text(customer, R.id.message));
        assertEquals("Ravi Kumar", text(customer, R.id.sender_name));
        assertEquals(View.GONE, customer.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void theCachedThreadShowsAtOnceAndIsNotRepeated() throws Exception {
        ComplaintDetailsActivity first = open("1");
        Backend.await("the thread", () -> count(first) == 2);
        customerWrites("9", "Any update?");

        ComplaintDetailsActivity again = open("1");
        // The second screen already shows at least the two cached replies before any backend
        // reply. It must then reach 3 and stay at 3 after idling, so the fetched thread is merged,
        // not appended on top of the cache.
        assertTrue(count(again) >= 2);
        Backend.await("the new reply", () -> count(again) == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count(again));
    }

    @Test
    public void newRepliesArriveByPolling() throws Exception {
        ComplaintDetailsActivity activity = open("1");
        Backend.await("the thread", () -> count(activity) == 2);
        customerWrites("9", "Any update?");
        // The customer's reply appears on the open screen with no user action, so the screen must
        // fetch again by itself.
        Backend.await("the polled reply", () -> count(activity) == 3);
        assertEquals("Any update?", text(row(activity, 2), R.id.message));
    }

    @Test
    public void aTextReplyIsSentAndShown() {
        ComplaintDetailsActivity activity = open("1");
        Backend.await("the thread", () -> count(activity) == 2);
        EditText input = (EditText) activity.findViewById(R.id.new_message);
        input.setText("Replacement sent with the delivery boy.");
        activity.findViewById(R.id.send).performClick();
        // Right after the click, the input is cleared and the sending indicator shows. The
        // indicator hides again once the reply joins the thread.
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sending_reply).getVisibility());

        Backend.await("the reply in the thread", () -> count(activity) == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.sending_reply).getVisibility());
        assertEquals(2, list(activity).getAdapter().getItemViewType(2));
        JSONObject stored = replies("1").optJSONObject(2);
        assertEquals("Replacement sent with the delivery boy.", stored.optString("reply_content"));
        assertEquals("Store", stored.optString("added_type"));
        assertEquals("101", stored.optString("added_by"));
    }

    @Test
    public void aReplyToAnEmptyThreadLoadsTheWholeThread() throws Exception {
        // The stub's first complaint is complaint 1. Its replies are emptied so the first message
        // sent starts the thread.
        StubServer.state().optJSONArray("complaints").optJSONObject(0).put("replies", new JSONArray());
        ComplaintDetailsActivity activity = open("1");
        // With no replies the count stays 0 whether or not loading has finished, so the wait is on
        // the progress bar hiding.
        Backend.await("the empty thread", () -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        ((EditText) activity.findViewById(R.id.new_message)).setText("We are looking into it.");
        activity.findViewById(R.id.send).performClick();
        Backend.await("the reply in the thread", () -> count(activity) == 1);
        assertEquals("We are looking into it.", text(row(activity, 0), R.id.message));
    }

    @Test
    public void anImageReplyIsSentAndOpensFullSize() throws Exception {
        ComplaintDetailsActivity activity = open("1");
        Backend.await("the thread", () -> count(activity) == 2);
        // Permissions are granted before the click so the picker is reached without a permission
        // prompt.
        ImagePick.grantPermissions();
        activity.findViewById(R.id.send_image).performClick();
        ImagePick.pickFrom(activity, dir.getRoot());

        Backend.await("the image reply", () -> count(activity) == 3);
        JSONObject stored = replies("1").optJSONObject(2);
        assertEquals("Image", stored.optString("reply_content"));
        View image = row(activity, 2).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageUrlViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the same image value the stub stored for the reply, and is then built
        // from that intent to check that it shows the picked picture.
        assertEquals(stored.optString("image"), viewer.getStringExtra("image_url"));
        ImageView full = (ImageView) Robolectric.buildActivity(ImageUrlViewActivity.class, viewer).setup().get().findViewById(R.id.image);
        Backend.await("the picture full size", () -> ImagePick.showsThePicked(full));
    }

    @Test
    public void theScrollButtonsShowWhileScrollingAndJumpToTheEnds() throws Exception {
        // Thirty customer replies, numbered 10 to 39, are added to the two seeded ones, giving 32
        // rows, more than fit in 800 pixels.
        for (int i = 10; i < 40; i++) customerWrites(String.valueOf(i), "Message " + i);
        ComplaintDetailsActivity activity = open("1");
        Backend.await("the thread", () -> count(activity) == 32);
        FloatingActionButton up = (FloatingActionButton) activity.findViewById(R.id.up);
        FloatingActionButton down = (FloatingActionButton) activity.findViewById(R.id.down);
        RecyclerView list = list(activity);
        // This lets the screen's opening scroll and any posted delays finish before the
        // scroll-button checks.
        play(3000);

        list.scrollBy(0, -300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        play(3000);
        // After the up button's scroll has played out, the first visible row is row 0.
        assertEquals(0, ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        list.scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, down.getVisibility());
        play(3000);
        // With no further scrolling, three seconds of frames are expected to hide the down button
        // again.
        assertTrue(down.getVisibility() != View.VISIBLE);
    }
}
