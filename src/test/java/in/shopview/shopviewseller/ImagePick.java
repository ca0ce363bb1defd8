package in.shopview.shopviewseller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import gun0912.tedimagepicker.builder.TedImagePicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: answers the image picker (TedImagePicker's stand-in) that a screen has just opened. */
public final class ImagePick {

    /**
     * Only static helpers; never instantiated.
     */
    private ImagePick() {
    }

    /** Grants what Android 13 and later grant of what the attach buttons ask for: CAMERA, never WRITE_EXTERNAL_STORAGE. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the picker the screen started and picks a small PNG written to dir. */
    public static void pickFrom(Activity screen, File dir) throws IOException {
        // Robolectric takes the intent off its queue, so each call needs a fresh start by the
        // screen, or this returns null.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TedImagePicker.PickerActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the picker through resume, which is when it asks for GET_CONTENT, read on
        // the next line.
        Activity picker = Robolectric.buildActivity(TedImagePicker.PickerActivity.class, started).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());

        File png = new File(dir, "picked.png");
        // 64x48 is 4:3, the shape showsThePicked checks for.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, (x < 32 ? Color.ORANGE : Color.BLUE).getRGB());
            }
        }
        ImageIO.write(image, "png", png);
        shadowOf(picker).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /**
     * Whether the view shows a bitmap of the picked picture's shape (4:3). Robolectric's legacy graphics keep no
     * pixels when a loader scales a picture while decoding it, so its colours can't be told.
     */
    public static boolean showsThePicked(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // 64x48 gives 192 - 192 = 0; the slack of 4 allows rounding after scaling, e.g. 43x32
        // gives 129 - 128 = 1.
        return Math.abs(shown.getWidth() * 3 - shown.getHeight() * 4) <= 4;
    }
}
