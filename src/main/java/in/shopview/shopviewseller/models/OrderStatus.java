/*
 * Holds an order status id, name and mod as Strings; equality and hashing use only status_id, so
 * the name and mod are ignored when statuses are compared.
 */
package in.shopview.shopviewseller.models;

/**
 * One order status of the master list: its id, name and the mod sent to order-status-change.
 */
public class OrderStatus {

    private String status_id;
    private String status_name;
    private String mod_name;


    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getMod_name() {
        return mod_name;
    }

    public void setMod_name(String mod_name) {
        this.mod_name = mod_name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OrderStatus)) return false;
        // String.valueOf turns a null id into "null", so two statuses with null ids are equal; any
        // non-OrderStatus, including null, is not.
        return String.valueOf(status_id).equals(String.valueOf(((OrderStatus) o).status_id));
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf form as equals, so equal statuses hash alike in sets and
        // maps.
        return String.valueOf(status_id).hashCode();
    }
}
