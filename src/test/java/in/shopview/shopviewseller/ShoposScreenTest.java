/*
 * Tests ShoposScreen after saving a store user name and an MCrypt-encrypted, hex-encoded password
 * through GlobalMethods.saveResponse. The tests check that both are shown, with the password
 * decrypted. They also check which ACTION_VIEW intents the link and the button start, including
 * the fallback when only a browser can open the web page.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.utilities.MCrypt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShoposScreenTest {

    private ShoposScreen open() throws Exception {
        GlobalMethods.saveResponse("selected_store_user_name", "asha101");
        // The password is saved encrypted and hex-encoded, so the screen must decrypt it to show
        // pass123.
        GlobalMethods.saveResponse("selected_store_password", MCrypt.bytesToHex(new MCrypt().encrypt("pass123")));
        return Robolectric.buildActivity(ShoposScreen.class).setup().get();
    }

    @Test
    public void showsTheStoreLoginWithTheDecryptedPassword() throws Exception {
        ShoposScreen activity = open();
        assertEquals("Username: asha101", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertEquals("Password: pass123", ((TextView) activity.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void theLinkOpensTheShoposPage() throws Exception {
        ShoposScreen activity = open();
        activity.findViewById(R.id.txt_url_detail).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://console.sellerhub.example/shopos", intent.getDataString());
    }

    @Test
    public void theButtonOpensTheStoreListingWhenShoposIsNotInstalled() throws Exception {
        ShoposScreen activity = open();
        activity.findViewById(R.id.shopos).performClick();
        // Robolectric starts intents without checking for a handler by default, so the button's
        // first choice, the market link, is the one recorded.
        assertEquals("market://details?id=in.shopview.shopos", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAnAppForTheStoreLinkTheButtonOpensTheStorePageInTheBrowser() throws Exception {
        ShoposScreen activity = open();
        // With checkActivities on, starting an intent that no activity resolves fails. Only the
        // web page gets a resolver, so the market link fails and the button falls back to the
        // page.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.shopview.shopos"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);
        activity.findViewById(R.id.shopos).performClick();
        assertEquals(page.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
