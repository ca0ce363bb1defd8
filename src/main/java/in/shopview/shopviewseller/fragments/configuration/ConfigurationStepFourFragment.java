/*
 * Drives one step of a tabbed store-setup wizard where the seller sets a shipping charge for each
 * delivery area. When this step's tab is selected, or is already selected as the view is built,
 * the step fetches the store's areas with their current charges and shows them in a list. The
 * store id used in every request comes from default shared preferences. Pressing next collects the
 * charges into a map keyed by area id, stops at the first area still lacking a charge, and
 * otherwise posts the map as a shipping-charge update. A success reply moves to the next tab, or
 * shows a closing dialog on the last tab.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.ShippingAreaChargesAdapter;
import in.shopview.shopviewseller.models.Area;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One wizard page hosted in an activity whose tab layout holds all steps; navigation between steps
 * is done by selecting tabs, not by fragment transactions.
 */
public class ConfigurationStepFourFragment extends Fragment {
    private TabLayout tabLayout;
    private AppCompatButton next,previous;
    private String step_number,step_name, total_steps,no_of_steps;
    private AppCompatActivity appCompatActivity;

    private BoldTextView step_type;

    /**
     * The adapter is built over this list, and the listing handler clears and refills it in place
     * rather than assigning a new list.
     */
    private ArrayList<Area> areas = new ArrayList<>();

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    /**
     * Reset to true on each next press and set false when an area without a charge is found; the
     * upload is built only while it stays true.
     */
    private boolean all_set = true;

