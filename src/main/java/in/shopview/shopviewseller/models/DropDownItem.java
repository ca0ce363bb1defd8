package in.shopview.shopviewseller.models;

/**
 * One row of the popup built by GlobalMethods.setPopUpWindow: an id and the name shown.
 */
public class DropDownItem {

    private String id;
    private String name;

    /**
     * Both values are fixed once built, because there are no setters.
     */
    public DropDownItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
