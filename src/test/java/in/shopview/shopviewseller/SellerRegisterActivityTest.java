/*
 * Walks SellerRegisterActivity through its three registration steps and the OTP step against the
 * stub backend. Helpers act as the user would: they type into and tap views of whichever fragment
 * is in R.id.container, answer the phone verification the app starts for a result, and pick rows
 * in the FakeSpinnerActivity the screen launches for choices. The reach helpers build on each
 * other, so reachOtp runs step one, verification, step two and step three in that order. Results
 * are checked in the subtitle, the default shared preferences, the snackbar, dialogs, and the
 * pending_sellers and sellers arrays of StubServer.state().
 */
package in.shopview.shopviewseller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import phoneverification.PhoneVerificationActivity;

import in.shopview.shopviewseller.fragments.registration.OTPVerifyFragment;
import in.shopview.shopviewseller.fragments.registration.RegistrationStepOneFragment;
import in.shopview.shopviewseller.fragments.registration.RegistrationStepThreeFragment;
import in.shopview.shopviewseller.fragments.registration.RegistrationStepTwoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import phoneverification.PhoneVerificationActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SellerRegisterActivityTest {

    /**
     * Kept next to the activity so that pick can pause and resume it.
     */
    private ActivityController<SellerRegisterActivity> controller;
    private SellerRegisterActivity activity;

    @Before
    public void open() {
        Backend.start();
        controller = Robolectric.buildActivity(SellerRegisterActivity.class).setup();
        activity = controller.get();
        // setup() is not enough on its own. The business types come from the backend, and step one
        // shows Grocery only once they have loaded.
        Backend.await("the business types", () -> text(R.id.business_type).equals("Grocery"));
    }

    // --- helpers: the user's steps -------------------------------------------------------------

    /** A view of the step on top (step three is added over step two). */
    private View view(int id) {
        // Ids are looked up inside the top fragment's view, so an id shared by several steps, such
        // as next, resolves to the current step's view.
        return step().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((TextView) view(id)).setText(value);
    }

    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String subtitle() {
        // String.valueOf turns a missing subtitle into the text null instead of throwing.
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    /** Fills step one, taps Next and agrees. */
    private void agreeStepOne(String mobile, String email) {
        type(R.id.store_name, "Meena Stores");
        type(R.id.owner_name, "Meena Iyer");
        type(R.id.registration_mobile_number, mobile);
        type(R.id.registration_email_id, email);
        // With valid fields, Next shows a MaterialDialog. The following line accepts it with its
        // positive button, which leads on to the mobile check.
        view(R.id.next).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Answers the phone verification the app asked for, with CONFIRM or CANCEL. */
    private void answerVerification(int button) {
        // The verification is started only after step one's backend check replies, hence the wait.
        Backend.await("the phone verification", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhoneVerificationActivity.class.getName(), asked.getComponent().getClassName());
        Activity verification = Robolectric.buildActivity(PhoneVerificationActivity.class, asked).setup().get();
        // Every caller registers 9876543210, and the verification screen must open with that
        // mobile already filled in.
        assertEquals("9876543210", ((TextView) verification.findViewById(android.R.id.edit)).getText().toString());
        verification.findViewById(button).performClick();
        // The verification's own result code and intent are handed back, so button1 (confirm) and
        // button2 (cancel) reach the registration screen exactly as set.
        shadowOf(activity).receiveResult(asked, shadowOf(verification).getResultCode(), shadowOf(verification).getResultIntent());
        // Idling runs the work the result handler posted to the main looper before the caller
        // checks the step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void reachStepTwo() {
        agreeStepOne("9876543210", "meena@shop.example");
        answerVerification(android.R.id.button1);
        // Step two is ready once it is on top and its area field shows the prompt, meaning the
        // first city's areas have loaded.
        Backend.await("the areas of the first city", () -> step() instanceof RegistrationStepTwoFragment
                && text(R.id.area).equals("Click to choose your area."));
    }

    /** Picks a row in the FakeSpinnerActivity the screen opened, then returns to the screen. */
    private void pick(String row) {
        // Takes the picker intent that the last tap started, so pick must directly follow the tap
        // that opened the chooser.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        Activity spinner = Robolectric.buildActivity(FakeSpinnerActivity.class, picker).setup().get();
        ListView list = (ListView) spinner.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row equal to the text is clicked. If no row matches, nothing is picked.
            if (list.getItemAtPosition(i).equals(row)) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // Pausing and resuming the screen mirrors the return from the picker. The tests read the
        // picked value only after this.
        controller.pause().resume();
    }

    private void reachStepThree() {
        reachStepTwo();
        view(R.id.area).performClick();
        pick("Jayanagar");
        type(R.id.store_address, "4 Temple Street");
        view(R.id.next).performClick();
        // The main looper is advanced 500 ms so that work the Next tap posts with a delay has run
        // before the step is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(step() instanceof RegistrationStepThreeFragment);
    }

    private void reachOtp() {
        reachStepThree();
        view(R.id.next).performClick();
        // Step three's Next registers with the backend, and the OTP fragment appears only after
        // the reply.
        Backend.await("the OTP step", () -> step() instanceof OTPVerifyFragment);
    }

    private static JSONObject pending(String mobile) {
        // Scans the server's pending sellers for the first entry with this mobile. It returns null
        // when none is left, which is how the tests see a pending seller removed.
        JSONArray a = StubServer.state().optJSONArray("pending_sellers");
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optString("reg_mobile").equals(mobile)) return a.optJSONObject(i);
        }
        return null;
    }

    private String snackbar() {
        // Searches from the decor view down, so the snackbar is found wherever in the window it
        // was attached. Null means no snackbar is shown.
        TextView t = findSnackbarText(activity.getWindow().getDecorView());
        return t == null ? null : t.getText().toString();
    }

    private static TextView findSnackbarText(View v) {
        // Depth-first search. A view with the Material snackbar text id is returned at once;
        // otherwise children are searched in order and the first hit wins.
        if (v.getId() == com.google.android.material.R.id.snackbar_text) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findSnackbarText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    // --- the jobs ------------------------------------------------------------------------------

    @Test
    public void stepOneChecksTheSellerAndTheMobileThenGoesToStepTwo() {
        // The starting subtitle confirms step one is on top before any input.
        assertEquals("Basic Information. Step 1/3", subtitle());
        reachStepTwo();
        assertEquals("Address Information. Step 2/3", subtitle());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // With the type left at Grocery, step one stores 1 as the business type, and the email is
        // kept for the later steps.
        assertEquals("1", prefs.getString("temp_business_type", null));
        assertEquals("meena@shop.example", prefs.getString("temp_reg_email", null));
    }

    @Test
    public void stepTwoLoadsThePlacesAndGoesOnOnceAnAreaIsPicked() {
        reachStepTwo();
        // The first country, state and city are filled in for the user. Next stays disabled until
        // an area is picked.
        assertEquals("India", text(R.id.country));
        assertEquals("Karnataka", text(R.id.state));
        assertEquals("Bengaluru", text(R.id.city));
        assertFalse(view(R.id.next).isEnabled());
        view(R.id.state).performClick();
        pick("Kerala");
        // Changing the state reloads the cities and areas: Kochi becomes the city and the area
        // resets to its prompt.
        Backend.await("the areas of Kochi", () -> text(R.id.city).equals("Kochi") && text(R.id.area).equals("Click to choose your area."));
        view(R.id.area).performClick();
        pick("Edappally");
        assertTrue(view(R.id.next).isEnabled());
        type(R.id.store_address, "4 Temple Street");
        view(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(step() instanceof RegistrationStepThreeFragment);
        assertEquals("Contact Information. Step 3/3", subtitle());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The picked place is saved by id: India 1, Kerala 2, Kochi 21 and Edappally 212.
        assertEquals("1", prefs.getString("temp_country_id", null));
        assertEquals("2", prefs.getString("temp_state_id", null));
        assertEquals("21", prefs.getString("temp_city_id", null));
        assertEquals("212", prefs.getString("temp_area_id", null));
    }

    @Test
    public void stepThreeRegistersAPendingSellerAndAsksForTheOtp() {
        reachOtp();
        JSONObject seller = pending("9876543210");
        assertEquals("Meena Stores", seller.optString("store_name"));
        assertEquals("meena@shop.example", seller.optString("reg_email"));
        // Area 112 is Jayanagar, the area reachStepThree picks in the first city. The fields from
        // all three steps end up in the pending seller.
        assertEquals("112", seller.optString("area_id"));
        assertEquals("4 Temple Street", seller.optString("address"));
        assertEquals("Meena Iyer", seller.optString("contact_person"));
        // The store id the server gave the pending seller is also kept locally for the OTP step.
        assertEquals(seller.optString("store_id"),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("temp_store_id", null));
    }

    @Test
    public void theOtpFromTheSmsMakesASellerAndTheAppStartsOver() {
        reachOtp();
        String storeId = pending("9876543210").optString("store_id");
        // The OTP is read straight from the server's pending entry, standing in for the user
        // reading the SMS.
        type(R.id.otp, pending("9876543210").optString("otp"));
        view(R.id.next).performClick();
        Backend.await("the restart", () -> activity.isFinishing());
        // Once the OTP is accepted, the pending entry is gone and a seller with this mobile and
        // the new store id has been appended to the end of sellers.
        assertNull(pending("9876543210"));
        JSONArray sellers = StubServer.state().optJSONArray("sellers");
        JSONObject seller = sellers.optJSONObject(sellers.length() - 1);
        assertEquals("9876543210", seller.optString("mobile"));
        assertEquals(storeId, seller.optJSONArray("store_ids").optString(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("in.shopview.shopviewseller.SplashScreenActivity", next.getComponent().getClassName());
        // The app restarts at the splash screen with FLAG_ACTIVITY_CLEAR_TASK, so no registration
        // screen stays on the back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    // --- rules and refusals --------------------------------------------------------------------

    @Test
    public void aRegisteredMobileIsRefusedWithTheServersMessage() {
        agreeStepOne("9000000001", "new@shop.example");
        // 9000000001 already belongs to a seller on the server. The refusal text comes from the
        // server's reply, and no phone verification is started.
        Backend.await("the refusal", () -> "This mobile number is already registered.".equals(snackbar()));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void stepThreeShowsTheServersRefusal() throws Exception {
        reachStepThree();
        // A seller with the same mobile is added after step one's check has passed. The
        // registration in step three then fails, the step stays on top, and no pending seller is
        // created.
        StubServer.state().optJSONArray("sellers").put(new JSONObject().put("mobile", "9876543210"));
        view(R.id.next).performClick();
        Backend.await("the refusal", () -> "This mobile number is already registered.".equals(snackbar()));
        assertTrue(step() instanceof RegistrationStepThreeFragment);
        assertNull(pending("9876543210"));
    }

    @Test
    public void stepOneMarksTheFirstBadField() {
        type(R.id.store_name, "Meena Stores");
        type(R.id.owner_name, "Meena Iyer");
        type(R.id.registration_mobile_number, "9876543210");
        // The email lacks an @, so validation stops on that field with an error and no agreement
        // dialog appears.
        type(R.id.registration_email_id, "meena.shop.example");
        view(R.id.next).performClick();
        assertEquals("Enter valid Email Id", String.valueOf(((TextView) view(R.id.registration_email_id)).getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void othersAsksForTheBusinessTypesName() {
        view(R.id.business_type).performClick();
        pick("Others");
        type(R.id.store_name, "Meena Stores");
        type(R.id.owner_name, "Meena Iyer");
        type(R.id.registration_mobile_number, "9876543210");
        type(R.id.registration_email_id, "meena@shop.example");
        view(R.id.next).performClick();
        // Choosing Others puts a dialog asking for the type's name in front of the agreement.
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Toy Shop");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog agreement = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Agreement", agreement.getTitleView().getText().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The typed name is stored before the agreement is accepted, while business type 20 is
        // stored only after it.
        assertEquals("Toy Shop", prefs.getString("other_business_type", null));
        agreement.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("20", prefs.getString("temp_business_type", null));
        // The test ends once the mobile check has started an activity, which shows the flow went
        // on after the agreement.
        Backend.await("the mobile check", () -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void aCancelledVerificationStaysOnStepOne() {
        agreeStepOne("9876543210", "meena@shop.example");
        // button2 cancels the verification, so the screen must not move on to step two.
        answerVerification(android.R.id.button2);
        assertTrue(step() instanceof RegistrationStepOneFragment);
    }

    @Test
    public void stepTwoPreselectsTheStoredCurrentPlace() {
        // The current place names are committed before step one, so step two selects them instead
        // of the first entries. Next is enabled at once because an area is already chosen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("temp_current_state_name", "Kerala")
                .putString("temp_current_city_name", "Kochi").putString("temp_current_area_name", "Kakkanad").commit();
        agreeStepOne("9876543210", "meena@shop.example");
        answerVerification(android.R.id.button1);
        Backend.await("the preselected area", () -> step() instanceof RegistrationStepTwoFragment && text(R.id.area).equals("Kakkanad"));
        assertEquals("Kerala", text(R.id.state));
        assertEquals("Kochi", text(R.id.city));
        assertTrue(view(R.id.next).isEnabled());
    }

    @Test
    public void previousStepsBack() {
        reachStepThree();
        view(R.id.previous).performClick();
        // Going back needs an idle main looper before the step is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step() instanceof RegistrationStepTwoFragment);
        assertEquals("Address Information. Step 2/3", subtitle());
        view(R.id.previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step() instanceof RegistrationStepOneFragment);
        // Step one still shows the value typed earlier, so going back keeps the input.
        assertEquals("Meena Stores", text(R.id.store_name));
    }
}
