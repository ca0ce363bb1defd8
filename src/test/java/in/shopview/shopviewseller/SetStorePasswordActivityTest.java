/*
 * Tests SetStorePasswordActivity opened for store 104, with its store id and current password as
 * extras. set fills both password fields and taps Next. Success is checked by the activity
 * finishing with RESULT_OK and then by a new SignInActivity accepting the new password. Local
 * rules are checked through the fields' error texts, and a server refusal through the text on
 * screen.
 */
package in.shopview.shopviewseller;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetStorePasswordActivityTest {

    private SetStorePasswordActivity activity;

    /** Opened by AfterStoreRegistrationActivity for store 104, which must change its password. */
    @Before
    public void open() {
        Backend.start();
        // The extras carry the store id and the old password the change is made against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetStorePasswordActivity.class)
                .putExtra("store_id", "104").putExtra("password", "pass104");
        activity = Robolectric.buildActivity(SetStorePasswordActivity.class, intent).setup().get();
    }

    private void set(String password, String repeated) {
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        ((TextView) activity.findViewById(R.id.repeat_password)).setText(repeated);
        activity.findViewById(R.id.next).performClick();
    }

    private String error(int id) {
        // String.valueOf turns a missing error into the text null, so the equality check fails
        // instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    private static JSONObject store104() {
        // Index 3 of the server's stores array is store 104.
        return StubServer.state().optJSONArray("stores").optJSONObject(3);
    }

    @Test
    public void theNewPasswordIsSetAndTheStoreSignsInWithIt() {
        set("newpass104", "newpass104");
        Backend.await("the result", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A fresh sign-in with the new password reaches HomeActivity. Before the change, store
        // 104's sign-in opens ChangePasswordActivity, so the server now holds the new password.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.user_id)).setText("store104");
        ((TextView) signIn.findViewById(R.id.password)).setText("newpass104");
        signIn.findViewById(R.id.sign_in).performClick();
        Backend.await("home", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordsMustMatchAndHaveSixCharacters() {
        set("newpass104", "newpass105");
        // A mismatch marks the repeat field; the next case, five characters, is one short of the
        // six needed.
        assertEquals("Password doesn't match.", error(R.id.repeat_password));
        set("abcde", "abcde");
        assertEquals("Password must be at least 6 characters long.", error(R.id.password));
        // No dialog appears for either bad input.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusalIsShownAndTheScreenStays() throws Exception {
        // Changing the password stored on the server makes the old password in the extras wrong,
        // so the change is refused.
        store104().put("password", "changed");
        set("newpass104", "newpass104");
        Backend.await("the refusal", () -> Screens.shows(activity, "Old password is incorrect"));
        assertFalse(activity.isFinishing());
    }
}
