/*
 * Lets a seller set a store's location by centring a map on it, then sends the coordinates to the
 * server. Once the map is ready, a single device fix (when fine location is granted, at once or
 * after the prompt) moves the camera near the user. Tapping the map opens a place picker, and its
 * result also moves the camera. A camera-move listener copies the camera's centre into latitude
 * and longitude, which onNextClick sends as an UPDATE_GEO_LOCATION request; on success the cached
 * selected_store_details JSON gets the same coordinates and the activity closes.
 */
package in.shopview.shopviewseller.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.ShopViewTextView;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.Map;

import org.json.JSONObject;

public class SetStoreLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private ShopViewTextView message;
    /**
     * "0.0" marks a coordinate not yet chosen. Both are replaced, as strings, from the camera
     * target on every camera move.
     */
    private String latitude = "0.0", longitude = "0.0";
    private OnLocationUpdatedListener onLocationUpdatedListener;
    /**
     * Request code for the permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSIONS = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_location_set);
        Toolbar toolbar = findViewById(R.id.toolbar);
        message = findViewById(R.id.message);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Update Store Location");
        message.setText("Select Store Location on Map in order to reach your customers easily!");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs once the map has loaded; until then mMap is null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNextClick(View v) {
        // Compares strings, so a centre exactly on the equator or the prime meridian also counts
        // as unset. For example, latitude "0.0" with longitude "77.5" is refused.
        if (!latitude.equalsIgnoreCase("0.0") && !longitude.equalsIgnoreCase("0.0")) {
            updateGeoTag(getIntent().getExtras().getString("store_id"), latitude, longitude);
        } else {
            Toast.makeText(this, "Please set proper Store Area on Map to Continue...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap mGoogleMap) {
        mMap = mGoogleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Zoom is limited to 12 through 20; the level 16 used when moving the camera falls inside
        // that range.
        mMap.setMinZoomPreference(12.0f);
        mMap.setMaxZoomPreference(20.0f);
        mMap.setTrafficEnabled(false);
        mMap.setBuildingsEnabled(true);
        try {
            // Kept in a field so onRequestPermissionsResult can start the same one-fix request
            // once permission is granted.
            onLocationUpdatedListener = new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                }
            };
            // The device location only moves the camera, once, so a later fix cannot move it away
            // from the place the user chose. The coordinates come from the camera-move listener
            // below, not from this fix.
            // Android 12+ ignores a request for fine location made without coarse location.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                SmartLocation.with(this).location().oneFix().start(onLocationUpdatedListener);
            } else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any tap opens the place picker instead of moving to the tapped point; the tapped LatLng
        // is ignored.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onSearchClick();
            }
        });
        // Fires repeatedly during drags and during camera animations, so the fields end up holding
        // the final centre. This listener is the only place that sets them.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                LatLng latLng = mMap.getCameraPosition().target;
                latitude = String.valueOf(latLng.latitude);
                longitude = String.valueOf(latLng.longitude);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follows the order of the requested array, so index 0 is fine location; the
        // coarse result is not checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refused, the place is still chosen by moving the map or picking it.
        if (requestCode == LOCATION_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            SmartLocation.with(this).location().oneFix().start(onLocationUpdatedListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by onSearchClick. A cancelled picker returns a different
        // result code and leaves the camera where it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(this, data);
            LatLng latLng = place.getLatLng();
            // The animation triggers the camera-move listener, so the picked place becomes the
            // coordinates to send.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
        }
    }

    /**
     * builder.build can throw when Google Play services is missing or needs an update. The empty
     * catch means the tap then does nothing.
     */
    public void onSearchClick() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(this);
            startActivityForResult(intent, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the progress dialog before sending. Success is a "status" of "200"; any other reply
     * shows the server's status_message in an alert. No retry policy is set, so Volley's default
     * applies.
     */
    private void updateGeoTag(String store_id, String latitude, String longitude) {
        try {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.show();
            JSONObject jsonObject = new JSONObject();
            JSONObject dataArray = new JSONObject();
            dataArray.put("store_id", store_id);
            dataArray.put("latitude", latitude);
            dataArray.put("longitude", longitude);
            jsonObject.put("mod", "UPDATE_GEO_LOCATION");
            jsonObject.put("data_arr", dataArray);
            RequestQueue rq = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/store-update-detail", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    try {
                        if (response.optString("status").equalsIgnoreCase("200")) {
                            Toast.makeText(SetStoreLocationActivity.this, "Location Updated!", Toast.LENGTH_SHORT).show();
                            updateData();
                        } else {
                            GlobalMethods.showAlert(SetStoreLocationActivity.this, response.optString("status_message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure only closes the dialog, with no message, and the user can press
                    // next again.
                    dialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            rq.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the activity's latitude and longitude into store_info of the cached store JSON, so
     * screens that read that cache see the new location. finish runs only after the save. If the
     * cache or store_info is missing, the exception is caught and the activity stays open.
     */
    private void updateData() {
        try {
            JSONObject savedObj = new JSONObject(GlobalMethods.getResponse("selected_store_details"));
            savedObj.optJSONObject("store_info").put("latitude", latitude);
            savedObj.optJSONObject("store_info").put("longitude", longitude);
            GlobalMethods.saveResponse("selected_store_details", savedObj.toString());
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
