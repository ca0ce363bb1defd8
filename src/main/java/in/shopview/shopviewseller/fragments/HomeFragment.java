/*
 * Drives a store's seller dashboard: it reads the selected store's cached details, builds a grid
 * of option tiles, and sends each tile or card tap to the matching screen with the store's id and
 * name attached. setData runs first in onCreateView and fills store_id, store_name, business_type
 * and the dashboardItems list that the adapter renders. The click listeners, callOnClick, the
 * popup menu and both network calls all read those fields later. Each onResume fetches fresh badge
 * counts and writes them back into the same item objects, and each view creation posts one request
 * that caches the category list in shared preferences.
 */
package in.shopview.shopviewseller.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import in.shopview.shopviewseller.CatalogCategoryListingActivity;
import in.shopview.shopviewseller.ComplaintListingActivity;
import in.shopview.shopviewseller.HomeActivity;
import in.shopview.shopviewseller.OffersManagementActivity;
import in.shopview.shopviewseller.OrdersActivity;
import in.shopview.shopviewseller.PreferencesActivity;
import in.shopview.shopviewseller.QueryListingActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.ReviewListingActivity;
import in.shopview.shopviewseller.ShoposScreen;
import in.shopview.shopviewseller.StoreMetaTagsActivity;
import in.shopview.shopviewseller.WebViewScreen;
import in.shopview.shopviewseller.activities.AddProductsScreen;
import in.shopview.shopviewseller.activities.CustomerListingActivity;
import in.shopview.shopviewseller.activities.DeliveriesActivity;
import in.shopview.shopviewseller.activities.EssentialsListingActivity;
import in.shopview.shopviewseller.activities.ExpressOrdersActivity;
import in.shopview.shopviewseller.activities.InventoryListingActivity;
import in.shopview.shopviewseller.activities.LoyaltyConfigureScreen;
import in.shopview.shopviewseller.activities.StoreChatList;
import in.shopview.shopviewseller.adapters.DashboardAdapter;
import in.shopview.shopviewseller.smartcart.ScanCartActivity;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.MCrypt;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the dashboard state for one store; the card fields are looked up once per view creation
 * and their listeners read the store fields when tapped, so a store change only takes effect after
 * setData runs again.
 */
public class HomeFragment extends Fragment {
    /**
     * Looked up in the host activity's layout rather than this fragment's inflated view, so it
     * depends on the activity having a view with that id.
     */
    private MaterialSearchView materialSearchView;
    private RecyclerView recyclerView;
    private DashboardAdapter dashboardAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Filled by setData from the cached store details; optString yields an empty string when the
     * key is absent, and the field stays null if setData fails before reaching it.
     */
    private String store_id;
    private String business_type;
    private String store_name;
    /**
     * The adapter is given this same list instance, so setDashboardItems and loadCounts change it
     * in place and only need to notify the adapter. Each element is a JSONObject with a "name"
     * string and a "count" string.
     */
    private ArrayList<JSONObject> dashboardItems = new ArrayList<>();
    private TextView ordersCount,complaintsCount,reviewsCount,enquiriesCount,expressOrderCount;
    private CardView quickCartView;
    private CardView ordersBadge,complaintsBadge,reviewsBadge,enquiriesBadge,expressOrderBadge,masters;
    private CardView enquiryCardView,ordersCardView,complaintsCardView,offersCardView;
    private CardView preferencesCardView,reviewsCardView,moreCardView,shoposCardView,metaTagsCardView;
    private CardView catalogsCardView,customersCardView,inventoryCardView,deliveriesCardView,returnsCardView;
    private CardView loyaltyCardView,whiteLabelCardView;

    /**
     * Badge counts are kept as the raw strings from the server and start at "0", so the first grid
     * built in onCreateView shows zero counts until loadCounts returns.
     */
    private String order_count="0";
    private String complaint_count="0";
    private String enquiry_count="0";
    private String review_count="0";
    private String express_order_count="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_view, container, false);
        materialSearchView=getActivity().findViewById(R.id.search_view);

