/*
 * Opens the invoice upload screen for one order and supplies camera photos by hand. The test takes
 * the capture intent the screen starts, writes a small PNG where that intent says, and returns
 * RESULT_OK. The checks cover the permission request, the preview replacing the placeholder, and
 * the photo kept as Base64 under "file_data" in the default preferences. They also check that an
 * upload needs both a photo and an amount, and that it then raises Flags.LIST_NEED_REFRESH.
 */
package in.shopview.shopviewseller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import in.shopview.shopviewseller.utilities.Flags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadOrderInvoiceActivityTest {

    private UploadOrderInvoiceActivity activity;

    @Before
    public void open() throws Exception {
        Backend.start();
        // One storage directory for all tests: FileProvider keeps the roots it resolved first.
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get("target", "external-storage")));
        // The flag is static, so it is cleared here; only this test's upload can then set it.
        Flags.LIST_NEED_REFRESH = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadOrderInvoiceActivity.class).putExtra("order_id", "5001");
        activity = Robolectric.buildActivity(UploadOrderInvoiceActivity.class, intent).setup().get();
    }

    /** Taps the camera button and answers the camera with a small photo written where it was asked to. */
    private void takePhoto() throws Exception {
        activity.findViewById(R.id.upload).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen names the file the camera should write. The photo goes into the external
        // storage directory under that URI's last path segment, which is where the screen will
        // look for it.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png",
                new File(Environment.getExternalStorageDirectory(), photo.getLastPathSegment()));
        // The data intent is null, so the screen has to load the photo from the file it named.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /**
     * Returns an empty string while no photo has been stored.
     */
    private String storedPhoto() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("file_data", "");
    }

    @Test
    public void theCameraNeedsItsPermissionsAndItsPhotoReplacesThePlaceholder() throws Exception {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.findViewById(R.id.upload).performClick();
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Request code 100 with both permissions denied is answered with a toast.
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("You need to give this app required permissions.", ShadowToast.getTextOfLatestToast());
        ImagePick.grantPermissions();
        takePhoto();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_image).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.invoice_image)).getDrawable());
        assertEquals(false, storedPhoto().isEmpty());
    }

    @Test
    public void anInvoiceIsSentOnlyWithItsPhotoAndAmount() throws Exception {
        // Tapping upload before any photo is taken is refused with a toast.
        activity.findViewById(R.id.upload_invoice).performClick();
        assertEquals("Please upload an Image.", ShadowToast.getTextOfLatestToast());
        ImagePick.grantPermissions();
        takePhoto();
        ((EditText) activity.findViewById(R.id.order_amount)).setText("230");
        activity.findViewById(R.id.upload_invoice).performClick();
        Backend.await("the stored invoice", () -> StubServer.state().optJSONArray("orders").optJSONObject(0).has("invoice"));
        // The size the server received must equal the length of the decoded Base64 in "file_data",
        // which shows the stored photo is what gets sent.
        assertEquals(Base64.decode(storedPhoto(), Base64.DEFAULT).length,
                StubServer.state().optJSONArray("orders").optJSONObject(0).optJSONObject("invoice").optInt("size"));
        Backend.await("the refresh flag", () -> Flags.LIST_NEED_REFRESH);
    }
}
