/*
 * Tests the add-product form against StubServer. A test opens the form either blank, as the add
 * tile does, or prefilled as a variant of an existing product, and waits for the unit and category
 * spinners to fill. It then saves through addProduct(null) and reads the result back from the
 * server's products list. Other tests drive the scanner, speech input and photo picking by
 * answering the intents the form starts for a result. They also check permission handling, field
 * validation, and where the dialog shown after a save leads. Backend.start runs before every test.
 */
package in.shopview.shopviewseller.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.HomeActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import me.sudar.zxingorient.ZxingOrient;
import stubserver.StubServer;

import static in.shopview.shopviewseller.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddProductsScreenTest {

    private AddProductsScreen activity;
    /**
     * These are looked up when the form opens, so open() must run before any test reads them.
     */
    private Spinner unit, category, subcategory;

    @Before
    public void startBackend() {
        Backend.start();
    }

    /** Opens the form as the ADD PRODUCT tile does (no product id), or for a variant of a product. */
    private void open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddProductsScreen.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtras(extras);
        activity = Robolectric.buildActivity(AddProductsScreen.class, intent).setup().get();
        unit = (Spinner) activity.findViewById(R.id.unit);
        category = (Spinner) activity.findViewById(R.id.category);
        subcategory = (Spinner) activity.findViewById(R.id.subcategory);
        // Five units and three categories mark the lists as loaded. They may come from the server
        // or, as in the cached-categories test, from preferences that hold exactly three
        // categories.
        Backend.await("the units and categories", () -> unit.getAdapter().getCount() == 5 && category.getAdapter().getCount() == 3);
    }

    private void openNew() {
        // An empty product_id and category_name open the form for a new product with no preset
        // category.
        open(new Intent().putExtra("product_id", "").putExtra("category_name", ""));
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String field(int id) {
        // Reads the field's text through the activity's content root.
        return text(activity.findViewById(android.R.id.content), id);
    }

    /**
     * Fills the fields the form requires, which is enough for a save in the tests below; only the
     * SKU changes between calls.
     */
    private void fill(String sku) {
        type(R.id.scannedCodes, sku);
        type(R.id.productname, "Jaggery");
        type(R.id.productbrand, "Sweet Farm");
        type(R.id.productsize, "1");
        type(R.id.productMrpEdt, "90");
        type(R.id.ppe, "70");
        type(R.id.spe, "85");
    }

    /**
     * Scans the server's products in order and returns the first match, or null when no product
     * has that SKU.
     */
    private static JSONObject productWithSku(String sku) {
        JSONArray products = StubServer.state().optJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.optJSONObject(i).optString("sku").equals(sku)) return products.optJSONObject(i);
        }
        return null;
    }

    @Test
    public void aNewProductIsSavedWithItsUnitAndCategory() {
        openNew();
        // The flag is static and can carry over from another test; clearing it means the true
        // value checked at the end comes from this save.
        Flags.INVENTORY_LIST_NEED_REFRESH = false;
        fill("8909999999999");
        // Unit position 4 shows "PCS" but is sent as "pcs". Category position 2 loads one
        // subcategory, and the pair is saved as main_category 12 and sub_category 121.
        unit.setSelection(4);
        category.setSelection(2);
        Backend.await("the subcategories", () -> subcategory.getAdapter().getCount() == 1);
        assertEquals("PCS", field(R.id.unitTextView));
        // addProduct is called directly with a null view, so the save must not depend on its
        // argument.
        activity.addProduct((View) null);
        Backend.await("the saved product", () -> productWithSku("8909999999999") != null);
        JSONObject saved = productWithSku("8909999999999");
        assertEquals("Jaggery", saved.optString("product_name"));
        assertEquals("pcs", saved.optString("product_unit"));
        assertEquals("12", saved.optString("main_category"));
        assertEquals("121", saved.optString("sub_category"));
        assertEquals("85", saved.optString("sell_price"));
        // A new product starts with an empty variant group.
        assertEquals("", saved.optString("link_pro_id"));
        Backend.await("the saved dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(Flags.INVENTORY_LIST_NEED_REFRESH);
    }

    @Test
    public void aStoreWithTaxGetsTheGstFields() throws Exception {
        // Signing in and opening home before the form opens is what makes the GST fields show.
        Screens.signIn("store101", "pass101");
        Robolectric.buildActivity(HomeActivity.class).setup();
        openNew();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gstView).getVisibility());
        Backend.awaitReplies();
    }

    @Test
    public void theFirstEmptyFieldIsMarkedAndNothingIsSent() {
        openNew();
        // With every field empty, the SKU is the field marked.
        activity.addProduct((View) null);
        assertEquals("SKU Required", ((TextInputLayout) activity.findViewById(R.id.skuo)).getError().toString());
        fill("8909999999999");
        type(R.id.ppe, "");
        activity.addProduct((View) null);
        assertEquals("Purchase price Required", ((TextInputLayout) activity.findViewById(R.id.pp)).getError().toString());
        // pno was filled, so it carries no error. A product count still at 6 shows nothing was
        // added.
        assertNull(((TextInputLayout) activity.findViewById(R.id.pno)).getError());
        assertEquals(6, StubServer.state().optJSONArray("products").length());
    }

    @Test
    public void aRefusedSaveShowsTheServersMessage() {
        openNew();
        // This SKU is already in the store on the server side, so the save is refused and the
        // server's message is shown.
        fill("8900000000028");
        activity.addProduct((View) null);
        Backend.await("the refusal", () -> in.shopview.shopviewseller.Screens.shows(activity,
                "A product with SKU 8900000000028 is already in this store"));
    }

    @Test
    public void aScannedCodeFillsTheFormFromTheCatalogue() {
        openNew();
        // With both permissions granted, the scanner starts as soon as it is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onScanClick(null);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ZxingOrient.REQUEST_CODE, scan.requestCode);
        // The scan result goes into the SKU field. The form then looks the code up in the
        // catalogue and fills the name, brand, size, MRP and unit.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8901000000035"));
        assertEquals("8901000000035", field(R.id.scannedCodes));
        Backend.await("the catalogue product", () -> field(R.id.productname).equals("Toothpaste"));
        assertEquals("Brightsmile", field(R.id.productbrand));
        assertEquals("100", field(R.id.productsize));
        assertEquals("95", field(R.id.productMrpEdt));
        assertEquals(1, unit.getSelectedItemPosition());
    }

    @Test
    public void scanningWithoutPermissionAsksAndExplains() {
        openNew();
        activity.onScanClick(null);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // With both permissions denied, only the toast appears. With the camera granted and
        // storage denied, the scanner still starts, and once the camera alone is granted a new tap
        // starts it without asking.
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("You need to give this app required permissions.", ShadowToast.getTextOfLatestToast());
        // Android 13 and later never grant storage: the camera is enough there
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(ZxingOrient.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onScanClick(null);
        assertEquals(ZxingOrient.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leavingTheSkuFieldLooksTheCodeUp() {
        openNew();
        View sku = activity.findViewById(R.id.scannedCodes);
        // Focus must be in the SKU field first, because the lookup runs when focus leaves it; here
        // focus moves to the name field.
        sku.requestFocus();
        type(R.id.scannedCodes, "8901000000011");
        activity.findViewById(R.id.productname).requestFocus();
        Backend.await("the catalogue product", () -> field(R.id.productname).equals("Iodised Salt"));
        // The product found for this code selects unit position 0, while the toothpaste code
        // scanned above selects position 1.
        assertEquals(0, unit.getSelectedItemPosition());
    }

    @Test
    public void spokenTextFillsItsFieldAndANameStopsAtNext() {
        openNew();
        activity.findViewById(R.id.speakname).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // Spoken text up to the word "next" goes into the name field, so "palm jaggery next one
        // kg" leaves "palm jaggery". The MRP field below takes its spoken result whole.
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("palm jaggery next one kg"))));
        assertEquals("palm jaggery", field(R.id.productname));
        activity.findViewById(R.id.speakmrp).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("95"))));
        assertEquals("95", field(R.id.productMrpEdt));
    }

    @Test
    public void withoutASpeechRecognizerTheUserIsTold() {
        openNew();
        // checkActivities(true) makes starting an activity fail when no activity resolves the
        // intent. No speech recognizer is registered, so the tap ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.speakbrand).performClick();
        assertEquals("Sorry your device not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAttachedPhotoIsUploadedSavedAndCanBeRemovedInThePreview() throws Exception {
        openNew();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onAddPhotoClick(null);
        // Answers the picker the same way the inventory listing test does.
        InventoryListingActivityTest.pickPicture(activity);
        View photo = activity.findViewById(R.id.productImage);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_image).getVisibility());
        // The save waits until the upload dialog has closed; the saved product_image then points
        // into the server's uploads.
        Backend.await("the uploaded image", () -> !ShadowDialog.getLatestDialog().isShowing());
        fill("8909999999999");
        activity.addProduct((View) null);
        Backend.await("the saved product", () -> productWithSku("8909999999999") != null);
        assertTrue(productWithSku("8909999999999").optString("product_image").startsWith("https://api.example/uploads/product_image_"));

        // With a photo attached, the add-photo tap opens a preview instead. Its cancel removes the
        // photo and brings the add button back, so the next save carries an empty product_image.
        activity.onAddPhotoClick(null);
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        preview.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, photo.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_image).getVisibility());
        fill("8909999999998");
        activity.addProduct((View) null);
        Backend.await("the second product", () -> productWithSku("8909999999998") != null);
        assertEquals("", productWithSku("8909999999998").optString("product_image"));
        Backend.awaitReplies();
    }

    @Test
    public void cachedCategoriesAreUsedAndAPassedCategoryIsPreselected() {
        // Three cached categories, the last with no sub_category array, so the form's wait for
        // three categories is met from preferences.
        GlobalMethods.saveValueInSharedPreferences(RuntimeEnvironment.getApplication(), "categoryList",
                "[{\"id\":\"40\",\"name\":\"Bakery\",\"sub_category\":[{\"id\":\"41\",\"name\":\"Breads\"},{\"id\":\"42\",\"name\":\"Cakes\"}]},"
                        + "{\"id\":\"50\",\"name\":\"Dairy\",\"sub_category\":[{\"id\":\"51\",\"name\":\"Milk\"}]},"
                        + "{\"id\":\"60\",\"name\":\"Snacks\"}]");
        // The passed name "dairy" selects "Dairy", so the match ignores case.
        open(new Intent().putExtra("product_id", "").putExtra("category_name", "dairy"));
        assertEquals("Dairy", category.getSelectedItem());
        Backend.await("the subcategories", () -> subcategory.getAdapter().getCount() == 1);
        assertEquals("Milk", subcategory.getSelectedItem());
        // Position 2 has no sub_category array, which leaves the subcategory list empty.
        category.setSelection(2);
        Backend.await("no subcategories", () -> subcategory.getAdapter().getCount() == 0);
    }

    @Test
    public void aVariantOfAProductTheServerCannotFindKeepsAnEmptyDescription() {
        // The server does not know product 999, so the fetched details leave the description empty
        // while the passed name stays.
        open(new Intent().putExtra("product_id", "999").putExtra("product_name", "Toor Dal").putExtra("product_brand", "Golden Harvest")
                .putExtra("product_unit", "g").putExtra("product_image", "").putExtra("category_name", "Grocery"));
        Backend.awaitReplies();
        assertEquals("Toor Dal", field(R.id.productname));
        assertEquals("", field(R.id.product_description));
    }

    @Test
    public void aVariantIsPrefilledFromItsProductAndJoinsItsGroup() {
        open(new Intent().putExtra("product_id", "504").putExtra("product_name", "Toor Dal").putExtra("product_brand", "Golden Harvest")
                .putExtra("product_unit", "g").putExtra("product_image", "").putExtra("category_name", "Grocery"));
        assertEquals("Toor Dal", field(R.id.productname));
        assertEquals("Golden Harvest", field(R.id.productbrand));
        // Unit "g" sits at position 1 of the units list.
        assertEquals(1, unit.getSelectedItemPosition());
        assertEquals("Grocery", category.getSelectedItem());
        Backend.await("the product's details", () -> field(R.id.product_description).equals("Unpolished split pigeon peas"));
        // The description and tax value arrive from the server after the form opens, which is why
        // the test waits.
        assertEquals("2.5", field(R.id.cgste));

        type(R.id.scannedCodes, "8900000000073");
        type(R.id.productsize, "2");
        type(R.id.productMrpEdt, "310");
        type(R.id.ppe, "260");
        type(R.id.spe, "295");
        activity.addProduct((View) null);
        Backend.await("the saved variant", () -> productWithSku("8900000000073") != null);
        // The new variant's id is added to the group 504,505, and the list is also written to an
        // existing member of the group. 507 is also the id the dialog tests see for a newly saved
        // product.
        assertEquals("504,505,507", productWithSku("8900000000073").optString("link_pro_id"));
        assertEquals("504,505,507", productWithSku("8900000000042").optString("link_pro_id"));
        // The description fetched for the product is saved with the variant.
        assertEquals("Unpolished split pigeon peas", productWithSku("8900000000073").optString("pro_desc"));
        Backend.awaitReplies();
    }

    @Test
    public void afterSavingTheDialogOpensTheProductOrAVariantOfIt() {
        openNew();
        fill("8909999999999");
        // Unit position 0 is passed on to the variant screen as "KG".
        unit.setSelection(0);
        activity.addProduct((View) null);
        Backend.await("the saved dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // cancel2 starts a new form for a variant of the saved product, id 507, and finishes this
        // one.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel2).performClick();
        Intent variant = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProductsScreen.class.getName(), variant.getComponent().getClassName());
        assertEquals("507", variant.getStringExtra("product_id"));
        assertEquals("KG", variant.getStringExtra("product_unit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewingTheSavedProductOpensItsScreen() {
        openNew();
        fill("8909999999999");
        activity.addProduct((View) null);
        Backend.await("the saved dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // ok instead opens the product screen for the saved product.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductViewScreen.class.getName(), view.getComponent().getClassName());
        assertEquals("507", view.getStringExtra("product_id"));
        assertEquals("Jaggery", view.getStringExtra("product_name"));
    }
}
