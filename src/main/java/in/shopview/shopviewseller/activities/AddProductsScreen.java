/*
 * An Android screen for entering a store product, or a variant of an existing one, and posting it
 * to the server. onCreate reads the launch extras. It then loads units and categories into
 * searchable spinners and, for a variant, fetches the saved description and tax values. Fields are
 * filled by typing, by speech recognition, or by a barcode scan followed by a UPC lookup. A picked
 * or downloaded image is uploaded first, and the image_id it returns is sent later with
 * ADD_STORE_PRODUCT. The `type` field remembers whether image attach or scanning should run once
 * camera and storage permissions are granted.
 */
package in.shopview.shopviewseller.activities;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.android.volley.RetryPolicy;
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

public class AddProductsScreen extends AppCompatActivity {

    /**
     * Request codes for the speech recognizer. Each mic button starts recognition with its own
     * code, and onActivityResult routes the first spoken result into the matching field by
     * comparing only the code. Every value here must therefore differ from the others.
     */
    private final int REQ_PRODUCT_NAME = 108;
    private final int REQ_PRODUCT_SIZE = 109;
    private final int REQ_PRODUCT_BRAND = 4564;
    private final int REQ_PRODUCT_MRP = 300;
    private final int REQ_PRODUCT_PP = 301;
    private final int REQ_PRODUCT_SP = 302;
    private final int REQ_PRODUCT_SP_D = 303;
    private final int REQ_PRODUCT_SP_C = 304;
    private final int REQ_PRODUCT_SP_I = 305;
    private final int REQ_PRODUCT_SP_S = 306;

    private Toolbar toolbar;
    private TextInputEditText scannedCodes;
    private ImageView speakProductname;
    private ImageView speakProductsize;
    private TextView unitTextView;
    private SearchableSpinner unit;
    private ImageView speakproductbrand;
    private TextInputEditText productname;
    private TextInputEditText productsize;
    private TextInputEditText productbrand;
    private String store_id;
    private String product_id;
    private ImageView productImage;
    private ImageView speakmrp;
    private ImageView speakpp;
    private ImageView speaksp;
    private TextInputEditText productMrpEdt;
    private TextInputEditText ppe;
    private TextInputEditText spe;
    private SearchableSpinner category;
    /**
     * Stays empty until uploadImage gets a response, and showPhoto's cancel button resets it to
     * empty. addProduct sends whatever it holds at submit time, so a form with no image posts
     * empty strings for both pro_image_id and pro_image_path.
     */
    private String image_id = "";
    /**
     * Maps a unit's display label to its unit_id. The label is built in loadUnits as upper-cased
     * unit_name, " - ", then description. For example, unit_name "kg" with description "Kilogram"
     * gives the key "KG - Kilogram". unitList holds the same labels in adapter order.
     */
    private Map<String, String> units_map = new HashMap<>();
    private ArrayList<String> unitList = new ArrayList<>();
    private ArrayAdapter<String> unitsAdapter;
    private String image_path = "";
    /**
     * Both maps are keyed by display name, so addProduct can turn the spinner's selected text back
     * into an id. If two entries share a name, the later id overwrites the earlier one while both
     * names stay in the list.
     */
    private HashMap<String, String> categoryMap = new HashMap<>();
    private HashMap<String, String> subCategoryMap = new HashMap<>();
    private ArrayList<String> categoryList = new ArrayList<>();
    private ArrayAdapter<String> categoryAdapter;
    private ArrayList<String> subCategoryList = new ArrayList<>();
    private ArrayAdapter<String> subCategoryAdapter;
    private String store_name;
    private String category_name;
    private SearchableSpinner subcategory;
    private View add_image;
    /**
     * Holds the image currently shown in productImage. It is set by onAttachClickNow or
     * LoadBitmap, previewed by showPhoto, and set to null by that dialog's cancel button.
     */
    private Bitmap bitmap;
    private ImageView speak_description;
    private ProgressBar imageProgressBar;
    private String product_image;
    private TextInputEditText product_description;
    private TextInputLayout pnd;
    private View gstView;
    private TextInputLayout cgsto;
    private TextInputLayout igsto;
    private TextInputLayout sgsto;
    private TextInputEditText cgste;
    private TextInputEditText igste;
    private TextInputEditText sgste;
    private ImageView cgsts;
    private ImageView igsts;
    private ImageView sgsts;
    /**
     * The category array, each entry holding id, name and a sub_category array. It comes either
     * from the cached "categoryList" preference or from the CATEGORY response, and stays null
     * until loadCategories fills it. doCategoryMagic builds the category spinner from it, and
     * addSubCategories searches it for subcategories.
     */
    private JSONArray success;


