/*
 * Holds one subcategory with plain getters and setters. display_status is stored as given and
 * category_sorting as an int.
 */
package in.shopview.shopviewseller.models;

/**
 * A subcategory inside a store category; display_status "Yes"/"No" says whether the store shows it.
 */
public class SubCategory {

    /**
     * This field can only be set here, since no getter in this class reads it back.
     */
    private String parent_category_id;
    private String sub_category_id;
    private String sub_category_name;
    private String display_status;
    /**
     * A primitive int, so an unset sorting value reads as 0 rather than null.
     */
    private int category_sorting;

    public void setParent_category_id(String parent_category_id) {
        this.parent_category_id = parent_category_id;
    }

    public String getSub_category_id() {
        return sub_category_id;
    }

    public void setSub_category_id(String sub_category_id) {
        this.sub_category_id = sub_category_id;
    }

    public String getSub_category_name() {
        return sub_category_name;
    }

    public void setSub_category_name(String sub_category_name) {
        this.sub_category_name = sub_category_name;
    }

    public String getDisplay_status() {
        return display_status;
    }

    /**
     * There is no check that the value is "Yes" or "No", so any text is kept.
     */
    public void setDisplay_status(String display_status) {
        this.display_status = display_status;
    }

    public int getCategory_sorting() {
        return category_sorting;
    }

    public void setCategory_sorting(int category_sorting) {
        this.category_sorting = category_sorting;
    }
}
