/*
 * Holds an area's id, name, selection flag, charge and currency symbol, all as Strings with plain
 * getters and setters; nothing is parsed or checked, so each field is null until set.
 */
package in.shopview.shopviewseller.models;

/**
 * A delivery area of a city: its selection state (display_status "Yes"/"No") on the shipping-area
 * screens and its charge on the shipping-charge screens.
 */
public class Area {

    private String area_id;
    private String area_name;
    /**
     * Compared as text, so callers must match "Yes" and "No" exactly as stored.
     */
    private String display_status;
    /**
     * Kept as text; callers must parse it before adding or comparing charges.
     */
    private String shipping_charges;
    private String currency_symbol;

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getDisplay_status() {
        return display_status;
    }

    public void setDisplay_status(String display_status) {
        this.display_status = display_status;
    }

    public String getShipping_charges() {
        return shipping_charges;
    }

    public void setShipping_charges(String shipping_charges) {
        this.shipping_charges = shipping_charges;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }
}
