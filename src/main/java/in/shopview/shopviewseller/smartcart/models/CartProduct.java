/*
 * Holds one cart row as text fields with getters and setters and no checks. ScanCartActivity fills
 * it from the lookup reply, and parses price and quantity only when it totals the cart or raises a
 * row's quantity.
 */
package in.shopview.shopviewseller.smartcart.models;

/**
 * One product in the quick cart: what the barcode lookup returned and how many are taken.
 */
public class CartProduct {

    /**
     * ScanCartActivity matches each new scan against this id with String.equals, and a reply
     * without an id gives "0".
     */
    private String product_id;
    private String product_name;
    private String product_image_url;
    private String product_brand;
    private String product_size;
    private String product_unit_name;
    /**
     * Set from the reply's mrp and parsed with Double.parseDouble for the total, so text like
     * "49.50" counts and "" does not.
     */
    private String product_price;
    /**
     * Must be whole-number text, because ScanCartActivity raises it with Integer.parseInt; "1.0"
     * or a blank here would throw there.
     */
    private String product_qty;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_image_url() {
        return product_image_url;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }

    public String getProduct_brand() {
        return product_brand;
    }

    public void setProduct_brand(String product_brand) {
        this.product_brand = product_brand;
    }

    public String getProduct_size() {
        return product_size;
    }

    public void setProduct_size(String product_size) {
        this.product_size = product_size;
    }

    public String getProduct_unit_name() {
        return product_unit_name;
    }

    public void setProduct_unit_name(String product_unit_name) {
        this.product_unit_name = product_unit_name;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_qty() {
        return product_qty;
    }

    public void setProduct_qty(String product_qty) {
        this.product_qty = product_qty;
    }
}
