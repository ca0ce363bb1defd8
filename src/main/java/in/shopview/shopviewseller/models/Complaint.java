/*
 * Holds one complaint's customer name, status, title, date and text as Strings with plain getters
 * and setters; nothing is parsed or checked, and each field is null until set.
 */
package in.shopview.shopviewseller.models;

/**
 * One complaint as ComplaintAdapter shows it: who filed it, its reply status ("Not Replied",
 * "Replied", ...), title, date and text.
 */
public class Complaint {

    private String complaint_customer_name;
    /**
     * Compared as text, so callers must match each status label exactly as stored.
     */
    private String complaint_status;
    private String complaint_title;
    /**
     * Kept as text; any ordering or formatting by date needs parsing outside this class.
     */
    private String complaint_date;
    private String complaint_text;

    public String getComplaint_customer_name() {
        return complaint_customer_name;
    }

    public void setComplaint_customer_name(String complaint_customer_name) {
        this.complaint_customer_name = complaint_customer_name;
    }

    public String getComplaint_status() {
        return complaint_status;
    }

    public void setComplaint_status(String complaint_status) {
        this.complaint_status = complaint_status;
    }

    public String getComplaint_title() {
        return complaint_title;
    }

    public void setComplaint_title(String complaint_title) {
        this.complaint_title = complaint_title;
    }

    public String getComplaint_date() {
        return complaint_date;
    }

    public void setComplaint_date(String complaint_date) {
        this.complaint_date = complaint_date;
    }

    public String getComplaint_text() {
        return complaint_text;
    }

    public void setComplaint_text(String complaint_text) {
        this.complaint_text = complaint_text;
    }
}
