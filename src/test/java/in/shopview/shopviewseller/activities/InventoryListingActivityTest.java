/*
 * Robolectric tests for the inventory screen of store 101. The screen is a ViewPager of
 * InventoryFragment lists: "All", "Newly Added" and one tab per category. A shared @Before opens
 * the screen and waits for five tabs and five products; the helpers reach a tab's fragment through
 * the tag that FragmentPagerAdapter gives it. Tests edit rows (quantity, availability, prices,
 * image, deletion), send pending changes through the update card, and then read the StubServer's
 * products array. Other tests cover search, the brand filter, paging under failed requests, and
 * the intents handed to the form and variant screens.
 */
package in.shopview.shopviewseller.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gun0912.tedimagepicker.builder.TedImagePicker;
import in.shopview.shopviewseller.Backend;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.Screens;
import in.shopview.shopviewseller.fragments.InventoryFragment;
import in.shopview.shopviewseller.utilities.Flags;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import stubserver.StubServer;

import static in.shopview.shopviewseller.Screens.row;
import static in.shopview.shopviewseller.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InventoryListingActivityTest {

    /**
     * The controller is kept so that a test can pause and resume the activity, as happens when the
     * user returns from another screen.
     */
    private ActivityController<InventoryListingActivity> controller;
    private InventoryListingActivity activity;
    private TabLayout tabs;
    private RecyclerView all;

    /**
     * The tabs are awaited before list(0) is called, because fragment(0) only exists once the
     * pager has been filled from the loaded categories.
     */
    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InventoryListingActivity.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart");
        controller = Robolectric.buildActivity(InventoryListingActivity.class, intent).setup();
        activity = controller.get();
        tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        Backend.await("the category tabs", () -> tabs.getTabCount() == 5);
        all = list(0);
        // The All tab should hold the five seeded products of store 101.
        Backend.await("the store's products", () -> all.getAdapter().getItemCount() == 5);
    }

    private Fragment fragment(int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The
        // lookup returns null for a tab the pager has not created yet.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
    }

    private RecyclerView list(int tab) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(tab);
        return (RecyclerView) fragment(tab).getView().findViewById(R.id.recyclerView);
    }

    private View updateCard() {
        // The update card sits in tab 0's fragment view, which is where the tests make their row
        // edits.
        return fragment(0).getView().findViewById(R.id.update);
    }

    /**
     * A linear scan of the stub products by product_id. It returns null when the product is
     * absent, and the delete test depends on that.
     */
    private static JSONObject product(int id) {
        for (int i = 0; i < StubServer.state().optJSONArray("products").length(); i++) {
            JSONObject p = StubServer.state().optJSONArray("products").optJSONObject(i);
            if (p.optInt("product_id") == id) return p;
        }
        return null;
    }

    /** Adds copies of product {@code id} named name + 1, 2, ... to the store after the seeded ones. */
    private static void addCopies(int id, String name, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // Each copy is parsed from the original's JSON text, so changing its id and name
            // leaves the seed untouched. The new id is 700 plus the current array length, so each
            // copy gets a new number: with 8 entries the first copy gets 708 and the next 709.
            StubServer.state().optJSONArray("products").put(new JSONObject(product(id).toString())
                    .put("product_id", 700 + StubServer.state().optJSONArray("products").length()).put("product_name", name + i));
        }
    }

    /** What a user's swipe up over the list tells its scroll listeners. */
    private static void scrollDown(RecyclerView list) {
        // Reads RecyclerView's private mScrollListeners and calls onScrolled with dy 40 on each
        // listener. Any paging listener the fragment registered then runs without a real laid-out
        // scroll.
        List<RecyclerView.OnScrollListener> listeners = ReflectionHelpers.getField(list, "mScrollListeners");
        for (RecyclerView.OnScrollListener listener : listeners) listener.onScrolled(list, 0, 40);
    }

    /**
     * Types the query into the search view's text box and fires IME_ACTION_SEARCH, like the
     * keyboard's search key.
     */
    private void search(String query) {
        EditText box = (EditText) ((MaterialSearchView) activity.findViewById(R.id.search_view)).getChildAt(0);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void showsATabPerCategoryAfterAllAndNewlyAdded() {
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("Newly Added", tabs.getTabAt(1).getText().toString());
        assertEquals("Organic", tabs.getTabAt(3).getText().toString());
        // Two rows share one name; rows 2 and 3 are the linked variants checked in
        // onlyLinkedProductsOfferTheirVariants.
        assertEquals(Arrays.asList("Basmati Rice", "Sunflower Oil", "Toor Dal", "Toor Dal", "Green Tea"), Screens.column(all, R.id.productName));
        View rice = row(all, 0);
        // The MRP text has two spaces after "Rs." and is shown with two decimals.
        assertEquals("MRP: Rs.  120.00", text(rice, R.id.productMrp));
        assertEquals("40", text(rice, R.id.productCount));
        assertEquals("1 kg", text(rice, R.id.productSize));
    }

    @Test
    public void aCategoryTabListsOnlyThatCategorysProducts() {
        // list(3) switches the pager to the first category tab, which should list two products.
        RecyclerView organic = list(3);
        Backend.await("the organic products", () -> organic.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Basmati Rice", "Green Tea"), Screens.column(organic, R.id.productName));
    }

    @Test
    public void theNewlyAddedTabListsOnlyProductsOfTheLastTwoDays() {
        RecyclerView recent = list(1);
        // Only one seeded product is expected in the Newly Added tab.
        Backend.await("the newly added products", () -> recent.getAdapter().getItemCount() == 1);
        assertEquals("Green Tea", text(row(recent, 0), R.id.productName));
    }

    @Test
    public void theNewlyAddedTabOffersItsBrandsToFilter() {
        RecyclerView recent = list(1);
        Backend.await("the newly added products", () -> recent.getAdapter().getItemCount() == 1);
        // The filter dialog offers only the brands found in the current tab, so this tab shows a
        // single chip.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        ChipGroup chips = (ChipGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chipGroup);
        assertEquals(1, chips.getChildCount());
        assertEquals("Leaf Co", ((Chip) chips.getChildAt(0)).getText().toString());
    }

    @Test
    public void theToolbarSearchFiltersTheTabAndClearingReloadsIt() {
        // The lower-case "dal" matches the two capitalised rows, so the match ignores case.
        search("dal");
        Backend.await("the matches", () -> all.getAdapter().getItemCount() == 2);
        View clear = fragment(0).getView().findViewById(R.id.clearSearch);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // A query with no match empties the adapter and shows the searchNotFound view.
        search("coffee");
        Backend.await("no match", () -> fragment(0).getView().findViewById(R.id.searchNotFound).getVisibility() == View.VISIBLE);
        assertEquals(0, all.getAdapter().getItemCount());

        // The clear button reloads the tab's whole unfiltered list.
        clear.performClick();
        Backend.await("the whole list", () -> all.getAdapter().getItemCount() == 5);
    }

    @Test
    public void aSearchFindsProductsBeyondTheFirstPageAndScrollingAddsNoOtherRows() throws Exception {
        // Twenty products push the saffron copy past the first page, which holds 15 rows as the
        // paging test shows. The search can only find it if the query goes to the backend instead
        // of filtering the rows already loaded.
        addCopies(501, "Rice ", 15);
        addCopies(506, "Saffron ", 1);
        search("saffron");
        Backend.await("the match", () -> Screens.column(all, R.id.productName).equals(Collections.singletonList("Saffron 1")));
        // A scroll after a search must not append the next unfiltered page. awaitReplies lets any
        // request it started finish before the check.
        scrollDown(all);
        Backend.awaitReplies();
        assertEquals(Collections.singletonList("Saffron 1"), Screens.column(all, R.id.productName));
    }

    @Test
    public void aSearchOnTheNewlyAddedTabFiltersIt() throws Exception {
        // The copy keeps every field of product 506 except its id and name, so it lands in the
        // Newly Added tab alongside 506.
        addCopies(506, "Chamomile Tea ", 1);
        RecyclerView recent = list(1);
        // Lets the new tab's own load finish before the query is typed.
        Backend.awaitReplies();
        search("chamomile");
        Backend.await("the match", () -> Screens.column(recent, R.id.productName).equals(Collections.singletonList("Chamomile Tea 1")));
    }

    @Test
    public void aFailedPageLoadsOnTheNextScrollAndAFailedRefreshStopsTheSpinner() throws Exception {
        addCopies(501, "Rice ", 15);
        ((InventoryFragment) fragment(0)).refreshList();
        Backend.await("the first page", () -> all.getAdapter().getItemCount() == 15);
        // The old proxy port is saved so the finally block can put it back for the tests that
        // follow in the same JVM.
        String proxyPort = System.getProperty("http.proxyPort");
        try {
            // With the proxy port set to 1, the next HTTP request is expected to fail.
            System.setProperty("http.proxyPort", "1");
            scrollDown(all);
            // A failed request leaves nothing to wait for, so the test simply lets 1.5 seconds
            // pass.
            long failed = System.currentTimeMillis() + 1500;
            Backend.await("the failed page", () -> System.currentTimeMillis() > failed);
            // After the port is restored, a second scroll must load the page that failed, taking
            // the list from 15 to 20 rows. A failed page must not stop later paging.
            System.setProperty("http.proxyPort", proxyPort);
            scrollDown(all);
            Backend.await("the second page", () -> all.getAdapter().getItemCount() == 20);

            System.setProperty("http.proxyPort", "1");
            // On tabs 0 and 1, a refresh that fails must still leave the swipe spinner stopped.
            for (int tab = 0; tab < 2; tab++) {
                list(tab);
                ((InventoryFragment) fragment(tab)).refreshList();
                SwipeRefreshLayout spinner = (SwipeRefreshLayout) fragment(tab).getView().findViewById(R.id.swipeRefreshLayout);
                Backend.await("the stopped spinner", () -> !spinner.isRefreshing());
            }
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void theBrandFilterKeepsTheChosenBrandsUntilCleared() {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ChipGroup chips = (ChipGroup) dialog.findViewById(R.id.chipGroup);
        // The All tab offers three brand chips. Chip index 2 belongs to the brand whose only
        // product is the last row.
        assertEquals(3, chips.getChildCount());
        ((Chip) chips.getChildAt(2)).performClick();
        dialog.findViewById(R.id.ok).performClick();
        Backend.await("the Leaf Co products", () -> Screens.column(all, R.id.productName).equals(Collections.singletonList("Green Tea")));
        // Scrolling must keep the filter and must not add rows of other brands.
        scrollDown(all);
        Backend.awaitReplies();
        assertEquals(Collections.singletonList("Green Tea"), Screens.column(all, R.id.productName));

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // Cancel in the filter dialog clears the chosen brands and reloads all five rows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        Backend.await("the whole list", () -> all.getAdapter().getItemCount() == 5);
    }

    @Test
    public void theAddMenuOpensAnEmptyProductForm() {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProductsScreen.class.getName(), started.getComponent().getClassName());
        // An empty product_id marks a brand-new product. addVariant, by contrast, passes the row's
        // id.
        assertEquals("", started.getStringExtra("product_id"));
        assertEquals("101", started.getStringExtra("store_id"));
    }

    @Test
    public void plusAndMinusAreSentTogetherAsQuantityChanges() {
        // Plus on row 0 goes from 40 to 41, and minus on row 1 is expected to store 11. Both are
        // held locally and counted as two pending products.
        row(all, 0).findViewById(R.id.increaseCount).performClick();
        row(all, 1).findViewById(R.id.reduceCount).performClick();
        assertEquals("41", text(row(all, 0), R.id.productCount));
        assertEquals(View.VISIBLE, updateCard().getVisibility());
        assertEquals("2 Products", text(updateCard(), R.id.countUpdate));

        updateCard().performClick();
        // The backend only sees the new quantities after the update card is clicked, and both
        // arrive in the same batch.
        Backend.await("the adjusted stock", () -> product(501).optString("pro_qty").equals("41")
                && product(502).optString("pro_qty").equals("11"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Inventory Adjusted!"));
        assertEquals(View.GONE, updateCard().getVisibility());
    }

    @Test
    public void tappingTheCountPicksAQuantityFromAList() {
        // Tapping the count opens a list of 100 quantities. Position 4 sets the count to 5, which
        // is the position plus one.
        row(all, 1).findViewById(R.id.productCount).performClick();
        ListView quantities = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        assertEquals(100, quantities.getAdapter().getCount());
        quantities.performItemClick(null, 4, 4);
        assertEquals("5", text(row(all, 1), R.id.productCount));
        updateCard().performClick();
        Backend.await("the adjusted stock", () -> product(502).optString("pro_qty").equals("5"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Inventory Adjusted!"));
    }

    @Test
    public void theAvailabilityToggleIsSentWithTheBatch() {
        // Toggling availability counts as one pending change. After sending, stock_availability is
        // "0" and the quantity stays at 40.
        row(all, 0).findViewById(R.id.avCard).performClick();
        assertEquals("1 Product", text(updateCard(), R.id.countUpdate));
        updateCard().performClick();
        Backend.await("the stored availability", () -> product(501).optString("stock_availability").equals("0"));
        assertEquals("40", product(501).optString("pro_qty"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Inventory Adjusted!"));
    }

    @Test
    public void editedPricesAreSavedAtOnceWithThePendingQuantity() {
        // Plus is pressed first so that a quantity change is pending when the price dialog saves.
        // The saved prices carry that 41 with them, and the update card goes away.
        row(all, 0).findViewById(R.id.increaseCount).performClick();
        row(all, 0).findViewById(R.id.productMrp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's second field is filled in advance with the product's current value, shown
        // with two decimals.
        assertEquals("110.00", ((EditText) dialog.findViewById(R.id.totalCost2)).getText().toString());
        ((EditText) dialog.findViewById(R.id.totalCost)).setText("130");
        ((EditText) dialog.findViewById(R.id.totalCost2)).setText("125");
        ((EditText) dialog.findViewById(R.id.totalCost3)).setText("100");
        dialog.findViewById(R.id.ok).performClick();
        Backend.await("the stored prices", () -> product(501).optString("product_mrp").equals("130")
                && product(501).optString("sell_price").equals("125") && product(501).optString("purchase_price").equals("100"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Inventory Updated!"));
        // The row shows the new MRP as typed, without adding two decimals.
        assertEquals("MRP: Rs.  130", text(row(all, 0), R.id.productMrp));
        assertEquals("41", product(501).optString("pro_qty"));
        assertEquals(View.GONE, updateCard().getVisibility());
    }

    @Test
    public void aPriceDialogWithoutMrpIsNotSaved() {
        // Tapping the price opens the same dialog. An empty MRP sets an error on the field and
        // keeps the dialog open.
        row(all, 0).findViewById(R.id.productPrice).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.totalCost)).setText("");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Please enter MRP!", ((EditText) dialog.findViewById(R.id.totalCost)).getError().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPickedPictureBecomesTheProductImage() throws Exception {
        // Granting both permissions first lets the image tap go straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(all, 0).findViewById(R.id.productImage).performClick();
        pickPicture(activity);
        // The upload is confirmed by the image address stored on the stub product.
        Backend.await("the stored image", () -> product(501).optString("product_image").startsWith("https://api.example/uploads/product_image_"));
        Backend.await("the confirmation", () -> Screens.shows(activity, "Image uploaded!"));
    }

    /** Answers the picker the screen opened with a small picture file. */
    static void pickPicture(Activity screen) throws Exception {
        // Checks that the screen started the picker, builds the picker from that intent, and
        // writes a 40 by 30 red PNG to the cache dir. It then answers the activity the picker
        // started for a result with the file's URI.
        Intent pickerIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TedImagePicker.PickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(TedImagePicker.PickerActivity.class, pickerIntent).setup().get();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void thePermissionAnswerReachesTheTab() {
        // Without the permissions, an image tap asks for CAMERA and WRITE_EXTERNAL_STORAGE. The
        // activity forwards request code 100 to the tab: a denial shows a toast, and a grant opens
        // the picker.
        row(all, 0).findViewById(R.id.productImage).performClick();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("You need to give this app required permissions.", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(TedImagePicker.PickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aConfirmedDeleteRemovesTheProduct() {
        // Row 4 is the product with id 506. The dialog names it with its size, and confirming
        // removes it from the stub and the list.
        row(all, 4).findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete Green Tea [100 g]?", text(dialog.findViewById(android.R.id.content), R.id.message));
        dialog.findViewById(R.id.ok).performClick();
        Backend.await("the deleted product", () -> product(506) == null);
        Backend.await("the shorter list", () -> all.getAdapter().getItemCount() == 4);
    }

    @Test
    public void editOpensTheUpdateFormWithTheCachedCategoryName() throws Exception {
        // The form looks up the category name in the categoryList cached in shared preferences, so
        // the test stores the stub's categories there first.
        GlobalMethods.saveValueInSharedPreferences(activity, "categoryList", StubServer.state().optJSONArray("categories").toString());
        row(all, 0).findViewById(R.id.update).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateProductsScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("501", started.getStringExtra("product_id"));
        assertEquals("120.00", started.getStringExtra("mrp"));
        assertEquals("8900000000011", started.getStringExtra("sku"));
        assertEquals("Grocery", started.getStringExtra("category_name"));
    }

    @Test
    public void addVariantOpensTheFormPrefilledFromTheRow() {
        // The variant form is prefilled with the row's product id, brand and unit.
        row(all, 0).findViewById(R.id.addVariant).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProductsScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("501", started.getStringExtra("product_id"));
        assertEquals("Golden Harvest", started.getStringExtra("product_brand"));
        assertEquals("kg", started.getStringExtra("product_unit"));
    }

    @Test
    public void onlyLinkedProductsOfferTheirVariants() {
        // Row 0 has no linked products, so its variants button is hidden. Row 2 shows the number
        // of linked ids and passes them comma-joined.
        assertEquals(View.GONE, row(all, 0).findViewById(R.id.viewVariants).getVisibility());
        View dal = row(all, 2);
        assertEquals("2 variants", text(dal, R.id.viewVariants));
        dal.findViewById(R.id.viewVariants).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductVariantsViewScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("504,505", started.getStringExtra("link_pro_id"));
    }

    @Test
    public void aSavedProductReloadsTheTabOnReturn() throws Exception {
        // The stub quantity changes behind the screen. Setting the flag between pause and resume
        // should make the tab reload and then clear the flag.
        product(501).put("pro_qty", "7");
        controller.pause();
        Flags.INVENTORY_LIST_NEED_REFRESH = true;
        controller.resume();
        Backend.await("the reloaded quantity", () -> all.getAdapter().getItemCount() == 5 && text(row(all, 0), R.id.productCount).equals("7"));
        assertFalse(Flags.INVENTORY_LIST_NEED_REFRESH);
    }

    @Test
    public void aRefusedBatchShowsTheServersMessage() {
        // Removes the first entry of the stub's products array before the batch is sent, so the
        // server refuses it. Its message is shown, the row keeps 41, and the update card stays
        // visible.
        StubServer.state().optJSONArray("products").remove(0);
        row(all, 0).findViewById(R.id.increaseCount).performClick();
        updateCard().performClick();
        Backend.await("the refusal", () -> Screens.shows(activity, "Inventory 9001 not found"));
        assertEquals("41", text(row(all, 0), R.id.productCount));
        assertEquals(View.VISIBLE, updateCard().getVisibility());
    }

    @Test
    public void theSearchItemOpensTheSearchBoxAndBackClosesItBeforeLeaving() {
        MaterialSearchView searchView = (MaterialSearchView) activity.findViewById(R.id.search_view);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(searchView.isSearchOpen());
        // The first back press only closes the search box. The home item is what finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(searchView.isSearchOpen());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
