/*
 * Runs a quick cart for one store. onScanClick opens the ZxingOrient scanner, and the scanned text
 * comes back through onActivityResult. getDetails then posts it to the product-detail service, and
 * the reply either adds a row or raises an existing row's quantity. cartProducts is the list
 * CartItemAdapter shows, so each change to it here is followed by notifyDataSetChanged and
 * onTotalUpdate. The total is recomputed from the whole list each time rather than kept as a
 * running sum.
 */
package in.shopview.shopviewseller.smartcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.smartcart.adapters.CartItemAdapter;
import in.shopview.shopviewseller.smartcart.models.CartProduct;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import me.sudar.zxingorient.ZxingOrient;
import me.sudar.zxingorient.ZxingOrientResult;

/**
 * The quick cart: each scanned barcode is looked up as a UPC and its product put in the cart, or
 * its quantity raised when it is already there. Rows change quantity with plus/minus and are
 * swiped away; the total follows.
 */
public class ScanCartActivity extends AppCompatActivity implements CartItemAdapter.SetOnItemClickListner {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView totalAmount;
    private CartItemAdapter cartItemAdapter;
    /**
     * Given to CartItemAdapter in onCreate; new rows are appended here and quantities raised in
     * place.
     */
    private ArrayList<CartProduct> cartProducts = new ArrayList<>();
    private String store_id, store_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_cart);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        totalAmount = (TextView) findViewById(R.id.totalAmount);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The starting screen must put store_id and store_name in the extras. getExtras() returns
        // null when no extras were given, and this line would then throw.
        store_id = getIntent().getExtras().getString("store_id");
        store_name = getIntent().getExtras().getString("store_name");
        getSupportActionBar().setTitle("Quick Cart");
        getSupportActionBar().setSubtitle(store_name);

        cartItemAdapter = new CartItemAdapter(this, cartProducts);
        cartItemAdapter.SetOnItemClick(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cartItemAdapter);
        // Runs once on the empty list, so the label shows "Total: Rs. 0" before any scan.
        onTotalUpdate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back, and the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onScanClick(View view) {
        ZxingOrient zxingOrient = new ZxingOrient(this);
        zxingOrient.setInfo("Scan Product");
        zxingOrient.setIcon(R.drawable.ic_product);
        zxingOrient.setToolbarColor("#ff9800");
        zxingOrient.setInfoBoxColor("#ff9800");
        zxingOrient.setBeep(true);
        // Starts the scanner screen; its result arrives in onActivityResult, not here.
        zxingOrient.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result passes through this method, but only a non-empty scanned text goes
        // on to the lookup.
        ZxingOrientResult zxingOrientResult = ZxingOrient.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan gives no contents.
        if (zxingOrientResult != null && zxingOrientResult.getContents() != null && !zxingOrientResult.getContents().isEmpty()) {
            getDetails(zxingOrientResult.getContents());
        }
    }

    /**
     * Looks the code up as a UPC. A product already in the cart gets one more; a new one comes in
     * with quantity 1 at its MRP.
     */
    private void getDetails(String upc) {
        try {
            final CustomDialog customDialog = new CustomDialog(this);
            customDialog.show();
            // The body sent is {"mod":"PRODUCT_UPC_SEARCH","data_arr":{"pro_upc":<scanned text>}}.
            JSONObject obj = new JSONObject();
            JSONObject data_obj = new JSONObject();
            data_obj.put("pro_upc", upc);
            obj.put("data_arr", data_obj);
            obj.put("mod", "PRODUCT_UPC_SEARCH");
            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://console.sellerhub.example/sapi/v3/product-detail", obj, response -> {
                try {
                    customDialog.dismiss();
                    // Any status_message other than "success" (case ignored) is shown to the user
                    // as it came.
                    if (response.optString("status_message").equalsIgnoreCase("success")) {
                        // Reads data.success.product_info. If any level is missing, a null here
                        // throws, and the catch below swallows it after the dialog has already
                        // closed.
                        JSONObject product_info = response.optJSONObject("data").optJSONObject("success").optJSONObject("product_info");
                        // optInt gives 0 when product_id is absent or not a number, so such
                        // replies all share the id "0" and merge into one row.
                        String product_id = String.valueOf(product_info.optInt("product_id"));
                        // Rows are matched on id, so a second scan of a product with quantity "2"
                        // makes it "3". The return then leaves the callback without adding a row.
                        for (CartProduct cartProduct : cartProducts) {
                            if (cartProduct.getProduct_id().equals(product_id)) {
                                cartProduct.setProduct_qty(String.valueOf(Integer.parseInt(cartProduct.getProduct_qty()) + 1));
                                cartItemAdapter.notifyDataSetChanged();
                                onTotalUpdate();
                                return;
                            }
                        }
                        CartProduct cartProduct = new CartProduct();
                        cartProduct.setProduct_id(product_id);
                        cartProduct.setProduct_name(product_info.optString("product_name"));
                        cartProduct.setProduct_brand(product_info.optString("brand_name"));
                        cartProduct.setProduct_size(product_info.optString("size"));
                        cartProduct.setProduct_unit_name(product_info.optString("unit_name"));
                        cartProduct.setProduct_price(product_info.optString("mrp"));
                        cartProduct.setProduct_image_url(product_info.optString("product_image"));
                        // A new row starts at one piece priced at mrp. A blank or non-numeric mrp
                        // leaves that row out of the total.
                        cartProduct.setProduct_qty("1");
                        cartProducts.add(cartProduct);
                        cartItemAdapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(cartProducts.size() - 1);
                        onTotalUpdate();
                    } else {
                        GlobalMethods.showToast(ScanCartActivity.this, response.optString("status_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                // Closes the spinner on a failed request just as the success path does, since the
                // user cannot cancel the dialog.
                customDialog.dismiss();
                GlobalMethods.showToast(ScanCartActivity.this, getString(R.string.network_error));
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Every lookup carries the shared API headers from GlobalMethods.
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Waits up to 60 seconds for a reply; with a negative retry count, Volley does not
            // send a failed request again.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /** Price times quantity over the cart, shown as the adapter shows prices. */
    @Override
    public void onTotalUpdate() {
        // This is the listener method, so whatever holds this activity as its listener can ask for
        // a new total. Rows are summed, and a row whose price or quantity does not parse adds
        // nothing instead of stopping the sum.
        double total = 0;
        for (CartProduct cartProduct : cartProducts) {
            try {
                total += Double.parseDouble(cartProduct.getProduct_price()) * Integer.parseInt(cartProduct.getProduct_qty());
            } catch (NumberFormatException e) {
            }
        }
        // "0.##" drops trailing zeros and keeps at most two decimals: 2 × 49.50 shows "99", and 3
        // × 10.25 shows "30.75".
        totalAmount.setText("Total: Rs. " + new DecimalFormat("0.##").format(total));
    }
}
