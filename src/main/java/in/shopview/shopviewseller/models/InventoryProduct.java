/*
 * Holds one stock row as twenty Strings plus a Bitmap, each with a plain getter and setter. No
 * value is parsed, checked or kept in step with another field, so each pair of saved and pending
 * values changes only when its own setter is called.
 */
package in.shopview.shopviewseller.models;

import android.graphics.Bitmap;

/**
 * One stock row of a store: the product, its prices, the saved and the pending quantity and
 * availability, and a picture picked on the device before it is uploaded.
 */
public class InventoryProduct {

    private String product_id;
    private String product_name;
    private String product_brand;
    private String product_size;
    private String product_unit_name;
    /**
     * The four price fields are separate strings; none is derived from another, and each must be
     * parsed before any arithmetic.
     */
    private String product_mrp;
    private String product_price;
    private String sell_price;
    private String purchase_price;
    /**
     * Kept as text; a caller must parse it to compare it with product_new_qty or to add to it.
     */
    private String product_available_qty;
    /**
     * Independent of product_available_qty; setting it does not change the available quantity.
     */
    private String product_new_qty;
    private String inventory_id;
    /**
     * A String like the other fields; any threshold check against the quantity is done by callers
     * after parsing both.
     */
    private String inventory_alert;
    /**
     * old_availability and new_availability are separate strings; callers compare them to see
     * whether availability was changed.
     */
    private String old_availability;
    private String new_availability;
    private String link_pro_id;
    private String sku;
    private String main_category;
    private String sub_category;
    /**
     * product_image holds a string, and bitmap holds decoded pixels; setting one does not clear or
     * update the other.
     */
    private String product_image;
    /**
     * Holds the decoded image in memory for as long as this object is kept; it is null until
     * setBitmap is called.
     */
    private Bitmap bitmap;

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

    public String getProduct_mrp() {
        return product_mrp;
    }

    public void setProduct_mrp(String product_mrp) {
        this.product_mrp = product_mrp;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getSell_price() {
        return sell_price;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    public String getPurchase_price() {
        return purchase_price;
    }

    public void setPurchase_price(String purchase_price) {
        this.purchase_price = purchase_price;
    }

    public String getProduct_available_qty() {
        return product_available_qty;
    }

    public void setProduct_available_qty(String product_available_qty) {
        this.product_available_qty = product_available_qty;
    }

    public String getProduct_new_qty() {
        return product_new_qty;
    }

    public void setProduct_new_qty(String product_new_qty) {
        this.product_new_qty = product_new_qty;
    }

    public String getInventory_id() {
        return inventory_id;
    }

    public void setInventory_id(String inventory_id) {
        this.inventory_id = inventory_id;
    }

    public String getInventory_alert() {
        return inventory_alert;
    }

    public void setInventory_alert(String inventory_alert) {
        this.inventory_alert = inventory_alert;
    }

    public String getOld_availability() {
        return old_availability;
    }

    public void setOld_availability(String old_availability) {
        this.old_availability = old_availability;
    }

    public String getNew_availability() {
        return new_availability;
    }

    public void setNew_availability(String new_availability) {
        this.new_availability = new_availability;
    }

    public String getLink_pro_id() {
        return link_pro_id;
    }

    public void setLink_pro_id(String link_pro_id) {
        this.link_pro_id = link_pro_id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getMain_category() {
        return main_category;
    }

    public void setMain_category(String main_category) {
        this.main_category = main_category;
    }

    public String getSub_category() {
        return sub_category;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
