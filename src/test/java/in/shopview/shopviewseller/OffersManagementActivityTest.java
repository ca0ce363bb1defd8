/*
 * Opens OffersManagementActivity for store "101" and checks its ViewPager of offers against the
 * offers array in StubServer. page() makes a position current and finds the page on screen,
 * offer() looks up an offer by id in the server state, and resultDialog() waits for the
 * MaterialDialog the screen shows after a request. Together they cover the label shown for each
 * approval state, deleting an offer, broadcasting an approved offer, and the two refusals: a
 * pending offer sends nothing and an expired one shows the server's message.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersManagementActivityTest {

    private OffersManagementActivity activity;
    private ViewPager pager;

    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OffersManagementActivity.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart");
        activity = Robolectric.buildActivity(OffersManagementActivity.class, intent).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The adapter is set only once the offers have arrived, so no page can be read before
        // this.
        Backend.await("the store's offers", () -> pager.getAdapter() != null);
    }

    /** The page of the offer at this position, made current. */
    private View page(int position) {
        // Jumps without smooth scrolling, and idling the main looper lets the pager lay out the
        // new page before its children are scanned.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children too, so the current one is the child
            // whose left edge equals the scroll offset. For example, with pages 1080 px wide and
            // no margin, position 2 gives scrollX 2160.
            if (child.getLeft() == pager.getScrollX()) return child;
        }
        // Reached when no child sits at the scroll offset, for example a position past the last
        // offer.
        throw new AssertionError("no page " + position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Does a linear scan by offer_id and returns null once an offer is gone, which the delete test
     * relies on.
     */
    private static JSONObject offer(String id) {
        JSONArray all = StubServer.state().optJSONArray("offers");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("offer_id").equals(id)) return all.optJSONObject(i);
        }
        return null;
    }

    private static MaterialDialog resultDialog() {
        // A dialog of any other type does not end the wait; only a MaterialDialog counts as the
        // result.
        Backend.await("the result", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsEachOfferWithItsExpiryAndApprovalState() {
        // Four offers are expected, with pages in server order: 0 approved, 1 pending, 2 expired
        // and 3 denied.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Expires on 31-12-2030", text(page(0), R.id.expires_on));
        assertEquals("Broadcast", text(page(0), R.id.broadcast));
        assertEquals("Approval Pending", text(page(1), R.id.broadcast));
        assertEquals("Approval Denies", text(page(3), R.id.broadcast));
    }

    @Test
    public void deletingAnOfferRemovesItAndQuitClosesTheScreen() {
        page(1).findViewById(R.id.deleteOffer).performClick();
        MaterialDialog dialog = resultDialog();
        // Checked only after the result dialog is up, by which time the server has already removed
        // offer 402.
        assertNull(offer("402"));
        assertEquals("Success", dialog.getTitleView().getText().toString());
        assertEquals("Offer deleted successfully", dialog.getContentView().getText().toString());
        // The dialog's positive button is what closes the screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void broadcastingAnApprovedOfferSendsIt() {
        page(0).findViewById(R.id.broadcast).performClick();
        assertEquals("Offer broadcast to customers", resultDialog().getContentView().getText().toString());
        assertEquals(1, offer("401").optInt("broadcast_count"));
    }

    @Test
    public void anOfferAwaitingApprovalIsNotBroadcast() throws Exception {
        page(1).findViewById(R.id.broadcast).performClick();
        // No dialog should come, so nothing can be waited for. The test sleeps 300 ms and drains
        // the main looper to give a stray reply time to show.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, offer("402").optInt("broadcast_count"));
    }

    @Test
    public void anExpiredOfferIsRefusedWithTheServersMessage() {
        page(2).findViewById(R.id.broadcast).performClick();
        assertEquals("Offer has expired", resultDialog().getContentView().getText().toString());
        // broadcast_count stays 0, so the server refused the expired offer and did not just word
        // the reply differently.
        assertEquals(0, offer("403").optInt("broadcast_count"));
    }
}
