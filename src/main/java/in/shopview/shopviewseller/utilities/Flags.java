package in.shopview.shopviewseller.utilities;

/**
 * Flags one screen raises so that another one reloads its list.
 */
public class Flags {

    /**
     * These are static, so they last only while the process lives; a restart brings them back to
     * false.
     */
    public static boolean LIST_NEED_REFRESH = false;

    public static boolean INVENTORY_LIST_NEED_REFRESH = false;
}
