/*
 * Shows the seller's stores as a list and, when one is tapped, opens the next screen for that
 * store. The tap handler reads the saved details of all stores from default shared preferences,
 * finds the entry whose store id matches the tapped row, and wraps it as a one-store response.
 * startHomeActivity stores that response under "details", then opens either the KYC update screen
 * or the home screen, depending on the store's KYC status. Both branches finish the hosting
 * activity.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.HomeActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.UpdateKYCStatusActivity;
import in.shopview.shopviewseller.models.MyStore;
import in.shopview.shopviewseller.views.BoldTextView;
import in.shopview.shopviewseller.views.RegularTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {
    /**
     * Backing list that getItemCount and onBindViewHolder index directly, so it must not change
     * without a matching notify call.
     */
    private ArrayList<MyStore> myStores;
    /**
     * Finished after the next screen is started, so the store picker closes behind it.
     */
    private Activity activity;
    private Context context;

    public StoreAdapter(Activity activity, Context context, ArrayList<MyStore> myStores) {
        this.activity = activity;
        this.context = context;
        this.myStores = myStores;
    }


    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_view, parent, false);
        return new StoreViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StoreViewHolder holder, int position) {
        // Declared final so the click listener captures this row's store; its id is the key
        // searched for in the saved details.
        final MyStore myStore = myStores.get(position);
        holder.store_name.setText(myStore.getMy_store_name());
        holder.business_type_name.setText(myStore.getMy_store_business_type_name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Build a single-store response from the saved multi-store details for the selected store
                try {
                    // Details of every store are read back as JSON text from default preferences;
                    // text that does not parse throws into the catch below.
                    JSONObject multipleStoreObject = new JSONObject(getValueFromSharedPreferences("multiple_store_details"));
                    JSONObject implementResponse = new JSONObject();
                    // Each element of "success" is expected to hold a "storeDetail" object with a
                    // "store_id". The comparison ignores case, so a row id "ab1" matches a saved
                    // "AB1".
                    JSONArray jsonArrayTemp = multipleStoreObject.optJSONArray("success");
                    for (int j = 0; j < jsonArrayTemp.length(); j++) {
                        JSONObject jsonObjectTemp = jsonArrayTemp.optJSONObject(j);
                        if (jsonObjectTemp.optJSONObject("storeDetail").optString("store_id").equalsIgnoreCase(myStore.getMy_store_id())) {
                            // The matched entry is wrapped in the shape {status, status_message,
                            // data: {success: [entry]}}, which startHomeActivity reads back at
                            // data.success[0].
                            implementResponse.put("status", "200");
                            implementResponse.put("status_message", "Success");
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonObjectTemp);
                            JSONObject data = new JSONObject();
                            data.put("success", jsonArray);
                            implementResponse.put("data", data);
                            startHomeActivity(implementResponse);
                            // Only the first matching entry is used; when nothing matches, the
                            // click does nothing.
                            return;
                        }
                    }
                } catch (Exception e) {

                }
            }
        });



    }

    @Override
    public int getItemCount() {
        return myStores.size();
    }


    private void saveValueInSharedPreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns the saved string for key from default preferences, or an empty string when the key
     * was never written.
     */
    private String getValueFromSharedPreferences(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Stores the value under the fixed key "details". commit writes synchronously, so the value is
     * stored before the activity switch that follows.
     */
    private void saveDetails(String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("details", value);
        editor.commit();
    }

    /**
     * Expects the wrapper built in onBindViewHolder. It saves its data object first, then picks
     * the next screen from storeDetail.store_kyc_status.
     */
    private void startHomeActivity(JSONObject jsonObject) {
        try {
            saveDetails(jsonObject.optJSONObject("data").toString());
            JSONObject storeDetails = jsonObject.optJSONObject("data").optJSONArray("success").optJSONObject(0).optJSONObject("storeDetail");
            JSONObject addressDeatils = jsonObject.optJSONObject("data").optJSONArray("success").optJSONObject(0).optJSONObject("address_info");
            // A KYC status of "2" opens UpdateKYCStatusActivity, with the store, address and owner
            // fields passed as extras; any other value opens HomeActivity.
            if (storeDetails.optString("store_kyc_status").equalsIgnoreCase("2")) {
                Intent intent = new Intent(context, UpdateKYCStatusActivity.class);
                intent.putExtra("store_id", storeDetails.optString("store_id"));
                intent.putExtra("business_type", storeDetails.optString("business_type"));
                intent.putExtra("store_name", storeDetails.optString("store_name"));
                intent.putExtra("store_address", addressDeatils.optString("address"));
                intent.putExtra("landmark", addressDeatils.optString("landmark"));
                intent.putExtra("owner_name", storeDetails.optString("owner_name"));
                intent.putExtra("registration_email", storeDetails.optString("reg_email"));
                context.startActivity(intent);
                activity.finish();
            } else {
                Intent intent = new Intent(context, HomeActivity.class);
                context.startActivity(intent);
                activity.finish();
            }

        } catch (Exception e) {

        }

    }

    /**
     * Finds the row's views once when the row is inflated, so binding does not search the layout
     * again.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private BoldTextView store_name;
        private RegularTextView business_type_name;


        public StoreViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.store_type_image);
            store_name = (BoldTextView) itemView.findViewById(R.id.store_name);
            business_type_name = (RegularTextView) itemView.findViewById(R.id.business_type_name);

        }
    }
}
