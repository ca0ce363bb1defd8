package in.shopview.shopviewseller.models;

/**
 * One item of an item-list order: its name, the cost the store sets, and whether it is available.
 */
public class ItemListProduct {

    private String productName;
    /**
     * A new item starts available with an empty cost, so the store only has to fill in prices and
     * uncheck missing items.
     */
    private String productCost = "";
    private boolean available = true;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCost() {
        return productCost;
    }

    public void setProductCost(String productCost) {
        this.productCost = productCost;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
