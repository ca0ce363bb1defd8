/*
 * Pages through a store's offers in a ViewPager, one inflated card per offer showing its image,
 * expiry date and an action button whose label follows the approval status. Tapping delete, or
 * broadcast on an approved offer, posts a JSON request naming the action and the store and offer
 * ids through Volley, with a progress dialog shown while it runs. The reply opens a dialog with
 * the server's message, and closing that dialog by its button or by dismissal finishes the host
 * activity, so the context given to the constructor must be an Activity.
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
import in.shopview.shopviewseller.models.Offer;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.Helper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pages are added to and removed from the container by this adapter itself, and the key it returns
 * for each page is the page's root view.
 */
public class OffersAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Offer> offers;
    private String store_id;
    /**
     * Replaced on each request and hidden by that request's callbacks.
     */
    private CustomDialog progressDialog;

    public OffersAdapter(Context mContext, ArrayList<Offer> offers, String store_id) {
        this.mContext = mContext;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.offers = offers;
        this.store_id = store_id;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the page's root view, so a page matches only when both
        // are the same object; the root of offers_item_view must be a RelativeLayout or this cast
        // throws.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.offers_item_view, container, false);

        final Offer offer = offers.get(position);

        ImageView imageView = itemView.findViewById(R.id.offer_image);
        TextView expires_on = itemView.findViewById(R.id.expires_on);
        TextView broadcast = itemView.findViewById(R.id.broadcast);
        ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        // Both listener callbacks hide the spinner and return false, so Glide still places the
        // loaded image, or its failure handling, into the ImageView.
        Glide.with(mContext)
                .load(offer.getOffer_image_url())
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(imageView);

        // Converts the stored year-month-day date to day-month-year before adding the label
        // prefix.
        expires_on.setText("Expires on " + Helper.changeDateFormate(offer.getExpires_on(), "yyyy-MM-dd", "dd-MM-yyyy"));

        TextView deleteOffer = itemView.findViewById(R.id.deleteOffer);
        deleteOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offerDeleteAndBroadCast("OFFER_DELETE", offer.getOffer_id());
            }
        });

        broadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only status "1" sends a broadcast; on a pending or denied offer the button shows
                // that status and a tap does nothing.
                if (offer.getApproval_status().equalsIgnoreCase("1")) {
                    offerDeleteAndBroadCast("OFFER_BROADCAST", offer.getOffer_id());
                }
            }
        });

        // A status other than "0", "1" or "2" keeps the label set in the layout.
        if (offer.getApproval_status().equalsIgnoreCase("0")) {
            broadcast.setText("Approval Pending");
        } else if (offer.getApproval_status().equalsIgnoreCase("1")) {
            broadcast.setText("Broadcast");
        } else if (offer.getApproval_status().equalsIgnoreCase("2")) {
            broadcast.setText("Approval Denies");
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed back here is the view added in instantiateItem, so exactly that page
        // leaves the container.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Sends a body shaped as {"mod": mod, "data_arr": {"store_id": ..., "offer_id": ...}}, where
     * mod is "OFFER_DELETE" from the delete button or "OFFER_BROADCAST" from the broadcast button.
     */
    private void offerDeleteAndBroadCast(String mod, final String offer_id) {
        try {
            JSONObject requestObject = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("store_id", store_id);
            jsonObject.put("offer_id", offer_id);
            requestObject.put("mod", mod);
            requestObject.put("data_arr", jsonObject);
            // Assigned to the field before the request is built so both callbacks hide the dialog
            // belonging to this request.
            progressDialog = new CustomDialog(mContext);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://api.example/sapi/v3/store-offer", requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.hide();
                    try {
                        // On success the shown text comes from data.success; on any other status
                        // the status_message itself is shown under the same "Success" title.
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            showSuccessDialog(response.optJSONObject("data").optString("success"));
                        } else {
                            showSuccessDialog(response.optString("status_message"));
                        }
                    } catch (Exception e) {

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
                    // Each request carries the shared API headers from GlobalMethods.
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A new Volley queue is created for every request rather than reusing one.
            RequestQueue requestQueue = Volley.newRequestQueue(mContext);
            requestQueue.add(jsonObjectRequest);
            // Shown after the request is queued; Volley delivers callbacks on the main thread,
            // where this click handler is still running, so hide cannot come before show.
            progressDialog.show();
        } catch (Exception e) {

        }
    }


    private void showSuccessDialog(String message) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .title("Success")
                .content(message)
                .positiveText("QUIT")
                .show();

        // Both the QUIT action and any dismissal call finish, so the offers screen closes after
        // this dialog whatever the server answered; the cast requires mContext to be an Activity.
        materialDialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ((Activity) mContext).finish();
            }
        });

        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((Activity) mContext).finish();
            }
        });
    }
}
