/*
 * Exercises the scan-to-cart screen for store 101 in online mode. scan() presses the scan button,
 * answers the scanner request with a code and waits for the lookup dialog to close; after that the
 * cart rows and the total line are checked. Rice comes in at Rs. 120, and salt at Rs. 28, since
 * 268 - 2 × 120 = 28, so each total is the sum of quantity times price. Row buttons change
 * quantities, a minus at quantity one opens the row's swipe instead, and tapping a row's content
 * removes that row after a delay.
 */
package in.shopview.shopviewseller.smartcart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import me.sudar.zxingorient.ZxingOrient;

import static in.shopview.shopviewseller.Screens.row;
import static in.shopview.shopviewseller.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanCartActivityTest {

    /**
     * Two codes the lookup answers with a product; 1234 further down is one it does not.
     */
    private static final String RICE = "8900000000011", SALT = "8901000000011";

    private ScanCartActivity activity;
    private RecyclerView list;
    private TextView total;

    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanCartActivity.class)
                .putExtra("store_name", "Asha Fresh Mart").putExtra("store_id", "101").putExtra("mode", "online");
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        activity = Robolectric.buildActivity(ScanCartActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        total = (TextView) activity.findViewById(R.id.totalAmount);
    }

    /** Scans one code through the scan button and waits for its lookup. */
    private void scan(String code) {
        activity.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // Checking the request code ties the result below to the scanner request the button
        // started.
        assertEquals(ZxingOrient.REQUEST_CODE, scan.requestCode);
        // The scanned code travels in the SCAN_RESULT extra of a RESULT_OK result.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        // The wait ends when the latest dialog is no longer showing, so scan() needs a lookup that
        // shows a dialog.
        Backend.await("the lookup of " + code, () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aScannedProductComesInAtItsMrpAndTheTotalFollows() {
        assertEquals("Total: Rs. 0", total.getText().toString());
        scan(RICE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Basmati Rice", text(row(list, 0), R.id.txt_cart_a_name));
        assertEquals("Golden Harvest", text(row(list, 0), R.id.txt_cart_a_category));
        assertEquals("1 kg", text(row(list, 0), R.id.txt_cart_a_counter));
        // The price shows the unit price, Rs. 120, and at quantity 1 the total equals it.
        assertEquals("Rs. 120", text(row(list, 0), R.id.txt_cart_a_price));
        assertEquals("1", text(row(list, 0), R.id.txt_cart_a_qty));
        assertEquals("Total: Rs. 120", total.getText().toString());
    }

    @Test
    public void scanningAProductAgainRaisesItsQuantity() {
        scan(RICE);
        scan(SALT);
        // A repeat scan raises the quantity of the existing row instead of adding one, so the
        // order stays rice, then salt.
        scan(RICE);
        assertEquals(Arrays.asList("Basmati Rice", "Iodised Salt"), Screens.column(list, R.id.txt_cart_a_name));
        assertEquals(Arrays.asList("2", "1"), Screens.column(list, R.id.txt_cart_a_qty));
        // 2 × 120 + 1 × 28 = 268.
        assertEquals("Total: Rs. 268", total.getText().toString());
    }

    @Test
    public void plusAndMinusChangeTheQuantityAndTheTotal_minusAtOneOffersTheDeleteInstead() {
        scan(RICE);
        row(list, 0).findViewById(R.id.view_cart_a_plus).performClick();
        row(list, 0).findViewById(R.id.view_cart_a_plus).performClick();
        assertEquals("3", text(row(list, 0), R.id.txt_cart_a_qty));
        // Two plus presses take 1 to 3, and 3 × 120 = 360; the two minus presses below bring it
        // back to 1 and Rs. 120.
        assertEquals("Total: Rs. 360", total.getText().toString());
        row(list, 0).findViewById(R.id.view_cart_a_minus).performClick();
        row(list, 0).findViewById(R.id.view_cart_a_minus).performClick();
        assertEquals("Total: Rs. 120", total.getText().toString());
        SwipeLayout swipe = (SwipeLayout) row(list, 0).findViewById(R.id.swipelayout_car_a_main);
        // At quantity 1, minus does not go lower; it opens the swipe to reveal the delete action.
        swipe.findViewById(R.id.view_cart_a_minus).performClick();
        // the swipe settles frame by frame, as drawing would drive it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        swipe.computeScroll();
        assertEquals(SwipeLayout.Status.Open, swipe.getOpenStatus());
        // That minus leaves the quantity at 1 and the total at Rs. 120.
        assertEquals("1", text(row(list, 0), R.id.txt_cart_a_qty));
        assertEquals("Total: Rs. 120", total.getText().toString());
    }

    @Test
    public void deleteRemovesTheRowOnceItHasSlidOut_evenWhenAnotherRowGoesMeanwhile() {
        scan(RICE);
        scan(SALT);
        // Tapping the content of both rows starts both removals, and the rows stay listed until
        // their slide-out ends.
        row(list, 0).findViewById(R.id.layout_cart_a_swipe_content).performClick();
        row(list, 1).findViewById(R.id.layout_cart_a_swipe_content).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second both rows are gone, so the second removal still finds its row after the
        // first row has left.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Total: Rs. 0", total.getText().toString());
    }

    @Test
    public void anUnknownOrCancelledScanLeavesTheCartAsItWas() {
        activity.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult cancelled = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result carries no data and must start no lookup, so no dialog exists at all.
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, ShadowDialog.getLatestDialog());
        scan("1234");
        // An unknown code shows this toast and adds no row.
        assertEquals("No product found for this code", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
