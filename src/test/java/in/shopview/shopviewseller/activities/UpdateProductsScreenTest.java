/*
 * Robolectric tests for the product edit form. The @Before method opens UpdateProductsScreen with
 * the extras an inventory row's edit passes for product 504. It then waits until both spinners are
 * filled and the server's description has reached the form. Tests type into fields, call
 * addProduct, and check the stub server's record for the product, the INVENTORY_LIST_NEED_REFRESH
 * flag and the dialogs shown. The scan, speech and photo flows are driven by answering the intents
 * the activity starts for a result with shadow results.
 */
package in.shopview.shopviewseller.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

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

import java.util.ArrayList;
import java.util.Arrays;

import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import in.shopview.shopviewseller.utilities.Flags;
import stubserver.StubServer;

import static in.shopview.shopviewseller.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateProductsScreenTest {

    private UpdateProductsScreen activity;
    private Spinner unit, category;

    /** Opens the form as the inventory row's EDIT does, for Toor Dal 1 kg. */
    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateProductsScreen.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart").putExtra("product_id", "504")
                .putExtra("product_name", "Toor Dal").putExtra("product_brand", "Golden Harvest").putExtra("product_unit", "kg")
                .putExtra("product_image", "").putExtra("size", "1").putExtra("mrp", "160.00").putExtra("pp", "130.00")
                .putExtra("sp", "150.00").putExtra("category_name", "Grocery").putExtra("sku", "8900000000042");
        activity = Robolectric.buildActivity(UpdateProductsScreen.class, intent).setup().get();
        unit = (Spinner) activity.findViewById(R.id.unit);
        category = (Spinner) activity.findViewById(R.id.category);
        // The form counts as ready only when the unit spinner holds 5 entries, the category
        // spinner holds 3 and the description has come from the server. Every test relies on all
        // three.
        Backend.await("the form", () -> unit.getAdapter().getCount() == 5 && category.getAdapter().getCount() == 3
                && field(R.id.product_description).equals("Unpolished split pigeon peas"));
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String field(int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    /**
     * Index 3 of the stub server's products, which the tests treat as the Toor Dal record the form
     * edits.
     */
    private static JSONObject dal() {
        return StubServer.state().optJSONArray("products").optJSONObject(3);
    }

    @Test
    public void showsTheProductAndSavesTheEdits() throws Exception {
        assertEquals("Toor Dal", activity.getSupportActionBar().getTitle());
        assertEquals("1 kg", activity.getSupportActionBar().getSubtitle());
        assertEquals("8900000000042", field(R.id.scannedCodes));
        assertEquals("150.00", field(R.id.spe));
        assertEquals(0, unit.getSelectedItemPosition());
        assertEquals("Grocery", category.getSelectedItem());
        assertEquals("5", field(R.id.igste));
        // The picture is set on the server copy only after the form has loaded. The check below
        // then shows that a save with no new photo keeps the stored picture rather than sending
        // the empty product_image extra.
        dal().put("product_image", "https://api.example/img/dal.jpg");
        // Cleared here so that the await below passes only when this save sets the flag.
        Flags.INVENTORY_LIST_NEED_REFRESH = false;

        type(R.id.productname, "Toor Dal Premium");
        type(R.id.spe, "145");
        // The cast to View picks the View overload of addProduct; null stands in for the clicked
        // view.
        activity.addProduct((View) null);
        Backend.await("the saved edits", () -> Flags.INVENTORY_LIST_NEED_REFRESH);
        assertEquals("Toor Dal Premium", dal().optString("product_name"));
        assertEquals("145", dal().optString("sell_price"));
        assertEquals("kg", dal().optString("product_unit"));
        assertEquals("https://api.example/img/dal.jpg", dal().optString("product_image"));

        // After a save, an alert dialog with an ok2 button is expected, and clicking that button
        // finishes the screen.
        AlertDialog updated = ShadowAlertDialog.getLatestAlertDialog();
        updated.findViewById(R.id.ok2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aProductTheServerCannotFindLeavesTheFormUsable() {
        // A second activity is built from the same intent but with product_id 999. Once all
        // replies are in, no dialog may still be showing and the description must stay empty.
        UpdateProductsScreen gone = Robolectric.buildActivity(UpdateProductsScreen.class,
                new Intent(activity.getIntent()).putExtra("product_id", "999")).setup().get();
        Backend.awaitReplies();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        assertEquals("", text(gone.findViewById(android.R.id.content), R.id.product_description));
    }

    @Test
    public void anEmptyFieldStopsTheSave() {
        type(R.id.productbrand, "");
        // A blank brand fails validation before any request is sent. The error therefore shows on
        // the pbo layout, and the server's brand_name keeps Golden Harvest.
        activity.addProduct((View) null);
        assertEquals("Brand Required", ((TextInputLayout) activity.findViewById(R.id.pbo)).getError().toString());
        assertEquals("Golden Harvest", dal().optString("brand_name"));
    }

    @Test
    public void anotherProductsSkuIsRefused() {
        // The test expects this code to belong to another product in store 101. The save is
        // refused with that message, and the product's SKU stays 8900000000042.
        type(R.id.scannedCodes, "8900000000028");
        activity.addProduct((View) null);
        Backend.await("the refusal", () -> Screens.shows(activity, "A product with SKU 8900000000028 is already in this store"));
        assertEquals("8900000000042", dal().optString("sku"));
    }

    @Test
    public void aScannedCodeFillsTheFormAndSelectsItsUnit() {
        // The camera and storage permissions are granted first, so the test has no permission
        // request to answer before the scanner intent is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onScanClick(null);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scanner's answer arrives as the SCAN_RESULT extra. The catalogue product for that
        // code is expected to fill the name and an MRP of 95 and to select unit position 1.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8901000000035"));
        Backend.await("the catalogue product", () -> field(R.id.productname).equals("Toothpaste"));
        assertEquals("95", field(R.id.productMrpEdt));
        assertEquals(1, unit.getSelectedItemPosition());
    }

    @Test
    public void spokenTextFillsItsField() {
        // The speak_description button starts speech recognition for a result. The first entry of
        // EXTRA_RESULTS is expected to land in the description field.
        activity.findViewById(R.id.speak_description).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("split pigeon peas"))));
        assertEquals("split pigeon peas", field(R.id.product_description));
    }

    @Test
    public void aNewPhotoReplacesTheProductsPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onAddPhotoClick(null);
        // pickPicture from InventoryListingActivityTest answers the picker that onAddPhotoClick
        // started.
        InventoryListingActivityTest.pickPicture(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.productImage).getVisibility());
        // A dialog stays up while the picture uploads. The save waits until it closes, so the
        // uploaded URL is what gets sent.
        Backend.await("the uploaded image", () -> !ShadowDialog.getLatestDialog().isShowing());
        activity.addProduct((View) null);
        // The saved image is expected to be the URL of the uploaded file, under
        // uploads/product_image_.
        Backend.await("the saved picture", () -> dal().optString("product_image").startsWith("https://api.example/uploads/product_image_"));
        Backend.awaitReplies();
    }

    @Test
    public void choosingACategoryOffersItsSubcategories() {
        Spinner subcategory = (Spinner) activity.findViewById(R.id.subcategory);
        // The subcategory spinner first holds the 3 subcategories of Grocery. Selecting category
        // position 1 reloads it with 2 entries, and the first of them is selected.
        Backend.await("Grocery's subcategories", () -> subcategory.getAdapter().getCount() == 3);
        category.setSelection(1);
        Backend.await("Organic's subcategories", () -> subcategory.getAdapter().getCount() == 2);
        assertEquals("Organic Staples", subcategory.getSelectedItem());
    }
}
