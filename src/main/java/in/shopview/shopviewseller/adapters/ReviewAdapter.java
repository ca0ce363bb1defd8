/*
 * Shows a store's reviews in a RecyclerView with two row kinds, chosen by each Review's type
 * string: a "summary_rating" row, whose counts, average and star percentages are parsed from JSON
 * held in its description, and "review" rows. getItemViewType maps those strings to 1 and 2, and
 * onCreateViewHolder uses that number to pick the layout and holder. Review rows let the seller
 * publish the review after a confirm dialog, report it as abuse, request a resend, or dial the
 * customer when the rating is low. Each action posts a JSON body with a "mod" code and a
 * "data_arr" object to the same store-review endpoint through Volley. It shows a progress dialog,
 * stored in the shared materialDialog field, which both callbacks dismiss. Publish and report also
 * recreate the host activity on success.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Review;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldTextView;
import in.shopview.shopviewseller.views.LightTextView;
import in.shopview.shopviewseller.views.RegularTextView;

import java.util.ArrayList;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private Context context;
    private ArrayList<Review> reviews;
    /**
     * Holds the progress dialog of the most recently started request; every response and error
     * callback dismisses whatever this field holds when it runs.
     */
    private MaterialDialog materialDialog;

    public ReviewAdapter(Activity activity, Context context, ArrayList<Review> reviews) {
        this.activity = activity;
        this.context = context;
        this.reviews = reviews;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Stays null for any view type other than 1 or 2, such as the -1 that getItemViewType
        // returns for an unknown type string.
        RecyclerView.ViewHolder holder = null;
        View view;
        // view types: 1 = summary rating, 2 = review
        switch (i) {
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.summary_rating_view, viewGroup, false);
                holder = new ReviewAdapter.SummaryRatingViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.review_view, viewGroup, false);
                holder = new ReviewAdapter.ReviewViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // The holder's class was picked from this same type string through getItemViewType, so
        // each branch below casts to the holder built for it.
        Review review = reviews.get(i);

        switch (review.getType()) {
            case "review":
                // Any exception in this branch is logged by the catch below and leaves the row
                // partly bound. Examples are a non-numeric rating string, or a null editable or
                // approval_status field.
                try {
                    ReviewAdapter.ReviewViewHolder holder = (ReviewAdapter.ReviewViewHolder) viewHolder;
                    holder.title.setText(review.getReview_title());
                    holder.description.setText(review.getReview_description());
                    // Reviews whose editable flag is "yes" are credited to "Me" rather than the
                    // customer's name.
                    if (review.getEditable().equalsIgnoreCase("yes")) {
                        holder.by_and_date.setText("By Me on " + review.getDate_added());
                    } else {
                        holder.by_and_date.setText("By " + review.getCustomer_name() + " on " + review.getDate_added());
                    }
                    holder.ratingBar.setEnabled(false);
                    float rating = Float.parseFloat(review.getRating());
                    holder.ratingBar.setRating(rating);

                    // Approval status "2" shows the reported label on a grey background; any other
                    // status resets the text and the white background, which a recycled row needs.
                    if (review.getApproval_status().equalsIgnoreCase("2")) {
                        holder.report.setText("Reported as Abuse");
                        holder.baseItemView.setBackgroundColor(Color.parseColor("#e1e1e1"));
                    } else {
                        holder.report.setText("Report Abuse");
                        holder.baseItemView.setBackgroundColor(Color.WHITE);
                    }

                    // Only status "1" hides the publish button; every other status, including "2",
                    // shows it.
                    if (review.getApproval_status().equalsIgnoreCase("1")) {
                        holder.approve.setVisibility(View.GONE);
                    } else {
                        holder.approve.setVisibility(View.VISIBLE);
                    }

                    // Listeners are reattached on every bind and capture the review now shown, so
                    // a recycled holder acts on its current review rather than an earlier one.
                    holder.approve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The publish request is sent only from the dialog's positive button;
                            // "No" just closes the dialog.
                            new MaterialDialog.Builder(context)
                                    .title("Confirm")
                                    .content("Are you sure to Publish this Review?")
                                    .positiveText("Yes")
                                    .negativeText("No")
                                    .show()
                                    .getBuilder()
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            approveReview(review);
                                        }
                                    });
                        }
                    });

                    holder.report.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A review already at status "2" ignores further report taps, and no
                            // request is sent.
                            if (!review.getApproval_status().equalsIgnoreCase("2")) {
                                reviewReportAbuse(review);
                            }
                        }
                    });

                    holder.resend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reviewResend(review);
                        }
                    });

                    // This is a string comparison, not a numeric one: "1.5" and "2" sort below
                    // "2.5" and show the call button, while "2.5" and "4" hide it.
                    if (review.getRating().compareToIgnoreCase("2.5") < 0) {
                        holder.call_customer.setVisibility(View.VISIBLE);
                    } else {
                        holder.call_customer.setVisibility(View.GONE);
                    }
                    holder.call_customer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL opens the dialer with the customer's number filled in;
                            // the user still has to place the call.
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", review.getCustomer_mobile(), null));
                            context.startActivity(dialIntent);
                        }
                    });

                } catch (Exception e) {
                    Log.d("ERROR", e.getMessage());
                }
                break;
            case "summary_rating":
                SummaryRatingViewHolder holder = (SummaryRatingViewHolder) viewHolder;
                JSONObject jsonObject;
                try {
                    // Missing keys do not throw: optInt yields 0 and optDouble yields NaN. An
                    // invalid JSON string throws and is swallowed below, leaving the row's views
                    // as they were.
                    jsonObject = new JSONObject(review.getReview_description());
                    int total_count = jsonObject.optInt("user_count");
                    // Turns the double into a float by way of its string form, e.g. 4.25 becomes
                    // "4.25" and then 4.25f, for the rating bar and the label.
                    float avg = Float.parseFloat(String.valueOf(jsonObject.optDouble("avg_rating")));
                    int count_5 = jsonObject.optInt("five_star");
                    int count_4 = jsonObject.optInt("four_star");
                    int count_3 = jsonObject.optInt("three_star");
                    int count_2 = jsonObject.optInt("two_star");
                    int count_1 = jsonObject.optInt("one_star");
                    holder.count_5.setText(String.valueOf(count_5));
                    holder.count_4.setText(String.valueOf(count_4));
                    holder.count_3.setText(String.valueOf(count_3));
                    holder.count_2.setText(String.valueOf(count_2));
                    holder.count_1.setText(String.valueOf(count_1));
                    holder.total_vs_avg.setText(String.valueOf(avg) + " out of 5 Stars");
                    holder.total_count.setText(String.valueOf(total_count));
                    // The progress bars take the server-sent percentage fields directly; nothing
                    // is computed from the counts.
                    holder.progress_5.setProgress(jsonObject.optInt("five_star_percent"));
                    holder.progress_4.setProgress(jsonObject.optInt("four_star_percent"));
                    holder.progress_3.setProgress(jsonObject.optInt("three_star_percent"));
                    holder.progress_2.setProgress(jsonObject.optInt("two_star_percent"));
                    holder.progress_1.setProgress(jsonObject.optInt("one_star_percent"));
                    holder.average.setRating(avg);
                    holder.average.setEnabled(false);
                } catch (Exception e) {
                }

                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The numbers returned here are the ones onCreateViewHolder switches on; any other type
        // string yields -1.
        switch (reviews.get(position).getType()) {
            case "summary_rating":
                return 1;
            case "review":
                return 2;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    /**
     * Reports a review as offensive with mod REVIEW_OFFENSIVE, sending only review_id. Exceptions
     * while building or queuing the request are swallowed.
     */
    private void reviewReportAbuse(final Review review) {

        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("review_id", review.getReview_id());
            jsonObject.put("data_arr", data_arr);
            jsonObject.put("mod", "REVIEW_OFFENSIVE");

            // The dialog is shown before the request is queued and is dismissed in both the
            // response and the error callback.
            materialDialog = GlobalMethods.getAndShowProgressDialog(context);

            // Each call builds a new Volley request queue from the context.
            RequestQueue queue = Volley.newRequestQueue(context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-platform.example/sapi/v3/store-review", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            materialDialog.dismiss();
                            try {
                                // Only a "success" status_message gives the toast and the activity
                                // recreation; any other status just closes the dialog without a
                                // message.
                                if (response.optString("status_message").equalsIgnoreCase("success")) {
                                    GlobalMethods.showToast(context, "This Review has been reported to contain offensive content.");
                                    // Recreating the host activity rebuilds its screen, including
                                    // this list.
                                    activity.recreate();
                                }
                            } catch (Exception e) {
                                GlobalMethods.showToast(context, "Something went wrong.");
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures show the app's network_error string before closing
                            // the progress dialog.
                            GlobalMethods.showToast(context, activity.getString(R.string.network_error));
                            materialDialog.dismiss();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request sends the headers built by GlobalMethods.getApiHeaders.
                    return GlobalMethods.getApiHeaders();
                }
            };
            queue.add(jsonObjectRequest);

        } catch (Exception e) {
        }

    }

    /**
     * Asks the server to resend the review request with mod REVIEW_RESEND. Unlike report and
     * publish, success only shows a toast and leaves the activity as it is.
     */
    private void reviewResend(final Review review) {

        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();

            data_arr.put("review_id", review.getReview_id());
            // The store_id key is filled from the review's product id.
            data_arr.put("store_id", review.getProduct_id());

            jsonObject.put("data_arr", data_arr);
            jsonObject.put("mod", "REVIEW_RESEND");

            materialDialog = GlobalMethods.getAndShowProgressDialog(context);

            RequestQueue queue = Volley.newRequestQueue(context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-platform.example/sapi/v3/store-review", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            materialDialog.dismiss();
                            try {
                                if (response.optString("status_message").equalsIgnoreCase("success")) {
                                    GlobalMethods.showToast(context, "Review resend request sent to customer.");
                                }
                            } catch (Exception e) {
                                GlobalMethods.showToast(context, "Something went wrong.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GlobalMethods.showToast(context, activity.getString(R.string.network_error));
                            materialDialog.dismiss();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            queue.add(jsonObjectRequest);

        } catch (Exception e) {
        }

    }

    /**
     * Publishes a review with mod REVIEW_PUBLISHED, sending review_id and the product id as
     * store_id. On success it shows a toast and recreates the host activity.
     */
    private void approveReview(final Review review) {

        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();
            data_arr.put("review_id", review.getReview_id());
            data_arr.put("store_id", review.getProduct_id());

            jsonObject.put("data_arr", data_arr);
            jsonObject.put("mod", "REVIEW_PUBLISHED");

            materialDialog = GlobalMethods.getAndShowProgressDialog(context);

            RequestQueue queue = Volley.newRequestQueue(context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-platform.example/sapi/v3/store-review", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            materialDialog.dismiss();
                            try {
                                if (response.optString("status_message").equalsIgnoreCase("success")) {
                                    GlobalMethods.showToast(context, "This review has been approved.");
                                    activity.recreate();
                                }
                            } catch (Exception e) {
                                GlobalMethods.showToast(context, "Something went wrong.");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GlobalMethods.showToast(context, activity.getString(R.string.network_error));
                            materialDialog.dismiss();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            queue.add(jsonObjectRequest);

        } catch (Exception e) {
        }

    }

    /**
     * Looks up the review row's views once per inflated layout, so that onBindViewHolder only sets
     * values and listeners.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {

        private LightTextView by_and_date, verified_purchase, report, resend, call_customer;
        private BoldTextView title;
        private RegularTextView description;
        private MaterialRatingBar ratingBar;
        private LinearLayout baseItemView;
        private ImageView approve;

        ReviewViewHolder(View itemView) {
            super(itemView);
            ratingBar = itemView.findViewById(R.id.rating);
            title = itemView.findViewById(R.id.title);
            by_and_date = itemView.findViewById(R.id.by_and_date);
            verified_purchase = itemView.findViewById(R.id.verified_purchase);
            description = itemView.findViewById(R.id.description);
            report = itemView.findViewById(R.id.report);
            resend = itemView.findViewById(R.id.resend);
            call_customer = itemView.findViewById(R.id.call_customer);
            // The layout's view with id itemView, which is separate from the holder's own
            // itemView; its background is the one greyed for reported reviews.
            baseItemView = itemView.findViewById(R.id.itemView);
            approve = itemView.findViewById(R.id.approve);
        }
    }

    public class SummaryRatingViewHolder extends RecyclerView.ViewHolder {
        private MaterialRatingBar average;
        private RegularTextView total_count, total_vs_avg;
        private BoldTextView count_5, count_4, count_3, count_2, count_1;
        private ProgressBar progress_5, progress_4, progress_3, progress_2, progress_1;

        SummaryRatingViewHolder(View itemView) {
            super(itemView);
            average = itemView.findViewById(R.id.average);
            total_count = itemView.findViewById(R.id.total_count);
            total_vs_avg = itemView.findViewById(R.id.total_vs_avg);
            count_5 = itemView.findViewById(R.id.count_5);
            count_4 = itemView.findViewById(R.id.count_4);
            count_3 = itemView.findViewById(R.id.count_3);
            count_2 = itemView.findViewById(R.id.count_2);
            count_1 = itemView.findViewById(R.id.count_1);
            progress_5 = itemView.findViewById(R.id.progress_5);
            progress_4 = itemView.findViewById(R.id.progress_4);
            progress_3 = itemView.findViewById(R.id.progress_3);
            progress_2 = itemView.findViewById(R.id.progress_2);
            progress_1 = itemView.findViewById(R.id.progress_1);
            // Disabled once here so the average bar only displays a value; onBindViewHolder
            // disables it again after setting the rating.
            average.setEnabled(false);
        }
    }

}
