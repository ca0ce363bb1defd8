package in.shopview.shopviewseller;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChangeOrderStatusActivityTest {

    private ChangeOrderStatusActivity activity;

    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeOrderStatusActivity.class)
                .putExtra("order_id", "5001").putExtra("status", "other").putExtra("store_id", "101");
        activity = Robolectric.buildActivity(ChangeOrderStatusActivity.class, intent).setup().get();
        TextView reason = (TextView) activity.findViewById(R.id.reason);
        Backend.await("the decline reasons", () -> reason.getText().toString().equals("Store closed"));
    }

    @Test
    public void declinesTheOrderWithTheShownReasonAndComment() {
        ((EditText) activity.findViewById(R.id.comment)).setText("Closed for Diwali");
        activity.findViewById(R.id.change_status).performClick();
        Backend.await("the declined order", () -> StubServer.state().optJSONArray("orders").optJSONObject(0).optString("order_status").equals("9"));
        assertEquals("3", StubServer.state().optJSONArray("orders").optJSONObject(0).optString("reason_id"));
        assertEquals("Closed for Diwali", StubServer.state().optJSONArray("orders").optJSONObject(0).optString("reason_comment"));
    }
}
