/*
 * Holds a category id and name as Strings with plain accessors; both stay null until set, and
 * neither is checked.
 */
package in.shopview.shopviewseller.models;

/**
 * One catalog category of a store.
 */
public class CatalogCategory {

    private String catId;
    private String catName;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }
}
