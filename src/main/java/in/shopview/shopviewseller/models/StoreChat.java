/*
 * Holds one chat-list customer as three text fields with getters and setters and no logic.
 * customerImage is kept exactly as the caller sets it.
 */
package in.shopview.shopviewseller.models;

/**
 * One customer of a store's chat list (activities.StoreChatList, ChatListAdapter).
 */
public class StoreChat {

    /**
     * A text id that nothing here checks or compares.
     */
    private String customerId;
    private String customerName;
    private String customerImage;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerImage() {
        return customerImage;
    }

    public void setCustomerImage(String customerImage) {
        this.customerImage = customerImage;
    }
}
