/*
 * Checks ComplaintAdapter's rows inside a plain host Activity, with three complaints that differ
 * only in status. It checks that each status is drawn in its own colour, and that tapping a row
 * starts ComplaintConversationActivity.
 */
package in.shopview.shopviewseller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import in.shopview.shopviewseller.adapters.ComplaintAdapter;
import in.shopview.shopviewseller.models.Complaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComplaintAdapterTest {

    private static Complaint complaint(String status) {
        Complaint c = new Complaint();
        c.setComplaint_customer_name("Ravi Kumar");
        c.setComplaint_status(status);
        c.setComplaint_title("Wrong item delivered");
        c.setComplaint_date("10 May 2024");
        c.setComplaint_text("I got sunflower oil instead of rice.");
        return c;
    }

    @Test
    public void rowsShowTheReplyStateAndOpenTheConversation() {
        // The bare host activity serves as both the context and the second constructor argument of
        // the adapter.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Complaint> complaints = new ArrayList<>();
        complaints.add(complaint("Not Replied"));
        complaints.add(complaint("Replied"));
        complaints.add(complaint("Closed"));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new ComplaintAdapter(host, host, complaints));
        host.setContentView(list);
        // measure(0, 0) uses an unspecified size. The layout then gives 480x1600, which is tall
        // enough that all three rows exist as children 0 to 2.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        // The colours line up by index with the statuses added above: Not Replied, Replied,
        // Closed.
        int[] colours = {Color.parseColor("#FF6D00"), Color.parseColor("#7DBF82"), Color.parseColor("#606060")};
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], ((TextView) list.getChildAt(i).findViewById(R.id.complaint_status)).getCurrentTextColor());
        }

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ComplaintConversationActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent carries no complaint_id, so the row opens the conversation screen
        // without saying which complaint.
        assertFalse(intent.hasExtra("complaint_id"));
    }
}
