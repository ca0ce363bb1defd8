/*
 * Tests HomeActivity, the dashboard of tiles, for store 101. The open helper builds the screen
 * from an intent and keeps its controller, activity and tile list, while signInAndOpen signs in
 * through Screens first. Tiles are located by the index of their name, so tests tap tiles by name,
 * read badge counts and check the intent each tile starts. Several of those intents carry web page
 * URLs ending in the store id encrypted with MCrypt. Other tests cover the category list saved in
 * preferences, the orders badge clearing, an unknown tile and the change-shop menu item.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import in.shopview.shopviewseller.activities.AddProductsScreen;
import in.shopview.shopviewseller.activities.CustomerListingActivity;
import in.shopview.shopviewseller.activities.DeliveriesActivity;
import in.shopview.shopviewseller.activities.EssentialsListingActivity;
import in.shopview.shopviewseller.activities.ExpressOrdersActivity;
import in.shopview.shopviewseller.activities.InventoryListingActivity;
import in.shopview.shopviewseller.activities.LoyaltyConfigureScreen;
import in.shopview.shopviewseller.activities.StoreChatList;
import in.shopview.shopviewseller.smartcart.ScanCartActivity;
import in.shopview.shopviewseller.utilities.MCrypt;
import stubserver.StubServer;

import static in.shopview.shopviewseller.Screens.column;
import static in.shopview.shopviewseller.Screens.row;
import static in.shopview.shopviewseller.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Kept so tests can pause and resume the home screen to make it reload its badges.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private RecyclerView tiles;

    @Before
    public void start() {
        Backend.start();
    }

    private void open(Intent intent) {
        // tiles is read again on every open because it belongs to the activity just built.
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        activity = controller.get();
        tiles = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private void signInAndOpen() throws Exception {
        Screens.signIn("store101", "pass101");
        open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    private View tile(String name) {
        // A tile's row is the index of its name in the name column. A missing name gives -1.
        return row(tiles, column(tiles, R.id.name).indexOf(name));
    }

    /** The count the tile's badge shows, "" when it shows none. */
    private String badge(String name) {
        View tile = tile(name);
        // The hint view's visibility decides whether a badge shows, and the count text is read
        // only when it does.
        return tile.findViewById(R.id.hint).getVisibility() == View.VISIBLE ? text(tile, R.id.count) : "";
    }

    /** Taps a tile and gives the screen it started. */
    private Intent tap(String name) {
        tile(name).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap sees only the screen
        // it started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String encryptedStoreId() throws Exception {
        // The store id is encrypted with MCrypt and hex-encoded, the same way the page URLs are
        // expected to end.
        return MCrypt.bytesToHex(new MCrypt().encrypt("101"));
    }

    @Test
    public void signingInShowsTheStoresTilesWithTheirBadges() throws Exception {
        // Signs in through the sign-in form itself and then opens the intent it starts.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.user_id)).setText("store101");
        ((EditText) signIn.findViewById(R.id.password)).setText("pass101");
        signIn.findViewById(R.id.sign_in).performClick();
        Backend.await("the sign-in", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        Intent home = shadowOf(signIn).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        open(home);

        // The expected tiles follow dashboard_options in order, with "ADD PRODUCT" inserted right
        // after "INVENTORY". For example, "INVENTORY", "CHATS" becomes "INVENTORY", "ADD PRODUCT",
        // "CHATS".
        List<String> expected = new ArrayList<>();
        JSONArray options = StubServer.state().getJSONArray("dashboard_options");
        for (int i = 0; i < options.length(); i++) {
            expected.add(options.getString(i));
            if (options.getString(i).equals("INVENTORY")) expected.add("ADD PRODUCT");
        }
        assertEquals(expected, column(tiles, R.id.name));
        // The badges arrive after the tiles. Once REVIEWS shows 6, the other counts are read
        // without waiting.
        Backend.await("the badges", () -> badge("REVIEWS").equals("6"));
        assertEquals("2", badge("ORDERS"));
        assertEquals("1", badge("EXPRESS ORDERS"));
        assertEquals("2", badge("COMPLAINTS"));
        assertEquals("2", badge("ENQUIRIES"));
        // INVENTORY has no badge, so badge returns "".
        assertEquals("", badge("INVENTORY"));
    }

    @Test
    public void theCategoryMasterListIsKeptForTheProductScreens() throws Exception {
        signInAndOpen();
        // categoryList in default preferences is filled after sign-in and must equal the backend's
        // categories array as JSON text.
        Backend.await("the categories", () -> !PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("categoryList", "").isEmpty());
        assertEquals(StubServer.state().getJSONArray("categories").toString(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("categoryList", ""));
    }

    @Test
    public void eachTileOpensItsScreenForTheStore() throws Exception {
        signInAndOpen();
        // Each entry holds the tile name and the expected activity, followed by optional extra key
        // and value pairs. These pairs are checked in addition to store_id and store_name.
        Object[][] screens = {
                {"QUICK CATALOG", CatalogCategoryListingActivity.class, "business_type", "1"},
                {"QUICK CART", ScanCartActivity.class},
                {"STORE META TAGS", StoreMetaTagsActivity.class},
                {"ORDERS", OrdersActivity.class, "mode", "online"},
                {"DELIVERIES", DeliveriesActivity.class, "mode", "online"},
                {"ENQUIRIES", QueryListingActivity.class},
                {"COMPLAINTS", ComplaintListingActivity.class, "order_id", ""},
                {"REVIEWS", ReviewListingActivity.class},
                {"EXPRESS ORDERS", ExpressOrdersActivity.class, "mode", "express"},
                {"OFFERS", OffersManagementActivity.class},
                {"PREFERENCES", PreferencesActivity.class},
                {"CUSTOMERS", CustomerListingActivity.class},
                {"INVENTORY", InventoryListingActivity.class},
                {"CHATS", StoreChatList.class},
                {"LOYALTY", LoyaltyConfigureScreen.class},
                {"MASTERS", EssentialsListingActivity.class},
                {"ADD PRODUCT", AddProductsScreen.class, "product_id", "", "category_name", ""},
        };
        for (Object[] screen : screens) {
            String name = (String) screen[0];
            Intent started = tap(name);
            assertEquals(name, ((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
            assertEquals(name, "101", started.getStringExtra("store_id"));
            assertEquals(name, "Asha Fresh Mart", started.getStringExtra("store_name"));
            // The pairs start at index 2, where screen[i] is the extra's key and screen[i + 1] its
            // value. The tile name serves as the assertion message.
            for (int i = 2; i < screen.length; i += 2) assertEquals(name, screen[i + 1], started.getStringExtra((String) screen[i]));
        }
    }

    /**
     * Counts store 101's online orders that the backend has not yet marked bubble_seen.
     */
    private static int unseenOnlineOrders() {
        int unseen = 0;
        JSONArray orders = StubServer.state().optJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.optJSONObject(i);
            if (o.optString("store_id").equals("101") && o.optString("order_mode").equals("online") && !o.optBoolean("bubble_seen")) unseen++;
        }
        return unseen;
    }

    @Test
    public void openingTheOrdersClearsTheirBadge() throws Exception {
        signInAndOpen();
        Backend.await("the badges", () -> badge("ORDERS").equals("2"));
        tap("ORDERS");
        // Opening the ORDERS tile is expected to mark those orders seen in the backend, bringing
        // the count to zero.
        Backend.await("the orders seen", () -> unseenOnlineOrders() == 0);

        // Pause and resume reload the badges. ORDERS becomes empty while EXPRESS ORDERS keeps its
        // 1, because express orders are not among those cleared.
        controller.pause().resume();
        Backend.await("the new badges", () -> badge("ORDERS").isEmpty());
        assertEquals("1", badge("EXPRESS ORDERS"));
    }

    /** Picks an item of the popup menu that is showing. */
    private static void pick(int id) {
        // The MORE tile shows a popup window, and its menu list is found by walking the popup's
        // views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = listIn(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every position whose menu item carries the given id, passing no view.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) list.performItemClick(null, i, 0);
        }
    }

    private static ListView listIn(View view) {
        // A depth-first search that returns the first ListView it finds, or null if there is none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void moreOffersTheInventoryDownloadAndUploadPages() throws Exception {
        signInAndOpen();
        // Each pair maps a URL path segment to a menu item id, which is stored as a string and
        // parsed back.
        String[][] pages = {{"export", String.valueOf(R.id.inventory_download)}, {"import", String.valueOf(R.id.inventory_upload)}};
        for (String[] page : pages) {
            // MORE is tapped once per page so that a popup is showing for each pick.
            tile("MORE").performClick();
            pick(Integer.parseInt(page[1]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewScreen.class.getName(), started.getComponent().getClassName());
            assertEquals("https://console.sellerhub.example/web/product/store_product_" + page[0] + "?id=" + encryptedStoreId(),
                    started.getStringExtra("url"));
            assertEquals("MySellerHub", started.getStringExtra("title"));
        }
    }

    @Test
    public void timeSlotsAndAboutUsOpenTheStoresWebPages() throws Exception {
        signInAndOpen();
        // The TIME SLOTS and ABOUT US tiles open WebViewScreen with a page URL ending in the
        // encrypted store id and a fixed title.
        Intent slots = tap("TIME SLOTS");
        assertEquals(WebViewScreen.class.getName(), slots.getComponent().getClassName());
        assertEquals("https://console.sellerhub.example/web/wizard/time_slot_list?id=" + encryptedStoreId(), slots.getStringExtra("url"));
        assertEquals("Time Slots", slots.getStringExtra("title"));
        Intent about = tap("ABOUT US");
        assertEquals("https://console.sellerhub.example/web/wizard/store_about_us?id=" + encryptedStoreId(), about.getStringExtra("url"));
        assertEquals("About Us", about.getStringExtra("title"));
    }

    @Test
    public void shoposShowsTheStoresLogin() throws Exception {
        signInAndOpen();
        Intent started = tap("SHOPOS");
        assertEquals(ShoposScreen.class.getName(), started.getComponent().getClassName());
        ShoposScreen shopos = Robolectric.buildActivity(ShoposScreen.class, started).setup().get();
        // The login fields are found through the window's decor view and must show the credentials
        // used to sign in.
        assertEquals("Username: store101", text(shopos.getWindow().getDecorView(), R.id.username));
        assertEquals("Password: pass101", text(shopos.getWindow().getDecorView(), R.id.password));
    }

    @Test
    public void aTileTheAppDoesNotKnowIsComingSoon() throws Exception {
        // A tile name the app does not know is added before sign-in so that it appears on the
        // dashboard.
        StubServer.state().getJSONArray("dashboard_options").put("RETURNS");
        signInAndOpen();
        tile("RETURNS").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The unknown tile only shows "Coming soon!" and starts nothing.
        assertTrue(Screens.shows(activity, "Coming soon!"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changeShopOpensTheChooserOnlyWhenTheSellerHasSeveralStores() throws Exception {
        signInAndOpen();
        shadowOf(activity).clickMenuItem(R.id.action_change_shop);
        shadowOf(Looper.getMainLooper()).idle();
        // When multiple_stores is not "yes", the menu item only shows a message.
        assertTrue(Screens.shows(activity, "You have only one store."));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // commit writes synchronously, so the next click already sees "yes".
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("multiple_stores", "yes").commit();
        shadowOf(activity).clickMenuItem(R.id.action_change_shop);
        assertEquals(StoreChooserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Moving to the chooser also finishes the home screen.
        assertTrue(activity.isFinishing());
    }
}
