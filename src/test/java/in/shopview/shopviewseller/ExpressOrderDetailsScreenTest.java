package in.shopview.shopviewseller;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import in.shopview.shopviewseller.activities.ExpressOrderDetailsScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExpressOrderDetailsScreenTest {

    @Before
    public void start() {
        Backend.start();
    }

    @Test
    public void anImageOrderGetsTheTotalTheStoreSets() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressOrderDetailsScreen.class)
                .putExtra("order_id", "5003").putExtra("store_id", "101");
        ExpressOrderDetailsScreen activity = Robolectric.buildActivity(ExpressOrderDetailsScreen.class, intent).setup().get();
        View orderImage = activity.findViewById(R.id.orderImage);
        Backend.await("the order", () -> orderImage.isShown());
        activity.onSetAmountClick(activity.findViewById(R.id.setButton));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.totalCost)).setText("345.5");
        dialog.findViewById(R.id.ok).performClick();
        Backend.await("the priced order", () -> StubServer.state().optJSONArray("orders").optJSONObject(2).optString("total_amount").equals("345.50"));
    }
}
