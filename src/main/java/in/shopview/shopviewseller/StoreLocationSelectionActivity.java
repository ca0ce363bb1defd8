/*
 * Lets the seller place a store on a map and sends its coordinates, together with its locally
 * stored image, to the server. onCreate builds a text address from preferences before asking for
 * the map. When the map is ready, that address is geocoded to seed the coordinates and centre the
 * camera. After that, every camera move overwrites the coordinates with the camera centre. The
 * next button posts the store id, whichever coordinates were written last and the image looked up
 * by store id.
 */
package in.shopview.shopviewseller;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import in.shopview.shopviewseller.models.StoreImage;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreLocationSelectionActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs, which is why the satellite switch checks it first.
     */
    private GoogleMap mMap;
    private CardView satelliteSwitch;
    private AppCompatButton next;
    private ImageView satelliteImage;
    /**
     * Built by setValues; it stays null if the stored details could not be parsed.
     */
    private String address;
    /**
     * Stored as strings and written by both geocoding and the camera listener. The upload reads
     * whatever value is current, and they stay null if neither has run.
     */
    private String selected_latitude;
    private String selected_longitude;
    private String store_name,store_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_location_selection);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        //activity open close transition animation
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before getMapAsync so that the address is ready when onMapReady geocodes it.
        setValues();

        // The launching intent has to carry store_id and store_name extras.
        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        getSupportActionBar().setSubtitle(store_name);

        satelliteSwitch = (CardView) findViewById(R.id.satellite_switch);
        next = (AppCompatButton) findViewById(R.id.next);
        satelliteImage = (ImageView) findViewById(R.id.satellite_image);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        satelliteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the map is ready there is no map type to switch.
                if (mMap == null) return;
                // Toggles between satellite and normal map types; the coloured earth icon marks
                // satellite mode.
                if (mMap.getMapType()== GoogleMap.MAP_TYPE_SATELLITE){
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    satelliteImage.setImageDrawable(ContextCompat.getDrawable(Cache.getContext(), R.drawable.earth_icon_grey));
                }else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    satelliteImage.setImageDrawable(ContextCompat.getDrawable(Cache.getContext(), R.drawable.earth_icon_colored));
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the coordinates last written by geocoding or a camera move.
                uploadStoreLocation();
            }
        });


    }

    /**
     * Asks for up to five matches and uses only the first. An empty result, a null address or a
     * geocoder failure throws and is caught, so no circle is drawn and the coordinates keep their
     * previous values.
     */
    private void setLocationFromAddress(String ADDRESS_INPUT){
        try{
            Geocoder geocoder = new Geocoder(StoreLocationSelectionActivity.this);
            List<Address> addresses = geocoder.getFromLocationName(ADDRESS_INPUT, 5);
            Address location = addresses.get(0);

            Double LATITUDE=location.getLatitude();
            Double LONGITUDE=location.getLongitude();
            // Seeds the coordinates so an upload works even if the map is never dragged.
            this.selected_latitude = String.valueOf(LATITUDE);
            this.selected_longitude = String.valueOf(LONGITUDE);
            LatLng this_store_location = new LatLng(LATITUDE, LONGITUDE);

            int strokeColor = Color.parseColor("#440033FF");
            int shadeColor = Color.parseColor("#220033FF");

            // Circle radius is in metres, so this marks a 500 m area around the geocoded point.
            CircleOptions circleOptions = new CircleOptions()
                    .center(this_store_location)
                    .radius(500)
                    .strokeColor(strokeColor).fillColor(shadeColor);

            mMap.addCircle(circleOptions);

            // Zoom 16 lies within the 12 to 20 range that onMapReady sets right after this.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(this_store_location,16));

        }catch (Exception e){

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.mMap = googleMap;
        // Geocoding needs mMap to be assigned first, since it draws on the map and moves its
        // camera.
        setLocationFromAddress(address);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Keeps the user's zoom between street level 12 and close-up 20.
        mMap.setMinZoomPreference(12.f);
        mMap.setMaxZoomPreference(20.f);
        mMap.setTrafficEnabled(false);
        mMap.setBuildingsEnabled(true);
        // Coordinates follow the camera centre as it moves, so they hold where a drag ends.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // The camera target is the centre of the visible map, so the pin position is
                // wherever the centre rests.
                LatLng center = mMap.getCameraPosition().target;
                selected_latitude = String.valueOf(center.latitude);
                selected_longitude = String.valueOf(center.longitude);
            }
        });




    }

    @Override
    protected void onPause() {
        super.onPause();
        //activity close to new activity open animation
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }


    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedpreferences.getString(key, "");
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar up arrow behave like the back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the "details" preference and takes "address_info" from the first element of its
     * "success" array. For example, area "A", city "B", state "C" and country "D" give "A B C D".
     * Missing fields become "", which leaves extra spaces. Any parse failure leaves address null.
     */
    private void setValues(){
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            JSONObject jsonObject = new JSONObject(sharedPreferences.getString("details",""));
            JSONObject addressObject = jsonObject.optJSONArray("success").optJSONObject(0).optJSONObject("address_info");
            String area = addressObject.optString("area_name");
            String city = addressObject.optString("city_name");
            String state = addressObject.optString("state_name");
            String country = addressObject.optString("country_name");
            address = area+" "+city+ " "+state+" "+country;
        }catch (Exception e){

        }


    }

    private String getStoreImage(){
        try {
            // Finds the image row stored for this store; if none is found or the query fails, the
            // exception is caught and null is returned.
            StoreImage storeImage = new Select().from(StoreImage.class).where("store_id=?",store_id).executeSingle();
            return storeImage.getStore_image_content();
        }
        catch (Exception e){
            return null;
        }
    }

    private void uploadStoreLocation(){
        try{
            // Both response listeners dismiss this dialog.
            final MaterialDialog dialog = GlobalMethods.getAndShowProgressDialog(StoreLocationSelectionActivity.this);

            JSONObject mainObject = new JSONObject();
            JSONObject storeObject = new JSONObject();
            storeObject.put("store_id",store_id);
            storeObject.put("latitude", selected_latitude);
            storeObject.put("longitude", selected_longitude);

            JSONArray imageArray = new JSONArray();

            JSONObject imageObject = new JSONObject();
            // The file name is derived from the store id; for example, store "42" gives
            // "42_store_image.jpg".
            imageObject.put("file_name", store_id+"_store_image.jpg");
            // With a null image, org.json's put removes the key, so "file_data" is left out of the
            // body.
            imageObject.put("file_data",getStoreImage());
            imageArray.put(imageObject);
            storeObject.put("storeImageArr",imageArray);

            mainObject.put("data_arr",storeObject);
            // "mod" tells the shared update endpoint which operation to perform.
            mainObject.put("mod", "UPDATE_STORE_IMAGE");

            // A new request queue is created for every upload.
            RequestQueue queue = Volley.newRequestQueue(StoreLocationSelectionActivity.this);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/store-update-detail", mainObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    dialog.dismiss();
                    try {
                        String status_message = response.optString("status_message");
                        // Only a "success" status shows a toast; any other status just closes the
                        // dialog.
                        if (status_message.equalsIgnoreCase("success")) {
                            GlobalMethods.showToast(StoreLocationSelectionActivity.this, "Updated Successfully");
                        }
                    } catch (Exception e) {
                        GlobalMethods.showToast(StoreLocationSelectionActivity.this, e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    GlobalMethods.showToast(StoreLocationSelectionActivity.this, error.getMessage());
                }
            });
            // 5000 ms timeout with two retries. A backoff multiplier of 0 keeps each retry at the
            // same 5000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                    2, 0));
            queue.add(jsonObjectRequest);
        }
        catch (Exception e){
        }
    }
}
