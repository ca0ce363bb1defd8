/*
 * Robolectric tests for the store tab of HomeActivity. They cover the store details, the picture
 * slider, setting the location, adding and removing pictures, the permission check before picking,
 * and signing out. The activity controller is kept so that pause().resume() can replay the
 * lifecycle, which shows whether the screen reloads its data from saved state. Uploads and
 * removals are asynchronous, so tests poll with Backend.await until a message appears. The test
 * then checks the store JSON that StubServer.state() exposes, which some tests also edit before
 * acting.
 */
package in.shopview.shopviewseller.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import gun0912.tedimagepicker.builder.TedImagePicker;
import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.HomeActivity;
import in.shopview.shopviewseller.ImagePick;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import in.shopview.shopviewseller.activities.SetStoreLocationActivity;
import in.shopview.shopviewseller.fragments.configuration.Wizard;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreSettingsFragmentTest {

    /**
     * Gives ImagePick a fresh directory for the picked file in each test; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Kept so tests can pause and resume the same activity.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    /**
     * The picture expected to remain on the server after the first slide is deleted.
     */
    private static final String INSIDE = "https://img.store-portal.example/store/101-inside.jpg";

    @Before
    public void open() throws Exception {
        Backend.start();
        Screens.signIn("store101", "pass101");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_store);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return Screens.text(activity.getWindow().getDecorView(), id);
    }

    private ViewPager slides() {
        // The slider view wraps its ViewPager as its first child.
        return (ViewPager) ((ViewGroup) activity.findViewById(R.id.imageSlider)).getChildAt(0);
    }

    private static JSONArray storedImages() {
        // org.json hands back the contained array itself, so edits made through this result change
        // the server state the app will see.
        return StubServer.state().optJSONArray("stores").optJSONObject(0).optJSONArray("store_image");
    }

    /** The delete card of the slide at a position, brought on screen. */
    private View slidesDelete(int position) {
        // A ViewPager keeps only nearby pages as children, and not in position order. So the pager
        // is laid out at a fixed size, and the child whose left edge equals the scroll offset is
        // the page in view. With the default zero page margin, position 2 at 1080 px wide sits at
        // left 2160.
        ViewPager pager = slides();
        // Passing false jumps without smooth scrolling, so the scroll offset is final before
        // layout.
        pager.setCurrentItem(position, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Without this layout the pages have no offsets, and the comparison below could not tell
        // them apart.
        pager.layout(0, 0, 1080, 400);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i).findViewById(R.id.delete);
        }
        // Reached when no laid-out page matches, for example when the position is past the last
        // slide.
        throw new AssertionError("no slide " + position);
    }

    @Test
    public void showsTheStoreAndItsPictures() {
        assertEquals("Asha Fresh Mart", text(R.id.fullName));
        assertEquals("Grocery", text(R.id.businessType));
        assertEquals("9000000001", text(R.id.mobileNumber));
        assertEquals("asha@seller.example", text(R.id.email));
        // The location is shown as latitude and longitude joined by ", ".
        assertEquals("18.5074, 73.8077", text(R.id.location));
        // The signed-in store starts with two pictures.
        assertEquals(2, slides().getAdapter().getCount());
    }

    @Test
    public void setLocationOpensTheMapAndTheNewPlaceShowsOnReturn() throws Exception {
        activity.findViewById(R.id.setLocation).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetStoreLocationActivity.class.getName(), map.getComponent().getClassName());
        // The map screen is told which store to place through the "store_id" extra.
        assertEquals("101", map.getStringExtra("store_id"));

        // what SetStoreLocationActivity writes when a place is set
        JSONObject details = new JSONObject(GlobalMethods.getResponse("selected_store_details"));
        details.getJSONObject("store_info").put("latitude", "18.52").put("longitude", "73.85");
        GlobalMethods.saveResponse("selected_store_details", details.toString());
        // Resuming makes the fragment re-read the saved store details, so the edited coordinates
        // appear.
        controller.pause().resume();
        assertEquals("18.52, 73.85", text(R.id.location));
    }

    @Test
    public void aPickedPictureIsAddedToTheStoreAndStaysOnReturn() throws Exception {
        // With permissions already granted, the edit tap goes straight to the picker without
        // requesting them.
        ImagePick.grantPermissions();
        activity.findViewById(R.id.editIcon).performClick();
        ImagePick.pickFrom(activity, dir.getRoot());
        // The slide count rises to 3 before the upload finishes, so the new slide is shown locally
        // at once.
        assertEquals(3, slides().getAdapter().getCount());
        Backend.await("the upload", () -> Screens.shows(activity, "Store Image added!"));
        assertEquals(3, storedImages().length());
        // The server names the stored picture store_image_, then hex digits and dashes, then
        // "_.jpg", under an https address.
        assertTrue(storedImages().getString(2).matches("https://.*/store_image_[-0-9a-f]+_\\.jpg"));
        controller.pause().resume();
        // The new picture survives a resume, so the saved details now include it.
        assertEquals(3, slides().getAdapter().getCount());
    }

    @Test
    public void aPictureAddedInThisVisitCanBeRemoved() throws Exception {
        ImagePick.grantPermissions();
        activity.findViewById(R.id.editIcon).performClick();
        ImagePick.pickFrom(activity, dir.getRoot());
        Backend.await("the upload", () -> Screens.shows(activity, "Store Image added!"));
        // Index 2 is the slide that was just uploaded.
        slidesDelete(2).performClick();
        Backend.await("the removal", () -> "Store Image removed!".equals(Wizard.snackbar(activity)));
        assertEquals(2, storedImages().length());
    }

    @Test
    public void thePickerWaitsForTheCameraAndStoragePermissions() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.findViewById(R.id.editIcon).performClick();
        // Without granted permissions, the tap asks for them with request code 100 instead of
        // opening the picker.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Earlier intents are cleared, so the null check below sees only what the denial started.
        shadowOf(activity).clearNextStartedActivities();
        // With both permissions denied, the app shows a toast and starts nothing.
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("You need to give this app required permissions.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Android 13 and later never grant storage: the camera is enough there
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(TedImagePicker.PickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingASlideRemovesThePictureFromTheStoreForGood() {
        // Deletes the first of the two original pictures.
        slidesDelete(0).performClick();
        Backend.await("the removal", () -> Screens.shows(activity, "Store Image removed!"));
        assertEquals(1, slides().getAdapter().getCount());
        assertEquals(1, storedImages().length());
        // Only the other original picture is left on the server.
        assertEquals(INSIDE, storedImages().optString(0));
        controller.pause().resume();
        assertEquals(1, slides().getAdapter().getCount());
    }

    @Test
    public void aRefusedRemovalKeepsTheSlideAndSaysWhy() {
        // The picture is removed on the server beforehand, so the app's removal request is refused
        // and the slide stays in place.
        storedImages().remove(0);
        slidesDelete(0).performClick();
        Backend.await("the refusal", () -> Screens.shows(activity, "Store image not found"));
        assertEquals(2, slides().getAdapter().getCount());
    }

    @Test
    public void signOutLeavesTheScreenSignedOut() {
        activity.findViewById(R.id.signOut).performClick();
        assertTrue(activity.isFinishing());
        // Signing out from this tab resets the same two preferences as the settings tab does.
        assertEquals("none", PreferenceManager.getDefaultSharedPreferences(activity).getString("details", null));
        assertEquals("no", PreferenceManager.getDefaultSharedPreferences(activity).getString("multiple_stores", null));
    }

    @Test
    public void aStoreWhoseDetailsHaveNoPicturesCanAddOne() throws Exception {
        // The "details" preference holds the sign-in reply, and its first "success" entry is the
        // store.
        JSONObject details = new JSONObject(PreferenceManager.getDefaultSharedPreferences(activity).getString("details", ""));
        details.getJSONArray("success").getJSONObject(0).remove("store_image");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("details", details.toString()).commit();
        // A new activity is built because the current one has already read the old details.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_store);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a "store_image" key, the slider starts empty instead of failing.
        assertEquals(0, slides().getAdapter().getCount());
        ImagePick.grantPermissions();
        activity.findViewById(R.id.editIcon).performClick();
        ImagePick.pickFrom(activity, dir.getRoot());
        Backend.await("the upload", () -> Screens.shows(activity, "Store Image added!"));
        // Only the saved preference was edited, so the server still lists two pictures. The count
        // of 3 reflects the server's list plus the new picture, not 0 + 1.
        assertEquals(3, slides().getAdapter().getCount());
    }

    @Test
    public void termsOpenInTheBrowser() {
        activity.findViewById(R.id.terms).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // This tab's terms address differs from the one the settings tab opens.
        assertEquals("http://seller.store-portal.example/term_and_condition.php", terms.getDataString());
    }
}
