/*
 * Holds one review row as the server sends it, with every field kept as text, including rating and
 * date_added. Identity rests only on review_id, because equals and hashCode both read that field
 * alone. So a HashSet, or a list's contains, treats two rows with the same id as one, even when
 * their other fields differ.
 */
package in.shopview.shopviewseller.models;

/**
 * One row of the review lists: a customer review, or (type "summary_rating") the store's rating
 * summary kept as JSON text in review_description. Two reviews are the same when their ids are,
 * so a page that comes back again adds no rows.
 */
public class Review {

    /**
     * This is the only key of equals and hashCode, and a row whose id stays null matches no other
     * Review, only itself.
     */
    private String review_id;
    private String product_id;
    private String customer_id;
    private String customer_name;
    private String review_title;
    private String review_description;
    private String customer_mobile;
    /**
     * Kept as text, and nothing here parses or bounds it.
     */
    private String rating;
    private String date_added;
    private String editable;
    private String approval_status;
    private String type;

    public String getReview_id() {
        return review_id;
    }

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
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

    public String getReview_title() {
        return review_title;
    }

    public void setReview_title(String review_title) {
        this.review_title = review_title;
    }

    public String getReview_description() {
        return review_description;
    }

    public void setReview_description(String review_description) {
        this.review_description = review_description;
    }

    public String getCustomer_mobile() {
        return customer_mobile;
    }

    public void setCustomer_mobile(String customer_mobile) {
        this.customer_mobile = customer_mobile;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public String getApproval_status() {
        return approval_status;
    }

    public void setApproval_status(String approval_status) {
        this.approval_status = approval_status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // The same-instance check comes first, so even a review with a null id equals itself.
        if (this == o) return true;
        // The instanceof check also lets a subclass instance compare equal when its id matches.
        if (!(o instanceof Review)) return false;
        // A null id on this side gives false, and a null id on the other side also gives false
        // through String.equals: "7" against null is not equal.
        return review_id != null && review_id.equals(((Review) o).review_id);
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, and equal ids give equal String hashes, which keeps hashed
        // collections in step with equals.
        return review_id == null ? 0 : review_id.hashCode();
    }
}
