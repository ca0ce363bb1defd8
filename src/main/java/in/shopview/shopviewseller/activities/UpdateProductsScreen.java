/*
 * Edits one store product. The form is filled from the launching intent's extras, and the unit,
 * category and detail lists are then loaded so their spinners and the description and tax fields
 * can be set. Fields can be typed, spoken through speech recognition, or filled by a barcode scan.
 * A scanned SKU, or a SKU field that loses focus, triggers a lookup that fills the name, brand,
 * size, MRP, unit and image. A picked image is uploaded at once, and the image id and path it
 * returns are kept for the submit step. The submit handler checks seven required fields in a fixed
 * order, then posts the whole product. On success it flags the inventory list for refresh and
 * shows a dialog that closes the screen.
 */
package in.shopview.shopviewseller.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.utilities.CustomDialog;
import in.shopview.shopviewseller.utilities.DbBitmapUtility;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.UtilsKt;
import in.shopview.shopviewseller.views.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.sudar.zxingorient.ZxingOrient;
import me.sudar.zxingorient.ZxingOrientResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State here is shared across asynchronous Volley callbacks. The lists and maps filled by
 * loadUnits and loadCategories are read by the spinner listeners and by addProduct. Their contents
 * must stay index-aligned with the spinner adapters that wrap them.
 */
public class UpdateProductsScreen extends AppCompatActivity {

    /**
     * Request codes for speech results. onActivityResult picks the field to fill only by comparing
     * against these values, so every speech code here and on the later code line must differ from
     * the others.
     */
    private final int REQ_PRODUCT_NAME = 108;
    private final int REQ_PRODUCT_SIZE = 109;
    private final int REQ_PRODUCT_BRAND = 4564;
    /**
     * Editable form fields. ppe and spe are sent as purchase_price and selling_price, and cgste,
     * igste and sgste are sent as the three tax values.
     */
    private TextInputEditText scannedCodes, productname, productsize, productbrand, productMrpEdt, ppe, spe,
            product_description, cgste, igste, sgste;
    /**
     * Icons that each start a speech recognizer for one field. The only thing that differs between
     * them is the request code each one passes.
     */
    private ImageView speakProductname, speakProductsize, productImage, speakmrp, speakpp, speaksp,
            speakproductbrand, speak_description, cgsts, igsts, sgsts;
    /**
     * Each adapter wraps one of the lists below by reference. The lists are cleared and refilled
     * in place, followed by notifyDataSetChanged, so a list must never be replaced by a new object
     * or its spinner would stop seeing updates.
     */
    private ArrayAdapter<String> categoryAdapter, subCategoryAdapter, unitsAdapter;
    private SearchableSpinner category, subcategory, unit;
    private Toolbar toolbar;
    /**
     * Taken from the launching intent. An empty product_id makes addProduct send variant_status
     * "0" and makes loadProductDetails do nothing.
     */
    private String store_id, product_id, store_name, product_image, category_name;
    /**
     * add_image is the placeholder shown when no product image is attached. gstView holds the tax
     * fields.
     */
    private View add_image, gstView;
    /**
     * Speech request codes for MRP, purchase price, selling price, description and the three tax
     * fields, routed in onActivityResult.
     */
    private final int REQ_PRODUCT_MRP = 300, REQ_PRODUCT_PP = 301, REQ_PRODUCT_SP = 302, REQ_PRODUCT_SP_D = 303, REQ_PRODUCT_SP_C = 304, REQ_PRODUCT_SP_I = 305, REQ_PRODUCT_SP_S = 306;
    /**
     * These layouts show the "Required" errors set by addProduct(View). addTextChangeListeners
     * clears each error on the next edit.
     */
    private TextInputLayout skuo, pno, pbo, pso, productMrp, pp, sp, cgsto, igsto, sgsto, pnd;
    /**
     * Shows only the bare unit name of the selected unit, taken from unitNamesList.
     */
    private TextView unitTextView;

