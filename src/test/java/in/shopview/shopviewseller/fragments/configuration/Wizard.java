package in.shopview.shopviewseller.fragments.configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.ConfigurationActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.SignInActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: opens the configuration wizard for a store, finds its steps and reads what they show. */
public final class Wizard {

    private Wizard() {
    }

    /** Opens the wizard as its callers do (extra store_id) and waits until every step has loaded. */
    public static ConfigurationActivity open(String storeId) {
        // The wizard reads the store from the "store_id" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigurationActivity.class).putExtra("store_id", storeId);
        // Taken before setup so the wait below needs at least one request made after opening.
        long opened = System.currentTimeMillis();
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        Backend.await("the wizard's steps and their data", () -> {
            settle();
            // Loaded means the stub has had no request for 400 ms after at least one since
            // opening.
            return StubServer.lastActivity() > opened && System.currentTimeMillis() - StubServer.lastActivity() > 400;
        });
        return activity;
    }

    /** Signs in at SignInActivity as a user does. */
    public static SignInActivity signIn(String user, String password) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.user_id)).setText(user);
        ((TextView) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
        return signIn;
    }

    /** Signs in a store whose configuration is pending, presses CONTINUE at "Configure" and opens the wizard so started. */
    public static ConfigurationActivity configure(String user, String password) {
        SignInActivity signIn = signIn(user, password);
        // Only a store with pending configuration gets the "Configure" dialog, so this waits for
        // it.
        dialog("Configure").getActionButton(DialogAction.POSITIVE).performClick();
        // The wizard is opened with the store_id that sign-in put into the intent it started.
        return open(shadowOf(signIn).getNextStartedActivity().getStringExtra("store_id"));
    }

    /**
     * Rebuilds the view of the step of that class as the pager does for a page it drops and shows again
     * (detach, then attach), and waits until the requests the rebuilt view makes have been answered.
     */
    public static View rebuild(ConfigurationActivity activity, Class<? extends Fragment> type) {
        // Only the first fragment of that class is rebuilt.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!type.isInstance(f)) continue;
            long asked = System.currentTimeMillis();
            // Each commitNow applies at once, so the view is destroyed before attach creates it
            // again.
            activity.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            Backend.await("the rebuilt step's data", () -> {
                settle();
                // Same quiet-stub rule as open(), counted from the rebuild so older requests do
                // not satisfy it.
                return StubServer.lastActivity() > asked && System.currentTimeMillis() - StubServer.lastActivity() > 400;
            });
            return f.getView();
        }
        throw new AssertionError("no step " + type.getSimpleName());
    }

    /** Runs the main looper, frames included, so pages and lists are laid out. */
    public static void settle() {
        // Idling for 100 ms advances the clock, so delayed posts and animation frames also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static TabLayout tabs(ConfigurationActivity activity) {
        return (TabLayout) activity.findViewById(R.id.tabs);
    }

    /** Taps the tab at a position. */
    public static void select(ConfigurationActivity activity, int position) {
        // The position must be below the tab count; getTabAt returns null otherwise.
        tabs(activity).getTabAt(position).select();
        settle();
    }

    /** The view of the wizard's step of that class. */
    public static View step(ConfigurationActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no step " + type.getSimpleName());
    }

    /** The text of the snackbar on screen, or null. */
    public static String snackbar(Activity activity) {
        // A new snackbar shows once the one before it has slid away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the 300 ms wait, up to ten settles of 100 ms each, so a snackbar has 1.3 s of
        // looper time to appear.
        for (int i = 0; i < 10; i++) {
            View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null) return ((TextView) text).getText().toString();
            settle();
        }
        return null;
    }

    /** The latest dialog, once it shows this title. */
    public static MaterialDialog dialog(String title) {
        Backend.await("the dialog " + title, () -> {
            settle();
            // The dialog must be a showing MaterialDialog with this exact title. An older dialog
            // with another title keeps the wait going.
            return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().equals(title);
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The store's live data in the stub. */
    public static JSONObject store(String storeId) {
        JSONArray stores = StubServer.state().optJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            if (stores.optJSONObject(i).optString("store_id").equals(storeId)) return stores.optJSONObject(i);
        }
        // A missing store fails the test instead of returning null.
        throw new AssertionError("no store " + storeId);
    }
}
