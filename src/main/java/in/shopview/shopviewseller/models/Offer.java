/*
 * Holds one offer's id, image URL, expiry and approval status as Strings with plain getters and
 * setters; nothing is parsed or checked.
 */
package in.shopview.shopviewseller.models;

/**
 * One offer of a store: its banner image, expiry date ("yyyy-MM-dd") and approval status ("0"
 * pending, "1" approved, "2" denied).
 */
public class Offer {

    private String offer_id;
    private String offer_image_url;
    /**
     * Kept as text; comparing it with today needs parsing outside this class.
     */
    private String expires_on;
    /**
     * Compared as text, so callers must match "0", "1" and "2" as strings, not numbers.
     */
    private String approval_status;

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getOffer_image_url() {
        return offer_image_url;
    }

    public void setOffer_image_url(String offer_image_url) {
        this.offer_image_url = offer_image_url;
    }

    public String getExpires_on() {
        return expires_on;
    }

    public void setExpires_on(String expires_on) {
        this.expires_on = expires_on;
    }

    public String getApproval_status() {
        return approval_status;
    }

    public void setApproval_status(String approval_status) {
        this.approval_status = approval_status;
    }
}
