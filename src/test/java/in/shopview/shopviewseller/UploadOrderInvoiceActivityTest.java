package in.shopview.shopviewseller;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import in.shopview.shopviewseller.utilities.Flags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UploadOrderInvoiceActivityTest {

    private UploadOrderInvoiceActivity activity;

    @Before
    public void open() {
        Backend.start();
        Flags.LIST_NEED_REFRESH = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadOrderInvoiceActivity.class).putExtra("order_id", "5001");
        activity = Robolectric.buildActivity(UploadOrderInvoiceActivity.class, intent).setup().get();
    }

    @Test
    public void anInvoiceIsSentOnlyWithItsPhotoAndAmount() {
        activity.findViewById(R.id.upload_invoice).performClick();
        assertEquals("Please upload an Image.", ShadowToast.getTextOfLatestToast());
        // What a compressed camera capture leaves behind: the stored photo, the placeholder hidden.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("file_data", Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.DEFAULT)).commit();
        activity.findViewById(R.id.no_image).setVisibility(View.GONE);
        ((EditText) activity.findViewById(R.id.order_amount)).setText("230");
        activity.findViewById(R.id.upload_invoice).performClick();
        Backend.await("the stored invoice", () -> StubServer.state().optJSONArray("orders").optJSONObject(0).has("invoice"));
        assertEquals(4, StubServer.state().optJSONArray("orders").optJSONObject(0).optJSONObject("invoice").optInt("size"));
        Backend.await("the refresh flag", () -> Flags.LIST_NEED_REFRESH);
    }
}
