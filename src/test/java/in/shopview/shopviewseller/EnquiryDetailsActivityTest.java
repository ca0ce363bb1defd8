/*
 * Opens EnquiryDetailsActivity with an enquiry id, a title, a customer name and a store id in its
 * intent. The title and subtitle are checked straight after setup. The enquiry text, reference
 * number, status and date are read only after the backend's reply fills them in. An enquiry that
 * belongs to another store produces a toast and leaves the text empty.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EnquiryDetailsActivityTest {

    /**
     * Set by open(), which each test calls before reading any view.
     */
    private EnquiryDetailsActivity activity;

    @Before
    public void start() {
        Backend.start();
    }

    private void open(String enquiryId, String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnquiryDetailsActivity.class)
                .putExtra("enquiry_id", enquiryId).putExtra("enquiry_title", "Do you deliver on Sundays?")
                .putExtra("customer_name", "Ravi Kumar").putExtra("store_id", storeId);
        activity = Robolectric.buildActivity(EnquiryDetailsActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEnquiry() {
        open("1", "101");
        assertEquals("Do you deliver on Sundays?", text(R.id.enquiry_title));
        assertEquals("Ravi Kumar", activity.getSupportActionBar().getSubtitle().toString());
        // Waits on the enquiry text, which the backend's reply fills, before reading the other
        // reply fields.
        Backend.await("the enquiry", () -> !text(R.id.enquiry_text).isEmpty());
        assertEquals("I would like my weekly groceries on Sunday morning.", text(R.id.enquiry_text));
        assertEquals("Reference#: ENQ0001", text(R.id.enquiry_number));
        assertEquals("Open", text(R.id.enquiry_status));
        assertEquals("Received: 2024-05-12 08:30:00", text(R.id.enquiry_date));
    }

    @Test
    public void anEnquiryOfAnotherStoreIsRefused() {
        // Enquiry 3 is requested with store 101 and is refused.
        open("3", "101");
        Backend.await("the refusal", () -> "Enquiry not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(R.id.enquiry_text));
    }
}
