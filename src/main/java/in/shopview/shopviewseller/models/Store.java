package in.shopview.shopviewseller.models;

/**
 * A store as the shops dashboard lists it.
 */
public class Store {

    /**
     * This field has no setter, so nothing in this class changes it.
     */
    private String store_name;

    public String getStore_name() {
        return store_name;
    }
}
