/*
 * Shows a store's approved reviews in a paged list that opens with a rating summary row. Building
 * the view first requests the store's ratings. handleRatings puts the summary at the head of the
 * shared reviews list and only then calls loadReviews for the first page with approval status 1.
 * Later pages are requested from the scroll listener whenever is_loading shows no request in
 * flight, with start counting the reviews already held. Both kinds of request go through one
 * lazily created Volley queue, and ReviewAdapter renders every row from the same list.
 */
package in.shopview.shopviewseller.fragments.reviews;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.ReviewAdapter;
import in.shopview.shopviewseller.models.Review;
import in.shopview.shopviewseller.utilities.GlobalMethods;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovedReviewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private ReviewAdapter reviewAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Held by the fragment rather than the view, so a rebuilt view reuses rows already loaded;
     * each new adapter is handed this same list and shows its changes after notifyDataSetChanged.
     */
    private ArrayList<Review> reviews = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Offset of the next page, sent as text; the scroll listener recomputes it from the list size
     * before every load after the first.
     */
    private String start = "0";
    private String limit = "10";
    /**
     * Set once a page request is queued and cleared by its success or error callback; while set,
     * the many onScrolled calls of one fling queue no further request.
     */
    private boolean is_loading = false;
    private RelativeLayout no_content;
    private String store_id;
    /** One queue for every page and rating load, stopped when the fragment is destroyed. */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if no request was ever made; stopping halts the queue's dispatchers so requests
        // still waiting are not sent after the fragment is gone.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.approved_reviews_fragment_view, container, false);

        // The fragment must be created with an arguments bundle; the store_id read here is sent
        // with every request.
        store_id = getArguments().getString("store_id");

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        reviewAdapter = new ReviewAdapter(getActivity(), getContext(), reviews);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setAdapter(reviewAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        no_content = (RelativeLayout)view.findViewById(R.id.no_content);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The first page is not requested here: handleRatings calls loadReviews once the summary
        // row is in place, so reviews always land after it.
        getRating();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll event, not only near the bottom, so any scroll while idle
                // asks for the next page.
                if (!is_loading) {
                    // The list also holds the summary row, which is not counted. After the summary
                    // and 10 reviews, start becomes "10".
                    start = String.valueOf(reviews.size() - 1);
                    loadReviews();
                }
            }
        });

        return view;
    }

    private void loadReviews() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();

            data_arr.put("store_id", store_id);
            data_arr.put("start", start);
            data_arr.put("limit", limit);
            data_arr.put("approval_status", "1");

            jsonObject.put("mod", "REVIEW_LIST");
            jsonObject.put("data_arr", data_arr);

            // Created by whichever of getRating or loadReviews runs first and reused afterwards.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-portal.example/sapi/v3/store-review", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing so that even a malformed body lets the next scroll
                    // request again.
                    is_loading = false;
                    progressBar.setVisibility(View.GONE);
                    try {
                        // If data or success is missing this throws, and the empty catch leaves
                        // the list and the empty-state view as they were.
                        JSONArray jsonArray = response.optJSONObject("data").optJSONArray("success");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);

                            Review review = new Review();
                            review.setReview_id(jsonObject.optString("review_id"));
                            review.setProduct_id(jsonObject.optString("store_id"));
                            review.setCustomer_id(jsonObject.optString("customer_id"));
                            review.setCustomer_name(jsonObject.optString("customer_name"));
                            review.setReview_title(jsonObject.optString("review_title"));
                            review.setReview_description(jsonObject.optString("review_description"));
                            review.setCustomer_mobile(jsonObject.optString("customer_mobile"));
                            review.setRating(jsonObject.optString("rating"));
                            review.setDate_added(jsonObject.optString("date_added"));
                            // Rows from the approved list are always marked not editable for the
                            // adapter.
                            review.setEditable("no");
                            review.setApproval_status(jsonObject.optString("approval_status"));
                            review.setType("review");

                            // contains relies on Review.equals, which decides whether an entry
                            // repeated across overlapping pages is added again.
                            if (!reviews.contains(review)) {
                                reviews.add(review);
                                reviewAdapter.notifyDataSetChanged();
                            }

                            // Checked inside the loop, so an empty success array never reaches it
                            // and the empty-state view keeps its previous visibility.
                            if (reviews.isEmpty())
                                no_content.setVisibility(View.VISIBLE);
                            else
                                no_content.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    is_loading = false;
                    // The progress bar and flag are reset even after detachment; getString needs
                    // an attached fragment, so the toast is skipped then.
                    if (!isAdded()) return;
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries the shared API headers from GlobalMethods.
                    return GlobalMethods.getApiHeaders();
                }
            };

            requestQueue.add(jsonObjectRequest);
            // Volley posts callbacks to the main thread, which is running this method, so the flag
            // is set before any callback for this request can clear it.
            is_loading = true;
        } catch (Exception e) {

        }
    }

    /**
     * Requests the store's rating summary; only its success path reaches loadReviews, so after a
     * failure the first page is never requested from here.
     */
    private void getRating() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data_arr = new JSONObject();

            data_arr.put("store_id", store_id);

            jsonObject.put("mod", "RATING_LIST");
            jsonObject.put("data_arr", data_arr);

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-portal.example/sapi/v3/store-review", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleRatings(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    if (!isAdded()) return;
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Initial timeout of 0 ms and one retry, with the default backoff multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Wraps the whole success object, serialised to text, in a summary row with review_id -1 and
     * type summary_rating for the adapter to render.
     */
    private void handleRatings(JSONObject response) {
        try {
            Log.d("RATINGS", response.toString());
            // A missing data or success object throws here, and the catch hides the progress bar
            // and shows the empty state if nothing was loaded; no page is requested then.
            JSONObject data = response.optJSONObject("data").optJSONObject("success");

            Review review = new Review();
            review.setReview_id("-1");
            review.setType("summary_rating");
            review.setReview_description(data.toString());

            // A view rebuilt on the same fragment loads the summary again: it replaces the one
            // kept at the head of the list.
            reviews.remove(review);
            // Index 0 keeps the summary above every review, which is why the scroll listener
            // subtracts one from the size.
            reviews.add(0, review);

            if (reviews.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                no_content.setVisibility(View.VISIBLE);
            } else
                loadReviews();
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            if (reviews.isEmpty())
                no_content.setVisibility(View.VISIBLE);
        }
    }
}
