/*
 * Tests SignInActivity against the stub backend, with one test per kind of account the server
 * answers for. signIn types a user id and password and taps Sign in. The outcome is read from the
 * next started activity and its extras, the default shared preferences, MaterialDialogs found by
 * title, toasts, and whether the screen finishes. Quick sign in runs through a real
 * PhoneVerificationActivity whose result is handed back to the screen. Some tests change
 * StubServer.state() before signing in.
 */
package in.shopview.shopviewseller;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phoneverification.PhoneVerificationActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private SignInActivity activity;

    @Before
    public void open() {
        Backend.start();
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    private TextView field(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void signIn(String id, String password) {
        field(R.id.user_id).setText(id);
        field(R.id.password).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
    }

    /** The screen the sign-in opened next. */
    private Intent next() {
        // Waits with peek, which leaves the intent in place, then takes it with get so later
        // checks see only newer ones.
        Backend.await("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private MaterialDialog dialog(String title) {
        Backend.await("the " + title + " dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private String pref(String key) {
        // Null means the key was never written, which tests use to show a value was not saved.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null);
    }

    /** Taps Quick sign in and confirms the mobile in the phone verification it opens. */
    private void quickSignIn(String mobile) {
        field(R.id.user_id).setText(mobile);
        activity.findViewById(R.id.quick_sign_in).performClick();
        // The request appears in both started lists. The for-result entry supplies the intent to
        // replay, and the plain list confirms it opens PhoneVerificationActivity.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertOpens(PhoneVerificationActivity.class, shadowOf(activity).getNextStartedActivity());
        Activity verification = Robolectric.buildActivity(PhoneVerificationActivity.class, asked.intent).setup().get();
        // button1 confirms the mobile.
        verification.findViewById(android.R.id.button1).performClick();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(verification).getResultCode(), shadowOf(verification).getResultIntent());
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    // --- the jobs ------------------------------------------------------------------------------

    @Test
    public void theEyeShowsAndHidesThePassword() {
        ImageView eye = (ImageView) activity.findViewById(R.id.pw_visible);
        eye.performClick();
        // The first tap shows the password as plain text and colours the eye. The second tap
        // restores the password variation and the plain icon.
        assertEquals(InputType.TYPE_CLASS_TEXT, field(R.id.password).getInputType());
        assertEquals(R.drawable.view_colored, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field(R.id.password).getInputType());
        assertEquals(R.drawable.view, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStoreLoginOpensHome() throws Exception {
        signIn("store101", "pass101");
        Intent home = next();
        assertOpens(HomeActivity.class, home);
        // Home replaces the task, the sign-in screen finishes, and the reply for store 101 is
        // saved under details.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertEquals("101", new JSONObject(pref("details")).getJSONArray("success").getJSONObject(0)
                .getJSONObject("storeDetail").getString("store_id"));
    }

    @Test
    public void aSellerWithSeveralStoresChoosesOne() throws Exception {
        signIn("9000000001", "secret1");
        assertOpens(StoreChooserActivity.class, next());
        // A seller with two stores goes to the chooser with both entries saved under
        // multiple_store_details, while details stays unset.
        assertEquals("yes", pref("multiple_stores"));
        assertEquals(2, new JSONObject(pref("multiple_store_details")).getJSONArray("success").length());
        assertNull(pref("details"));
    }

    @Test
    public void aStoreWithPendingKycOpensTheKycScreen() {
        signIn("store103", "pass103");
        Intent kyc = next();
        assertOpens(UpdateKYCStatusActivity.class, kyc);
        assertEquals("103", kyc.getStringExtra("store_id"));
        // Each store detail is handed on as an extra, and the landmark is expected as an empty
        // string.
        assertEquals("4", kyc.getStringExtra("business_type"));
        assertEquals("Neha Bakes", kyc.getStringExtra("store_name"));
        assertEquals("8 Paud Road", kyc.getStringExtra("store_address"));
        assertEquals("", kyc.getStringExtra("landmark"));
        assertEquals("Neha Joshi", kyc.getStringExtra("owner_name"));
        assertEquals("neha@seller.example", kyc.getStringExtra("registration_email"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStoreThatMustChangeItsPasswordOpensChangePassword() {
        signIn("store104", "pass104");
        Intent change = next();
        assertOpens(ChangePasswordActivity.class, change);
        assertEquals("104", change.getStringExtra("store_id"));
        // The current password is passed on as old_password for the change.
        assertEquals("pass104", change.getStringExtra("old_password"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingConfigurationOffersToConfigure() {
        signIn("store105", "pass105");
        // Pending configuration brings up a Configure dialog. Its positive button opens
        // ConfigurationActivity for store 105 and finishes sign-in.
        dialog("Configure").getActionButton(DialogAction.POSITIVE).performClick();
        Intent configure = shadowOf(activity).getNextStartedActivity();
        assertOpens(ConfigurationActivity.class, configure);
        assertEquals("105", configure.getStringExtra("store_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitLeavesTheConfigurationForLater() {
        signIn("store105", "pass105");
        dialog("Configure").getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button finishes the screen without starting anything.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongCredentialsShowTheFailure() {
        signIn("store101", "wrong");
        MaterialDialog failure = dialog("Failure");
        // Wrong credentials show the server's message in a Failure dialog, and the screen stays.
        assertEquals("Invalid user id or password", failure.getContentView().getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusedStoreWithPendingKycStillOpensTheKycScreen() throws Exception {
        // Index 5 is store 106. With its KYC status set to 2 before sign-in, a Failure dialog
        // appears and the KYC screen still opens afterwards.
        StubServer.state().optJSONArray("stores").optJSONObject(5).put("store_kyc_status", "2");
        signIn("store106", "pass106");
        assertEquals("Your store has not been approved yet", dialog("Failure").getContentView().getText().toString());
        Intent kyc = next();
        assertOpens(UpdateKYCStatusActivity.class, kyc);
        assertEquals("106", kyc.getStringExtra("store_id"));
        assertEquals("Vikram Books", kyc.getStringExtra("store_name"));
    }

    @Test
    public void emptyFieldsAreNotSent() {
        signIn("store101", "");
        // The empty password is caught on the device. After the looper idles, the message is on
        // screen and no dialog has appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.shows(activity, "Please check your credentials."));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void quickSignInFetchesThePasswordOfTheVerifiedMobile() {
        quickSignIn("9000000001");
        assertOpens(StoreChooserActivity.class, next());
        // The password fetched for the verified mobile is written into the field, and the chooser
        // opens for this two-store seller.
        assertEquals("secret1", field(R.id.password).getText().toString());
    }

    @Test
    public void quickSignInOfAnUnknownMobileIsRefused() {
        quickSignIn("9111111111");
        // An unknown mobile gets a toast; the password stays empty and the screen stays open.
        Backend.await("the refusal", () -> "Mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", field(R.id.password).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
