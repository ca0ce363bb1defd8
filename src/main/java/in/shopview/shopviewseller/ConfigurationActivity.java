/*
 * Runs a store-configuration wizard as tabs over a NonScrollableVP pager for the store_id passed
 * in the launching intent. onCreate stores that id in default preferences, wires the pager to the
 * tab strip, and requests the list of configuration steps with the API headers. addTabs turns each
 * known step_title into a fragment whose arguments carry its step number, name and the total step
 * count. Selecting a tab sets the toolbar title to the tab text and the subtitle to "Step
 * n/total". Back and Up both leave for SellerHomeActivity and clear the task.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;

import in.shopview.shopviewseller.adapters.ViewPagerAdapter;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepFiveFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepFourFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepOneFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepThreeFragment;
import in.shopview.shopviewseller.fragments.configuration.ConfigurationStepTwoFragment;
import in.shopview.shopviewseller.fragments.preferences.AboutUsManageFragment;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.NonScrollableVP;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationActivity extends AppCompatActivity {

    /**
     * Read once from the intent extras; used for the preference value and the steps URL.
     */
    private String store_id;
    private TabLayout tabLayout;
    private NonScrollableVP viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // Requires the launching intent to carry extras; getExtras() returns null when there are
        // none.
        store_id = bundle.getString("store_id");
        // Written before any tab exists, under the key configuration_store_id in default
        // preferences.
        saveValueInSharedPreferences("configuration_store_id", store_id);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        viewPager =(NonScrollableVP) findViewById(R.id.viewpager);
        // addTabs knows six step titles, and a limit of 5 pages on each side keeps every created
        // step fragment alive from any position, so no page is rebuilt while paging.
        viewPager.setOffscreenPageLimit(5);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // Linked while the adapter is still empty; tabs appear as addTabs adds fragments and calls
        // notifyDataSetChanged.
        tabLayout.setupWithViewPager(viewPager);
        loadStepsData("https://console.marketplace.example/sapi/v3/store-detail/configuration_step/" + store_id);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: with six tabs, selecting position 2 shows the subtitle "Step 3/6".
                int selectedTabPosition = tab.getPosition();
                int totalTabCount = tabLayout.getTabCount();
                getSupportActionBar().setSubtitle("Step " + String.valueOf(selectedTabPosition + 1) + "/" + String.valueOf(totalTabCount));
                getSupportActionBar().setTitle(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
    }

    /**
     * Synchronous commit; the result is not checked.
     */
    private void saveValueInSharedPreferences(String param, String value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(param,value);
        editor.commit();
    }

    /**
     * A missing key yields an empty string.
     */
    private String getValueFromSharedPreferences(String param){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(param,"");
    }

    /**
     * Requests the store's configuration steps with GlobalMethods.getApiHeaders() and passes the
     * data.success array to addTabs.
     */
    private void loadStepsData(String url){
        RequestQueue queue = Volley.newRequestQueue( this );
        StringRequest homeRequest = new StringRequest(Request.Method.GET, url, new Response.Listener < String> () {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resObj = new JSONObject(response);
                    // A missing status_message, or a missing data object on the next line, throws
                    // into the catch and shows "Error occurred".
                    if (resObj.getString("status_message").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = resObj.optJSONObject("data").optJSONArray("success");
                        addTabs(jsonArray);
                    }else{
                        // A non-success response shows the server's status text as the toast
                        // message.
                        GlobalMethods.showToast(getApplicationContext(), resObj.getString("status_message"));
                    }
                }catch (Exception e){
                    GlobalMethods.showToast(ConfigurationActivity.this,"Error occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalMethods.showToast(ConfigurationActivity.this,getString(R.string.network_error));
            }
        }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };

        queue.add(homeRequest);
        // Warn the user if no response has arrived after five seconds
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only warns; the request keeps running and can still build the tabs later.
                if(!homeRequest.hasHadResponseDelivered()){
                    GlobalMethods.showToast(ConfigurationActivity.this, "Slow Network Connection.");
                }
            }
        }, 5000);
    }

    /**
     * Appends one fragment per recognised step, in the array's order.
     */
    private void addTabs(JSONArray stepsObject){
        try{
            for(int i = 0; i < stepsObject.length(); i++){
                JSONObject tabStepObj = stepsObject.optJSONObject(i);
                Bundle stepBundle = new Bundle();
                // The number comes from the adapter's count at the time of adding, not from the
                // loop index i.
                stepBundle.putString("step_number", String.valueOf(viewPagerAdapter.getCount() + 1));
                stepBundle.putString("step_name", tabStepObj.optString("step_title"));
                // This is the full array length, so it also counts entries whose titles match no
                // case below.
                stepBundle.putString("total_steps", String.valueOf(stepsObject.length()));
                stepBundle.putString("inner", "no");

                // Exact, case-sensitive match on step_title; an unknown title adds no page. Tab
                // labels can differ from the title, for example Category becomes Manage Category.
                switch (tabStepObj.optString("step_title")){
                    case "Preferences" :
                        ConfigurationStepOneFragment configurationStepOneFragment = new ConfigurationStepOneFragment();
                        configurationStepOneFragment.setArguments(stepBundle);
                        viewPagerAdapter.addFragment(configurationStepOneFragment, "Preferences");
                        break;
                    case "Category" :
                        ConfigurationStepTwoFragment configurationStepTwoFragment = new ConfigurationStepTwoFragment();
                        configurationStepTwoFragment.setArguments(stepBundle);
                        viewPagerAdapter.addFragment(configurationStepTwoFragment, "Manage Category");
                        break;
                    case "Delivery Area" :
                        ConfigurationStepThreeFragment configurationStepThreeFragment = new ConfigurationStepThreeFragment();
                        configurationStepThreeFragment.setArguments(stepBundle);
                        viewPagerAdapter.addFragment(configurationStepThreeFragment, "Delivery Areas");
                        break;
                    case "Delivery Charge" :
                        ConfigurationStepFourFragment configurationStepFourFragment = new ConfigurationStepFourFragment();
                        configurationStepFourFragment.setArguments(stepBundle);
                        viewPagerAdapter.addFragment(configurationStepFourFragment, "Delivery Charges");
                        break;
                    case "Time Slot" :
                        ConfigurationStepFiveFragment configurationStepFiveFragment = new ConfigurationStepFiveFragment();
                        configurationStepFiveFragment.setArguments(stepBundle);
                        viewPagerAdapter.addFragment(configurationStepFiveFragment, "Delivery Time Slots");
                        break;
                    case "About Us" :
                        AboutUsManageFragment aboutUsManageFragment = new AboutUsManageFragment();
                        aboutUsManageFragment.setArguments(stepBundle);
                        viewPagerAdapter.addFragment(aboutUsManageFragment, "About Us");
                        break;
                }
                // Called after each step so the tab strip linked in onCreate refreshes its tabs.
                viewPagerAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
        }

    }

    @Override
    public void onBackPressed(){
        Intent sellerHomeIntent = new Intent(ConfigurationActivity.this, SellerHomeActivity.class);
        sellerHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sellerHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sellerHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(sellerHomeIntent);
    }
}
