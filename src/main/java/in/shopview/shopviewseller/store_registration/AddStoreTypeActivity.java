/*
 * Shows, in a grid, the business types fetched from a remote master-list endpoint and lets the
 * user pick one before moving to AddStoreDetailsActivity. loadBusinessTypes clears the shared list
 * and posts a Volley JSON request for the "BUSINESS_TYPE" module; on success, handleData turns
 * each returned item into a BusinessType whose icon and colour are chosen by exact name. The
 * adapter and this activity share the businessTypes list, and the selection is tracked by the
 * static oldPosition together with selected_id and selected_name, which onCategoryClick sets. On
 * Next, the list is published to GlobalData, and the choice is saved to shared preferences and
 * passed on as intent extras.
 */
package in.shopview.shopviewseller.store_registration;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.SplashScreenActivity;
import in.shopview.shopviewseller.adapters.BusinessTypeAdapter;
import in.shopview.shopviewseller.models.BusinessType;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddStoreTypeActivity extends AppCompatActivity {

    /**
     * Index of the selected grid cell, where -1 means nothing is selected. The Next handler reads
     * it and onResume resets it; because it is static, the value outlives any single instance of
     * the activity.
     */
    public static int oldPosition = -1;
    private RecyclerView recyclerView ;
    private SwipeRefreshLayout swipeRefreshLayout ;
    private BusinessTypeAdapter businessTypeAdapter ;
    /**
     * This list is handed to the adapter itself, so the grid is updated by changing the list here
     * and then calling notifyDataSetChanged.
     */
    private ArrayList<BusinessType> businessTypes = new ArrayList<>() ;
    private CustomDialog customDialog ;
    private Button next ;
    private ImageView noInternet ;
    /**
     * Set by onCategoryClick and never cleared, including in onResume; the Next handler guards on
     * oldPosition rather than on these fields.
     */
    private String selected_id , selected_name ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_store_type);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen drops the selection, so Next asks for a new pick, and the
        // cells are redrawn against the reset value.
        oldPosition = -1 ;
        businessTypeAdapter.notifyDataSetChanged();
    }

    private void initViews(){

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView) ;
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout) ;
        next = (Button) findViewById(R.id.next);
        noInternet = (ImageView) findViewById(R.id.noInternet) ;

        // The adapter must exist before loadBusinessTypes and onResume, because both call
        // notifyDataSetChanged on it.
        businessTypeAdapter = new BusinessTypeAdapter(this , businessTypes) ;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // The width is in raw pixels, not dp: a display 1440 px wide gets 4 columns, and one 1080
        // px wide gets 3.
        if(width >= 1300){
            recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        }else{
            recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        }

        recyclerView.setAdapter(businessTypeAdapter);


        loadBusinessTypes();

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(oldPosition == -1){
                    Toast.makeText(AddStoreTypeActivity.this, "Please select Store type to Continue...", Toast.LENGTH_SHORT).show();
                }else {
                    // Published before the details screen is launched, because that screen reads
                    // GlobalData.businessTypes for its suggestions and for id lookups.
                    GlobalData.businessTypes = businessTypes;

                    GlobalMethods.saveValueInSharedPreferences(AddStoreTypeActivity.this,"temp_store_type_id", selected_id);
                    GlobalMethods.saveValueInSharedPreferences(AddStoreTypeActivity.this,"temp_store_type_name", selected_name);

                    startActivity(new Intent(AddStoreTypeActivity.this , AddStoreDetailsActivity.class).putExtra("store_type_id" , selected_id).putExtra("store_type_name" , selected_name));
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBusinessTypes();
            }
        });
    }



    /**
     * Receives the tapped position in businessTypes, enables Next, and keeps that entry's id and
     * name for the Next handler.
     */
    public void onCategoryClick(int position) {
        next.setEnabled(true);
        BusinessType beanObj = businessTypes.get(position);
        selected_id = beanObj.getId() ;
        selected_name = beanObj.getCategoryName() ;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadBusinessTypes() {
        // Hides the error image at the start of every load, including loads started by a swipe
        // refresh.
        noInternet.setVisibility(View.GONE);
        try {
            // Clearing and notifying before the request empties the grid while data loads, so each
            // refresh starts fresh rather than appending to old items.
            businessTypes.clear();
            businessTypeAdapter.notifyDataSetChanged();
            // The dialog is created once and reused on later refreshes.
            if (customDialog == null) {
                customDialog = new CustomDialog(this);
            }

            // The request body nests the filter fields under data_arr, next to the mod key that
            // names the list to fetch.
            JSONObject data_arr = new JSONObject();
            data_arr.put("show_status","");
            data_arr.put("searchKey","");

            JSONObject jo = new JSONObject();
            jo.put("mod", "BUSINESS_TYPE");
            jo.put("data_arr", data_arr);

            // Volley delivers both listeners on the main thread, so they can touch views directly.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-portal.example/sapi/v3/master-list",jo, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // The dialog and the refresh spinner are stopped before parsing, so a parse
                    // failure still leaves the screen idle.
                    customDialog.hide();
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        handleData(response);
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefreshLayout.setRefreshing(false);
                    customDialog.hide();
                    noInternet.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A new request queue is built on every load, including each swipe refresh.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);
            // The dialog is shown right after the request is queued; the listeners that hide it
            // run later on the main thread.
            customDialog.show();
        }catch (Exception e){
            Log.d(SplashScreenActivity.class.getSimpleName(), "Error Occurred: "+ e.getMessage());
            e.printStackTrace();
        }
    }

    private void handleData(JSONObject response){
        try {
            // Expects {"data":{"success":[...]}}. If either level is missing, the opt calls return
            // null, the resulting exception is swallowed, and the list keeps whatever items were
            // already added.
            JSONArray dataArray = response.optJSONObject("data").optJSONArray("success") ;
            for (int i=0 ; i<dataArray.length() ; i++){
                // Each item supplies a "business_type" name and an "id"; optString returns an
                // empty string for a missing key.
                String category_name = dataArray.optJSONObject(i).optString("business_type") ;
                BusinessType businessType  = new BusinessType() ;
                businessType.setId(dataArray.optJSONObject(i).optString("id"));
                businessType.setCategoryName(category_name);
                // The match is exact and case-sensitive, so any name not listed, such as "grocery"
                // or "Others", gets the generic icon and colour.
                switch (category_name) {
                    case "Grocery":
                        businessType.setCategoryImage(R.drawable.ic_grocery);
                        businessType.setCategoryColor(R.color.colorGrocery);
                        break ;

                    case "Fruits & Vegetables":
                        businessType.setCategoryImage(R.drawable.ic_fruits);
                        businessType.setCategoryColor(R.color.colorFruits);
                        break ;

                    case "Salon":
                        businessType.setCategoryImage(R.drawable.ic_salon);
                        businessType.setCategoryColor(R.color.colorSalon);
                        break ;

                    case "Mobile Stores":
                        businessType.setCategoryImage(R.drawable.ic_mobile);
                        businessType.setCategoryColor(R.color.colorMobile);
                        break ;

                    case "Electronics":
                        businessType.setCategoryImage(R.drawable.ic_electronics);
                        businessType.setCategoryColor(R.color.colorElectronics);
                        break ;

                    case "Shoes & Footwear":
                        businessType.setCategoryImage(R.drawable.ic_shoe);
                        businessType.setCategoryColor(R.color.colorShoe);
                        break ;

                    case "Watches & Opticals":
                        businessType.setCategoryImage(R.drawable.ic_watches);
                        businessType.setCategoryColor(R.color.colorWatches);
                        break ;

                    case "Apparel & Fashions":
                        businessType.setCategoryImage(R.drawable.ic_cloth);
                        businessType.setCategoryColor(R.color.colorClothes);
                        break ;

                    case "Gift Shop":
                        businessType.setCategoryImage(R.drawable.ic_gift);
                        businessType.setCategoryColor(R.color.colorGift);
                        break ;

                    case "Jewellers":
                        businessType.setCategoryImage(R.drawable.ic_jewelers);
                        businessType.setCategoryColor(R.color.colorJewelers);
                        break ;

                    case "Fabrics & Linens":
                        businessType.setCategoryImage(R.drawable.ic_fabrics);
                        businessType.setCategoryColor(R.color.colorFabrics);
                        break ;

                    case "Chemist":
                        businessType.setCategoryImage(R.drawable.ic_chemist);
                        businessType.setCategoryColor(R.color.colorChemist);
                        break ;

                    case "Spare Parts":
                        businessType.setCategoryImage(R.drawable.ic_spare_part);
                        businessType.setCategoryColor(R.color.colorSparePart);
                        break ;

                    case "Books & Music":
                        businessType.setCategoryImage(R.drawable.ic_book);
                        businessType.setCategoryColor(R.color.colorBook);
                        break ;

                    case "Furniture & Home Decorators":
                        businessType.setCategoryImage(R.drawable.ic_furniture);
                        businessType.setCategoryColor(R.color.colorFurniture);
                        break ;

                    case "Bakery":
                        businessType.setCategoryImage(R.drawable.ic_bakery);
                        businessType.setCategoryColor(R.color.colorBakery);
                        break ;

                    case "Restaurant":
                        businessType.setCategoryImage(R.drawable.ic_restaurant);
                        businessType.setCategoryColor(R.color.colorRestaurant);
                        break ;

                    case "Doctor":
                        businessType.setCategoryImage(R.drawable.ic_doctor);
                        businessType.setCategoryColor(R.color.colorDoctor);
                        break ;

                    case "Florist":
                        businessType.setCategoryImage(R.drawable.ic_flower);
                        businessType.setCategoryColor(R.color.colorFlorist);
                        break ;

                    default:
                        businessType.setCategoryImage(R.drawable.ic_other);
                        businessType.setCategoryColor(R.color.colorOther);
                        break ;

                }

                businessTypes.add(businessType);
                // The grid is notified after each item is added; the final state is the same as a
                // single notify after the loop.
                businessTypeAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){

        }
    }

}
