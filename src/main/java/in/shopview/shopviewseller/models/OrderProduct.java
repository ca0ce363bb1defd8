/*
 * Holds one ordered product as nine Strings with plain getters and setters; each field is null
 * until set, and no value is parsed, checked or derived from another.
 */
package in.shopview.shopviewseller.models;

/**
 * One product of an order (OrderProductsFragment, OrderProductAdapter).
 */
public class OrderProduct {

    private String product_name;
    private String product_brand;
    /**
     * Price and quantity are both text; a line total needs both parsed first, for example "25.50"
     * times "2" gives 51.00.
     */
    private String product_price;
    private String product_quantity;
    /**
     * Size and unit are separate strings; nothing here joins them.
     */
    private String product_size;
    private String product_size_unit;
    private String product_image_url;
    /**
     * SKU and UPC are separate identifiers; neither is filled from the other.
     */
    private String product_sku;
    private String product_upc;


    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_brand() {
        return product_brand;
    }

    public void setProduct_brand(String product_brand) {
        this.product_brand = product_brand;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_quantity() {
        return product_quantity;
    }

    public void setProduct_quantity(String product_quantity) {
        this.product_quantity = product_quantity;
    }

    public String getProduct_size() {
        return product_size;
    }

    public void setProduct_size(String product_size) {
        this.product_size = product_size;
    }

    public String getProduct_size_unit() {
        return product_size_unit;
    }

    public void setProduct_size_unit(String product_size_unit) {
        this.product_size_unit = product_size_unit;
    }

    public String getProduct_image_url() {
        return product_image_url;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public void setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
    }

    public String getProduct_upc() {
        return product_upc;
    }

    public void setProduct_upc(String product_upc) {
        this.product_upc = product_upc;
    }
}
