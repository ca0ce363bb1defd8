/*
 * Runs the category step of a store setup wizard hosted in a tab layout. It fetches the store's
 * categories and subcategories from the server and shows them in a RecyclerView. When Next is
 * tapped, it checks each row's display_status and uploads the chosen ids. Control flows from
 * onCreateView through getCategoryListing and handleCategoryListing, which fill the shared
 * categories list. The Next handler then builds categoryList, and setUploadObject and
 * uploadCategories post it. handleResponse then either selects the next tab or, on the last tab,
 * shows a closing dialog. Every request takes the store id from default shared preferences under
 * "configuration_store_id".
 */
package in.shopview.shopviewseller.fragments.configuration;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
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
import com.google.android.material.tabs.TabLayout;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.CategoryAdapter;
import in.shopview.shopviewseller.models.Category;
import in.shopview.shopviewseller.models.SubCategory;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfigurationStepTwoFragment extends Fragment {
    private RecyclerView recyclerView;
    private AppCompatActivity appCompatActivity;
    private CategoryAdapter categoryAdapter;
    /**
     * This list is passed to CategoryAdapter at construction. handleCategoryListing clears and
     * refills this same instance before notifying the adapter, and the Next handler reads the
     * selection back from it.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private String step_number,step_name,total_steps;
    private BoldTextView step_type;
    private TabLayout tabLayout;
    private AppCompatButton next,previous;
    /**
     * The Next handler resets this to true on each tap and clears it as soon as one category has
     * display_status "Yes".
     */
    private boolean none_selected = true;
    /**
     * The Next handler rebuilds categoryList on each tap. setUploadObject wraps it into
     * inputObject, which uploadCategories then sends as the request body.
     */
    private JSONObject inputObject,categoryList;
    /**
     * Only contains("0") is ever checked, so one selected category with no selected subcategory is
     * enough to block the upload.
     */
    private ArrayList<String>categoryConflict = new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.configuration_step_two_fragment_view, container, false);

        // Reports wizard step "1" as completed to the server. Its response and errors are ignored,
        // so the screen does not wait on it.
        setStepNumberCompleted("1");

        // The fragment must be created with an arguments Bundle; without one, getString is called
        // on null.
        Bundle bundle = this.getArguments();
        step_number = bundle.getString("step_number");
        step_name = bundle.getString("step_name");
        total_steps = bundle.getString("total_steps");

        next =(AppCompatButton)view.findViewById(R.id.next);
        previous =(AppCompatButton)view.findViewById(R.id.previous);

        // The tabs belong to the host activity, which must contain a view with id tabs. Moving
        // between wizard steps is done only by selecting tabs there.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        categoryAdapter = new CategoryAdapter(getActivity(), getContext(), categories, recyclerView);
        linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setAdapter(categoryAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        setStepNumberCompleted("1");
        // The store id is appended to the path. If the preference is missing, an empty string is
        // appended instead.
        getCategoryListing("https://console.seller-portal.example/sapi/v3/seller-detail/CATEGORY/"+getValueFromSharedPreferences("configuration_store_id"));


        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On the first tab the position is 0, so getTabAt(-1) returns null. The
                    // resulting exception is caught, and tapping Previous does nothing.
                    tabLayout.getTabAt(tabLayout.getSelectedTabPosition()-1).select();
                }catch (Exception e){
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The map is rebuilt from scratch on every tap, so rows deselected since the
                    // last attempt are not sent.
                    categoryList = new JSONObject();
                    categoryConflict.clear();
                    none_selected = true;
                    for(int i = 0;i < categories.size();i++){
                        Category cat = categories.get(i);
                        if(cat.getDisplay_status().equalsIgnoreCase("Yes")){
                            none_selected = false;
                            // The key is the category id and the value is its 1-based row
                            // position. For example, a selected third row with id 12 adds
                            // "12":"3".
                            categoryList.put(cat.getCategory_id(),String.valueOf(i+1));
                            ArrayList<SubCategory>subCategories = cat.getSubCategories();
                            boolean no_sub_selected = true;
                            for(int j=0;j<subCategories.size();j++) {
                                SubCategory subcat = subCategories.get(j);
                                if (subcat.getDisplay_status().equalsIgnoreCase("Yes")) {
                                    // Subcategory positions are 1-based within the parent's own
                                    // list. Their ids go into the same flat object as the category
                                    // ids.
                                    categoryList.put(subcat.getSub_category_id(), String.valueOf(j + 1));
                                    no_sub_selected = false;
                                }
                            }
                            // "0" marks a selected category without any selected subcategory
                            if(no_sub_selected){
                                categoryConflict.add("0");
                            }
                        }
                    }

                    // The empty-selection check runs before the missing-subcategory check. The
                    // upload starts only when both pass.
                    if(none_selected){
                        Snackbar.make(recyclerView, "Please select at least one category.", Snackbar.LENGTH_LONG).show();
                    }else if(categoryConflict.contains("0")){
                        Snackbar.make(recyclerView, "Please select at least one subcategory from each selected category.", Snackbar.LENGTH_LONG).show();
                    }else {
                        setUploadObject();
                    }
                }catch (Exception e){}
            }
        });


        return view;
    }

    private void addNextFragment() {
        try {
            // This checks whether the current tab is the last one. For example, with 3 tabs and
            // position 2, 3 == 2+1, so the success dialog shows instead of advancing.
            if(tabLayout.getTabCount() == tabLayout.getSelectedTabPosition()+1){
                showSuccessDialog();
            }else{
                tabLayout.getTabAt(tabLayout.getSelectedTabPosition()+1).select();
            }
        }catch (Exception e){
        }
    }



    private void getCategoryListing(String url) {
        // The progress dialog is dismissed in both the success and the error listener.
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());

        RequestQueue queue = Volley.newRequestQueue(getContext());

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                materialDialog.dismiss();
                try {
                    handleCategoryListing(response);
                }catch (Exception e){
                    GlobalMethods.showToast(getContext(),"Error occurred");
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                // getString needs the fragment attached to an activity, so the toast is skipped if
                // the fragment has been detached.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(),getString(R.string.network_error));
            }
        });

        queue.add(stringRequest);

        // Warn the user if no response has arrived after five seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!stringRequest.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(),"Slow Network Connection.");
                }
            }
        }, 5000);
    }

    private void handleCategoryListing(String response) {
        try {
            JSONObject outputObject = new JSONObject(response);
            // The expected shape is {"data":{"success":{key:{category_id, category_name,
            // display_status, sorting, sub_category:{...}}}}}. If "data" or "success" is missing,
            // optJSONObject yields null, the next call throws, and the catch shows the error
            // toast.
            JSONObject dataObject = outputObject.optJSONObject("data").optJSONObject("success");


            // Categories are appended in the key order of the "success" object; the list is
            // cleared first, so a second load (a rebuilt view) replaces the earlier rows.
            categories.clear();
            // For an empty "success" object, names() returns null and the loop throws. The user
            // then sees the generic error toast rather than an empty list.
            for (int i = 0; i < dataObject.names().length(); i++) {
                JSONObject jsonobject = dataObject.getJSONObject(dataObject.names().getString(i));

                Category category = new Category();
                // The numeric id is stored as a string because the Next handler uses it as a JSON
                // key.
                category.setCategory_id(String.valueOf(jsonobject.getInt("category_id")));
                category.setCategory_name(jsonobject.getString("category_name"));
                category.setDisplay_status(jsonobject.getString("display_status"));

                // "sorting" is optional. A missing or non-integer value falls back to 0.
                try {
                    category.setCategory_sorting(jsonobject.getInt("sorting"));
                }catch (Exception e){
                    category.setCategory_sorting(0);
                }

                JSONObject subObject = jsonobject.getJSONObject("sub_category");
               ArrayList<SubCategory> tempSubcategory = new ArrayList<>();

                for (int p = 0; p < subObject.names().length(); p++) {
                    JSONObject subjsonobject = subObject.getJSONObject(subObject.names().getString(p));

                    SubCategory subcategory = new SubCategory();

                    // Each subcategory keeps its parent's id, taken from the category built just
                    // above.
                    subcategory.setParent_category_id(category.getCategory_id());

                    subcategory.setSub_category_id(String.valueOf(subjsonobject.getInt("category_id")));

                    subcategory.setSub_category_name(subjsonobject.getString("category_name"));

                    subcategory.setDisplay_status(subjsonobject.getString("display_status"));

                    try {
                        subcategory.setCategory_sorting(subjsonobject.getInt("sorting"));
                    }catch (Exception e){
                        subcategory.setCategory_sorting(0);
                    }

                    if(subcategory.getCategory_sorting() > 0){
                        tempSubcategory.add(subcategory);
                    }else {
                        tempSubcategory.add(subcategory);
                    }
                }

                category.setSubCategories(tempSubcategory);

                if(category.getCategory_sorting() > 0){
                    categories.add(category);
                }else {
                    categories.add(category);
                }

                // The adapter is notified after each category is added, so rows appear as the loop
                // progresses.
                categoryAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            GlobalMethods.showToast(getContext(),"Error occurred");
        }
    }


    private void setUploadObject() {
        try {
            // The payload becomes
            // {"mod":"UPDATE_STORE_CATEGORY","data_arr":{"store_id":id,"category_list":{id:position,...}}}.
            inputObject  = new JSONObject();
            inputObject.put("mod","UPDATE_STORE_CATEGORY");

            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("store_id",getValueFromSharedPreferences("configuration_store_id"));
            dataJsonObject.put("category_list",categoryList);

            inputObject.put("data_arr",dataJsonObject);

            uploadCategories("https://console.seller-portal.example/sapi/v3/store-update-detail");
        }catch (Exception e){
        }

    }

    private void uploadCategories(String url){
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // Volley sends this as a POST because the request body is non-null.
        final JsonObjectRequest req = new JsonObjectRequest(url, inputObject,
                new Response.Listener<JSONObject>() {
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
                GlobalMethods.showToast(getContext(),getString(R.string.network_error));
            }
        });
        // The request has a 5000 ms timeout, zero retries and a backoff multiplier of 0, so the
        // upload is attempted only once.
        req.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0.0f));
        queue.add(req);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!req.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(),"Slow Network Connection.");
                }
            }
        }, 5000);
    }

    private void handleResponse(JSONObject outputObject) {
        try {
            // A case-insensitive "success" advances the wizard. Any other status_message is shown
            // as a toast. A missing key throws and shows the generic error.
            if(outputObject.getString("status_message").equalsIgnoreCase("success")){
                addNextFragment();
            }else {
                GlobalMethods.showToast(getContext(),outputObject.getString("status_message"));
            }
        } catch (Exception e) {
            GlobalMethods.showToast(getContext(),"Error occurred");
        }
    }

    /**
     * The parameter and the local inputObject shadow the fields of the same names. Because of
     * this, reporting a step never overwrites the upload payload built by setUploadObject.
     */
    private void setStepNumberCompleted(String step_number) {
        try {
            JSONObject inputObject = new JSONObject();
            JSONObject data_arr = new JSONObject();

            data_arr.put("store_id",getValueFromSharedPreferences("configuration_store_id"));
            data_arr.put("step_number",step_number);

            inputObject.put("mod","UPDATE_WIZARD_STEP");
            inputObject.put("data_arr",data_arr);

            RequestQueue queue = Volley.newRequestQueue(getContext());
            JsonObjectRequest req = new JsonObjectRequest("https://console.seller-portal.example/sapi/v3/store-update-detail", inputObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // The request has a 5000 ms timeout with up to 2 retries. With a backoff multiplier of
            // 0, each retry keeps the same 5000 ms timeout.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    2,
                    0.0f));
            queue.add(req);

        } catch (Exception e) {
        }
    }

    private void saveValueInSharedPreferences(String field, String value) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(field, value);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String field) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Returns an empty string when the key has never been saved.
        return prefs.getString(field, "");
    }

    private void showSuccessDialog() {
        MaterialDialog.Builder builder =
                new MaterialDialog.Builder(getContext())
                        .title("Success")
                        .content("You have successfully configured your store.")
                        .positiveText("QUIT");
        // Tapping QUIT finishes the host activity, which ends the whole wizard.
        builder.show().getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getActivity().finish();
            }
        });
    }

}
