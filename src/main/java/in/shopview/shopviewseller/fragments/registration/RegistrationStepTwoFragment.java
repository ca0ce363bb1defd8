/*
 * Collects a seller's store address for registration step 2 of 3, with country, state, city and
 * area chosen through a cascade of GET requests. Each response goes to handleOutput, which fills
 * that level's display list and name-to-id map, picks a default entry and requests the next level
 * down, so loading runs country, state, city, area. Tapping a location field hands its list to
 * FakeSpinnerActivity through GlobalData.dataList and records the level under "spinnerDemandedBy";
 * onResume then applies the picked name and reloads every level below it. Chosen ids live in
 * default SharedPreferences under "temp_..." keys, and Next stays disabled until an area is set.
 */
package in.shopview.shopviewseller.fragments.registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.FakeSpinnerActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistrationStepTwoFragment extends Fragment {

    private AppCompatButton next, previous;
    /**
     * Cached in onCreateView so the Previous listener can reset the action bar subtitle.
     */
    private AppCompatActivity appCompatActivity;

    private BoldTextView country, state, city, area;
    private BoldEditText store_address, store_landmark;

    /**
     * Display names in the order the response's names() returned them; these lists feed the
     * picker, while the maps below turn a picked name back into its id.
     */
    private ArrayList<String> countriesList = new ArrayList<>();
    private ArrayList<String> statesList = new ArrayList<>();
    private ArrayList<String> citiesList = new ArrayList<>();
    private ArrayList<String> areasList = new ArrayList<>();

    // Display name -> id
    private Map<String, String> countriesMap = new HashMap<>();
    /**
     * If two entries share a display name, the later id overwrites the earlier one here, while the
     * list keeps both names.
     */
    private Map<String, String> statesMap = new HashMap<>();
    private Map<String, String> citiesMap = new HashMap<>();
    private Map<String, String> areasMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the form, wires the buttons and the four location fields, and starts the country
     * request. Each location field ignores taps while its list is empty, which is the case during
     * loading and after a level is cleared.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.registration_step_two_fragment_view,
                container, false);

        next = rootView.findViewById(R.id.next);
        previous = rootView.findViewById(R.id.previous);

        // The host must be an AppCompatActivity with a support action bar, or the cast or the
        // setSubtitle call below throws.
        appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().setSubtitle("Address Information. Step 2/3");

        store_address = rootView.findViewById(R.id.store_address);
        store_landmark = rootView.findViewById(R.id.store_landmark);

        country = rootView.findViewById(R.id.country);
        state = rootView.findViewById(R.id.state);
        city = rootView.findViewById(R.id.city);
        area = rootView.findViewById(R.id.area);

        // Returns to step one by replacing the container; nothing typed on this step is saved on
        // this path.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appCompatActivity.getSupportActionBar().setSubtitle("Basic Information. Step 1/3");
                addStepOneFragment();
            }
        });

        next.setEnabled(false);

        // Only the address is required; the landmark may be empty. Ids are looked up from the text
        // each field shows, and they overwrite the ids saved during loading or picking. If a shown
        // name is missing from its map, get returns null, and putString with a null value removes
        // that key.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!store_address.getText().toString().isEmpty()){

                    saveValueInSharedPreferences("temp_store_address", store_address.getText().toString());
                    saveValueInSharedPreferences("temp_store_landmark", store_landmark.getText().toString());
                    saveValueInSharedPreferences("temp_country_id", countriesMap.get(country.getText().toString()));
                    saveValueInSharedPreferences("temp_state_id", statesMap.get(state.getText().toString()));
                    saveValueInSharedPreferences("temp_city_id", citiesMap.get(city.getText().toString()));
                    saveValueInSharedPreferences("temp_area_id", areasMap.get(area.getText().toString()));

                    addStepThreeFragment();

                } else {

                    store_address.setError("Please enter an address.");

                }

            }
        });

        // The list is non-empty only after a country response has been parsed. "spinnerDemandedBy"
        // tells onResume which field the picked value belongs to. GlobalData.dataList receives
        // this same list object, not a copy.
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countriesList.size() > 0){

                    saveValueInSharedPreferences("spinnerDemandedBy", "country");

                    Intent fakeSpinnerActivity = new Intent(getContext(), FakeSpinnerActivity.class);
                    GlobalData.dataList = countriesList;
                    fakeSpinnerActivity.putExtra("spinnerFor", "Choose Country");
                    startActivity(fakeSpinnerActivity);

                }
            }
        });

        // States can be picked only after a state response has filled statesList; picking one
        // reloads cities and areas in onResume.
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (statesList.size() > 0){

                    saveValueInSharedPreferences("spinnerDemandedBy", "state");

                    Intent fakeSpinnerActivity = new Intent(getContext(), FakeSpinnerActivity.class);
                    GlobalData.dataList = statesList;
                    fakeSpinnerActivity.putExtra("spinnerFor", "Choose State");
                    startActivity(fakeSpinnerActivity);

                }
            }
        });

        // Cities can be picked only after a city response has filled citiesList; picking one
        // reloads areas.
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (citiesList.size() > 0){

                    saveValueInSharedPreferences("spinnerDemandedBy", "city");

                    Intent fakeSpinnerActivity = new Intent(getContext(), FakeSpinnerActivity.class);
                    GlobalData.dataList = citiesList;
                    fakeSpinnerActivity.putExtra("spinnerFor", "Choose City");
                    startActivity(fakeSpinnerActivity);

                }
            }
        });

        // Area is the last level; picking one only enables Next.
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (areasList.size() > 0){

                    saveValueInSharedPreferences("spinnerDemandedBy", "area");

                    Intent fakeSpinnerActivity = new Intent(getContext(), FakeSpinnerActivity.class);
                    GlobalData.dataList = areasList;
                    fakeSpinnerActivity.putExtra("spinnerFor", "Choose Area");
                    startActivity(fakeSpinnerActivity);

                }
            }
        });

        // Loading starts at the country list; its first country is selected and its states are
        // loaded. Until the list arrives, tapping country does nothing.
        callGetApi("https://api.marketplace.example/sapi/v3/master-location/country", "country");

        return rootView;
    }

    /**
     * Shows a progress dialog, then after 500 ms on this thread's looper dismisses it and adds
     * step three. Step three is added with add, not replace, so this fragment stays in the
     * container beneath it. The runnable calls getActivity(), so the fragment must still be
     * attached when it fires.
     */
    private void addStepThreeFragment(){

        final MaterialDialog progressDialog = GlobalMethods.getAndShowProgressDialog(getContext());

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                progressDialog.dismiss();

                RegistrationStepThreeFragment registrationStepThreeFragment = new RegistrationStepThreeFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                        R.anim.enter_from_right, R.anim.exit_to_left);
                fragmentTransaction.add(R.id.container, registrationStepThreeFragment);
                fragmentTransaction.commit();

            }
        }, 500);

    }

    /**
     * replace removes this fragment from the container, unlike addStepThreeFragment, which leaves
     * it in place.
     */
    private void addStepOneFragment(){

        RegistrationStepOneFragment registrationStepOneFragment = new RegistrationStepOneFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.container, registrationStepOneFragment);
        fragmentTransaction.commit();

    }

    /**
     * Sends one GET and passes the body to handleOutput with the type tag that selects how it is
     * parsed. Next is disabled first, so any reload of a level leaves Next off until an area is
     * set again. A new RequestQueue is created for every call.
     */
    private void callGetApi(String apiUrl, final String type){

        next.setEnabled(false);

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        handleOutput(response, type);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure only a toast appears. The requested level keeps its "Loading..."
                // label and its empty list, so its field stays inert until a reload succeeds.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));

            }
        });

        // Initial timeout 0 ms, one retry, backoff multiplier 1.0. Volley grows the timeout by
        // timeout × multiplier, so a retried attempt also gets 0 + 0 × 1.0 = 0 ms.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1, 1.0f);

        stringRequest.setRetryPolicy(policy);

        requestQueue.add(stringRequest);

    }

    /**
     * Expects a JSON body whose "status_message" equals "success" ignoring case, with data.success
     * holding an object that maps id to display name. Any other status leaves everything
     * unchanged. Any exception, such as invalid JSON or a missing data object that makes
     * optJSONObject return null, is caught with no action, so the UI stays as it was.
     */
    private void handleOutput(String response, String type){

        try{

            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.optString("status_message").equalsIgnoreCase("success")){
                
                JSONObject dataObject = jsonObject.optJSONObject("data").optJSONObject("success");
                
                switch (type){

                    case "country":
                        
                        countriesMap.clear();
                        countriesList.clear();
                        
                        country.setText("Loading...");
                        next.setEnabled(false);

                        // names() is evaluated on every pass. For an empty success object it
                        // returns null, so the loop throws and the catch ends the chain at this
                        // level; for country the label stays "Loading...". Example:
                        // {"101":"India"} gives countriesMap {India=101} and countriesList
                        // [India].
                        for (int i = 0; i < dataObject.names().length(); i++){
                            String id = dataObject.names().getString(i);
                            String name = dataObject.getString(id);

                            countriesMap.put(name, id);
                            countriesList.add(name);

                            // Only the first country becomes the default. This branch runs once
                            // per response, so exactly one state request goes out, using that
                            // country's id.
                            if (i == 0){
                                country.setText(name);
                                saveValueInSharedPreferences("temp_country_id", id);

                                statesList.clear();
                                statesMap.clear();

                                state.setText("Loading...");

                                citiesList.clear();
                                citiesMap.clear();

                                city.setText("Loading...");

                                areasList.clear();
                                areasMap.clear();

                                area.setText("Loading...");

                                callGetApi("https://api.marketplace.example/sapi/v3/master-location/state/"+id, "state");

                            }

                        }
                        
                        break;

                    case "state":

                        statesMap.clear();
                        statesList.clear();

                        state.setText("Loading...");
                        next.setEnabled(false);

                        for (int i = 0; i < dataObject.names().length(); i++){
                            String id = dataObject.names().getString(i);
                            String name = dataObject.getString(id);

                            statesMap.put(name, id);
                            statesList.add(name);

                            // A state whose name equals the stored current state name, ignoring
                            // case, is selected. Otherwise the first entry is selected. Either
                            // choice clears cities and areas; that state's cities are fetched
                            // after the loop.
                            if (name.equalsIgnoreCase(getValueFromSharedPreferences("temp_current_state_name"))){

                                state.setText(name);
                                saveValueInSharedPreferences("temp_state_id", id);

                                citiesList.clear();
                                citiesMap.clear();

                                city.setText("Loading...");

                                areasList.clear();
                                areasMap.clear();

                                area.setText("Loading...");

                            } else {

                                if (i == 0){
                                    state.setText(name);
                                    saveValueInSharedPreferences("temp_state_id", id);

                                    citiesList.clear();
                                    citiesMap.clear();

                                    city.setText("Loading...");

                                    areasList.clear();
                                    areasMap.clear();

                                    area.setText("Loading...");
                                }

                            }

                        }

                        // Cities are requested with the stored id rather than a local variable.
                        // Example: states A (id 1) and B (id 2) with stored name "b": at i = 0 no
                        // name matches, so A and 1 are saved; at i = 1 B matches and 2 overwrites
                        // it, so the request ends in city/2. If several names match, the last one
                        // wins.
                        callGetApi("https://api.marketplace.example/sapi/v3/master-location/city/"+getValueFromSharedPreferences("temp_state_id"), "city");

                        break;

                    case "city":

                        citiesMap.clear();
                        citiesList.clear();

                        city.setText("Loading...");
                        next.setEnabled(false);

                        for (int i = 0; i < dataObject.names().length(); i++){
                            String id = dataObject.names().getString(i);
                            String name = dataObject.getString(id);

                            citiesMap.put(name, id);
                            citiesList.add(name);

                            // City selection uses the same rule as states: the stored current city
                            // name if it is present, else the first entry. Its areas are fetched
                            // after the loop.
                            if (name.equalsIgnoreCase(getValueFromSharedPreferences("temp_current_city_name"))){

                                city.setText(name);
                                saveValueInSharedPreferences("temp_city_id", id);

                                areasMap.clear();
                                areasList.clear();

                                area.setText("Loading...");


                            } else {

                                if (i == 0){

                                    city.setText(name);
                                    saveValueInSharedPreferences("temp_city_id", id);

                                    areasMap.clear();
                                    areasList.clear();

                                    area.setText("Loading...");

                                }

                            }

                        }

                        // Areas are requested for whichever city the loop last stored, matched or
                        // first, just as for states.
                        callGetApi("https://api.marketplace.example/sapi/v3/master-location/area/"+getValueFromSharedPreferences("temp_city_id"), "area");

                        break;

                    // Areas have no first-entry default. Next is enabled only if an area name
                    // matches the stored current area name; otherwise the prompt stays and the
                    // user must pick one. No further request follows this level.
                    case "area":

                        areasList.clear();
                        areasMap.clear();

                        area.setText("Click to choose your area.");
                        next.setEnabled(false);

                        for (int i = 0; i < dataObject.names().length(); i++){
                            String id = dataObject.names().getString(i);
                            String name = dataObject.getString(id);

                            areasMap.put(name, id);
                            areasList.add(name);

                            if (name.equalsIgnoreCase(getValueFromSharedPreferences("temp_current_area_name"))) {
                                area.setText(name);
                                saveValueInSharedPreferences("temp_area_id", id);
                                next.setEnabled(true);
                            }

                        }

                        break;

                }

            }

        } catch (Exception e){

        }

    }

    /**
     * onResume also runs on the first display and after step changes. The flag check means it acts
     * only when "dataListItemSelected" is true. The flag is reset first so a later resume does not
     * apply the same pick twice. An unset "spinnerDemandedBy" returns the default and matches no
     * case.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getBooleanValueFromSharedPreferences("dataListItemSelected")){

            saveBooleanValueInSharedPreferences("dataListItemSelected", false);

            switch (getValueFromSharedPreferences("spinnerDemandedBy")){

                // A new country clears states, cities and areas, then requests states with the
                // picked country's id. That response picks the state by the stored current state
                // name or the first entry, and the cascade continues from there.
                case "country":

                    country.setText(getValueFromSharedPreferences("selectedDataListItem"));
                    saveValueInSharedPreferences("temp_country_id", countriesMap.get(getValueFromSharedPreferences("selectedDataListItem")));

                    statesList.clear();
                    statesMap.clear();

                    state.setText("Loading...");

                    citiesList.clear();
                    citiesMap.clear();

                    city.setText("Loading...");

                    areasList.clear();
                    areasMap.clear();

                    area.setText("Loading...");

                    callGetApi("https://api.marketplace.example/sapi/v3/master-location/state/"
                            +getValueFromSharedPreferences("temp_country_id"), "state");

                    break;

                // The country stays as it is; only cities and areas are reloaded for the picked
                // state.
                case "state":

                    state.setText(getValueFromSharedPreferences("selectedDataListItem"));
                    saveValueInSharedPreferences("temp_state_id", statesMap.get(getValueFromSharedPreferences("selectedDataListItem")));

                    citiesList.clear();
                    citiesMap.clear();

                    city.setText("Loading...");

                    areasList.clear();
                    areasMap.clear();

                    area.setText("Loading...");

                    callGetApi("https://api.marketplace.example/sapi/v3/master-location/city/"
                        +getValueFromSharedPreferences("temp_state_id"), "city");

                    break;

                // Only areas are reloaded for the picked city.
                case "city":

                    city.setText(getValueFromSharedPreferences("selectedDataListItem"));
                    saveValueInSharedPreferences("temp_city_id", citiesMap.get(getValueFromSharedPreferences("selectedDataListItem")));

                    areasList.clear();
                    areasMap.clear();

                    area.setText("Loading...");

                    callGetApi("https://api.marketplace.example/sapi/v3/master-location/area/"
                            +getValueFromSharedPreferences("temp_city_id"), "area");

                    break;

                // An area pick ends the cascade with no request and enables Next, because every
                // level now holds a selected name.
                case "area":

                    area.setText(getValueFromSharedPreferences("selectedDataListItem"));
                    saveValueInSharedPreferences("temp_area_id", areasMap.get(getValueFromSharedPreferences("selectedDataListItem")));

                    next.setEnabled(true);

                    break;

            }

        }
    }

    /**
     * Writes to the app's default preferences with commit, which writes synchronously; its boolean
     * result is not checked. Keys written here persist after this fragment is gone and are visible
     * to any other code that reads the default preferences.
     */
    private void saveValueInSharedPreferences(String key, String value){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, value);
        editor.commit();

    }

    /**
     * Returns "" when the key is absent, so the name matching in handleOutput falls back to the
     * first entry.
     */
    private String getValueFromSharedPreferences(String key){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return preferences.getString(key, "");

    }

    private void saveBooleanValueInSharedPreferences(String key, boolean value){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key, value);
        editor.commit();

    }

    /**
     * Returns false when the key is absent, so onResume does nothing until the flag has been set
     * to true.
     */
    private boolean getBooleanValueFromSharedPreferences(String key){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return preferences.getBoolean(key, false);

    }

}
