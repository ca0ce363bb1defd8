package in.shopview.shopviewseller.models;

/**
 * A business type offered when adding a store, with the icon and colour it is shown in.
 */
public class BusinessType {

    private String id;
    private String categoryName;
    /**
     * Held as an int rather than a name or URL. It is 0 until set.
     */
    private int categoryImage;
    /**
     * Also an int, and also 0 until set.
     */
    private int categoryColor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(int categoryImage) {
        this.categoryImage = categoryImage;
    }

    public int getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(int categoryColor) {
        this.categoryColor = categoryColor;
    }
}
