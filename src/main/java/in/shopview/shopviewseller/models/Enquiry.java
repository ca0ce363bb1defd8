/*
 * Holds one enquiry summary as eight Strings with plain getters and setters; no value is parsed or
 * checked.
 */
package in.shopview.shopviewseller.models;

/**
 * One customer enquiry of a store's enquiry list (QueryListingActivity, EnquiryAdapter).
 */
public class Enquiry {

    private String enquiry_id;
    private String enquiry_num;
    private String enquiry_title;
    /**
     * Starts as an empty string, so getEnquiry_status returns "" rather than null until it is set;
     * setEnquiry_status(null) can still make it null.
     */
    private String enquiry_status = "";
    /**
     * Null until set, like each other field except enquiry_status.
     */
    private String customer_id;
    private String customer_name;
    private String store_id;
    /**
     * Kept as text; any ordering by date needs parsing outside this class.
     */
    private String date_modify;

    public String getEnquiry_id() {
        return enquiry_id;
    }

    public void setEnquiry_id(String enquiry_id) {
        this.enquiry_id = enquiry_id;
    }

    public String getEnquiry_num() {
        return enquiry_num;
    }

    public void setEnquiry_num(String enquiry_num) {
        this.enquiry_num = enquiry_num;
    }

    public String getEnquiry_title() {
        return enquiry_title;
    }

    public void setEnquiry_title(String enquiry_title) {
        this.enquiry_title = enquiry_title;
    }

    public String getEnquiry_status() {
        return enquiry_status;
    }

    public void setEnquiry_status(String enquiry_status) {
        this.enquiry_status = enquiry_status;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getDate_modify() {
        return date_modify;
    }

    public void setDate_modify(String date_modify) {
        this.date_modify = date_modify;
    }
}
