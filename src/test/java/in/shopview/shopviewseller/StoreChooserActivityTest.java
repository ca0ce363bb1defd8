/*
 * Signs in through the real sign-in screen with an account that owns two stores and opens the
 * store chooser from the intent the sign-in started. It then checks the chooser's list, what
 * picking a store saves and opens, and the double-back exit. Backend.start runs before each test,
 * and a test can change the stores in StubServer's state before open() to shape the sign-in reply.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreChooserActivityTest {

    /**
     * Both fields are set by open(), so a test must call it before reading them.
     */
    private StoreChooserActivity chooser;
    private RecyclerView grid;

    @Before
    public void start() {
        Backend.start();
    }

    /** Signs in as Asha Rao (two stores) and opens the chooser the sign-in asks for. */
    private void open() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.user_id)).setText("9000000001");
        ((TextView) signIn.findViewById(R.id.password)).setText("secret1");
        signIn.findViewById(R.id.sign_in).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it; building the chooser from that intent gives it the sign-in's
        // extras.
        Backend.await("the chooser", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        chooser = Robolectric.buildActivity(StoreChooserActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        grid = (RecyclerView) chooser.findViewById(R.id.recyclerView);
    }

    @Test
    public void theChosenStoreOpensHome() throws Exception {
        open();
        assertEquals(Arrays.asList("Asha Fresh Mart", "Asha Home Needs"), Screens.column(grid, R.id.store_name));
        assertEquals(Arrays.asList("Grocery", "Others"), Screens.column(grid, R.id.business_type_name));
        // Row 1 is the second store, so the saved details must shrink to that store alone, with
        // store_id 102.
        Screens.row(grid, 1).performClick();
        Intent home = shadowOf(chooser).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(chooser.isFinishing());
        JSONObject details = new JSONObject(PreferenceManager.getDefaultSharedPreferences(chooser).getString("details", ""));
        assertEquals(1, details.getJSONArray("success").length());
        assertEquals("102", details.getJSONArray("success").getJSONObject(0).getJSONObject("storeDetail").getString("store_id"));
    }

    @Test
    public void aChosenStoreWithPendingKycOpensTheKycScreen() throws Exception {
        // Set before open() so that the sign-in reply already carries KYC status 2 for the second
        // store.
        StubServer.state().optJSONArray("stores").optJSONObject(1).put("store_kyc_status", "2");
        open();
        Screens.row(grid, 1).performClick();
        Intent kyc = shadowOf(chooser).getNextStartedActivity();
        assertEquals(UpdateKYCStatusActivity.class.getName(), kyc.getComponent().getClassName());
        assertEquals("102", kyc.getStringExtra("store_id"));
        assertEquals("3 Baner Road", kyc.getStringExtra("store_address"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        open();
        chooser.onBackPressed();
        assertEquals("Click BACK again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        // After exactly 2000 ms the earlier press no longer counts. The next press only shows the
        // toast again, and only the third, made with no time passed, finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        chooser.onBackPressed();
        assertFalse(chooser.isFinishing());
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }
}
