/*
 * Robolectric tests for the screen that sets a store's map position. Each test seeds the cached
 * selected store and grants location permissions, then opens SetStoreLocationActivity with a
 * store_id extra. Simulated GPS fixes go through the shadow LocationManager, and onNextClick is
 * then driven to check the toast, the stub server's store record and the cached store details. The
 * helpers must run in order: open comes first, because deviceAt, tapTheMap and mapFragment all
 * read activity, and map is only non-null after open's settle has run the getMapAsync callback.
 */
package in.shopview.shopviewseller.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.places.ui.PlacePickerActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetStoreLocationActivityTest {

    private SetStoreLocationActivity activity;
    /**
     * Set by the getMapAsync callback registered in open; it stays null until the main looper has
     * run that callback.
     */
    private GoogleMap map;

    @Before
    public void seedTheSelectedStore() throws Exception {
        // Backend is started before each test; the other tests read the stub server's state
        // through StubServer.state().
        Backend.start();
        // Written by the home screen when a store is chosen; this screen patches its coordinates
        GlobalMethods.saveResponse("selected_store_details", new JSONObject()
                .put("store_info", new JSONObject().put("store_id", "101").put("store_name", "Asha Fresh Mart")
                        .put("latitude", "18.5074").put("longitude", "73.8077"))
                .put("dashboard_option", new org.json.JSONArray()).toString());
        // Both location permissions are granted before any activity exists; the permission test
        // revokes them again before it opens the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * setup() drives the activity through create, start and resume, and the store id goes in as a
     * String extra. The looper is then idled, so the map callback and any camera move posted at
     * start have run before the caller asserts.
     */
    private void open(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetStoreLocationActivity.class).putExtra("store_id", storeId);
        activity = Robolectric.buildActivity(SetStoreLocationActivity.class, intent).setup().get();
        mapFragment().getMapAsync(googleMap -> map = googleMap);
        settle();
    }

    private SupportMapFragment mapFragment() {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Runs main-looper work due within the next 100 ms of simulated time. It is called after
     * opening and after each fix, so posted callbacks such as camera moves land before the
     * assertions.
     */
    private static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Builds a GPS fix with 5 m accuracy, stamped with the current wall-clock and elapsed-realtime
     * times, and hands it to registered listeners through the shadow LocationManager.
     */
    private void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        settle();
    }

    /**
     * Sends a down and an up at the same point (10, 10), 50 ms apart, to the map fragment's root
     * view, which makes a single tap. The tap test expects this to start the place picker for a
     * result.
     */
    private void tapTheMap() {
        View view = mapFragment().getView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * The stub server's first store record, which these tests read as store 101; its seeded
     * latitude is 18.5074.
     */
    private static JSONObject store() {
        return StubServer.state().optJSONArray("stores").optJSONObject(0);
    }

    @Test
    public void theDevicesLocationCentresTheMapAndNextSavesIt() throws Exception {
        open("101");
        deviceAt(18.5204, 73.8567);
        assertEquals(18.5204, map.getCameraPosition().target.latitude, 1e-9);
        // The zoom level 16 is compared with no tolerance, so it must be set exactly.
        assertEquals(16f, map.getCameraPosition().zoom, 0f);

        // The click handler is called directly with a null view.
        activity.onNextClick(null);
        // Saving is asynchronous. The activity finishing marks the reply as handled, and only
        // after that are the toast, the server copy and the cache checked.
        Backend.await("the saved location", () -> activity.isFinishing());
        assertEquals("Location Updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("18.5204", store().optString("latitude"));
        assertEquals("73.8567", store().optString("longitude"));
        // The cached selected_store_details must hold the new latitude and still keep the other
        // store_info fields from the seed, such as store_name.
        JSONObject cached = new JSONObject(GlobalMethods.getResponse("selected_store_details")).getJSONObject("store_info");
        assertEquals("18.5204", cached.getString("latitude"));
        assertEquals("Asha Fresh Mart", cached.getString("store_name"));
    }

    @Test
    public void theLocationIsAskedForAndOnceGrantedTheDevicesFixCentresTheMap() {
        // With both permissions revoked before opening, the activity is expected to request them;
        // the test reads the request back from the shadow activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        open("101");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);

        // The permission is granted in the shadow application, and onRequestPermissionsResult is
        // then called by hand with the same request code, as the system would do after the dialog.
        // Only after this is the fix expected to move the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        deviceAt(18.5204, 73.8567);
        assertEquals(18.5204, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(73.8567, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void aPlacePickedFromTheMapIsKeptOverLaterDeviceFixes() throws Exception {
        open("101");
        deviceAt(18.5204, 73.8567);
        tapTheMap();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlacePickerActivity.class.getName(), picker.intent.getComponent().getClassName());

        // The picker's answer carries latitude and longitude as double extras. A device fix that
        // arrives later at the old point must not pull the camera away from the picked place.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 18.5590).putExtra("longitude", 73.7868));
        deviceAt(18.5204, 73.8567);
        assertEquals(new LatLng(18.5590, 73.7868).latitude, map.getCameraPosition().target.latitude, 1e-9);

        activity.onNextClick(null);
        // The expected text "18.559" is the double 18.5590 written without its trailing zero.
        Backend.await("the saved location", () -> store().optString("latitude").equals("18.559"));
        assertEquals("73.7868", store().optString("longitude"));
        Backend.awaitReplies();
    }

    @Test
    public void nothingIsSentBeforeTheMapHasAPlace() throws Exception {
        open("101");
        activity.onNextClick(null);
        assertEquals("Please set proper Store Area on Map to Continue...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The server copy still holds the seeded 18.5074, so Next with no fix and no pick sent
        // nothing.
        assertEquals("18.5074", store().optString("latitude"));
    }

    @Test
    public void theServersRefusalIsShownAndTheScreenStays() throws Exception {
        // Store 999 is opened although the cached store is 101. The stub server is expected to
        // refuse the save, and the refusal shows as the content of a MaterialDialog.
        open("999");
        deviceAt(18.5204, 73.8567);
        activity.onNextClick(null);
        // A dialog can exist before its content view is set, so both are checked before the text
        // is read.
        Backend.await("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null);
        assertEquals("Store not found", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertTrue(!activity.isFinishing());
    }
}
