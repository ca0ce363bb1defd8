/*
 * Shows the stores saved in the default shared preferences as a two-column grid, and exits only on
 * a second back press that comes soon after the first. onCreate builds the adapter around the
 * myStores list and then calls addStores. addStores parses the saved JSON and appends one MyStore
 * per entry to that same list, notifying the adapter so the grid redraws. The back-press flag is
 * set by the first press and cleared by a delayed task.
 */
package in.shopview.shopviewseller;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.adapters.StoreAdapter;
import in.shopview.shopviewseller.models.MyStore;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreChooserActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private StoreAdapter storeAdapter;
    /**
     * The adapter is handed this same list, so stores appended here show up once
     * notifyDataSetChanged runs; it must exist before the adapter is built.
     */
    private ArrayList<MyStore> myStores = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;

    /**
     * True only between a first back press and the 2000 ms reset posted by onBackPressed.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_chooser);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        //activity open close transition animation
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter receives the myStores list itself rather than a snapshot of it, which is
        // what lets addStores fill the grid later.
        storeAdapter = new StoreAdapter(StoreChooserActivity.this, StoreChooserActivity.this, myStores);
        // Two columns, so stores fill the grid row by row, two per row.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setAdapter(storeAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Runs after the adapter is attached, so each notifyDataSetChanged call reaches a live
        // RecyclerView.
        addStores();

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
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key yields "", which fails JSON parsing in callers, so they fall into their
        // catch blocks.
        return sharedpreferences.getString(key, "");
    }

    /**
     * Expects an object whose "success" array holds entries with a "storeDetail" object. A missing
     * array or detail object throws inside the loop, and the catch stops it there; stores added
     * before that point stay in the grid.
     */
    private void addStores(){
        try {
            JSONObject jsonObject = new JSONObject(getValueFromSharedPreferences("multiple_store_details"));
            JSONArray jsonArray = jsonObject.optJSONArray("success");

            for (int i=0;i<jsonArray.length();i++){
                JSONObject storeObject = jsonArray.optJSONObject(i);
                // optString gives "" for an absent key, so a store with no name still gets a tile.
                String storeId = storeObject.optJSONObject("storeDetail").optString("store_id");
                String storeName = storeObject.optJSONObject("storeDetail").optString("store_name");
                String storeBusinessType = storeObject.optJSONObject("storeDetail").optString("business_type_name");

                MyStore myStore = new MyStore();
                myStore.setMy_store_id(storeId);
                myStore.setMy_store_name(storeName);
                myStore.setMy_store_business_type_name(storeBusinessType);

                //adding the store in a list
                myStores.add(myStore);
                // Called once per store, so the grid redraws after every addition.
                storeAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){

        }

    }

    @Override
    public void onBackPressed() {
        // A second press inside the window closes the activity.
        if (doubleBackToExitPressedOnce) {
            finish();
        }else {
            this.doubleBackToExitPressedOnce = true;
            GlobalMethods.showToast(this, "Click BACK again to exit.");
            // Clears the flag after 2000 ms. Presses 1.5 s apart exit; presses 2.5 s apart just
            // show the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
