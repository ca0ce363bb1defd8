/*
 * Carries one home tile's data through plain getters and setters with no checks. Every field
 * except the tile flag is text, returned exactly as it was set, and an unset field reads as null.
 */
package in.shopview.shopviewseller.models;

/**
 * One tile of the seller's home: a store of the seller, or (store false) the add-store tile.
 */
public class SellerStore {

    /**
     * A boolean defaults to false, so a new SellerStore counts as the add-store tile until
     * setStore(true) is called. Its text fields stay null unless they are set.
     */
    private boolean store;
    private String store_id;
    private String store_name;
    private String business_type_name;
    private String address;
    /**
     * live_status and approval_status are kept as raw text, and nothing here compares them against
     * any fixed set of values.
     */
    private String live_status;
    private String approval_status;
    /**
     * username and password are held like every other field, stored and returned as given with no
     * encoding or check.
     */
    private String username;
    private String password;

    public boolean isStore() {
        return store;
    }

    public void setStore(boolean store) {
        this.store = store;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getBusiness_type_name() {
        return business_type_name;
    }

    public void setBusiness_type_name(String business_type_name) {
        this.business_type_name = business_type_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLive_status() {
        return live_status;
    }

    public void setLive_status(String live_status) {
        this.live_status = live_status;
    }

    public String getApproval_status() {
        return approval_status;
    }

    public void setApproval_status(String approval_status) {
        this.approval_status = approval_status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