        ordersCardView = (CardView)view.findViewById(R.id.ordersCardView);
        enquiryCardView = (CardView)view.findViewById(R.id.enquiryCardView);
        complaintsCardView = (CardView)view.findViewById(R.id.complaintsCardView);
        preferencesCardView = (CardView)view.findViewById(R.id.preferencesCardView);
        reviewsCardView = (CardView)view.findViewById(R.id.reviewsCardView);
        moreCardView = (CardView)view.findViewById(R.id.moreCardView);
        shoposCardView = (CardView)view.findViewById(R.id.posCardView);
        metaTagsCardView = (CardView)view.findViewById(R.id.metaTagsCardView);
        offersCardView = (CardView)view.findViewById(R.id.offersCardView);
        catalogsCardView = (CardView)view.findViewById(R.id.catalogsCardView);
        customersCardView = (CardView)view.findViewById(R.id.customersCardView);
        inventoryCardView = (CardView)view.findViewById(R.id.inventoryCardView);
        deliveriesCardView = (CardView)view.findViewById(R.id.deliveriesCardView);
        returnsCardView = (CardView)view.findViewById(R.id.returnsCardView);
        loyaltyCardView = (CardView)view.findViewById(R.id.loyaltyCardView);
        whiteLabelCardView = (CardView)view.findViewById(R.id.whiteLabelCardView);

        ordersBadge = (CardView)view.findViewById(R.id.ordersBadge);
        reviewsBadge = (CardView)view.findViewById(R.id.reviewsBadge);
        complaintsBadge = (CardView)view.findViewById(R.id.complaintsBadge);
        enquiriesBadge = (CardView)view.findViewById(R.id.enquiriesBadge);
        expressOrderBadge = (CardView)view.findViewById(R.id.expressOrderBadge);

        ordersCount = (TextView)view.findViewById(R.id.ordersCount);
        reviewsCount = (TextView)view.findViewById(R.id.reviewsCount);
        complaintsCount = (TextView)view.findViewById(R.id.complaintsCount);
        enquiriesCount = (TextView)view.findViewById(R.id.enquiriesCount);
        expressOrderCount = (TextView)view.findViewById(R.id.expressOrderCount);

