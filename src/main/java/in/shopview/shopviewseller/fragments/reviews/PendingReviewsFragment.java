/*
 * Shows a store's reviews awaiting approval in a list that loads ten at a time. Building the view
 * requests the first page with approval status 0, and the scroll listener then asks for the next
 * page whenever is_loading shows none in flight, using the current list size as the offset. Each
 * response is parsed into Review rows appended to the shared list that ReviewAdapter draws,
 * keeping only status 0 or 2, and the empty-state view follows the list's size. All requests share
 * one lazily created Volley queue that onDestroy stops.
 */
package in.shopview.shopviewseller.fragments.reviews;

import android.os.Bundle;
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

public class PendingReviewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private ReviewAdapter reviewAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Lives on the fragment, so a rebuilt view reuses the rows already loaded; the adapter is
     * given this same list.
     */
    private ArrayList<Review> reviews = new ArrayList<>();
    private ProgressBar progressBar;
    private String start = "0";
    private String limit = "10";
    /**
     * True from queuing a page request until its success or error callback runs; blocks further
     * loads from the scroll listener meanwhile.
     */
    private boolean is_loading = false;
    private RelativeLayout no_content;
    private String store_id;
    /** One queue for every page load, stopped when the fragment is destroyed. */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if no request was made; stopping halts the queue's dispatchers.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pending_reviews_fragment_view, container, false);

        // Requires an arguments bundle; store_id is sent with every page request.
        store_id = getArguments().getString("store_id");

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        reviewAdapter = new ReviewAdapter(getActivity(), getContext(), reviews);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setAdapter(reviewAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        no_content = (RelativeLayout) view.findViewById(R.id.no_content);

        // Unlike the approved list there is no summary row to wait for, so the first page is
        // requested at once with start 0.
        loadReviews();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!is_loading) {
                    // Every row here is a review, so the size is the offset: after 10 reviews,
                    // start becomes "10".
                    start = String.valueOf(reviews.size());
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
            data_arr.put("approval_status", "0");

            jsonObject.put("mod", "REVIEW_LIST");
            jsonObject.put("data_arr", data_arr);

            // Created on the first load and reused by every later one.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://console.seller-portal.example/sapi/v3/store-review", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressBar.setVisibility(View.GONE);
                    // Cleared before parsing so that even a failed parse lets the next scroll
                    // request again.
                    is_loading = false;

                    try {
                        // A missing data or success object throws, and the catch below shows the
                        // empty state only if no rows were loaded earlier.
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
                            review.setRating(jsonObject.optString("rating"));
                            review.setDate_added(jsonObject.optString("date_added"));
                            review.setCustomer_mobile(jsonObject.optString("customer_mobile"));
                            review.setEditable("no");
                            review.setApproval_status(jsonObject.optString("approval_status"));
                            review.setType("review");

                            // Only status 0 or 2 is kept; skipped entries do not grow the list, so
                            // with 2 of 10 entries skipped the next start is "8", not "10".
                            if (!reviews.contains(review))
                                if(review.getApproval_status().equalsIgnoreCase("0") || review.getApproval_status().equalsIgnoreCase("2"))
                                    reviews.add(review);

                            reviewAdapter.notifyDataSetChanged();
                        }

                        // Evaluated after the loop, so an empty page still shows the empty state
                        // when nothing was loaded before.
                        if (reviews.isEmpty())
                            no_content.setVisibility(View.VISIBLE);
                        else
                            no_content.setVisibility(View.GONE);
                    } catch (Exception e) {
                        if (reviews.isEmpty())
                            no_content.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    is_loading = false;
                    progressBar.setVisibility(View.GONE);
                    // getString needs an attached fragment, so the toast is skipped once detached,
                    // after the flag and progress bar are already reset.
                    if (!isAdded()) return;
                    GlobalMethods.showToast(getContext(), getString(R.string.network_error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            requestQueue.add(jsonObjectRequest);
            // Volley posts callbacks to the main thread running this method, so the flag is set
            // before any callback for this request can clear it.
            is_loading = true;
        } catch (Exception e) {
        }
    }
}
