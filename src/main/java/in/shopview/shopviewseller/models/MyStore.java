/*
 * Holds one store's id, name and business type name as Strings with plain getters and setters;
 * each is null until set, and none is checked.
 */
package in.shopview.shopviewseller.models;

/**
 * One store of a multi-store sign-in, as the store chooser lists it.
 */
public class MyStore {

    /**
     * The id is kept apart from the display name, so the name can be shown while the id is used as
     * the key.
     */
    private String my_store_id;
    private String my_store_name;
    private String my_store_business_type_name;

    public String getMy_store_id() {
        return my_store_id;
    }

    public void setMy_store_id(String my_store_id) {
        this.my_store_id = my_store_id;
    }

    public String getMy_store_name() {
        return my_store_name;
    }

    public void setMy_store_name(String my_store_name) {
        this.my_store_name = my_store_name;
    }

    public String getMy_store_business_type_name() {
        return my_store_business_type_name;
    }

    public void setMy_store_business_type_name(String my_store_business_type_name) {
        this.my_store_business_type_name = my_store_business_type_name;
    }
}