    /**
     * The order of steps matters. initViews must run before setSupportActionBar because it looks
     * up the toolbar. The adapters must exist before loadUnits and loadCategories, because their
     * callbacks notify those adapters, and loadCategories may do so synchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_products);

        initViews();

        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every key read here must be present as a string. product_id and category_name have
        // isEmpty called on them later without a null check.
        store_id = getIntent().getExtras().getString("store_id");
        product_id = getIntent().getExtras().getString("product_id");
        store_name = getIntent().getExtras().getString("store_name");
        category_name = getIntent().getExtras().getString("category_name");
        product_image = getIntent().getExtras().getString("product_image");

        // The current image is downloaded off the main thread. LoadBitmap hides the image and the
        // placeholder and shows the progress bar until the download ends.
        if (product_image != null && !product_image.isEmpty()) {
            new LoadBitmap().execute(product_image);
        }

        // Bound to unitList, which stays empty until the PRODUCT_UNIT reply fills it.
        unitsAdapter = new ArrayAdapter(this, R.layout.custom_spinner_dropdown_item_new, unitList);
        unitsAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        unit.setAdapter(unitsAdapter);
        loadUnits();

        // A non-empty product_id means an existing product is being edited, so the name and brand
        // come from the extras rather than from a lookup.
        if (!product_id.isEmpty()) {
            productname.setText(getIntent().getExtras().getString("product_name"));
            productbrand.setText(getIntent().getExtras().getString("product_brand"));
        }

        unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // unitNamesList is parallel to unitList because loadUnits appends to both in the
                // same loop step. For example, if position 2 shows "KG - Kilogram",
                // unitNamesList.get(2) is "KG".
                unitTextView.setText(unitNamesList.get(unit.getSelectedItemPosition()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        categoryAdapter = new ArrayAdapter(this, R.layout.custom_spinner_dropdown_item, categoryList);
        categoryAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        category.setAdapter(categoryAdapter);

        subCategoryAdapter = new ArrayAdapter(this, R.layout.custom_spinner_dropdown_item, subCategoryList);
        subCategoryAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        subcategory.setAdapter(subCategoryAdapter);

        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the selected display name to its id through categoryMap and rebuilds the
                // subcategory list for that id. Names are the keys, so two categories with the
                // same name resolve to whichever id was put last.
                addSubCategories(categoryMap.get(category.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after the category adapter and listener are in place. doCategoryMagic can run
        // synchronously from the stored list, and its setSelection then fires the listener above.
        loadCategories();

        productsize.setOnFocusChangeListener((v, hasFocus) -> {
        });

        // Each time the SKU field loses focus, its current text is looked up, even if the text has
        // not changed.
        scannedCodes.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                getDetails(scannedCodes.getText().toString());
            }
        });

        // setText does not move focus, so filling the SKU here does not start the lookup wired
        // above.
        productsize.setText(getIntent().getExtras().getString("size"));
        productMrpEdt.setText(getIntent().getExtras().getString("mrp"));
        ppe.setText(getIntent().getExtras().getString("pp"));
        spe.setText(getIntent().getExtras().getString("sp"));
        scannedCodes.setText(getIntent().getExtras().getString("sku"));

        category.setTitle("Select Category");
        subcategory.setTitle("Select Subcategory");
        unit.setTitle("Select Unit");

        getSupportActionBar().setTitle(getIntent().getExtras().getString("product_name"));
        // Joins size and unit with a space. For example, size "500" and unit "g" give the subtitle
        // "500 g".
        getSupportActionBar().setSubtitle(getIntent().getExtras().getString("size") + " " + getIntent().getExtras().getString("product_unit"));

        // loadProductDetails returns without a request when product_id is empty.
        loadProductDetails("https://api.seller-console.example/sapi/v3/product-detail");
    }

    /**
     * Spinner display strings in the form "UNIT - description", in the order the server returned
     * them.
     */
    private ArrayList<String> unitList = new ArrayList<>();

