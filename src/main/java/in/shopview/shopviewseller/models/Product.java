package in.shopview.shopviewseller.models;

/**
 * A product as the product list shows it: name, brand, price, size with its unit and the
 * quantity in stock.
 */
public class Product {

    /**
     * All values are kept as text, price and quantity included; nothing here checks that they hold
     * numbers.
     */
    private String product_name;
    private String product_brand;
    private String product_price;
    private String product_size;
    private String product_size_unit;
    private String product_quantity;

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_brand() {
        return product_brand;
    }

    public String getProduct_price() {
        return product_price;
    }

    public String getProduct_size() {
        return product_size;
    }

    public String getProduct_size_unit() {
        return product_size_unit;
    }

    public String getProduct_quantity() {
        return product_quantity;
    }
}
