/*
 * Checks the About Us screen, which is opened for store "101" through PreferenceScreens before
 * each test and also used as a wizard step for store "105". A text of 50 characters or more is
 * saved to the stub's about_us field and ends with a success dialog that finishes the activity
 * with RESULT_OK. A shorter text is refused on the screen with a snackbar, and nothing is stored.
 * In the wizard, text that reaches 50 characters only through trailing spaces is refused by the
 * server with a toast, and the store's configuration_step is left unchanged.
 */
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
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.ConfigurationActivity;
import in.shopview.shopviewseller.PreferencesActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsManageFragmentTest {

    /**
     * At 72 characters, this text is above the 50-character minimum.
     */
    private static final String ABOUT = "Family-run grocery in Kothrud since 1998, fresh produce delivered daily.";

    private PreferencesActivity activity;

    @Before
    public void open() {
        Backend.start();
        activity = PreferenceScreens.open("101", PreferenceScreens.ABOUT_US);
    }

    private static String stored() throws Exception {
        // Reads about_us of the stub's first store, the field the save request writes.
        return StubServer.state().getJSONArray("stores").getJSONObject(0).getString("about_us");
    }

    @Test
    public void savesTheTextAndClosesWithSuccess() throws Exception {
        ((EditText) activity.findViewById(R.id.about_us)).setText(ABOUT);
        activity.findViewById(R.id.update).performClick();
        // The save succeeds only when the success dialog shows this exact content text.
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
        // about_us stays empty because no save request was made.
        assertEquals("", stored());
    }

    @Test
    public void aRefusedTextLeavesTheWizardStepUndone() throws Exception {
        ConfigurationActivity wizard = Wizard.open("105");
        // Tab 5 of the wizard holds this screen as its sixth step.
        Wizard.select(wizard, 5);
        // Fifty characters only with the trailing spaces, which the server does not count
        ((EditText) Wizard.step(wizard, AboutUsManageFragment.class).findViewById(R.id.about_us))
                .setText("Fresh fruit from Pune farms.                      ");
        Wizard.step(wizard, AboutUsManageFragment.class).findViewById(R.id.update).performClick();
        Backend.await("the refusal", () -> "Minimum 50 characters required!".equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for replies ensures no late save has changed the store before configuration_step
        // is read.
        Backend.awaitReplies();
        // configuration_step is still 4, so the refused step was not counted as done.
        assertEquals(4, Wizard.store("105").getInt("configuration_step"));
    }
}
