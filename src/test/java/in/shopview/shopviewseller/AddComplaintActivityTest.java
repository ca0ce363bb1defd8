/*
 * Robolectric tests of the complaint screen against the stub server. Each test resets the backend,
 * stores store id 101 in the response cache, inserts one seller row, opens the screen for order
 * 5001 and waits until the first subject has loaded. The tests then click through the screen and
 * check both what it shows (toasts, dialogs, the subject text, whether it finishes) and what the
 * stub server holds in its state, such as the complaints list and the pictures map.
 */
package in.shopview.shopviewseller;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.models.Seller;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddComplaintActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ActivityController<AddComplaintActivity> controller;
    private AddComplaintActivity activity;
    private TextView subject;

    @Before
    public void open() {
        // Must run first: it resets the stub state and drains replies still owed to an earlier
        // test.
        Backend.start();
        // The screen takes its store id from the response cache; aRefusalIsShownAndTheScreenStays
        // overwrites it with an unknown id.
        GlobalMethods.saveResponse("selected_store_id", "101");
        new Select().from(Seller.class).execute();
        ContentValues seller = new ContentValues();
        seller.put("seller_id", "1");
        seller.put("seller_name", "Asha Rao");
        Cache.openDatabase().insert("Seller", null, seller);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddComplaintActivity.class).putExtra("order_id", "5001");
        controller = Robolectric.buildActivity(AddComplaintActivity.class, intent).setup();
        activity = controller.get();
        subject = (TextView) activity.findViewById(R.id.subject);
        // setup() only sends the subjects request; await idles the main looper until the reply has
        // filled in the first subject.
        Backend.await("the subjects", () -> subject.getText().toString().equals("Wrong item delivered"));
    }

    private static JSONObject lastComplaint() {
        JSONArray all = StubServer.state().optJSONArray("complaints");
        // The newest complaint is the last element; the stub holds three before a post, so the
        // next one is numbered CMP0004.
        return all.optJSONObject(all.length() - 1);
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void theFirstSubjectIsPreselected() {
        // The preselected text itself is already waited for in open(); this checks that the
        // subject row can be used.
        assertTrue(subject.isEnabled());
    }

    @Test
    public void aSubjectChosenInThePickerIsShownAndPosted() {
        activity.findViewById(R.id.subject_layout).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("Choose Subject", picker.getStringExtra("spinnerFor"));
        // Robolectric records started activities without launching them, so the test builds the
        // picker from the recorded intent itself.
        FakeSpinnerActivity spinner = Robolectric.buildActivity(FakeSpinnerActivity.class, picker).setup().get();
        ListView list = (ListView) spinner.findViewById(R.id.list);
        assertEquals(5, list.getCount());
        // Picks the third of the five rows, which the stub posts with subject_id "3".
        list.performItemClick(null, 2, 2);
        // The screen shows the choice only after it resumes, so the test pauses and resumes it.
        controller.pause().resume();
        assertEquals("Late delivery", subject.getText().toString());

        activity.findViewById(R.id.post).performClick();
        Backend.await("the complaint", () -> lastComplaint().optString("complaint_num").equals("CMP0004"));
        assertEquals("3", lastComplaint().optString("subject_id"));
        // Lets every outstanding reply be handled so none reaches the next test.
        Backend.awaitReplies();
    }

    @Test
    public void postsTheComplaintWithItsImage() throws Exception {
        // Permissions are granted before the click so that the picker opens instead of a
        // permission request.
        ImagePick.grantPermissions();
        activity.findViewById(R.id.add_image).performClick();
        ImagePick.pickFrom(activity, dir.getRoot());
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        ((EditText) activity.findViewById(R.id.description)).setText("The customer refused the delivery.");
        activity.findViewById(R.id.post).performClick();
        // The type check comes first so that dialogText never casts a dialog of another kind.
        Backend.await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && dialogText().startsWith("Complaint posted"));
        assertEquals("Complaint posted #CMP0004", dialogText());

        JSONObject complaint = lastComplaint();
        assertEquals("101", complaint.optString("store_id"));
        assertEquals("5001", complaint.optString("order_id"));
        assertEquals("Wrong item delivered", complaint.optString("complaint_subject"));
        JSONObject first = complaint.optJSONArray("replies").optJSONObject(0);
        assertEquals("The customer refused the delivery.", first.optString("reply_content"));
        // The reply's image field holds the key under which the stub stored the uploaded picture.
        assertTrue(StubServer.state().optJSONObject("pictures").has(first.optString("image")));

        ShadowDialog.getLatestDialog().dismiss();
        // The screen finishes from the dialog's dismissal, which only runs once the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutThePermissionsNoPickerOpens() {
        activity.findViewById(R.id.add_image).performClick();
        // Feeds a denial of both permissions directly, under request code 100.
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("You need to give this app required permissions.", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The only started activity is the permission request from the click; after the denial
        // nothing else, such as a picker, is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusalIsShownAndTheScreenStays() {
        // The stub knows no store 999 and answers "Store not found".
        GlobalMethods.saveResponse("selected_store_id", "999");
        activity.findViewById(R.id.post).performClick();
        Backend.await("the refusal", () -> "Store not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The refused post added nothing, so the stub still holds its three complaints.
        assertEquals(3, StubServer.state().optJSONArray("complaints").length());
    }

    @Test
    public void cancelCloses() {
        activity.findViewById(R.id.cancel).performClick();
        // Cancel finishes the screen without waiting on any request.
        assertTrue(activity.isFinishing());
    }
}
