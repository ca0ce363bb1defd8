/*
 * Holds a category's id, name, display flag, sort position and subcategory list, with plain
 * getters and setters and no checks.
 */
package in.shopview.shopviewseller.models;

import java.util.ArrayList;

/**
 * A store category with its subcategories; display_status "Yes"/"No" says whether the store shows
 * it.
 */
public class Category {

    private String category_id;
    private String category_name;
    /**
     * Compared as text, so callers must match "Yes" and "No" exactly as stored.
     */
    private String display_status;
    /**
     * An int that defaults to 0 until set, so unsorted categories all share position 0.
     */
    private int category_sorting;
    /**
     * Null until setSubCategories is called, not an empty list, so callers must check for null
     * before iterating.
     */
    private ArrayList<SubCategory> subCategories;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getDisplay_status() {
        return display_status;
    }

    public void setDisplay_status(String display_status) {
        this.display_status = display_status;
    }

    public int getCategory_sorting() {
        return category_sorting;
    }

    public void setCategory_sorting(int category_sorting) {
        this.category_sorting = category_sorting;
    }

    public ArrayList<SubCategory> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(ArrayList<SubCategory> subCategories) {
        this.subCategories = subCategories;
    }
}
