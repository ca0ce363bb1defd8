/*
 * Loads one order by the "order_id" intent extra, lets the seller price its items or give one
 * total for an image-only order, and posts the result back. onCreate wires the views and the
 * adapter, then getOrderDetails fetches the order and handleResponse fills type_products and may
 * start LoadBitmap. Whether type_products has entries decides which view is shown: the item list,
 * or the order image once it has loaded. editItem and totalAmount keep item costs and the running
 * total in step. onSetAmountClick then sends either the item list or a single amount through
 * updateAmount.
 */
package in.shopview.shopviewseller.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.ListOrderProductAdapter;
import in.shopview.shopviewseller.models.ItemListProduct;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressOrderDetailsScreen extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Passed to the adapter's constructor and changed only here, each change followed by a notify
     * call. Its emptiness decides between list mode and image mode.
     */
    private ArrayList<ItemListProduct> type_products = new ArrayList<>();
    private ListOrderProductAdapter listOrderProductAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ZoomableImageView orderImage;
    private View recyclerViewHolder, setAmountView;
    private TextView totalAmount;
    private ProgressBar progressBar;
    private Button setButton;
    private EditText edtAmount;
    /**
     * Read once from the intent. It is used both in the fetch URL and in the update payload.
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_order_details);

        orderImage = findViewById(R.id.orderImage);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerViewHolder = findViewById(R.id.recyclerViewHolder);
        totalAmount = findViewById(R.id.totalAmount);
        progressBar = findViewById(R.id.progressBar);
        setAmountView = findViewById(R.id.setAmountView);
        edtAmount = findViewById(R.id.edt_pay_amount);
        setButton = findViewById(R.id.setButton);
        // The launching intent must carry extras, or getExtras() returns null and this line throws
        // before anything loads.
        order_id = getIntent().getExtras().getString("order_id");

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);

        //set adapter
        listOrderProductAdapter = new ListOrderProductAdapter(this, this, type_products);
        recyclerView.setAdapter(listOrderProductAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The request is asynchronous, so type_products stays empty and the progress bar stays up
        // until handleResponse runs.
        getOrderDetails("https://console.marketplace.example/sapi/v3/order-detail/store/" + order_id); // load order details
    }

    private void getOrderDetails(String url) {
        // A new queue is made on each call. A failed request only shows a toast, leaving the
        // progress bar visible and the list empty.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> handleResponse(response),
                error -> GlobalMethods.showToast(this, getString(R.string.network_error))) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return GlobalMethods.getApiHeaders();
            }
        };
        requestQueue.add(stringRequest);
    }

    private void handleResponse(String response) {
        try {
            Log.d(ExpressOrderDetailsScreen.class.getSimpleName(), response);

            // A missing "data" or "success" object turns the chained opt calls below into a
            // NullPointerException. The outer catch turns that into the generic "Error occurred."
            // toast.
            JSONObject jsonObject = new JSONObject(response);

            // The match ignores case. Any other status_message is shown to the user as is.
            if (jsonObject.optString("status_message").equalsIgnoreCase("Success")) {
                JSONObject orderInfo = jsonObject.optJSONObject("data").optJSONObject("success")
                        .optJSONObject("order_info");
                JSONArray itemListArr = jsonObject.optJSONObject("data").optJSONObject("success")
                        .optJSONArray("item_list_info");
                String orderImageUrl = jsonObject.optJSONObject("data").optJSONObject("success")
                        .optJSONArray("order_image_info").optString(0);

                // The image is fetched in the background only when the order has one. When it
                // finishes it shows the image in place of the list, unless the order has items.
                if (!orderImageUrl.isEmpty()) new LoadBitmap().execute(orderImageUrl);

                // Priced entries are preferred when "item_list_price_info" exists. Otherwise, or
                // if reading it throws, the plain "item_list_info" names are used with empty
                // costs.
                try {
                    JSONArray itemListPriceInfo = jsonObject.optJSONObject("data").optJSONObject("success")
                            .optJSONArray("item_list_price_info");
                    if (itemListPriceInfo != null) {
                        for (int i = 0; i < itemListPriceInfo.length(); i++) {
                            ItemListProduct itemListProduct = new ItemListProduct();
                            itemListProduct
                                    .setProductName(itemListPriceInfo.optJSONObject(i).optString("pro_name"));
                            itemListProduct
                                    .setProductCost(itemListPriceInfo.optJSONObject(i).optString("total_amount"));
                            type_products.add(itemListProduct);
                            // Using i as the adapter position is only correct because the list
                            // starts empty, so this response must be handled once per screen.
                            listOrderProductAdapter.notifyItemInserted(i);
                            // The total is recomputed after each insert, so the last call covers
                            // every priced item.
                            totalAmount();
                        }
                    } else {
                        for (int i = 0; i < itemListArr.length(); i++) {
                            ItemListProduct itemListProduct = new ItemListProduct();
                            itemListProduct.setProductName(itemListArr.optString(i));
                            // An empty cost marks the item as unpriced. onSetAmountClick blocks
                            // sending while any available item is still in this state.
                            itemListProduct.setProductCost("");
                            type_products.add(itemListProduct);
                            listOrderProductAdapter.notifyItemInserted(i);
                        }
                    }
                } catch (Exception ex) {
                    for (int i = 0; i < itemListArr.length(); i++) {
                        ItemListProduct itemListProduct = new ItemListProduct();
                        itemListProduct.setProductName(itemListArr.optString(i));
                        itemListProduct.setProductCost("");
                        type_products.add(itemListProduct);
                        listOrderProductAdapter.notifyItemInserted(i);
                    }
                }

                // With no items, the progress bar stays until LoadBitmap finishes. If there is no
                // image either, the screen stays as it is.
                if (!type_products.isEmpty()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    orderImage.setVisibility(View.GONE);
                    recyclerViewHolder.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    setButton.setVisibility(View.VISIBLE);
                }

            } else {
                GlobalMethods.showToast(this, jsonObject.optString("status_message"));
            }
        } catch (Exception e) {
            GlobalMethods.showToast(this, "Error occurred.");
        }
    }

    /**
     * Maps each keypad button id to a character appended to edtAmount. For example, "12" then
     * key_dot gives "12.", and a second dot is ignored.
     */
    public void onKeyboardKeyPress(View view) {
        if (view.getId() == R.id.key_one) {
            addPinChar("1");
        } else if (view.getId() == R.id.key_two) {
            addPinChar("2");
        } else if (view.getId() == R.id.key_three) {
            addPinChar("3");
        } else if (view.getId() == R.id.key_four) {
            addPinChar("4");
        } else if (view.getId() == R.id.key_five) {
            addPinChar("5");
        } else if (view.getId() == R.id.key_six) {
            addPinChar("6");
        } else if (view.getId() == R.id.key_seven) {
            addPinChar("7");
        } else if (view.getId() == R.id.key_eight) {
            addPinChar("8");
        } else if (view.getId() == R.id.key_nine) {
            addPinChar("9");
        } else if (view.getId() == R.id.key_zero) {
            addPinChar("0");
        } else if (view.getId() == R.id.key_dot) {
            if (!edtAmount.getText().toString().trim().contains(".")) {
                addPinChar(".");
            }
        } else if (view.getId() == R.id.key_clear) {
            try {
                removePinChar();
                // The clear key is disabled for 250 ms after each press, so rapid taps remove at
                // most one character per 250 ms.
                findViewById(R.id.key_clear).setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.key_clear).setEnabled(true);
                    }
                }, 250);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addPinChar(String str) {
        // The whole text is rebuilt from its trimmed form, so the cursor position plays no part.
        String pinChar = edtAmount.getText().toString().trim();
        pinChar = pinChar + str;
        edtAmount.setText(pinChar);
    }

    public void removePinChar() {
        // The emptiness check keeps substring from getting a negative end index. For example,
        // "12.5" becomes "12." and "" stays "".
        if (!edtAmount.getText().toString().trim().isEmpty()) {
            String pin = edtAmount.getText().toString().trim();
            pin = pin.substring(0, pin.length() - 1);
            edtAmount.setText(pin);
        }
    }

    public void onSetAmountClick(View view) {
        // isShown() is true only while the image view and all its ancestors are visible, which
        // happens in image mode after LoadBitmap has run.
        if (!orderImage.isShown()) {
            boolean allCostsSet = true;
            for (int i = 0; i < type_products.size(); i++) {
                // Unavailable items need no cost. Only an available item with an empty cost stops
                // the send.
                if (type_products.get(i).isAvailable() && type_products.get(i).getProductCost().isEmpty()) {
                    allCostsSet = false;
                    break;
                }
            }

            if (allCostsSet) {
                // The amount argument is unused in list mode, so an empty string is passed.
                updateAmount("");
            } else {
                Snackbar.make(view, "Please set price of each available item first", Snackbar.LENGTH_LONG).show();
            }
        } else {
            setOrderImageAmount();
        }
    }

    /**
     * Builds a "data_arr" payload for the current order and posts it. The "mod" value and its
     * contents are chosen by orderImage.isShown(), which must match the branch onSetAmountClick
     * took.
     */
    private void updateAmount(String amount) {
        try {
            final CustomDialog customDialog = new CustomDialog(this);
            JSONObject jsonObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            // store_id is read from the intent extras here, so the launching intent must also
            // carry it.
            dataObject.put("store_id", getIntent().getExtras().getString("store_id"));
            dataObject.put("order_id", order_id);

            if (orderImage.isShown()) {
                dataObject.put("order_amount", amount);
                jsonObject.put("mod", "ORDER_AMOUNT_UPDATE");
            } else {
                JSONArray itemListArr = new JSONArray();
                for (int i = 0; i < type_products.size(); i++) {
                    JSONObject jsonObjectProduct = new JSONObject();
                    jsonObjectProduct.put("pro_name", type_products.get(i).getProductName());
                    // Each item is sent with quantity "1", so the entered cost is the line total,
                    // written to both pro_price and total_amount.
                    jsonObjectProduct.put("pro_qty", "1");
                    if (type_products.get(i).isAvailable()) {
                        jsonObjectProduct.put("pro_availability", "Yes");
                        jsonObjectProduct.put("pro_price", type_products.get(i).getProductCost());
                        jsonObjectProduct.put("total_amount", type_products.get(i).getProductCost());
                    } else {
                        jsonObjectProduct.put("pro_availability", "No");
                        // Unavailable items are still sent, priced at "0.00", so the server gets
                        // every listed item.
                        jsonObjectProduct.put("pro_price", "0.00");
                        jsonObjectProduct.put("total_amount", "0.00");
                    }
                    itemListArr.put(jsonObjectProduct);
                }
                dataObject.put("itemListArr", itemListArr);

                jsonObject.put("mod", "ORDER_ITEM_LIST_UPDATE");
            }
            jsonObject.put("data_arr", dataObject);
            Log.d(ExpressOrderDetailsScreen.class.getSimpleName(), jsonObject.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    "https://console.marketplace.example/sapi/v3/order-place-checkout",
                    jsonObject, response -> {
                customDialog.hide();
                // Only a "200" status counts as success; any other reply just closes the dialog.
                // On success, the keypad field is reset to "0.00".
                if (response.optString("status").equalsIgnoreCase("200")) {
                    GlobalMethods.showAlert(this, "Order Amount Set!");
                    edtAmount.setText("0.00");
                }
            }, error -> customDialog.hide()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };
            Volley.newRequestQueue(this).add(jsonObjectRequest);
            // Volley delivers responses later on the main thread, so showing the dialog after
            // queueing still comes before either callback hides it.
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog for the item at position in type_products. OK writes the switch state and
     * cost back to that entry and refreshes the total.
     */
    public void editItem(final int position, String productName) {
        try {
            View editDialogView = View.inflate(this, R.layout.dialog_edit_item, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(editDialogView);
            final AlertDialog addDialog = builder.create();
            addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            addDialog.show();

            TextView productNameTextView = editDialogView.findViewById(R.id.productName);
            productNameTextView.setText(productName);
            final Switch isAvailable = editDialogView.findViewById(R.id.available);
            final EditText productCost = editDialogView.findViewById(R.id.productCost);

            editDialogView.findViewById(R.id.ok).setOnClickListener(view -> {
                // Availability is stored before the cost is checked, so an empty-cost error still
                // leaves the item marked available while the dialog stays open.
                type_products.get(position).setAvailable(isAvailable.isChecked());
                if (isAvailable.isChecked()) {
                    if (productCost.getText().toString().isEmpty()) {
                        productCost.setError("Please enter total cost of this item!");
                        productCost.requestFocus();
                        totalAmount();
                    } else {
                        type_products.get(position).setProductCost(productCost.getText().toString());
                        // The whole list is refreshed because only this entry's cost changed and
                        // no insert or removal took place.
                        listOrderProductAdapter.notifyDataSetChanged();
                        addDialog.dismiss();
                        totalAmount();
                    }
                } else {
                    addDialog.dismiss();
                    totalAmount();
                }
            });
            editDialogView.findViewById(R.id.cancel).setOnClickListener(view -> addDialog.dismiss());

            // The cost field can be edited only while the switch is on, matching the rule that
            // only available items need a cost.
            isAvailable.setOnCheckedChangeListener((buttonView, isChecked) -> productCost.setEnabled(isChecked));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the costs of available items and shows the result. A cost that fails to parse,
     * including an empty one, is skipped by the catch. For example, available costs "10.5", "",
     * and "4" give "Total Amount: Rs. 14.5".
     */
    private void totalAmount() {
        float total_amount = 0.0f;
        for (int i = 0; i < type_products.size(); i++) {
            try {
                if (type_products.get(i).isAvailable())
                    total_amount += Float.parseFloat(type_products.get(i).getProductCost());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        totalAmount.setText("Total Amount: Rs. " + total_amount);
    }

    /**
     * Asks for one total for an image-only order. It is reached only from the image branch of
     * onSetAmountClick, so updateAmount will still see the image shown and send
     * ORDER_AMOUNT_UPDATE.
     */
    private void setOrderImageAmount() {
        try {
            View editDialogView = View.inflate(this, R.layout.dialog_edit_image_amount, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(editDialogView);
            final AlertDialog addDialog = builder.create();
            addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            addDialog.show();

            final EditText totalCost = editDialogView.findViewById(R.id.totalCost);

            editDialogView.findViewById(R.id.ok).setOnClickListener(view -> {
                if (totalCost.getText().toString().isEmpty()) {
                    totalCost.setError("Please enter total cost of the products!");
                } else {
                    // The dialog is dismissed before the request is made. The text is sent
                    // unparsed, so any non-empty entry is accepted.
                    addDialog.dismiss();
                    updateAmount(totalCost.getText().toString());
                }
            });
            editDialogView.findViewById(R.id.cancel).setOnClickListener(view -> addDialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the first order image and, on the UI thread, shows it in place of an empty item
     * list; an order with items keeps its list.
     */
    public class LoadBitmap extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            URL url;
            HttpURLConnection connection = null;
            try {
                // params[0] is the first order image URL from handleResponse. An IOException while
                // connecting or reading yields null.
                url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // decodeStream also returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread after handleResponse has returned, so the list
            // is already filled when this check reads it.
            if (!type_products.isEmpty()) return;
            try {
                progressBar.setVisibility(View.INVISIBLE);
                // A null bitmap still reveals the image view and the set button, just with no
                // picture.
                orderImage.setImageBitmap(result);
                orderImage.setVisibility(View.VISIBLE);
                setButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } catch (Exception e) { }
        }
    }
}
