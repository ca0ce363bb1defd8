/*
 * Holds one complaint summary as six Strings with plain getters and setters; each field is null
 * until set, and no value is parsed or checked.
 */
package in.shopview.shopviewseller.models;

/**
 * One complaint of a store's complaint list (ComplaintListingActivity, ComplaintsAdapter).
 */
public class Complaints {

    /**
     * complaint_id and complaint_num are separate fields; setting one does not change the other.
     */
    private String complaint_id;
    private String complaint_num;
    private String complaint_subject;
    /**
     * Compared as text, so callers must match status labels exactly as stored.
     */
    private String complaint_status;
    private String customer_name;
    /**
     * Kept as text; sorting the list by this date needs parsing outside this class.
     */
    private String date_modify;

    public String getComplaint_id() {
        return complaint_id;
    }

    public void setComplaint_id(String complaint_id) {
        this.complaint_id = complaint_id;
    }

    public String getComplaint_num() {
        return complaint_num;
    }

    public void setComplaint_num(String complaint_num) {
        this.complaint_num = complaint_num;
    }

    public String getComplaint_subject() {
        return complaint_subject;
    }

    public void setComplaint_subject(String complaint_subject) {
        this.complaint_subject = complaint_subject;
    }

    public String getComplaint_status() {
        return complaint_status;
    }

    public void setComplaint_status(String complaint_status) {
        this.complaint_status = complaint_status;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getDate_modify() {
        return date_modify;
    }

    public void setDate_modify(String date_modify) {
        this.date_modify = date_modify;
    }
}
