/*
 * Last step of store registration. The screen shows the country, state, city, area and pin code
 * passed in the launching intent, collects street address, landmark and pin code, and posts the
 * whole registration to the seller-register endpoint. The other registration fields are read from
 * shared preferences, and the seller id comes from the first locally stored Seller row. Three
 * searchable spinners form a cascade: choosing a state fetches its cities, and choosing a city
 * fetches its areas. Each fetch is a master-list POST whose reply refills the matching list,
 * name-to-id map and adapter. A success reply opens AfterStoreRegistrationActivity in a fresh
 * task.
 */
package in.shopview.shopviewseller.store_registration;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.activeandroid.query.Select;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Seller;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddStoreAddressActivity extends AppCompatActivity {

    /**
     * Shared by the three list loaders and created on first use. registerStore uses a dialog of
     * its own instead.
     */
    private CustomDialog customDialog;

    private SearchableSpinner spinnerState, spinnerCity, spinnerArea;
    private TextView location_address;
    private EditText edt_store_address, edt_address_landmark, edt_address_pin_code;
    private ImageView editAddress ;
    private ArrayAdapter<String> adapterStates, adapterCities, adapterAreas;

    private ArrayList<String> statesList = new ArrayList<>();
    private ArrayList<String> citiesList = new ArrayList<>();
    private ArrayList<String> areaList = new ArrayList<>();

    /**
     * Each spinner's list holds display names in server order, and the map beside it turns a
     * chosen name back into its id. Two entries with the same name share one key, so both resolve
     * to the id of the later entry.
     */
    private Map<String, String> statesMap = new HashMap<String, String>();
    private Map<String, String> citiesMap = new HashMap<String, String>();
    private Map<String, String> areasMap = new HashMap<String, String>();

    /**
     * Each stays "-1" until the user picks a row in the matching spinner.
     */
    private String selected_state_id = "-1", selected_city_id = "-1", selected_area_id = "-1";
    private String country,state,city,area,pin_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_store_address);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinnerState = findViewById(R.id.spinnerState);
        spinnerCity = findViewById(R.id.spinnerCity);
        spinnerArea = findViewById(R.id.spinnerArea);
        location_address = findViewById(R.id.location_address);
        edt_store_address =  findViewById(R.id.edt_store_address);
        edt_address_landmark =  findViewById(R.id.edt_address_landmark);
        edt_address_pin_code =  findViewById(R.id.edt_address_pin_code);
        editAddress = findViewById(R.id.editAddress);
        editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // getExtras must not be null, and getString returns null for a missing key. A null shows
        // as "null" in the label below, and Android's JSONObject.put drops a key whose value is
        // null, so that field is left out of the request.
        country = getIntent().getExtras().getString("country");
        state = getIntent().getExtras().getString("state");
        city = getIntent().getExtras().getString("city");
        area = getIntent().getExtras().getString("area");
        pin_code = getIntent().getExtras().getString("pin_code");

        // Area "A", city "C" and state "S" show as "A, C, S".
        location_address.setText(area + ", "+city+", "+state);

        spinnerState.setTitle("Select State");
        spinnerCity.setTitle("Select City");
        spinnerArea.setTitle("Select Area");

        // Each adapter is bound to the list object itself. The loaders therefore refill these
        // lists in place and call notifyDataSetChanged instead of building new adapters.
        adapterStates = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, statesList);
        adapterStates.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerState.setAdapter(adapterStates);

        adapterCities = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, citiesList);
        adapterCities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCity.setAdapter(adapterCities);

        adapterAreas = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, areaList);
        adapterAreas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setAdapter(adapterAreas);

        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The spinner index picks the name at the same index in statesList, and the map
                // turns that name into the id sent when fetching the state's cities.
                selected_state_id = statesMap.get(statesList.get(i));
                loadCities(selected_state_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same lookup as for states. The chosen city's id then drives the area request,
                // which replaces the area list and map.
                selected_city_id = citiesMap.get(citiesList.get(i));
                loadAreas(selected_city_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // End of the cascade, so nothing further is fetched.
                selected_area_id = areasMap.get(areaList.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Makes the toolbar's up arrow behave like the back button.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    public void onNextClick(View view) {
        // Only the street address is required; landmark and pin code may be empty. The background
        // is reset first so an earlier error highlight clears once the field is filled.
        edt_store_address.setBackgroundResource(R.drawable.bg_edit_text);
        if(edt_store_address.getText().toString().isEmpty()) {
            edt_store_address.setBackgroundResource(R.drawable.bg_edit_text_error);
            return;
        }
        // The three typed values are written to shared preferences before the request goes out, so
        // they stay stored whether or not registration succeeds.
        GlobalMethods.saveValueInSharedPreferences(this,"temp__store_address", edt_store_address.getText().toString());
        GlobalMethods.saveValueInSharedPreferences(this,"temp__store_landmark", edt_address_landmark.getText().toString());
        GlobalMethods.saveValueInSharedPreferences(this,"temp__store_pincode", edt_address_pin_code.getText().toString());

        registerStore();
    }

    /**
     * Builds {mod: "STATE", data_arr: {country_id}} and posts it to master-list. The reply's
     * data.success array supplies state_id and state_name pairs.
     */
    private void loadStates(String country_id) {
        try{

            if(customDialog == null) {
                customDialog = new CustomDialog(this);
            }

            // HERE GOES THE PARAMS
            JSONObject data_arr = new JSONObject();
            JSONObject postData = new JSONObject();

            data_arr.put("country_id", country_id);
            postData.put("mod", "STATE");
            postData.put("data_arr", data_arr);

            JsonObjectRequest data_req = new JsonObjectRequest("https://console.storefront.example/sapi/v3/master-list", postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // Old entries are cleared before parsing. A reply without data or without a
                    // success array throws a NullPointerException inside the try, the catch
                    // swallows it, and the list stays empty.
                    statesList.clear();
                    statesMap.clear();
                    customDialog.hide();

                    try {
                        JSONArray responseArr = response.optJSONObject("data").optJSONArray("success");
                        for(int i=0; i<responseArr.length(); i++) {
                            String id = responseArr.getJSONObject(i).optString("state_id");
                            String name = responseArr.getJSONObject(i).optString("state_name");

                            statesList.add(name);
                            statesMap.put(name, id);
                        }
                        adapterStates.notifyDataSetChanged();
                    }catch (Exception e) {}

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.hide();

                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every master-list call and the registration request send the same API
                    // headers from GlobalMethods.
                    return GlobalMethods.getApiHeaders();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(data_req);
            // The dialog is shown after the request is queued; the reply listener or the error
            // listener hides it.
            customDialog.show();

        }catch (Exception e) {

        }
    }



    /**
     * Same request shape as loadStates, with mod "CITY" and state_id. The reply's city_id and
     * city_name pairs fill citiesList and citiesMap.
     */
    private void loadCities(String state_id) {
        try{

            if(customDialog == null) {
                customDialog = new CustomDialog(this);
            }

            // HERE GOES THE PARAMS
            JSONObject data_arr = new JSONObject();
            JSONObject postData = new JSONObject();

            data_arr.put("state_id", state_id);
            postData.put("mod", "CITY");
            postData.put("data_arr", data_arr);

            JsonObjectRequest data_req = new JsonObjectRequest("https://console.storefront.example/sapi/v3/master-list", postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    citiesList.clear();
                    citiesMap.clear();
                    customDialog.hide();

                    try {
                        JSONArray responseArr = response.optJSONObject("data").optJSONArray("success");
                        for(int i=0; i<responseArr.length(); i++) {
                            // optString returns an empty string for a missing key, so an entry
                            // without these fields adds an empty name and id rather than stopping
                            // the loop.
                            String id = responseArr.getJSONObject(i).optString("city_id");
                            String name = responseArr.getJSONObject(i).optString("city_name");

                            citiesList.add(name);
                            citiesMap.put(name, id);
                        }
                        adapterCities.notifyDataSetChanged();
                    }catch (Exception e) {}

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.hide();

                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(data_req);
            customDialog.show();

        }catch (Exception e) {

        }
    }

    /**
     * Same pattern with mod "AREA" and city_id. The reply's area_id and area_name pairs fill
     * areaList and areasMap.
     */
    private void loadAreas(String city_id) {
        try{

            if(customDialog == null) {
                customDialog = new CustomDialog(this);
            }

            // HERE GOES THE PARAMS
            JSONObject data_arr = new JSONObject();
            JSONObject postData = new JSONObject();

            data_arr.put("city_id", city_id);
            postData.put("mod", "AREA");
            postData.put("data_arr", data_arr);

            JsonObjectRequest data_req = new JsonObjectRequest("https://console.storefront.example/sapi/v3/master-list", postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    areaList.clear();
                    areasMap.clear();
                    customDialog.hide();

                    try {
                        JSONArray responseArr = response.optJSONObject("data").optJSONArray("success");
                        for(int i=0; i<responseArr.length(); i++) {
                            String id = responseArr.getJSONObject(i).optString("area_id");
                            String name = responseArr.getJSONObject(i).optString("area_name");

                            areaList.add(name);
                            areasMap.put(name, id);
                        }
                        // Redraws the area spinner with the new names. selected_area_id changes
                        // only when the area listener fires.
                        adapterAreas.notifyDataSetChanged();
                    }catch (Exception e) {}

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    customDialog.hide();

                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(data_req);
            customDialog.show();

        }catch (Exception e) {

        }
    }

    /**
     * Assembles the STORE_REG payload from shared preferences, this screen's fields and the intent
     * extras, then posts it to seller-register. It uses its own progress dialog, not the shared
     * one.
     */
    private void registerStore() {

        try{


            final CustomDialog progressDialog = new CustomDialog(this);
            // HERE GOES THE PARAMS
            JSONObject postData = new JSONObject();
            JSONObject dataArr = new JSONObject();

            // Empty string when no Seller row is stored locally; see getSellerId.
            dataArr.put("seller_id", getSellerId());
            // Store and owner details come from shared preferences through getValue.
            dataArr.put("store_name", getValue("temp_store_name"));
            dataArr.put("owner_name", getValue("temp_owner_name"));
            dataArr.put("business_type", getValue("temp_store_type_id"));
            dataArr.put("business_speciality", getValue("temp_business_speciality"));
            dataArr.put("address", edt_store_address.getText().toString());
            dataArr.put("landmark", edt_address_landmark.getText().toString());
            // The put below overwrites "pincode" with the typed pin code, or with this one from
            // the intent extra (the map's) when the field is empty.
            dataArr.put("pincode", pin_code);

            dataArr.put("country_name", country);
            dataArr.put("state_name", state);
            dataArr.put("city_name", city);
            dataArr.put("area_name", area);

            dataArr.put("pincode", edt_address_pin_code.getText().toString().isEmpty() ? pin_code : edt_address_pin_code.getText().toString());

            // Coordinates are sent as the strings stored under these keys, without parsing.
            dataArr.put("latitude", getValue("temp_store_latitude"));
            dataArr.put("longitude", getValue("temp_store_longitude"));

            dataArr.put("other_biz_type", getValue("temp_other_store_type_name"));
            dataArr.put("contact_person", getValue("temp_contact_name"));
            dataArr.put("contact_mobile", getValue("temp_contact_mobile"));
            dataArr.put("contact_email", getValue("temp_contact_email"));

            // PAN number, GST number and reference number always go out as empty strings from this
            // screen.
            dataArr.put("pan_number", "");
            dataArr.put("gst_number", "");


            // The device's Firebase token is sent as google_device_id.
            dataArr.put("google_device_id", FirebaseInstanceId.getInstance().getToken());
            dataArr.put("reference_number", "");

            postData.put("mod", "STORE_REG");
            postData.put("data_arr", dataArr);

            Log.d("DATA DATA DATA", "mod: " + postData.optString("mod"));
            RequestQueue queue = Volley.newRequestQueue(this);

            JsonObjectRequest sendDataReq = new JsonObjectRequest("https://console.storefront.example/sapi/v3/seller-register", postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    progressDialog.hide();

                    try {
                        // Only a status_message equal to "success", in any letter case, counts as
                        // success. Any other message is shown to the user as a toast.
                        if(response.optString("status_message").equalsIgnoreCase("success")) {
                            Intent intent = new Intent(AddStoreAddressActivity.this, AfterStoreRegistrationActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // NEW_TASK together with CLEAR_TASK clears the current task, so
                            // pressing back on the next screen does not return to the registration
                            // screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("status","000");
                            intent.putExtra("store_id","");
                            intent.putExtra("password","");
                            startActivity(intent);
                            finish();
                        }else {
                            Toast.makeText(AddStoreAddressActivity.this, response.optString("status_message"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e) {

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts and HTTP errors end up here and show the generic network-error
                    // text.
                    progressDialog.hide();
                    GlobalMethods.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            // One-minute timeout (1 * 60 * 1000 ms). With a retry count below zero, Volley makes
            // no further attempt after a timeout, so this request is not resent.
            sendDataReq.setRetryPolicy(new DefaultRetryPolicy(1 * 60 * 1000, -1, 1));
            queue.add(sendDataReq);
            progressDialog.show();
        }catch (Exception e) {}

    }


    /**
     * Reads one value from shared preferences through GlobalMethods.
     */
    private String getValue(String key) {
        return GlobalMethods.getFromSharedPreferences(this, key);
    }

    /**
     * Takes the first Seller row stored through ActiveAndroid. On an empty table, get(0) throws,
     * and the catch returns an empty string.
     */
    private String getSellerId() {
        try{
            Seller row = new Select().from(Seller.class).execute().get(0);
            return row.getSeller_id();
        }catch (Exception e) {
            return "";
        }
    }

}
