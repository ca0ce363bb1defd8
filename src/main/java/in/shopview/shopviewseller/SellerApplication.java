package in.shopview.shopviewseller;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.activeandroid.ActiveAndroid;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;
import com.google.firebase.FirebaseApp;

public class SellerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImagePipelineConfig.Builder images = ImagePipelineConfig.newBuilder(this);
        if (getApplicationInfo().nativeLibraryDir == null) {
            // A host with no native library directory (Robolectric): SoLoader is given nothing to
            // load and Fresco keeps image bytes and transcoding in Java.
            SoLoader.setInTestMode();
            images.experiment().setNativeCodeDisabled(true);
        }
        Fresco.initialize(this, images.build());
        ActiveAndroid.initialize(this);
        // Firebase (the push token) from res/values/google_services.xml.
        FirebaseApp.initializeApp(this);
        // The channels the push messages are posted to (fcm.ShopViewSellerMessageListener).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel("com.sidereal.MyShopView", "Orders and updates", NotificationManager.IMPORTANCE_HIGH));
            notificationManager.createNotificationChannel(new NotificationChannel("com.sidereal.MyShopView.Chat", "Chats", NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
