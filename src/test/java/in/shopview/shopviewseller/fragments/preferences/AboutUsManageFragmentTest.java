package in.shopview.shopviewseller.fragments.preferences;

import android.app.Activity;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.PreferencesActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsManageFragmentTest {

    private static final String ABOUT = "Family-run grocery in Kothrud since 1998, fresh produce delivered daily.";

    private PreferencesActivity activity;

    @Before
    public void open() {
        Backend.start();
        activity = PreferenceScreens.open("101", PreferenceScreens.ABOUT_US);
    }

    private static String stored() throws Exception {
        return StubServer.state().getJSONArray("stores").getJSONObject(0).getString("about_us");
    }

    @Test
    public void savesTheTextAndClosesWithSuccess() throws Exception {
        ((EditText) activity.findViewById(R.id.about_us)).setText(ABOUT);
        activity.findViewById(R.id.update).performClick();
        Backend.await("the success dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .equals("You have successfully configured your store."));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(ABOUT, stored());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        PreferenceScreens.settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void needsFiftyCharacters() throws Exception {
        ((EditText) activity.findViewById(R.id.about_us)).setText("Fresh groceries.");
        activity.findViewById(R.id.update).performClick();
        assertEquals("Minimum 50 characters required!", Wizard.snackbar(activity));
        assertEquals("", stored());
    }
}
