package in.shopview.shopviewseller.utilities;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Helper {

    /**
     * Rewrites a date from one SimpleDateFormat pattern to another, for example "2024-03-05" from
     * "yyyy-MM-dd" to "dd-MMM-yyy" gives "05-Mar-2024". A date that is missing or does not match
     * fromPattern is returned unchanged.
     */
    public static String changeDateFormate(String date, String fromPattern, String toPattern) {
        try {
            // Locale.ENGLISH keeps month names such as "Mar" parsed and printed in English
            // whatever the device language is. A null date or an invalid pattern also ends in the
            // catch.
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
            SimpleDateFormat to = new SimpleDateFormat(toPattern, Locale.ENGLISH);
            return to.format(from.parse(date));
        } catch (Exception e) {
            return date;
        }
    }
}
