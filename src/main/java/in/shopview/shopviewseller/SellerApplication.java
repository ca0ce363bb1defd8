package in.shopview.shopviewseller;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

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
    }
}