    /**
     * Finds the first entry in success whose id equals category_id, ignoring case. Its
     * sub_category names are copied into subCategoryList, and a name-to-id map is built alongside.
     * If no entry matches, the subcategory list ends up empty.
     */
    private void addSubCategories(String category_id) {
        try {
            // The list and the map are cleared together so they always describe the same
            // subcategories.
            subCategoryList.clear();
            subCategoryMap.clear();

            // success is non-null here because the category spinner only gets items from
            // doCategoryMagic, which reads success.
            for (int i = 0; i < success.length(); i++) {
                final JSONObject object = success.optJSONObject(i);

                if (category_id.equalsIgnoreCase(object.optString("id"))) {

                    JSONArray subCategoryArray = object.optJSONArray("sub_category");

                    for (int j = 0; j < subCategoryArray.length(); j++) {
                        JSONObject subCategoryObject = subCategoryArray.optJSONObject(j);

                        subCategoryList.add(subCategoryObject.optString("name"));

                        subCategoryMap.put(subCategoryObject.optString("name"), subCategoryObject.optString("id"));
                    }

                    // Only the first matching category contributes subcategories.
                    break;
                }
            }

            subCategoryAdapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

    /**
     * Visible only while LoadBitmap is downloading an image.
     */
    private ProgressBar imageProgressBar;

    /**
     * Looks up every view and wires the speech icons and the error-clearing watchers. The tax
     * block is made visible only when the "tax_apply" preference equals "yes" in any case;
     * otherwise it keeps the layout's visibility.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);

        scannedCodes = findViewById(R.id.scannedCodes);
        speakProductname = findViewById(R.id.speakname);
        speakProductsize = findViewById(R.id.speaksize);
        unitTextView = findViewById(R.id.unitTextView);
        unit = findViewById(R.id.unit);
        speakproductbrand = findViewById(R.id.speakbrand);
        productname = findViewById(R.id.productname);
        productsize = findViewById(R.id.productsize);
        productbrand = findViewById(R.id.productbrand);
        productImage = findViewById(R.id.productImage);
        speakmrp = findViewById(R.id.speakmrp);
        speakpp = findViewById(R.id.speakpp);
        speaksp = findViewById(R.id.speaksp);
        productMrpEdt = findViewById(R.id.productMrpEdt);
        ppe = findViewById(R.id.ppe);
        spe = findViewById(R.id.spe);
        category = findViewById(R.id.category);
        subcategory = findViewById(R.id.subcategory);
        add_image = findViewById(R.id.add_image);
        speak_description = findViewById(R.id.speak_description);
        imageProgressBar = findViewById(R.id.imageProgressBar);
        product_description = findViewById(R.id.product_description);
        pnd = findViewById(R.id.pnd);
        gstView = findViewById(R.id.gstView);
        if (GlobalMethods.getFromSharedPreferences(this, "tax_apply").equalsIgnoreCase("yes"))
            gstView.setVisibility(View.VISIBLE);
        cgsto = findViewById(R.id.cgsto);
        igsto = findViewById(R.id.igsto);
        sgsto = findViewById(R.id.sgsto);
        cgste = findViewById(R.id.cgste);
        igste = findViewById(R.id.igste);
        sgste = findViewById(R.id.sgste);
        cgsts = findViewById(R.id.cgsts);
        igsts = findViewById(R.id.igsts);
        sgsts = findViewById(R.id.sgsts);
        skuo = findViewById(R.id.skuo);
        pno = findViewById(R.id.pno);
        pbo = findViewById(R.id.pbo);
        pso = findViewById(R.id.pso);
        productMrp = findViewById(R.id.productMrp);
        pp = findViewById(R.id.pp);
        sp = findViewById(R.id.sp);

        // Every speech icon builds the same free-form recognizer intent in the device's default
        // language, and only the request code varies. If no app can handle the intent,
        // startActivityForResult throws ActivityNotFoundException, which is caught and shown as a
        // toast.
        speakProductname.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_NAME);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        speakProductsize.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_SIZE);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        speakproductbrand.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_BRAND);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        speakmrp.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_MRP);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        speakpp.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_PP);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        speaksp.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_SP);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        speak_description.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_SP_D);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        // The three tax icons follow the same pattern, using codes 304, 305 and 306 to fill the
        // CGST, IGST and SGST fields.
        cgsts.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_SP_C);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        igsts.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_SP_I);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });
        sgsts.setOnClickListener(v -> {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_SP_S);
            } catch (ActivityNotFoundException tim) {
                Toast.makeText(UpdateProductsScreen.this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
            }
        });

        // Only the seven fields that addProduct(View) checks get watchers. The description and tax
        // fields never show a required error.
        addTextChangeListeners(skuo, scannedCodes);
        addTextChangeListeners(pno, productname);
        addTextChangeListeners(pbo, productbrand);
        addTextChangeListeners(pso, productsize);
        addTextChangeListeners(productMrp, productMrpEdt);
        addTextChangeListeners(pp, ppe);
        addTextChangeListeners(sp, spe);
    }

    /**
     * The toolbar's up arrow behaves like the back button. The item is still passed to the
     * superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the layout's error on every text change, so a "Required" message disappears as soon
     * as the user types in that field.
     */
    private void addTextChangeListeners(TextInputLayout textInputLayout, TextInputEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds {mod: UPDATE_STORE_PRODUCT, data_arr: {basicInfoArr: {...}, metaDetailArr: []}} from
     * the current form and posts it. The progress dialog is shown after queueing and dismissed in
     * both the success and error callbacks.
     */
    private void addProduct() {
        try {

            final CustomDialog dialog = new CustomDialog(this);

            JSONObject rootObject = new JSONObject();

            JSONObject dataObject = new JSONObject();

            JSONObject basicInfoObject = new JSONObject();

            JSONArray metaDetailArray = new JSONArray();

            basicInfoObject.put("product_id", product_id);

            // variant_status is "1" when an existing product id was passed in and "0" when
            // product_id is empty.
            if(!product_id.isEmpty()) {
                basicInfoObject.put("variant_status", "1");
            } else {
                basicInfoObject.put("variant_status", "0");
            }

            basicInfoObject.put("template_id", "1");

            // Spinner text is turned into ids through the name maps. With no selection,
            // getSelectedItem is null, the HashMap lookup gives null, and org.json's put with a
            // null value drops the key from the payload.
            basicInfoObject.put("main_category", categoryMap.get(category.getSelectedItem()));
            basicInfoObject.put("sub_category", subCategoryMap.get(subcategory.getSelectedItem()));
            basicInfoObject.put("store_id", store_id);
            basicInfoObject.put("pro_name", productname.getText().toString());
            // image_id is sent under both pro_image_id and product_image. Both are empty strings
            // unless an upload reply has arrived and the image was not cancelled since.
            basicInfoObject.put("pro_image_id", image_id);
            basicInfoObject.put("pro_image_path", image_path);
            basicInfoObject.put("product_image", image_id);

            basicInfoObject.put("pro_sku", scannedCodes.getText().toString());
            basicInfoObject.put("brand_name", productbrand.getText().toString());
            basicInfoObject.put("pro_size", productsize.getText().toString());
            // pro_unit is the unit id looked up by the spinner's display text, such as "KG -
            // Kilogram", in units_map.
            basicInfoObject.put("pro_unit", units_map.get(unit.getSelectedItem()));
            basicInfoObject.put("meta_tag", "");
            basicInfoObject.put("pro_mrp", productMrpEdt.getText().toString());
            basicInfoObject.put("purchase_price", ppe.getText().toString());
            basicInfoObject.put("selling_price", spe.getText().toString());
            basicInfoObject.put("added_by", store_id);
            basicInfoObject.put("added_type", "Store");
            basicInfoObject.put("pro_desc", product_description.getText().toString());
            basicInfoObject.put("cgst_tax", cgste.getText().toString());
            basicInfoObject.put("igst_tax", igste.getText().toString());
            basicInfoObject.put("sgst_tax", sgste.getText().toString());

            dataObject.put("basicInfoArr", basicInfoObject);
            dataObject.put("metaDetailArr", metaDetailArray);

            rootObject.put("data_arr", dataObject);
            rootObject.put("mod", "UPDATE_STORE_PRODUCT");

            String url = "https://api.seller-console.example/sapi/v3/product-detail";

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, rootObject, response -> {
                dialog.dismiss();

                try {
                    // Success is decided only by status_message, compared ignoring case. Any other
                    // message is shown to the user as it stands.
                    if (response.optString("status_message").equalsIgnoreCase("success")) {
                        // This static flag tells the inventory list to reload when it is next
                        // shown.
                        Flags.INVENTORY_LIST_NEED_REFRESH = true;

                        showAdded();
                    } else {
                        Snackbar.make(toolbar, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(toolbar, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }, error -> {
                Snackbar.make(toolbar, "Error: " + error.getMessage(), Snackbar.LENGTH_SHORT).show();

                dialog.dismiss();
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // A 60-second timeout. With -1 as the retry count, Volley's DefaultRetryPolicy makes
            // no retry, because after the first failure the retry count already exceeds the
            // maximum.
            request.setRetryPolicy(new DefaultRetryPolicy(60000,
                    -1,
                    1.0f));
            queue.add(request);
            // Volley delivers callbacks on the main thread, which is busy running this method. So
            // the dismiss in a callback can never run before this show.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the submit button. Fields are checked in a fixed order, and only the first
     * empty one gets its error and focus. For example, with the SKU filled and the name empty,
     * "Name Required" is shown and the brand is not checked. Whitespace-only text counts as
     * filled.
     */
    public void addProduct(View view) {
        if (scannedCodes.getText().toString().isEmpty()) {
            skuo.setError("SKU Required");
            scannedCodes.requestFocus();
            return;
        }
        if (productname.getText().toString().isEmpty()) {
            pno.setError("Name Required");
            productname.requestFocus();
            return;
        }
        if (productbrand.getText().toString().isEmpty()) {
            pbo.setError("Brand Required");
            productbrand.requestFocus();
            return;
        }
        if (productsize.getText().toString().isEmpty()) {
            pso.setError("Size Required");
            productsize.requestFocus();
            return;
        }
        if (productMrpEdt.getText().toString().isEmpty()) {
            productMrp.setError("MRP Required");
            productMrpEdt.requestFocus();
            return;
        }
        if (ppe.getText().toString().isEmpty()) {
            pp.setError("Purchase price Required");
            ppe.requestFocus();
            return;
        }
        if (spe.getText().toString().isEmpty()) {
            sp.setError("Selling price Required");
            spe.requestFocus();
            return;
        }

        // Reached only when all seven checked fields are non-empty.
        addProduct();
    }

    // 1 = attach an image, 2 = scan a barcode, once permissions are granted
    private int type = 1;

    /**
     * Records that a scan is wanted. The scanner starts here if permissions are already held,
     * otherwise from onRequestPermissionsResult.
     */
    public void onScanClick(View view) {
        type = 2;

        checkCameraAndStoragePermissions();
    }

    /**
     * Configures and launches the ZxingOrient scanner screen. Its result returns through
     * onActivityResult, where ZxingOrient.parseActivityResult reads it.
     */
    public void onScanClickNow() {
        ZxingOrient object = new ZxingOrient(this);

        object.setInfo("Scan Product");
        object.setIcon(R.drawable.ic_product);
        object.setToolbarColor("#ff9800");
        object.setInfoBoxColor("#ff9800");
        object.setBeep(true);

        object.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scan result is parsed before the speech branches and checked separately below. That
        // way a barcode result is handled whatever request code the scanner used, and a speech
        // result leaves scanResult null.
        ZxingOrientResult scanResult = ZxingOrient.parseActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_PRODUCT_NAME) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Log.e("TAG", "onActivityResult: " + result);
                String text = result.get(0);
                // Keeps only the text before the first " next ". For example, "tea powder next
                // brand" becomes "tea powder".
                text = text.split(" next ")[0];
                productname.setText(text);
            }
        } else if (requestCode == REQ_PRODUCT_SIZE) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Appending "" turns the recognized text into a String for setText. The same
                // pattern is repeated in the branches below.
                productsize.setText(result.get(0) + "");

            }
        } else if (requestCode == REQ_PRODUCT_BRAND) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                productbrand.setText(result.get(0) + "");

            }
        } else if (requestCode == REQ_PRODUCT_MRP) {

            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                productMrpEdt.setText(result.get(0) + "");

            }
        } else if (requestCode == REQ_PRODUCT_PP) {

            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                ppe.setText(result.get(0) + "");

            }
        } else if (requestCode == REQ_PRODUCT_SP) {

            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                spe.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_SP_D) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                product_description.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_SP_C) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                cgste.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_SP_I) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                igste.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_SP_S) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                sgste.setText(result.get(0) + "");
            }
        }

        // A non-empty scan fills the SKU field and starts the product lookup. Empty contents are
        // ignored, and null contents throw at length() and are caught, leaving the field
        // unchanged.
        if (scanResult != null) {
            try {
                String result = scanResult.getContents();

                if (result.length() > 0) {
                    scannedCodes.setText(result);
                    getDetails(result);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The image view is visible only while an image is attached or downloaded. In that case the
     * preview opens; otherwise the attach flow starts.
     */
    public void onAddPhotoClick(View view) {
        if (productImage.isShown()) {
            showPhoto();
        } else {
            onAttachClick();
        }
    }

    /**
     * Shows the current bitmap in a zoomable dialog. Its cancel button removes the image, and its
     * ok button closes the dialog and attaches a new image, which uploads again and replaces
     * image_id and image_path.
     */
    private void showPhoto() {
        try {
            View view = View.inflate(this, R.layout.dialog_edit_image, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            ZoomableImageView zoomableImageView = view.findViewById(R.id.imageView);
            zoomableImageView.setImageBitmap(bitmap);

            view.findViewById(R.id.cancel).setOnClickListener(v -> {
                // Cancel drops the picture, so addProduct sends no image id.
                bitmap = null;
                image_id = "";
                image_path = "";
                productImage.setVisibility(View.GONE);
                add_image.setVisibility(View.VISIBLE);

                dialog.dismiss();
            });
            view.findViewById(R.id.ok).setOnClickListener(v -> {
                dialog.dismiss();

                onAttachClick();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each spinner display text to the server's unit_id for addProduct.
     */
    private Map<String, String> units_map = new HashMap<>();

    /**
     * Posts a PRODUCT_UNIT request. Volley's JsonObjectRequest constructor without a method
     * argument uses POST when the body is non-null. The request has a 20-second timeout and no
     * retries. Errors and malformed replies are ignored, which leaves the unit spinner empty.
     */
    private void loadUnits() {
        try {
            JSONObject object = new JSONObject();
            object.put("mod", "PRODUCT_UNIT");

            JSONObject dataObject = new JSONObject();
            dataObject.put("show_status", "");

            object.put("data_arr", dataObject);

            String url = "https://api.seller-console.example/sapi/v3/master-list";

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest request = new JsonObjectRequest(url, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray unitsArray = response.optJSONObject("data").optJSONArray("success");

                        for (int i = 0; i < unitsArray.length(); i++) {
                            JSONObject unitObject = unitsArray.optJSONObject(i);

                            // The three collections are appended in the same step so their indexes
                            // line up. For example, unit_name "kg" with description "Kilogram"
                            // adds "KG - Kilogram" to unitList, "KG" to unitNamesList, and a
                            // mapping from "KG - Kilogram" to its unit_id.
                            unitList.add(unitObject.optString("unit_name").toUpperCase() + " - " + unitObject.optString("description"));
                            unitNamesList.add(unitObject.optString("unit_name").toUpperCase());
                            units_map.put(unitObject.optString("unit_name").toUpperCase() + " - " + unitObject.optString("description"), unitObject.optString("unit_id"));

                            unitsAdapter.notifyDataSetChanged();
                        }

                        // Preselects the unit named in the product_unit extra, ignoring case.
                        // Index i in the reply equals the spinner position because unitList
                        // started empty and was filled in the same order. The loop does not break,
                        // so the last match wins.
                        if (!getIntent().getExtras().getString("product_unit").isEmpty()) {
                            for (int i = 0; i < unitsArray.length(); i++) {
                                JSONObject object = unitsArray.optJSONObject(i);

                                if (getIntent().getExtras().getString("product_unit").equalsIgnoreCase(object.optString("unit_name"))) {
                                    unit.setSelection(i);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return GlobalMethods.getApiHeaders();
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
                    0,
                    1.0f));
            queue.add(request);
        } catch (Exception e) {
        }
    }

    /**
     * Records that an image is wanted, then runs the same permission check as scanning.
     */
    public void onAttachClick() {
        type = 1;

        checkCameraAndStoragePermissions();
    }

    /**
     * attachImage hands back the picked bitmap, its path and a Base64 form; only the bitmap is
     * used. The image is shown, the placeholder and progress bar are hidden, and an upload starts
     * with its dialog visible.
     */
    public void onAttachClickNow() {
        UtilsKt.attachImage(this, (bitmap, imagePath, base64Encoded) -> {
            this.bitmap = bitmap;

            productImage.setImageBitmap(bitmap);
            productImage.setVisibility(View.VISIBLE);

            uploadImage(true, this.bitmap);

            add_image.setVisibility(View.GONE);

            imageProgressBar.setVisibility(View.GONE);

            return null;
        });
    }

    /**
     * Set only by the upload reply and reset to "" by cancel in showPhoto. addProduct sends
     * whatever they hold at submit time, so submitting before the upload reply arrives sends empty
     * values.
     */
    private String image_id = "", image_path = "";
    /**
     * The image last attached or downloaded, used for the preview in showPhoto.
     */
    private Bitmap bitmap;

    /**
     * Converts the bitmap to bytes with DbBitmapUtility.getBytes and encodes them with
     * Base64.DEFAULT, which inserts line breaks. The bytes are posted as TEMP_IMAGE_UPLOAD under a
     * file name made unique by a random UUID. The reply's image_id and full_path are stored for
     * addProduct. The request has an 80-second timeout and no retries, and an error only closes
     * the dialog.
     */
    private void uploadImage(boolean showpopup, Bitmap mBitmap) {
        try {
            final CustomDialog dialog = new CustomDialog(this);

            String image = Base64.encodeToString(DbBitmapUtility.getBytes(mBitmap), Base64.DEFAULT);

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("mod", "TEMP_IMAGE_UPLOAD");
            jsonObject.put("image_type", "catalog_image");
            jsonObject.put("file_name", "product_image_" + UUID.randomUUID() + "_.jpg");
            jsonObject.put("file_data", image);

            String url = "https://api.seller-console.example/sapi/v3/master-image-upload";

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, response -> {
                dialog.dismiss();

                try {
                    image_id = response.optJSONObject("data").optJSONObject("success").optString("image_id");
                    image_path = response.optJSONObject("data").optJSONObject("success").optString("full_path");
                } catch (Exception e) {
                }
            }, error -> dialog.dismiss()) {

                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(80000,
                    -1,
                    1.0f));
            queue.add(request);

            // The dialog is shown only when asked for, but it is dismissed in both callbacks
            // either way.
            if (showpopup) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The category tree, where each entry has name, id and a sub_category array. It comes from the
     * stored "categoryList" preference or from the CATEGORY reply.
     */
    private JSONArray success;
    /**
     * Both maps are keyed by display name, matching what the spinners return from getSelectedItem.
     */
    private HashMap<String, String> categoryMap = new HashMap<>(), subCategoryMap = new HashMap<>();
    private ArrayList<String> categoryList = new ArrayList<>(), subCategoryList = new ArrayList<>();

    /**
     * Rebuilds the category list and map from success, in success's order, then preselects the
     * category named in the category_name extra. setSelection fires the category listener, which
     * fills the subcategories. Index i matches the spinner position because categoryList was just
     * rebuilt in the same order. The loop does not break, so the last name match wins.
     */
    private void doCategoryMagic() {
        try {
            categoryMap.clear();
            categoryList.clear();

            for (int i = 0; i < success.length(); i++) {
                JSONObject object = success.optJSONObject(i);
                categoryList.add(object.optString("name"));
                categoryMap.put(object.optString("name"), object.optString("id"));
            }

            categoryAdapter.notifyDataSetChanged();

            if (!category_name.isEmpty()) {
                for (int i = 0; i < success.length(); i++) {
                    final JSONObject object = success.optJSONObject(i);

                    if (category_name.equalsIgnoreCase(object.optString("name"))) {
                        category.setSelection(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * business_type is read from the stored store details, and any failure leaves it as "". A
     * non-empty stored "categoryList" is used directly without a request. Otherwise a CATEGORY
     * request is posted, and its reply's success array drives doCategoryMagic.
     */
    private void loadCategories() {
        try {
            String businessType = "";

            try {
                businessType = new JSONObject(GlobalMethods.getResponse("selected_store_details")).optJSONObject("store_info").optString("business_type");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!GlobalMethods.getFromSharedPreferences(this, "categoryList").isEmpty()) {
                success = new JSONArray(GlobalMethods.getFromSharedPreferences(this, "categoryList"));

                doCategoryMagic();
            } else {
                final CustomDialog dialog = new CustomDialog(this);

                JSONObject rootObject = new JSONObject();

                JSONObject dataObject = new JSONObject();
                dataObject.put("business_type", businessType);

                rootObject.put("data_arr", dataObject);
                rootObject.put("mod", "CATEGORY");

                String url = "https://api.seller-console.example/sapi/v3/master-list";

                RequestQueue queue = Volley.newRequestQueue(this);
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, rootObject, response -> {
                    dialog.dismiss();

                    try {
                        // A non-success status only shows the message, so success stays null and
                        // the category spinner stays empty.
                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            success = response.optJSONObject("data").optJSONArray("success");

                            doCategoryMagic();
                        } else {
                            Snackbar.make(toolbar, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Snackbar.make(toolbar, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }, error -> {
                    Snackbar.make(toolbar, "Error: " + error.getMessage(), Snackbar.LENGTH_SHORT).show();

                    dialog.dismiss();
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        return GlobalMethods.getApiHeaders();
                    }
                };
                request.setRetryPolicy(new DefaultRetryPolicy(60000,
                        -1,
                        1.0f));
                queue.add(request);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog shown after a successful update. Its button closes the dialog and
     * finishes the activity, returning to the previous screen.
     */
    private void showAdded() {
        try {
            View view = View.inflate(this, R.layout.dialog_updated, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            view.findViewById(R.id.ok2).setOnClickListener(v -> {
                dialog.dismiss();
                finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type decides what runs once permissions are held: 1 attaches an image and 2 starts a scan.
     * Any other value does nothing.
     */
    private void checkCameraAndStoragePermissions() {
        // Storage is needed before Android 13 only, which never grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            if (type == 1) {
                onAttachClickNow();
            } else if (type == 2) {
                onScanClickNow();
            }
        } else {
            // onRequestPermissionsResult only acts on CAMERA_AND_STORAGE_PERMISSIONS, so a grant
            // starts the attach or scan.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult. It is a separate
     * channel from the activity result codes above.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;

    /**
     * On denial only a toast is shown. type keeps its value, so the next tap on attach or scan
     * asks for permissions again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS:
                // Both indexes are read because the request in checkCameraAndStoragePermissions always asks for the camera and
                // storage permissions together, in that order. A result with fewer than two
                // entries would throw here, because only the length > 0 check comes first.
                // From Android 13 storage is never granted, so only the camera counts there.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    if (type == 1) {
                        onAttachClickNow();
                    } else if (type == 2) {
                        onScanClickNow();
                    }
                } else {
                    GlobalMethods.showToast(UpdateProductsScreen.this, "You need to give this app required permissions.");
                }
                break;
        }
    }

    /**
     * Downloads an image from a URL on a background thread and shows it on the main thread. It is
     * used for the image passed in the intent and for the one returned by a SKU lookup.
     */
    public class LoadBitmap extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // While downloading, only the progress bar is visible, and both the image and the
            // placeholder are hidden.
            imageProgressBar.setVisibility(View.VISIBLE);

            productImage.setVisibility(View.GONE);

            add_image.setVisibility(View.GONE);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // Opens the connection and decodes the stream directly. An IOException, or data
                // that BitmapFactory cannot decode, gives a null bitmap.
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // With a null bitmap the image view is still shown, but empty, and the placeholder
            // stays hidden, so onAddPhotoClick opens the preview rather than the attach flow.
            productImage.setImageBitmap(bitmap);

            // Stored so showPhoto can preview the downloaded image.
            UpdateProductsScreen.this.bitmap = bitmap;

            imageProgressBar.setVisibility(View.GONE);

            productImage.setVisibility(View.VISIBLE);

            add_image.setVisibility(View.GONE);
        }
    }

    /**
     * Upper-cased unit names in spinner order. They are used to show the bare name and to find a
     * unit's position from a lookup reply.
     */
    private ArrayList<String> unitNamesList = new ArrayList<>();

    /**
     * Posts PRODUCT_UPC_SEARCH with the SKU as pro_upc. The dialog is shown before the request is
     * built. On a success status, the name, brand, size, MRP and unit are overwritten, and the
     * image is downloaded if one is given. Any other status, or an error, just closes the dialog
     * and leaves the form as it was.
     */
    private void getDetails(String sku) {
        try {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.show();

            JSONObject rootObject = new JSONObject();

            JSONObject dataObject = new JSONObject();
            dataObject.put("pro_upc", sku);

            rootObject.put("data_arr", dataObject);
            rootObject.put("mod", "PRODUCT_UPC_SEARCH");

            String url = "https://api.seller-console.example/sapi/v3/product-detail";

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, rootObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        dialog.dismiss();

                        if (response.optString("status_message").equalsIgnoreCase("success")) {
                            JSONObject object = response.optJSONObject("data").optJSONObject("success").optJSONObject("product_info");

                            productname.setText(object.optString("product_name"));
                            productbrand.setText(object.optString("brand_name"));
                            productsize.setText(object.optString("size"));
                            productMrpEdt.setText(object.optString("mrp"));

                            // The lookup returns a bare unit name; unitNamesList holds the
                            // upper-cased names in the spinner's order.
                            unit.setSelection(unitNamesList.indexOf(object.optString("unit_name").toUpperCase()));
                            // An empty product_image keeps whatever image is already attached.
                            if (!object.optString("product_image").isEmpty()) {
                                new LoadBitmap().execute(object.optString("product_image"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, error -> dialog.dismiss()) {

                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(60000,
                    -1,
                    1.0f));
            queue.add(request);
        } catch (Exception e) {
        }
    }

    /**
     * Posts GET_DETAIL with the store id, a fixed customer_id of "1" and the product id. From the
     * reply it fills only the description and the three tax fields. This request sets no retry
     * policy of its own, so Volley's default policy applies.
     */
    private void loadProductDetails(final String url) {
        try {
            // A new product has nothing to fetch, so the method returns before creating the dialog
            // or the request.
            if(product_id.isEmpty()) {
                return;
            }

            Log.d(UpdateProductsScreen.class.getSimpleName(), url);

            final CustomDialog dialog = new CustomDialog(this);

            JSONObject rootObject = new JSONObject();
            rootObject.put("mod", "GET_DETAIL");

            JSONObject dataObject = new JSONObject();
            dataObject.put("store_id", store_id);
            dataObject.put("customer_id", "1");
            dataObject.put("product_id", product_id);

            rootObject.put("data_arr", dataObject);

            RequestQueue queue = Volley.newRequestQueue(this);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, rootObject, response -> {
                Log.d(UpdateProductsScreen.class.getSimpleName(), response.toString());
                dialog.dismiss();
                try {
                    // A reply without data, success or product_info leaves the fields as they are.
                    JSONObject object = response.optJSONObject("data").optJSONObject("success").optJSONObject("product_info");

                    product_description.setText(object.optString("pro_desc"));
                    cgste.setText(object.optString("cgst_tax"));
                    igste.setText(object.optString("igst_tax"));
                    sgste.setText(object.optString("sgst_tax"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                dialog.dismiss();
                error.printStackTrace();
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            queue.add(request);

            // Shown after queueing. As with the other requests, the main-thread callback cannot
            // dismiss it before this line runs.
            dialog.show();
        } catch (Exception e) {
        }
    }
}
