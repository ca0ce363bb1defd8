/*
 * Holds one catalog entry as seven String fields with plain getters and setters; nothing is
 * validated or converted, so prices, size and image URL reach callers exactly as set and stay null
 * until set.
 */
package in.shopview.shopviewseller.models;

/**
 * One catalog entry of a store: an image with its price, offer price, size and unit.
 */
public class Catalog {

    private String catalog_id;
    private String catalog_description;
    /**
     * Both prices are text, so a caller must parse them before comparing the offer price with the
     * regular price.
     */
    private String catalog_price;
    private String offer_price;
    private String catalog_image_url;
    /**
     * Size and unit are separate strings; nothing here joins them.
     */
    private String size;
    private String unit;

    public String getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(String catalog_id) {
        this.catalog_id = catalog_id;
    }

    public String getCatalog_description() {
        return catalog_description;
    }

    public void setCatalog_description(String catalog_description) {
        this.catalog_description = catalog_description;
    }

    public String getCatalog_price() {
        return catalog_price;
    }

    public void setCatalog_price(String catalog_price) {
        this.catalog_price = catalog_price;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public void setOffer_price(String offer_price) {
        this.offer_price = offer_price;
    }

    public String getCatalog_image_url() {
        return catalog_image_url;
    }

    public void setCatalog_image_url(String catalog_image_url) {
        this.catalog_image_url = catalog_image_url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
