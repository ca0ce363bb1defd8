/*
 * Each page shows one catalog entry: its description, its prices with an "INR" suffix, and an
 * image loaded by Glide. The page's progress bar is hidden whether the image loads or fails. The
 * delete control posts a JSON body with mod "CATALOG_DELETE" and a data_arr holding store_id and
 * catalog_id, using the headers from GlobalMethods.getApiHeaders, while a progress dialog is
 * shown. A "success" status opens a dialog that finishes the Activity, any other status is shown
 * as a toast, and a network error shows a stock message. The context must be an Activity because
 * the dialog callbacks cast it.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Catalog;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pager of catalog entries, one page each, with a delete action that calls the API and closes the
 * hosting Activity once the delete succeeds.
 */
public class CatalogAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Catalog> catalogs;
    /**
     * A new dialog is created for each delete request. The response handlers hide whichever dialog
     * this field holds at the moment they run.
     */
    private CustomDialog progressDialog;
    /**
     * Sent with every delete request, next to the page's catalog id.
     */
    private String store_id;


    public CatalogAdapter(Context context, ArrayList<Catalog> catalogs,String store_id) {
        mContext = context;
        // One inflater is fetched here and reused for every page.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.catalogs = catalogs;
        this.store_id = store_id;
    }


    @Override
    public int getCount() {
        return catalogs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself, so a page matches when it is the same
        // object. The cast requires the root of the layout to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.catalog_item_view, container, false);

        final Catalog catalog = catalogs.get(position);

        ImageView catalogImage = itemView.findViewById(R.id.catalog_image);
        TextView catalogPrice = itemView.findViewById(R.id.catalog_price);
        TextView offerPrice = itemView.findViewById(R.id.offer_price);
        TextView description = itemView.findViewById(R.id.description);
        final ProgressBar progressBar=itemView.findViewById(R.id.progressBar);

        description.setText(catalog.getCatalog_description());
        // Prices are shown as stored in the model, with a fixed prefix and suffix. For example, a
        // price of "250" shows as "Price: 250 INR".
        catalogPrice.setText("Price: "+catalog.getCatalog_price()+" INR");
        offerPrice.setText("Offer Price: "+catalog.getOffer_price()+" INR");

        Glide.with(mContext)
                .load(catalog.getCatalog_image_url())
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                       progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its default handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);

                        return false;
                    }
                })
                .into(catalogImage);
        TextView deleteCatalog=itemView.findViewById(R.id.deleteCatalog);
        deleteCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The Catalog captured for this page ensures that each page's button deletes its
                // own entry.
                catalogDelete(catalog.getCatalog_id());
            }
        });

        // ViewPager expects instantiateItem to add the page to the container itself before
        // returning it.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    private void catalogDelete(String catalog_id){
        try {

            JSONObject dataObject = new JSONObject();
            JSONObject requestParams = new JSONObject();
            // The resulting body is
            // {"mod":"CATALOG_DELETE","data_arr":{"store_id":…,"catalog_id":…}}.
            requestParams.put("store_id", store_id);
            requestParams.put("catalog_id", catalog_id);
            dataObject.put("mod", "CATALOG_DELETE");
            dataObject.put("data_arr", requestParams);


            progressDialog = new CustomDialog(mContext);
            RequestQueue requestQueue = Volley.newRequestQueue(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-api.example/sapi/v3/product-catalog", dataObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.hide();
                    try{
                        // The status is compared ignoring case. A missing status falls to the
                        // toast branch.
                        if(response.optString("status_message").equalsIgnoreCase("success")){
                            JSONObject data = response.optJSONObject("data");
                            // If "data" is absent, the null dereference is caught below and no
                            // message appears.
                            showSuccessDialog(data.optString("success"));
                        }else
                            GlobalMethods.showToast(mContext, response.optString("status_message"));
                    }catch (Exception e){

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.hide();
                    GlobalMethods.showToast(mContext, mContext.getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            requestQueue.add(jsonObjectRequest);
            // The dialog is shown after the request is queued. Volley delivers responses later on
            // the main thread, so hide() runs after this show().
            progressDialog.show();

        }catch (Exception e){}
    }

    /**
     * Both the QUIT button and the dismiss listener finish the Activity, so closing the dialog in
     * any way leaves the screen.
     */
    private void showSuccessDialog(String message){
        MaterialDialog materialDialog =new MaterialDialog.Builder(mContext)
                .title("Success")
                .content(message)
                .positiveText("QUIT")
                .show();
        materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
                ((Activity)mContext).finish();
            }
        });

        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((Activity)mContext).finish();
            }
        });


    }
}