    /**
     * shippingAreaCharges is filled by the next handler and read by setUploadObject, which in turn
     * builds inputObject for uploadShippingAreaCharges to send.
     */
    private JSONObject shippingAreaCharges,inputObject,stepsObject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.configuration_step_four_fragment_view,container,false);

        // Reports step "3" as completed to the server as soon as this view is built, in the
        // background and with its reply ignored.
        setStepNumberCompleted("3");

        Bundle bundle = getArguments();
        // The arguments bundle must be present, and step_number must hold an integer string
        // because it is parsed when matching tab positions below.
        step_number = bundle.getString("step_number");
        step_name = bundle.getString("step_name");
        total_steps = bundle.getString("total_steps");

        appCompatActivity = (AppCompatActivity) getActivity();
        // With step_number "4" and total_steps "5" the subtitle reads "Step 4/5".
        appCompatActivity.getSupportActionBar().setSubtitle("Step "+step_number+"/"+total_steps);
        appCompatActivity.getSupportActionBar().setTitle(step_name);

        // Looked up in the host activity, not in this fragment's view, since the tabs are shared
        // by every wizard step.
        tabLayout = getActivity().findViewById(R.id.tabs);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.previous);

        recyclerView = view.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getContext());
        adapter = new ShippingAreaChargesAdapter(getActivity(),getContext(),areas);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    shippingAreaCharges = new JSONObject();

                    // Cleared before each scan so a failed earlier press does not block a later
                    // one.
                    all_set = true;
                    int i=0;
                    while(i<areas.size())
                    {
                        // "not_provided" marks an area whose charge has not been entered yet
                        if(areas.get(i).getShipping_charges().equalsIgnoreCase("not_provided"))
                        {
                            Snackbar.make(next,"Please specify shipping charges for all areas.",Snackbar.LENGTH_LONG).show();
                            // Brings the first area lacking a charge into view so the seller can
                            // fill it in.
                            recyclerView.smoothScrollToPosition(i);
                            all_set = false;
                            break;
                        }

                        // Area "12" with charge "40" adds the entry "12" to "40"; a repeated area
                        // id overwrites the earlier entry.
                        shippingAreaCharges.put(areas.get(i).getArea_id(),areas.get(i).getShipping_charges());

                        i++;
                    }
                }
                catch (Exception ex){
                }

                if(all_set == true)
                    setUploadObject();
            }
        });


        previous.setVisibility(View.VISIBLE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // On the first tab getTabAt(-1) yields null, so select() throws, the exception
                    // is swallowed, and the press does nothing.
                    tabLayout.getTabAt(tabLayout.getSelectedTabPosition()-1).select();
                }
                catch (Exception ex){

                }

            }
        });


        // The store id is appended as the last path segment of the listing URL.
        final String url = "https://console.storefront.example/sapi/v3/seller-detail/SHIPPING_CHARGES/"+getValueFromSharedPreferences("configuration_store_id");
        // The areas are those picked at the step before, so they are loaded each time this step's
        // tab is selected (or as its view is built, when its tab is already the selected one).
        if(tabLayout.getSelectedTabPosition()+1 == Integer.parseInt(step_number))
            getShippingAreaChargesListing(url);
        // Tab positions are zero-based while step numbers start at one, so position 3 matches step
        // "4"; selecting any other tab does nothing here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition()+1 == Integer.parseInt(step_number))
                    getShippingAreaChargesListing(url);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    private void addNextFragment() {
        try {
            // With 5 tabs and position 4 selected, 5 equals 4 + 1, so this is the last step and
            // the success dialog is shown instead of moving on.
            if(tabLayout.getTabCount() == tabLayout.getSelectedTabPosition()+1)
            {
                showSuccessDialog();
            }
            else{
                tabLayout.getTabAt(tabLayout.getSelectedTabPosition()+1).select();
            }
        }
        catch (Exception ex){
        }
    }

    private void getShippingAreaChargesListing(String url)
    {
        // The progress dialog is dismissed in both the success and the error listener.
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        // A new request queue is created for each fetch.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                materialDialog.dismiss();
                try{
                    handleShippingAreaChargesListing(response);
                }
                catch (Exception ex)
                {
                    GlobalMethods.showToast(getContext(),"Error occurred");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                // A detached fragment cannot resolve string resources, so the error toast is
                // skipped once the fragment is gone.
                if (!isAdded()) return;
                GlobalMethods.showToast(getContext(),getString(R.string.network_error));
            }
        });
        queue.add(stringRequest);

        // After 5 seconds without a delivered response a warning toast is shown; the request
        // itself keeps running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!stringRequest.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(),"Slow Network Connection.");
                }
            }
        },5000);
    }

    private void handleShippingAreaChargesListing(String response) {
        try{
            JSONObject outputObject = new JSONObject(response);

            // Expects status_message "success" plus data.success, an object whose values are area
            // objects each holding area_id, area_name, shipping_charges and currency_symbol.
            if(outputObject.optString("status_message").equalsIgnoreCase("success"))
            {
                JSONObject dataObject = outputObject.optJSONObject("data");
                JSONObject successArrayObject = dataObject.optJSONObject("success");
                // Cleared first so that reselecting the tab refetches the list instead of
                // appending duplicates.
                areas.clear();
                // Areas are added in the order returned by names(); with an empty success object
                // names() returns null, which lands in the catch, shows "Error occurred" and
                // leaves the list empty.
                for(int i=0;i<successArrayObject.names().length();i++)
                {
                    JSONObject object = successArrayObject.getJSONObject(successArrayObject.names().getString(i));
                    Area area = new Area();
                    area.setArea_id(object.getString("area_id"));
                    area.setArea_name(object.getString("area_name"));
                    area.setShipping_charges(object.getString("shipping_charges"));
                    area.setCurrency_symbol(object.getString("currency_symbol"));

                    areas.add(area);
                    adapter.notifyDataSetChanged();
                }

            }
            else{
                GlobalMethods.showToast(getContext(),outputObject.optString("status_message"));
            }
        }
        catch (Exception ex){
            GlobalMethods.showToast(getContext(),"Error occurred");
        }
    }

    private void setUploadObject() {
        try{
            inputObject = new JSONObject();
            // The request body has the form {"mod": "UPDATE_STORE_SHIPPING_CHARGE", "data_arr":
            // {"store_id": ..., "shipping_charges": {area_id: charge}}}.
            inputObject.put("mod","UPDATE_STORE_SHIPPING_CHARGE");

            JSONObject dataObject = new JSONObject();
            dataObject.put("store_id",getValueFromSharedPreferences("configuration_store_id"));
            dataObject.put("shipping_charges",shippingAreaCharges);

            inputObject.put("data_arr",dataObject);

            String url = "https://console.storefront.example/sapi/v3/store-update-detail";
            uploadShippingAreaCharges(url);

        }
        catch (Exception ex){

        }
    }

    private void uploadShippingAreaCharges(String url)
    {
        final MaterialDialog materialDialog = GlobalMethods.getAndShowProgressDialog(getContext());
        RequestQueue queue = Volley.newRequestQueue(getContext());

        // Volley sends this request as a POST because a non-null JSON body is passed without an
        // explicit method.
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
                GlobalMethods.showToast(getContext(),getString(R.string.network_error));
            }
        });

        // Waits 5000 ms with zero retries, so a timed-out upload is not resent and the backoff
        // factor has no effect.
        RetryPolicy retryPolicy=new DefaultRetryPolicy(5000,
                0,
                0.0F);
        req.setRetryPolicy(retryPolicy);

        queue.add(req);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!req.hasHadResponseDelivered()){
                    GlobalMethods.showToast(getContext(),"Slow Network Connection.");
                }
            }
        },5000);
    }

    private void handleResponse(JSONObject outputObject) {
        try{

            // getString throws when status_message is absent, which ends in the generic error
            // toast rather than moving on.
            if(outputObject.getString("status_message").equalsIgnoreCase("success"))
            {
                addNextFragment();
            }
            else{
                GlobalMethods.showToast(getContext(),outputObject.getString("status_message"));
            }

        }
        catch (Exception ex){
            GlobalMethods.showToast(getContext(),"Error occurred");
        }
    }

    /**
     * Sends UPDATE_WIZARD_STEP with the store id and the given step number; both replies and
     * failures are ignored.
     */
    private void setStepNumberCompleted(String step_number){
        try{
            JSONObject requestObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            dataObject.put("store_id",getValueFromSharedPreferences("configuration_store_id"));
            dataObject.put("step_number",step_number);
            requestObject.put("mod","UPDATE_WIZARD_STEP");
            requestObject.put("data_arr",dataObject);

            RequestQueue queue = Volley.newRequestQueue(getContext());
            String url = "https://console.storefront.example/sapi/v3/store-update-detail";
            JsonObjectRequest request = new JsonObjectRequest(url, requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // Allows two retries of 5000 ms each, with no backoff growth.
            RetryPolicy retryPolicy=new DefaultRetryPolicy(5000,
                    2,
                    0.0F);
            request.setRetryPolicy(retryPolicy);
            queue.add(request);
        }
        catch (Exception ex)
        {
        }
    }

    private void saveValueInSharedPreferences(String keyName,String keyValue)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(keyName,keyValue);
        // commit() writes synchronously on the calling thread, so the value is stored before this
        // method returns.
        editor.commit();
    }

    private String getValueFromSharedPreferences(String keyName)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A key that was never saved reads as an empty string.
        return sharedPreferences.getString(keyName,"");
    }

    private void showSuccessDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title("Success")
                .content("You have successfully configured your store.")
                .positiveText("QUIT")
                .show();

        dialog
                .getBuilder()
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Closes the whole wizard activity, not just the dialog.
                        getActivity().finish();
                    }
                });
    }
}