        quickCartView = (CardView)view.findViewById(R.id.quickCartView);
        masters = (CardView)view.findViewById(R.id.masters);

        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);
        // The adapter gets the fragment itself as well as the shared item list.
        dashboardAdapter=new DashboardAdapter(getContext(),dashboardItems,this);
        // Two columns, so tiles fill left to right, two per row.
        gridLayoutManager=new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(dashboardAdapter);
        // Must run after the adapter is created because setDashboardItems notifies it. It also
        // sets the store fields that the listeners below read at tap time and that loadCategories
        // reads at the end of this method.
        setData();

        // Quick cart and masters have no getEnabled check, so they always open their screen, with
        // the "online" mode extra.
        quickCartView.setOnClickListener((View v)->{
            Intent intent = new Intent(getContext(), ScanCartActivity.class);
            intent.putExtra("store_name", store_name);
            intent.putExtra("store_id", store_id);
            intent.putExtra("mode","online");
            startActivity(intent);
        });

        masters.setOnClickListener((View v)->{
            Intent intent = new Intent(getContext(), EssentialsListingActivity.class);
            intent.putExtra("store_name", store_name);
            intent.putExtra("store_id", store_id);
            intent.putExtra("mode","online");
            startActivity(intent);
        });

        // Marks the "Order" bubble as seen on the server, without waiting for the reply, before
        // the orders screen opens; the Snackbar branch runs only if getEnabled returns false.
        ordersCardView.setOnClickListener((View v)->{
            if(getEnabled("COMPLAINTS")) {
                updateBubbleNotification("Order");
                Intent intent = new Intent(getContext(), OrdersActivity.class);
                intent.putExtra("store_name", store_name);
                intent.putExtra("store_id", store_id);
                intent.putExtra("mode","online");
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        // Same pattern as orders, with bubble type "Enquiry", and the query listing receives no
        // mode extra.
        enquiryCardView.setOnClickListener((View v)->{
            if(getEnabled("ENQUIRIES")) {
                updateBubbleNotification("Enquiry");
                Intent intent = new Intent(getContext(), QueryListingActivity.class);
                intent.putExtra("store_name", store_name);
                intent.putExtra("store_id", store_id);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        // Passes an empty order_id along with the store extras; the bubble type sent is
        // "Complaint".
        complaintsCardView.setOnClickListener((View v)->{
            if(getEnabled("COMPLAINTS")) {
                updateBubbleNotification("Complaint");
                Intent intent = new Intent(getContext(), ComplaintListingActivity.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                intent.putExtra("order_id", "");
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();

            }
        });

        metaTagsCardView.setOnClickListener((View v)-> {
            if(getEnabled("STORE META TAGS")) {
                Intent intent = new Intent(getContext(), StoreMetaTagsActivity.class);
                intent.putExtra("store_name", store_name);
                intent.putExtra("store_id", store_id);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        shoposCardView.setOnClickListener((View v)-> {
            if(getEnabled("SHOPOS")) {
                Intent intent = new Intent(getContext(), ShoposScreen.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();

            }
        });

        // Reviews also reset their bubble, with type "Review", before the listing opens.
        reviewsCardView.setOnClickListener((View v)-> {
            if(getEnabled("REVIEWS")) {
                updateBubbleNotification("Review");
                Intent intent = new Intent(getContext(), ReviewListingActivity.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();

            }
        });

        // The only card that forwards business_type, taken from the store_info that setData read.
        catalogsCardView.setOnClickListener((View v)-> {
            if(getEnabled("QUICK CATALOG")) {
                Intent intent = new Intent(getContext(), CatalogCategoryListingActivity.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                intent.putExtra("business_type", business_type);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        offersCardView.setOnClickListener((View v)-> {
            if(getEnabled("OFFERS")) {
                Intent intent = new Intent(getContext(), OffersManagementActivity.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        deliveriesCardView.setOnClickListener((View v)-> {
            if(getEnabled("DELIVERIES")) {
                Intent intent = new Intent(getContext(), DeliveriesActivity.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                intent.putExtra("mode", "online");
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        // This card opens the express orders screen with mode "express", and callOnClick reaches
        // it through the "EXPRESS ORDERS" name.
        returnsCardView.setOnClickListener((View v)-> {
            if(getEnabled("EXPRESS ORDERS")) {
                Intent intent = new Intent(getContext(), ExpressOrdersActivity.class);
                intent.putExtra("store_name", store_name);
                intent.putExtra("store_id", store_id);
                intent.putExtra("mode","express");
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        // Opens the popup menu anchored on this card instead of starting an activity.
        moreCardView.setOnClickListener((View v)-> {
            if(getEnabled("RETURNS")) {
                showPopUpMenu(v);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        preferencesCardView.setOnClickListener((View v)-> {
            if(getEnabled("PREFERENCES")) {
                Intent intent = new Intent(getContext(), PreferencesActivity.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        customersCardView.setOnClickListener((View v)-> {
            if(getEnabled("CUSTOMERS")) {
                Intent intent = new Intent(getContext(), CustomerListingActivity.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        inventoryCardView.setOnClickListener((View v)-> {
            if(getEnabled("INVENTORY")) {
                Intent intent = new Intent(getContext(), InventoryListingActivity.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        loyaltyCardView.setOnClickListener((View v)-> {
            if(getEnabled("LOYALTY")) {
                Intent intent = new Intent(getContext(), LoyaltyConfigureScreen.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });

        // Opens the store chat list; callOnClick reaches this card through the "CHATS" name.
        whiteLabelCardView.setOnClickListener((View v)-> {
            if(getEnabled("CHATS")) {
                Intent intent = new Intent(getContext(), StoreChatList.class);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                startActivity(intent);
            }
            else{
                Snackbar.make(v,"This option is not available for this Store!",Snackbar.LENGTH_SHORT).show();
            }
        });
        // Called after setData so that business_type is already filled when the request body is
        // built.
        loadCategories();
        return view;
    }

    /**
     * Maps a dashboard option name to an action by exact, case-sensitive match. Most names trigger
     * the matching card's own listener through View.callOnClick, so gating, bubble updates and
     * extras stay in one place. For example, "ORDERS" runs ordersCardView's listener, which sends
     * the "Order" bubble update and opens OrdersActivity. Any unmatched name, including a
     * lower-case one, shows "Coming soon!".
     */
    public void callOnClick(String name){
        switch (name){
            case "QUICK CATALOG":
                catalogsCardView.callOnClick();
                break;
            case "QUICK CART":
                quickCartView.callOnClick();
                break;
            case "STORE META TAGS":
                metaTagsCardView.callOnClick();
                break;
            case "ORDERS":
                ordersCardView.callOnClick();
                break;
            case "DELIVERIES":
                deliveriesCardView.callOnClick();
                break;
            case "ENQUIRIES":
                enquiryCardView.callOnClick();
                break;
            case "COMPLAINTS":
                complaintsCardView.callOnClick();
                break;
            case "REVIEWS":
                reviewsCardView.callOnClick();
                break;
            case "EXPRESS ORDERS":
                returnsCardView.callOnClick();
                break;
            case "OFFERS":
                offersCardView.callOnClick();
                break;
            case "PREFERENCES":
                preferencesCardView.callOnClick();
                break;
            case "CUSTOMERS":
                customersCardView.callOnClick();
                break;
            case "INVENTORY":
                inventoryCardView.callOnClick();
                break;
            case "CHATS":
                whiteLabelCardView.callOnClick();
                break;
            case "LOYALTY":
                loyaltyCardView.callOnClick();
                break;
            case "MORE":
                moreCardView.callOnClick();
                break;
            case "MASTERS":
                masters.callOnClick();
                break;
            case "SHOPOS":
                shoposCardView.callOnClick();
                break;
            // "ADD PRODUCT" has no card; setDashboardItems adds this tile after INVENTORY, and it
            // opens the add screen with an empty product_id and category_name.
            case "ADD PRODUCT":
                Intent intent=new Intent(getContext(), AddProductsScreen.class);
                intent.putExtra("store_id",store_id);
                intent.putExtra("product_id","");
                intent.putExtra("store_name",store_name);
                intent.putExtra("category_name","");
                startActivity(intent);
                break;
            case "TIME SLOTS":
                // The store id is encrypted with MCrypt and hex-encoded before it goes into the id
                // query parameter of the page shown in WebViewScreen. If encryption throws, the
                // exception is swallowed and nothing opens.
                try {
                    MCrypt mCrypt = new MCrypt();
                    String storeId = MCrypt.bytesToHex(mCrypt.encrypt(store_id));
                    Intent intent1 = new Intent(getContext(), WebViewScreen.class);
                    intent1.putExtra("url", "https://console.sellerhub.example/web/wizard/time_slot_list?id=" + storeId);
                intent1.putExtra("title", "Time Slots");
                startActivity(intent1);
                } catch (Exception e) {
                }
                break;
            case "ABOUT US":
                try {
                    MCrypt mCrypt = new MCrypt();
                    String storeId = MCrypt.bytesToHex(mCrypt.encrypt(store_id));
                    Intent intent1 = new Intent(getContext(), WebViewScreen.class);
                    intent1.putExtra("url", "https://console.sellerhub.example/web/wizard/store_about_us?id=" + storeId);
                    intent1.putExtra("title", "About Us");
                    startActivity(intent1);
                } catch (Exception e) {
                }
                break;
            // Anchored on the recycler view because no clicked view is at hand here.
            default:
                Snackbar.make(recyclerView,"Coming soon!",Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns an empty string for a missing key, so callers can call string methods on the result
     * without a null check.
     */
    private String getValueFromSharedPreferences(String keyName) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString(keyName,"");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(getValueFromSharedPreferences("multiple_stores").equalsIgnoreCase("yes")){

        }
        else {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item is consumed here. The change-shop item asks the host, cast to
        // HomeActivity, to start its store chooser and then falls through to the superclass
        // result.
        if (id == R.id.action_search) {
            return true;
        }
        else if (id==R.id.action_change_shop){
            ((HomeActivity)getActivity()).tryStartStoreChooserActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the JSON cached under "selected_store_details". If the cache is empty or store_info
     * is absent, the resulting exception is printed and the store fields and dashboard are left as
     * they were. On success it also saves the id under "selected_store_id".
     */
    private void setData(){
        try {
            JSONObject storeDetails = new JSONObject(GlobalMethods.getResponse("selected_store_details"));
            store_id=storeDetails.optJSONObject("store_info").optString("store_id");
            store_name=storeDetails.optJSONObject("store_info").optString("store_name");
            business_type=storeDetails.optJSONObject("store_info").optString("business_type");
            GlobalMethods.saveResponse("selected_store_id",store_id);
            // The dashboard options are expected to be an array of option-name strings, the same
            // names that callOnClick and getCount match on.
            JSONArray option=storeDetails.optJSONArray("dashboard_option");
            setDashboardItems(option);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the tile list from the option names, clearing it first so that repeat calls do not
     * duplicate tiles. For example, ["ORDERS","INVENTORY","LOYALTY"] becomes ORDERS with
     * order_count, INVENTORY with "0", an inserted ADD PRODUCT with "0", and LOYALTY with "0". A
     * null array throws on length(), and the exception is printed, leaving the list empty.
     */
    private void setDashboardItems(JSONArray option) {
        dashboardItems.clear();
        try {
            for (int i = 0; i < option.length(); i++) {
                JSONObject object = new JSONObject();
                object.put("name", option.optString(i));
                object.put("count", getCount(option.optString(i)));
                dashboardItems.add(object);
                // The adapter is notified after every insertion, so it must already exist when
                // this runs.
                dashboardAdapter.notifyDataSetChanged();

                // Matched case-insensitively here, while getCount and callOnClick match exact
                // upper-case names.
                if (option.optString(i).equalsIgnoreCase("INVENTORY")) {
                    JSONObject o=new JSONObject();
                    o.put("name", "ADD PRODUCT");
                    o.put("count", "0");
                    dashboardItems.add(o);
                    dashboardAdapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only these five names carry a server count, matched case-sensitively; every other tile gets
     * "0".
     */
    private String getCount(String name){
        switch (name){
            case "ORDERS":
                return order_count;
            case "COMPLAINTS":
                return complaint_count;
            case "ENQUIRIES":
                return enquiry_count;
            case "REVIEWS":
                return review_count;
            case "EXPRESS ORDERS":
                return express_order_count;
            default:
                return "0";
        }
    }

    private String getColor(String lable) {
        if (dashboardItems.contains(lable))
            return "#ffffff";
        else
            return "#D3D3D3";
    }

    // Every option is currently treated as enabled.
    private boolean getEnabled(String lable) {
        if (dashboardItems.contains(lable))
            return true;
        else
            return true;
    }

    /**
     * Inflates the more-options popup on the tapped view. The download and upload items open web
     * pages for the encrypted store id in WebViewScreen, and the click listener returns false for
     * every item.
     */
    private void showPopUpMenu(final View v){
        PopupMenu popupMenu=new PopupMenu(getContext(),v);
        popupMenu.getMenuInflater().inflate(R.menu.more_options_popup,popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {

            }
        });
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The export page receives the same encrypted, hex-encoded id as the other web
                // pages in this class.
                if (menuItem.getItemId()==R.id.inventory_download) {
                    try {
                        MCrypt mCrypt = new MCrypt();
                        String storeId=MCrypt.bytesToHex(mCrypt.encrypt(store_id));
                        String url="https://console.sellerhub.example/web/product/store_product_export?id="+storeId;
                        Intent intent=new Intent(getContext(), WebViewScreen.class);
                        intent.putExtra("url",url);
                        intent.putExtra("title","MySellerHub");
                        startActivity(intent);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else if(menuItem.getItemId()==R.id.inventory_upload){
                    try {
                        MCrypt mCrypt = new MCrypt();
                        String storeId=MCrypt.bytesToHex(mCrypt.encrypt(store_id));
                        String url="https://console.sellerhub.example/web/product/store_product_import?id="+storeId;
                        Intent intent=new Intent(getContext(), WebViewScreen.class);
                        intent.putExtra("url",url);
                        intent.putExtra("title","MySellerHub");
                        startActivity(intent);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so badges refresh when the user returns from any screen opened
        // here.
        loadCounts();
    }

    /**
     * Sends a GET request with store_id in the path and authentication headers from GlobalMethods,
     * creating a new request queue on each call. The reply is expected to contain data.success
     * holding the counts, which are copied into the fields and then into every tile.
     */
    private void loadCounts(){
        try {
            String pathUrl="https://console.sellerhub.example/sapi/v3/store-detail/bubble_notification/"+store_id;
            RequestQueue requestQueue= Volley.newRequestQueue(getContext());
            StringRequest stringRequest=new StringRequest(Request.Method.GET, pathUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject resp=new JSONObject(response);
                        JSONObject success=resp.optJSONObject("data").optJSONObject("success");
                        // optString returns an empty string for a missing key, so an absent count
                        // replaces the previous value with "" rather than "0".
                        order_count=success.optString("order_count");
                        complaint_count=success.optString("complaint_count");
                        enquiry_count=success.optString("enquiry_count");
                        review_count=success.optString("review_count");
                        // The express count is read from the "express_order" key, unlike the other
                        // four "_count" keys.
                        express_order_count=success.optString("express_order");
                        // Every tile is recomputed by name; for example, a success object with
                        // order_count "5" sets the ORDERS tile's count to "5", and tiles without a
                        // server count get "0" again.
                        for(int i=0;i<dashboardItems.size();i++){
                            dashboardItems.get(i).put("count",getCount(dashboardItems.get(i).optString("name")));
                            dashboardAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception e){

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e){

        }
    }

    /**
     * Builds {"data_arr":{"store_id","bubble_type"},"mod":"UPDATE_BUBBLE_NOTIFICATION"} and sends
     * it as the request body. Volley's JsonObjectRequest without an explicit method uses POST when
     * the body is non-null. Callers start their activity right away without waiting, and the reply
     * is ignored while errors are only printed.
     */
    private void updateBubbleNotification(String bubble_type){
        try {
            JSONObject mainObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("store_id", store_id);
            dataObj.put("bubble_type",bubble_type);
            mainObj.put("data_arr", dataObj);
            mainObj.put("mod", "UPDATE_BUBBLE_NOTIFICATION");
            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.sellerhub.example/sapi/v3/store-update-detail", mainObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            requestQueue.add(jsonObjectRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showToolTip(View view,String message){
    }

    /**
     * Posts a "CATEGORY" request for the store's business_type. When status_message equals
     * "success", ignoring case, it saves the data.success array as a string under "categoryList"
     * through GlobalMethods. Errors leave any previously saved list in place.
     */
    private void loadCategories(){
        try {
            JSONObject mainobj = new JSONObject();
            JSONObject dataobj = new JSONObject();
            dataobj.put("business_type", business_type);
            mainobj.put("data_arr",dataobj);
            mainobj.put("mod","CATEGORY");
            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://console.sellerhub.example/sapi/v3/master-list", mainobj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            JSONArray category = response.optJSONObject("data").optJSONArray("success");
                            // If data or success is missing, the null leads to an exception that
                            // is caught and printed, and nothing is saved.
                            GlobalMethods.saveValueInSharedPreferences(getContext(), "categoryList", category.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A 60-second timeout; with a negative retry count, Volley's DefaultRetryPolicy gives
            // up after the first failed attempt instead of retrying.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