    /**
     * The order of steps matters. initViews must run first because it assigns toolbar before
     * setSupportActionBar uses it. Both adapters are attached before loadUnits and loadCategories,
     * because those responses notify the adapters. getExtras() must be non-null, and product_id,
     * category_name and product_unit must be present as strings, since isEmpty is called on each
     * of them here or in the load callbacks.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_products);
        initViews();
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        store_id = getIntent().getExtras().getString("store_id");
        product_id = getIntent().getExtras().getString("product_id");
        store_name = getIntent().getExtras().getString("store_name");
        category_name = getIntent().getExtras().getString("category_name");
        product_image = getIntent().getExtras().getString("product_image");
        // A passed image URL is downloaded in the background. LoadBitmap then uploads it again, so
        // this form gets its own image_id without the user picking a file.
        if (product_image != null && !product_image.isEmpty()) {
            new LoadBitmap().execute(product_image);
        }
        getSupportActionBar().setSubtitle(store_name);
        unitsAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_dropdown_item_new, unitList);
        unitsAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        unit.setAdapter(unitsAdapter);
        unit.setTitle("Select Unit");

        // The spinner shows "NAME - description" labels, but unitTextView gets only the bare
        // upper-cased name at the same position. This works because loadUnits appends to unitList
        // and unitNamesList together, keeping their positions aligned. unitTextView's text is
        // later passed on as the product_unit extra when opening a variant or the product view.
        unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                unitTextView.setText(unitNamesList.get(unit.getSelectedItemPosition()));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
        loadUnits();


        // A non-empty product_id means this form adds a variant of that product, so the name and
        // brand passed by the caller are filled in.
        if (!product_id.isEmpty()) {
            productname.setText(getIntent().getExtras().getString("product_name"));
            productbrand.setText(getIntent().getExtras().getString("product_brand"));
        }

        categoryAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_dropdown_item, categoryList);
        categoryAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        category.setAdapter(categoryAdapter);

        subCategoryAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_dropdown_item, subCategoryList);
        subCategoryAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        subcategory.setAdapter(subCategoryAdapter);
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The selected category's display text is turned back into its id, and the
                // subcategory spinner is rebuilt for that id.
                addSubCategories(categoryMap.get(category.getSelectedItem()));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
        loadCategories();


        productsize.setOnFocusChangeListener((view, b) -> {
        });
        // Losing focus on the SKU field runs a UPC lookup on whatever text it holds. Every focus
        // loss sends a new request, even if the text has not changed.
        scannedCodes.setOnFocusChangeListener((view, b) -> {

            if (!b) {
                getDetails(scannedCodes.getText().toString());
            }
        });

        category.setTitle("Select Category");
        subcategory.setTitle("Select Subcategory");
        // This call returns at once for a new product. Only a variant form, where product_id is
        // non-empty, fetches the existing description and tax values.
        loadProductDetails("https://api.storefront.example/sapi/v3/product-detail");
    }

    /**
     * Empties the subcategory list and map first, then scans `success` for the category whose id
     * equals the given id, ignoring case, and copies its sub_category names and ids across. If no
     * category matches, the spinner ends up empty. Any exception is swallowed after the clear has
     * already happened, for example when `success` is still null or an entry has no sub_category
     * array.
     */
    private void addSubCategories(String id) {

        try {
            subCategoryList.clear();
            subCategoryMap.clear();
            for (int i = 0; i < success.length(); i++) {

                JSONObject category = success.optJSONObject(i);
                if (!id.equalsIgnoreCase(category.optString("id")))
                    continue;
                JSONArray array = category.optJSONArray("sub_category");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject subcategory = array.optJSONObject(j);
                    subCategoryList.add(subcategory.optString("name"));
                    subCategoryMap.put(subcategory.optString("name"), subcategory.optString("id"));
                }
                // Category ids are treated as unique: only the first match is used.
                break;
            }
            // Notifying after the rebuild makes the subcategory spinner show the new entries.
            subCategoryAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }


    }

    /**
     * Binds every view and wires the mic buttons and error-clearing watchers, so it must run
     * before any field is touched. The tax section is shown only when the "tax_apply" preference
     * equals "yes", ignoring case. Otherwise the layout's own default visibility is left as it is.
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
        if (GlobalMethods.getFromSharedPreferences(this, "tax_apply").equalsIgnoreCase("yes")) {
            gstView.setVisibility(View.VISIBLE);
        }
        cgsto = findViewById(R.id.cgsto);
        igsto = findViewById(R.id.igsto);
        sgsto = findViewById(R.id.sgsto);
        cgste = findViewById(R.id.cgste);
        igste = findViewById(R.id.igste);
        sgste = findViewById(R.id.sgste);
        cgsts = findViewById(R.id.cgsts);
        igsts = findViewById(R.id.igsts);
        sgsts = findViewById(R.id.sgsts);

        // These layouts are declared further down the class; Java fields can be used regardless of
        // where they are declared.
        skuo = findViewById(R.id.skuo);

        pno = findViewById(R.id.pno);
        pbo = findViewById(R.id.pbo);
        pso = findViewById(R.id.pso);
        productMrp = findViewById(R.id.productMrp);
        pp = findViewById(R.id.pp);
        sp = findViewById(R.id.sp);
        // Each mic button follows this pattern: a free-form recognition intent in the device's
        // default locale, started with the button's own request code. If no installed activity can
        // handle the intent, a toast is shown instead of a crash.
        speakProductname.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(intent, REQ_PRODUCT_NAME);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });
        speakProductsize.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");

            try {
                startActivityForResult(intent, REQ_PRODUCT_SIZE);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });
        speakproductbrand.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(intent, REQ_PRODUCT_BRAND);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });
        speakmrp.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(intent, REQ_PRODUCT_MRP);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });
        speakpp.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(intent, REQ_PRODUCT_PP);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });
        speaksp.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(intent, REQ_PRODUCT_SP);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });
        speak_description.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(intent, REQ_PRODUCT_SP_D);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });
        // The three tax mic buttons use codes REQ_PRODUCT_SP_C, REQ_PRODUCT_SP_I and
        // REQ_PRODUCT_SP_S, which onActivityResult routes into cgste, igste and sgste.
        cgsts.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(intent, REQ_PRODUCT_SP_C);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });
        igsts.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(intent, REQ_PRODUCT_SP_I);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });
        sgsts.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
            try {
                startActivityForResult(intent, REQ_PRODUCT_SP_S);
            } catch (ActivityNotFoundException a) {
                Toast.makeText(this,
                        "Sorry your device not supported",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Pairs each required field's layout with its edit text, so typing into the field clears
        // the error that addProduct(View) set on the layout.
        addTextChangeListeners(skuo, scannedCodes);
        addTextChangeListeners(pno, productname);
        addTextChangeListeners(pbo, productbrand);
        addTextChangeListeners(pso, productsize);
        addTextChangeListeners(productMrp, productMrpEdt);
        addTextChangeListeners(pp, ppe);
        addTextChangeListeners(sp, spe);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow act like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These layouts carry the "Required" error messages set by addProduct(View); they are bound in
     * initViews.
     */
    private TextInputLayout pno;
    private TextInputLayout pbo;
    private TextInputLayout pso;
    private TextInputLayout productMrp;
    private TextInputLayout pp;
    private TextInputLayout sp;
    private TextInputLayout skuo;

    /**
     * Any change to the edit text clears the layout's error. That includes text set in code by
     * voice input or the UPC lookup, not just typing.
     */
    private void addTextChangeListeners(TextInputLayout textInputLayout, TextInputEditText textInputEditText) {
        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Builds the ADD_STORE_PRODUCT body, shaped as {mod, data_arr: {basicInfoArr: {...},
     * metaDetailArr: []}}, and posts it. The category, subcategory and unit ids are looked up from
     * the maps using each spinner's selected display text. If a selection has no match, the lookup
     * gives null, and org.json's put with a null value leaves that key out of the body.
     */
    private void addProduct() {
        try {
            CustomDialog customDialog = new CustomDialog(this);
            JSONObject object = new JSONObject();
            JSONObject dataarrayobject = new JSONObject();
            JSONObject basicinfoarrobject = new JSONObject();
            JSONArray metadetailarrobject = new JSONArray();

            basicinfoarrobject.put("product_id", product_id);
            // variant_status is "1" when the form was opened for an existing product_id and "0"
            // for a brand-new product.
            if (!product_id.isEmpty()) {
                basicinfoarrobject.put("variant_status", "1");
            } else
                basicinfoarrobject.put("variant_status", "0");
            basicinfoarrobject.put("template_id", "1");
            basicinfoarrobject.put("main_category", categoryMap.get(category.getSelectedItem()));
            basicinfoarrobject.put("sub_category", subCategoryMap.get(subcategory.getSelectedItem()));
            basicinfoarrobject.put("store_id", store_id);
            basicinfoarrobject.put("pro_name", productname.getText().toString());
            basicinfoarrobject.put("pro_image_id", image_id);
            basicinfoarrobject.put("pro_image_path", image_path);
            // product_image repeats image_id, the same value sent as pro_image_id.
            basicinfoarrobject.put("product_image", image_id);

            basicinfoarrobject.put("pro_sku", scannedCodes.getText().toString());
            basicinfoarrobject.put("brand_name", productbrand.getText().toString());
            basicinfoarrobject.put("pro_size", productsize.getText().toString());
            basicinfoarrobject.put("pro_unit", units_map.get(unit.getSelectedItem()));
            basicinfoarrobject.put("meta_tag", "");
            basicinfoarrobject.put("pro_mrp", productMrpEdt.getText().toString());
            basicinfoarrobject.put("purchase_price", ppe.getText().toString());
            basicinfoarrobject.put("selling_price", spe.getText().toString());
            basicinfoarrobject.put("added_by", store_id);
            basicinfoarrobject.put("added_type", "Store");
            basicinfoarrobject.put("pro_desc", product_description.getText().toString());

            basicinfoarrobject.put("cgst_tax", cgste.getText().toString());
            basicinfoarrobject.put("igst_tax", igste.getText().toString());
            basicinfoarrobject.put("sgst_tax", sgste.getText().toString());


            dataarrayobject.put("basicInfoArr", basicinfoarrobject);
            dataarrayobject.put("metaDetailArr", metadetailarrobject);
            object.put("data_arr", dataarrayobject);
            object.put("mod", "ADD_STORE_PRODUCT");

            // A new request queue is created for each call, and the same pattern repeats in every
            // request method in this class.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.storefront.example/sapi/v3/product-detail",
                    object,
                    response -> {
                        customDialog.dismiss();
                        try {
                            // On success, the shared inventory refresh flag is raised and the
                            // saved product's id from data.success.product_id is passed to
                            // showAdded. Any other status_message is shown as a snackbar.
                            if (response.optString("status_message").equalsIgnoreCase("success")) {
                                Flags.INVENTORY_LIST_NEED_REFRESH = true;
                                showAdded(response.optJSONObject("data").optJSONObject("success").optString("product_id"));
                            } else {
                                Snackbar.make(toolbar, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Snackbar.make(toolbar, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        Snackbar.make(toolbar, "Error: " + error.getMessage(), Snackbar.LENGTH_SHORT).show();
                        customDialog.dismiss();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Allows a 60-second timeout. Because the retry count is -1, Volley makes a single
            // attempt with no retry.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 1));
            requestQueue.add(jsonObjectRequest);
            // The dialog is shown after the request is queued, and both the response and error
            // callbacks dismiss it.
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click handler for the save button. It checks required fields in this order: SKU, name,
     * brand, size, MRP, pp, then sp. It stops at the first empty one, sets that layout's error and
     * moves focus to its field. Only emptiness is checked, so "0" or non-numeric text passes.
     * Description, tax values and the spinner selections are not checked before addProduct() runs.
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
        addProduct();

    }

    /**
     * Records type 2 before the permission check, so that either the immediate grant path or
     * onRequestPermissionsResult opens the scanner instead of the image picker.
     */
    public void onScanClick(View view) {
        type = 2;
        checkCameraAndStoragePermissions();
    }

    /**
     * Starts the ZxingOrient barcode scanner. Its result comes back through onActivityResult,
     * where parseActivityResult picks it out.
     */
    public void onScanClickNow() {
        ZxingOrient zxingOrient = new ZxingOrient(this);
        zxingOrient.setInfo("Scan Product");
        zxingOrient.setIcon(R.drawable.ic_product);
        zxingOrient.setToolbarColor("#ff9800");
        zxingOrient.setInfoBoxColor("#ff9800");
        zxingOrient.setBeep(true);
        zxingOrient.initiateScan();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner's result is parsed for every incoming result. It is handled after the speech
        // branches, only when parsing returns a non-null object.
        ZxingOrientResult zxingOrientResult = ZxingOrient.parseActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PRODUCT_NAME) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> resultCodes = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Log.e("TAG", "onActivityResult: " + resultCodes);
                // Keeps only the text before the first " next ". For example, a spoken "basmati
                // rice next brand" sets the name to "basmati rice". Text without " next " is kept
                // whole.
                String s = resultCodes.get(0).toString().split(" next ")[0];
                productname.setText(s);
            }
        } else if (requestCode == REQ_PRODUCT_SIZE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> resultNames = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                productsize.setText(resultNames.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_BRAND) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                productbrand.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_MRP) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                productMrpEdt.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_PP) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                ppe.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_SP) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                spe.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_SP_D) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                product_description.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_SP_C) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                cgste.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_SP_I) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                igste.setText(result.get(0) + "");
            }
        } else if (requestCode == REQ_PRODUCT_SP_S) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                sgste.setText(result.get(0) + "");
            }
        }


        // A scanned code that is not empty is written to the SKU field and looked up right away.
        // If getContents() returns null, codes.length() throws and the empty catch drops it,
        // leaving the form unchanged.
        if (zxingOrientResult != null) {
            try {
                String codes = zxingOrientResult.getContents();
                if (codes.length() > 0) {
                    scannedCodes.setText(codes);
                    getDetails(codes);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * If an image is already visible, the preview dialog opens; otherwise the permission check
     * leads to image selection.
     */
    public void onAddPhotoClick(View view) {
        if (productImage.isShown()) {
            showPhoto();
        } else
            onAttachClick();
    }

    /**
     * Shows the current bitmap in a zoomable preview on a transparent window. Cancel removes the
     * image: it clears bitmap, image_id and image_path and shows the add_image placeholder again.
     * OK closes the preview and starts picking a replacement.
     */
    private void showPhoto() {

        try {
            View popup_dialog_layout = View.inflate(this, R.layout.dialog_edit_image, null);
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setView(popup_dialog_layout);
            final AlertDialog dialog_info = builder1.create();
            dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_info.show();
            ZoomableImageView imageView = popup_dialog_layout.findViewById(R.id.imageView);
            imageView.setImageBitmap(bitmap);

            popup_dialog_layout.findViewById(R.id.cancel).setOnClickListener(view -> {
                bitmap = null;
                image_id = "";
                image_path = "";
                productImage.setVisibility(View.GONE);
                add_image.setVisibility(View.VISIBLE);
                dialog_info.dismiss();
            });
            popup_dialog_layout.findViewById(R.id.ok).setOnClickListener(view -> {
                dialog_info.dismiss();
                onAttachClick();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Bare upper-cased unit names, kept parallel to unitList, so a unit name can be turned into a
     * spinner position with indexOf.
     */
    private ArrayList<String> unitNamesList = new ArrayList<>();

    /**
     * Fetches the unit master list with a PRODUCT_UNIT request. Each entry is appended to
     * unitList, unitNamesList and units_map in the same order. If a product_unit extra was passed,
     * the matching unit is then selected. A failed request or a failure while parsing is silently
     * dropped, leaving the unit spinner empty.
     */
    private void loadUnits() {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "PRODUCT_UNIT");
            JSONObject dataarr = new JSONObject();
            dataarr.put("show_status", "");
            jsonObject.put("data_arr", dataarr);


            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.storefront.example/sapi/v3/master-list", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        JSONArray success = response.optJSONObject("data").optJSONArray("success");
                        for (int i = 0; i < success.length(); i++) {
                            JSONObject obj = success.optJSONObject(i);
                            unitList.add(obj.optString("unit_name").toUpperCase() + " - " + obj.optString("description"));
                            unitNamesList.add(obj.optString("unit_name").toUpperCase());
                            units_map.put(obj.optString("unit_name").toUpperCase() + " - " + obj.optString("description"), obj.optString("unit_id"));

                            // The adapter is notified after each append, so the spinner shows the
                            // units as they are added.
                            unitsAdapter.notifyDataSetChanged();

                        }
                        // Position i in `success` equals the spinner position because every entry
                        // was appended in the same order. With no break, the last entry whose name
                        // matches wins. For example, a product_unit of "kg" matches unit_name
                        // "KG", since both sides are compared upper-cased and ignoring case.
                        if (!getIntent().getExtras().getString("product_unit").isEmpty()) {
                            for (int i = 0; i < success.length(); i++) {
                                JSONObject obj = success.optJSONObject(i);
                                if (getIntent().getExtras().getString("product_unit").toUpperCase().equalsIgnoreCase(obj.optString("unit_name").toUpperCase())) {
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

            // Units get a 20-second timeout with 0 retries, which is shorter than the other
            // requests here.
            int socketTimeout = 20000;// 20 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            objectRequest.setRetryPolicy(policy);
            requestQueue.add(objectRequest);

        } catch (Exception e) {

        }
    }

    /**
     * Records type 1 so the permission check runs image attach rather than the scanner.
     */
    public void onAttachClick() {
        type = 1;
        checkCameraAndStoragePermissions();
    }

    public void onAttachClickNow() {
        // Of the callback's bitmap, path and base64 string, only the bitmap is used. It is shown
        // at once and uploaded with the blocking dialog. The callback returns null to satisfy its
        // return type.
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
     * Converts the bitmap to bytes and Base64-encodes them; Base64.DEFAULT adds line breaks. It
     * then posts TEMP_IMAGE_UPLOAD with a UUID-based file name, so each upload gets a distinct
     * name. On success, image_id and image_path are replaced; on failure, they keep their earlier
     * values. showDialog is false when LoadBitmap triggers the upload, so a background re-upload
     * does not block the form.
     */
    private void uploadImage(boolean showDialog, Bitmap bitmap) {
        try {
            CustomDialog customDialog = new CustomDialog(this);
            byte[] image = DbBitmapUtility.getBytes(bitmap);
            String encodedString = Base64.encodeToString(image, Base64.DEFAULT);
            JSONObject object = new JSONObject();
            object.put("mod", "TEMP_IMAGE_UPLOAD");
            object.put("image_type", "catalog_image");
            object.put("file_name", "product_image_" + UUID.randomUUID() + "_.jpg");
            object.put("file_data", encodedString);

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.storefront.example/sapi/v3/master-image-upload",
                    object,
                    response -> {

                        customDialog.dismiss();
                        try {
                            // addProduct reads these fields when the form is submitted, so a
                            // submit made before this response arrives carries the earlier values.
                            image_id = response.optJSONObject("data").optJSONObject("success").optString("image_id");
                            image_path = response.optJSONObject("data").optJSONObject("success").optString("full_path");
                        } catch (Exception e) {
                        }
                    },
                    error -> {
                        customDialog.dismiss();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // Uploads get an 80-second timeout and a retry count of -1, which means a single
            // attempt.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(80000, -1, 1));
            requestQueue.add(jsonObjectRequest);
            if (showDialog)
                customDialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Rebuilds the category list and name-to-id map from `success`, then selects the entry whose
     * name equals the category_name extra, ignoring case. Changing the selection fires the
     * category listener, which refills the subcategory spinner. With no break, the last matching
     * name wins.
     */
    private void doCategoryMagic() {
        try {
            categoryMap.clear();
            categoryList.clear();
            for (int i = 0; i < success.length(); i++) {

                JSONObject catobj = success.optJSONObject(i);
                categoryList.add(catobj.optString("name"));
                categoryMap.put(catobj.optString("name"), catobj.optString("id"));


            }
            categoryAdapter.notifyDataSetChanged();

            if (!category_name.isEmpty()) {
                for (int i = 0; i < success.length(); i++) {
                    JSONObject obj = success.optJSONObject(i);
                    if (category_name.equalsIgnoreCase(obj.optString("name"))) {
                        category.setSelection(i);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * business_type is read from the cached "selected_store_details" response. If that fails, the
     * error is printed and an empty business_type is sent.
     */
    private void loadCategories() {

        try {
            String businessType = "";
            try {
                JSONObject object = new JSONObject(GlobalMethods.getResponse("selected_store_details"));
                JSONObject storeInfo = object.optJSONObject("store_info");
                businessType = storeInfo.optString("business_type");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-empty "categoryList" preference is parsed and used with no request being made.
            // This method reads that cache but never writes to it.
            if (!GlobalMethods.getFromSharedPreferences(this, "categoryList").isEmpty()) {
                success = new JSONArray(GlobalMethods.getFromSharedPreferences(this, "categoryList"));
                doCategoryMagic();
            } else {

                CustomDialog customDialog = new CustomDialog(this);
                JSONObject object = new JSONObject();
                JSONObject dataarray = new JSONObject();
                dataarray.put("business_type", businessType);
                object.put("data_arr", dataarray);
                object.put("mod", "CATEGORY");

                RequestQueue requestQueue = Volley.newRequestQueue(this);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://api.storefront.example/sapi/v3/master-list",
                        object,
                        response -> {
                            customDialog.dismiss();
                            try {
                                if (response.optString("status_message").equalsIgnoreCase("success")) {
                                    // The returned array replaces `success`, which doCategoryMagic
                                    // and later addSubCategories both read.
                                    success = response.optJSONObject("data").optJSONArray("success");
                                    doCategoryMagic();
                                } else {
                                    Snackbar.make(toolbar, response.optString("status_message"), Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Snackbar.make(toolbar, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        },
                        error -> {
                            Snackbar.make(toolbar, "Error: " + error.getMessage(), Snackbar.LENGTH_SHORT).show();
                            customDialog.dismiss();
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return GlobalMethods.getApiHeaders();
                    }
                };
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 1));
                requestQueue.add(jsonObjectRequest);
                customDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads an image URL in the background. While it runs, the progress bar is shown and both
     * the image and add_image views are hidden. When it finishes, the bitmap is shown and uploaded
     * without a dialog, so this form holds its own image_id. An IOException yields a null bitmap.
     */
    public class LoadBitmap extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageProgressBar.setVisibility(View.VISIBLE);
            productImage.setVisibility(View.GONE);
            add_image.setVisibility(View.GONE);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {

                URL url = new URL(strings[0]);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();

                return BitmapFactory.decodeStream(input);

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap mBitmap) {
            super.onPostExecute(mBitmap);

            productImage.setImageBitmap(mBitmap);
            AddProductsScreen.this.bitmap = mBitmap;
            imageProgressBar.setVisibility(View.GONE);
            productImage.setVisibility(View.VISIBLE);
            add_image.setVisibility(View.GONE);

            uploadImage(false, AddProductsScreen.this.bitmap);

        }
    }

    /**
     * After a save, offers four choices, and each one finishes this screen so back does not return
     * to the submitted form. cancel opens a blank form for the same store and category. ok opens
     * ProductViewScreen for the saved product. ok2 simply closes. The product_id parameter, the id
     * returned by the server, hides the field of the same name, so the variant and view choices
     * pass the newly saved id.
     */
    private void showAdded(String product_id) {
        try {
            View popup_dialog_layout = View.inflate(this, R.layout.dialog_added, null);
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setView(popup_dialog_layout);
            final AlertDialog dialog_info = builder1.create();
            dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_info.show();

            popup_dialog_layout.findViewById(R.id.cancel).setOnClickListener(v -> {
                dialog_info.dismiss();
                Intent addProduct = new Intent(AddProductsScreen.this, AddProductsScreen.class);
                addProduct.putExtra("store_id", store_id);
                // Empty strings are passed rather than leaving these extras out, because the new
                // screen calls isEmpty on product_id and product_unit.
                addProduct.putExtra("product_id", "");
                addProduct.putExtra("product_name", "");
                addProduct.putExtra("product_brand", "");
                addProduct.putExtra("product_unit", "");
                addProduct.putExtra("store_name", store_name);
                addProduct.putExtra("category_name", category_name);
                addProduct.putExtra("product_image", product_image);
                startActivity(addProduct);
                finish();
            });
            // Starts a new variant form for the saved product, carrying over its name, brand and
            // unit name.
            popup_dialog_layout.findViewById(R.id.cancel2).setOnClickListener(v -> {
                dialog_info.dismiss();
                Intent addProduct = new Intent(AddProductsScreen.this, AddProductsScreen.class);
                addProduct.putExtra("store_id", store_id);
                addProduct.putExtra("product_id", product_id);
                addProduct.putExtra("product_name", productname.getText().toString());
                addProduct.putExtra("product_brand", productbrand.getText().toString());
                addProduct.putExtra("product_unit", unitTextView.getText().toString());
                addProduct.putExtra("store_name", store_name);
                addProduct.putExtra("category_name", category_name);
                addProduct.putExtra("product_image", product_image);
                startActivity(addProduct);
                finish();
            });
            popup_dialog_layout.findViewById(R.id.ok).setOnClickListener(v -> {
                dialog_info.dismiss();
                Intent updateProduct = new Intent(AddProductsScreen.this, ProductViewScreen.class);
                updateProduct.putExtra("store_id", store_id);
                updateProduct.putExtra("product_id", product_id);
                updateProduct.putExtra("product_name", productname.getText().toString());
                updateProduct.putExtra("product_brand", productbrand.getText().toString());
                updateProduct.putExtra("product_unit", unitTextView.getText().toString());
                updateProduct.putExtra("product_image", product_image);
                updateProduct.putExtra("store_name", store_name);
                updateProduct.putExtra("category_name", category_name);
                startActivity(updateProduct);
                finish();
            });
            popup_dialog_layout.findViewById(R.id.ok2).setOnClickListener(v -> {
                dialog_info.dismiss();
                finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * `type` picks the action that runs once permissions are held: 1 attaches an image and 2 scans
     * a barcode. It keeps its value across the permission dialog so onRequestPermissionsResult can
     * finish the same action.
     */
    private static final int CAMERA_AND_STORAGE_PERMISSIONS = 100;
    private int type = 1;

    private void checkCameraAndStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // The camera, and storage before Android 13 (which never grants it), must be granted before either action runs.
            if (type == 1)
                onAttachClickNow();
            else if (type == 2)
                onScanClickNow();
        } else {
            // Both permissions are requested in this order even from Android 13 on, and
            // onRequestPermissionsResult relies on that order when it reads grantResults by index.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_AND_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_AND_STORAGE_PERMISSIONS: {
                // Results are indexed in the order requested: camera first, then storage (not needed from Android 13).
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    if (type == 1)
                        onAttachClickNow();
                    else if (type == 2)
                        onScanClickNow();
                } else {
                    // On denial, `type` is left as it was; the next click sets it again before
                    // checking.
                    GlobalMethods.showToast(this, "You need to give this app required permissions.");
                }
            }
        }
    }

    /**
     * Sends the SKU as pro_upc in a PRODUCT_UPC_SEARCH request, showing the dialog before the
     * request is queued. On a "success" status, the name, brand, size and MRP are filled from
     * product_info, the unit is selected, and any product_image URL is downloaded and re-uploaded.
     * Any other status leaves the fields as they were.
     */
    private void getDetails(String sku) {
        try {
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.show();
            JSONObject object = new JSONObject();
            JSONObject dataarr = new JSONObject();

            dataarr.put("pro_upc", sku);
            object.put("data_arr", dataarr);
            object.put("mod", "PRODUCT_UPC_SEARCH");

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.storefront.example/sapi/v3/product-detail",
                    object,
                    response -> {
                        try {
                            customDialog.dismiss();
                            if (response.optString("status_message").equalsIgnoreCase("success")) {
                                JSONObject productInfo = response.optJSONObject("data").optJSONObject("success").optJSONObject("product_info");
                                productname.setText(productInfo.optString("product_name"));
                                productbrand.setText(productInfo.optString("brand_name"));
                                productsize.setText(productInfo.optString("size"));
                                productMrpEdt.setText(productInfo.optString("mrp"));
                                // The unit is found by matching the upper-cased unit_name against
                                // unitNamesList. This gives the right position only after
                                // loadUnits has filled the lists, because positions match the
                                // spinner's order.
                                unit.setSelection((unitNamesList.indexOf(productInfo.optString("unit_name").toUpperCase())));
                                if (!productInfo.optString("product_image").isEmpty()) {
                                    new LoadBitmap().execute(productInfo.optString("product_image"));
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        customDialog.dismiss();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 1));
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {

        }
    }

    /**
     * Runs only for a variant form. It posts GET_DETAIL with the store id, a fixed customer_id of
     * "1" and the product id, then fills the description and the three tax fields from
     * data.success.product_info. No retry policy is set, so Volley's default applies.
     */
    private void loadProductDetails(final String url) {
        try {
            if (product_id.isEmpty())
                return;
            Log.d(UpdateProductsScreen.class.getSimpleName(), url);
            CustomDialog customDialog = new CustomDialog(this);

            JSONObject jsonObject = new JSONObject();


            jsonObject.put("mod", "GET_DETAIL");
            JSONObject dataArray = new JSONObject();
            dataArray.put("store_id", store_id);
            dataArray.put("customer_id", "1");
            dataArray.put("product_id", product_id);
            jsonObject.put("data_arr", dataArray);

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                    url,
                    jsonObject,
                    response -> {
                        Log.d(UpdateProductsScreen.class.getSimpleName(), response.toString());
                        customDialog.dismiss();
                        try {
                            JSONObject successArray = response.optJSONObject("data").optJSONObject("success");
                            JSONObject productInfo = successArray.optJSONObject("product_info");
                            product_description.setText(productInfo.optString("pro_desc"));

                            cgste.setText(productInfo.optString("cgst_tax"));
                            igste.setText(productInfo.optString("igst_tax"));
                            sgste.setText(productInfo.optString("sgst_tax"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        customDialog.dismiss();
                        error.printStackTrace();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return GlobalMethods.getApiHeaders();
                }
            };
            // The dialog is shown after the request is queued, and both callbacks dismiss it.
            requestQueue.add(objectRequest);
            customDialog.show();

        } catch (Exception e) {
        }
    }

}
