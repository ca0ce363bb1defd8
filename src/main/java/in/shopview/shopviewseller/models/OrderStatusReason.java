/*
 * Holds a reason id and name; equality and hashing use only reason_id, so two reasons with the
 * same id but different names are equal.
 */
package in.shopview.shopviewseller.models;

/**
 * One reason of the cancel, decline or delay lists of the master list.
 */
public class OrderStatusReason {

    private String reason_id;
    private String reason_name;


    public String getReason_id() {
        return reason_id;
    }

    public void setReason_id(String reason_id) {
        this.reason_id = reason_id;
    }

    public String getReason_name() {
        return reason_name;
    }

    public void setReason_name(String reason_name) {
        this.reason_name = reason_name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OrderStatusReason)) return false;
        // A null id becomes "null" through String.valueOf, so two reasons with null ids compare
        // equal.
        return String.valueOf(reason_id).equals(String.valueOf(((OrderStatusReason) o).reason_id));
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal reasons land in the same hash bucket.
        return String.valueOf(reason_id).hashCode();
    }
}
