package in.shopview.shopviewseller.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A store's picture kept on the device (Base64 text), looked up by store id.
 */
@Table(name = "StoreImage")
public class StoreImage extends Model {

    /**
     * The store_id column is the lookup key and has no getter here.
     */
    @Column(name = "store_id")
    private String store_id;

    /**
     * The picture as Base64 text; whoever reads it decodes it.
     */
    @Column(name = "store_image_content")
    private String store_image_content;

    public String getStore_image_content() {
        return store_image_content;
    }
}
