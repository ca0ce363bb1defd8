package in.shopview.shopviewseller.models;

import android.graphics.Bitmap;

/**
 * One picture of the store image slider: a server image URL, or "-1" with a bitmap picked on the device.
 */
public class SlideItem {

    /**
     * A value of "-1" means the picture was picked on the device, so read the bitmap instead of
     * loading a URL.
     */
    private String imageUrl;
    private String linkUrl;
    private Bitmap bitmap;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
