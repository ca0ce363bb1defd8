/*
 * Shows the store's categories and their subcategories in a list and saves which ones the seller
 * selected. onCreateView clears the categories list and calls getCategoryListing, whose reply
 * handleCategoryListing parses into that same list; the list is the one given to CategoryAdapter,
 * so notifying the adapter redraws it. On the update click, the fragment reads display_status from
 * those same objects, collects the selected ids with their positions into categoryList, and
 * validates the selection. setUploadObject then wraps categoryList into inputObject,
 * uploadCategories posts it, and handleResponse reports the result.
 */
package in.shopview.shopviewseller.fragments.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.CategoryAdapter;
import in.shopview.shopviewseller.models.Category;
import in.shopview.shopviewseller.models.SubCategory;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryManageFragment extends Fragment {

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private AppCompatButton update;
    private ArrayList<Category> categories = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    /**
     * categoryList is rebuilt on each update click and then read by setUploadObject; inputObject
     * is the body that uploadCategories sends.
     */
    private JSONObject categoryList, inputObject;
    private boolean none_selected = true;
    /**
     * Works as a flag: each selected category with no selected subcategory adds "0", and only the
     * presence of "0" is tested.
     */
    private ArrayList<String> categoryConflict = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.category_manage_fragment_view, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);

        // The adapter receives the fragment's own categories list, so entries added during parsing
        // show up once the adapter is notified.
        categoryAdapter = new CategoryAdapter(getActivity(), getContext(), categories, recyclerView);
        linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setAdapter(categoryAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        update = (AppCompatButton) view.findViewById(R.id.update);


        // Fetch starts as soon as the view is created; a missing store id gives a URL that ends in
        // "/CATEGORY/". A recreated view loads the list again, so the last load's entries go first.
        categories.clear();
        getCategoryListing("https://console.seller-api.example/sapi/v3/seller-detail/CATEGORY/" + getValueFromSharedPreferences("configuration_store_id"));

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Flags are reset on each click, so an earlier rejected attempt does not block
                    // a later one.
                    categoryList = new JSONObject();
                    categoryConflict.clear();
                    none_selected = true;
                    for(int i = 0 ; i < categories.size(); i++){
                        Category category = categories.get(i);
                        if(category.getDisplay_status().equalsIgnoreCase("Yes")){
                            none_selected = false;
                            // The value is the 1-based position in the list. For example, if the
                            // first and third of three categories are selected, their ids map to
                            // "1" and "3".
                            categoryList.put(category.getCategory_id(), String.valueOf(i+1));

                            ArrayList<SubCategory> subCategories = category.getSubCategories();
                            boolean none_child_selected = true;
                            for(int j = 0 ; j < subCategories.size(); j++){
                                SubCategory subCategory = subCategories.get(j);
                                if(subCategory.getDisplay_status().equalsIgnoreCase("Yes")){
                                    none_child_selected = false;
                                    // Subcategory positions count from 1 within their parent and
                                    // go into the same flat object as the category ids.
                                    categoryList.put(subCategory.getSub_category_id(), String.valueOf(j+1));
                                }
                            }
                            // A selected category needs at least one selected subcategory
                            if(none_child_selected){
                                categoryConflict.add("0");
                            }
                        }
                    }

                    // The no-selection check runs first, so an empty selection never shows the
                    // subcategory message.
                    if(none_selected){
                        Snackbar.make(recyclerView, "Please select at least one category.", Snackbar.LENGTH_LONG).show();
                    }else if(categoryConflict.contains("0")){
                        Snackbar.make(recyclerView, "Please select at least one subcategory from each selected category.", Snackbar.LENGTH_LONG).show();
                    }else{
                        setUploadObject();
                    }
                }catch (Exception ex){}
            }
        });
        return  view;
    }

    private void addNextFragment(Fragment fragment){
        try{
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }catch (Exception ex){}
    }

    private void getCategoryListing(String url){
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());

        RequestQueue queue = Volley.newRequestQueue(getContext());
        // A GET with Volley's default retry policy, unlike the upload request, which sets its own.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                materialDialog.dismiss();
                try{
                    handleCategoryListing(response);
                }catch (Exception ex){
                    GlobalMethods.showToast(getContext(), "Error occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });
        queue.add(stringRequest);

        // Warn the user if no response has arrived after five seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!stringRequest.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000L);
    }

    /**
     * Expects data.success to be an object of category objects under arbitrary keys, each with a
     * sub_category object of the same shape.
     */
    private void handleCategoryListing(String response){
        try{
            JSONObject responseObject = new JSONObject(response);
            // optJSONObject gives null for a missing data or success key, and names() gives null
            // for an empty object; either way the exception reaches the catch and the user sees
            // "Error occurred".
            JSONObject dataObject = responseObject.optJSONObject("data");

            JSONObject category_object = dataObject.optJSONObject("success");
            for(int i = 0 ; i < category_object.names().length() ; i++){
                JSONObject categoriesObject = category_object.getJSONObject(category_object.names().getString(i));
                Category category = new Category();
                // The id must be numeric and is stored as a string, because categoryList later
                // uses it as a JSON key.
                category.setCategory_id(String.valueOf(categoriesObject.getInt("category_id")));
                category.setCategory_name(categoriesObject.getString("category_name"));
                category.setDisplay_status(categoriesObject.getString("display_status"));
                try{
                    // A missing or non-integer sorting value becomes 0 instead of aborting the
                    // parse.
                    category.setCategory_sorting(categoriesObject.getInt("sorting"));
                }catch (Exception ex){
                    category.setCategory_sorting(0);
                }

                // getJSONObject throws if sub_category is missing, which stops parsing; categories
                // already added stay in the list.
                JSONObject subCategory_object = categoriesObject.getJSONObject("sub_category");
                ArrayList<SubCategory> subCategories = new ArrayList<>();
                for(int j = 0 ; j < subCategory_object.names().length() ;j++){
                    JSONObject subCategoryObject = subCategory_object.getJSONObject(subCategory_object.names().getString(j));
                    SubCategory subCategory = new SubCategory();
                    // Each subcategory keeps its parent's id as a string copied from the category.
                    subCategory.setParent_category_id(category.getCategory_id());
                    subCategory.setSub_category_id(String.valueOf(subCategoryObject.getInt("category_id")));
                    subCategory.setSub_category_name(subCategoryObject.getString("category_name"));
                    subCategory.setDisplay_status(subCategoryObject.getString("display_status"));
                    try{
                        subCategory.setCategory_sorting(subCategoryObject.getInt("sorting"));
                    }catch (Exception ex){
                        subCategory.setCategory_sorting(0);
                    }
                    if(subCategory.getCategory_sorting() > 0){
                        subCategories.add(subCategory);
                    }else{
                        subCategories.add(subCategory);
                    }
                }
                category.setSubCategories(subCategories);

                if(category.getCategory_sorting() > 0){
                    categories.add(category);
                }else{
                    categories.add(category);
                }

                // The adapter is notified after each category is added, so a later parse failure
                // still leaves the earlier entries visible.
                categoryAdapter.notifyDataSetChanged();
            }
        }catch (Exception ex){
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    private void setUploadObject(){
        try{
            inputObject = new JSONObject();
            inputObject.put("mod", "UPDATE_STORE_CATEGORY");

            JSONObject dataObject = new JSONObject();
            dataObject.put("store_id", getValueFromSharedPreferences("configuration_store_id"));
            // category_list is the flat id-to-position map built on click, for example
            // {"12":"1","40":"2","13":"1"}.
            dataObject.put("category_list", categoryList);

            inputObject.put("data_arr", dataObject);


            uploadCategories("https://console.seller-api.example/sapi/v3/store-update-detail");
        }catch (Exception ex){}
    }

    private void uploadCategories(String url){
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());


        RequestQueue queue = Volley.newRequestQueue(getContext());
        final JsonObjectRequest req = new JsonObjectRequest(url, inputObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                materialDialog.dismiss();
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(), getString(R.string.network_error));
            }
        });
        // 5000 ms timeout and no retries, so a timed-out attempt goes straight to the error
        // listener.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        queue.add(req);

        // Warn the user if no response has arrived after five seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!req.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(), "Slow Network Connection.");
                }
            }
        }, 5000L);
    }

    /**
     * A missing status_message throws and shows the generic error; any status other than "success"
     * (any case) is shown to the user verbatim.
     */
    private void handleResponse(JSONObject outputObject){
        try{
            if(outputObject.getString("status_message").equalsIgnoreCase("success")){
                Snackbar.make(update, "Categories updated successfully.", Snackbar.LENGTH_LONG).show();
            }else{
                GlobalMethods.showToast(getContext(), outputObject.getString("status_message"));
            }
        }catch (Exception ex){
            GlobalMethods.showToast(getContext(), "Error occurred");
        }
    }

    /**
     * Returns "" for an absent key, so the listing URL then ends in "/CATEGORY/".
     */
    private String getValueFromSharedPreferences(String key){
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString(key, "");
    }
}
