package in.shopview.shopviewseller;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Test helper: rows of a list and texts on a screen. */
public final class Screens {

    /**
     * Static helpers only; never instantiated.
     */
    private Screens() {
    }

    /** Lays the list out so that its rows exist, and gives row {@code position}. */
    public static View row(RecyclerView list, int position) {
        // Exact 1080 by 20000 pixels, so every row within that height gets a view holder; a row
        // lower down gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of one view of each row, e.g. the product names. */
    public static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Lays the list out again for every row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i), id));
        return out;
    }

    /** Whether a visible text on the screen (a Snackbar included) reads {@code text}. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // A hidden view hides its whole subtree, so its children are not searched.
        if (view.getVisibility() != View.VISIBLE) return false;
        // The whole text must match, not part of it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Signs a store in as SignInActivity does: a seller-login request, its reply's data saved as default pref "details". */
    public static void signIn(String user, String password) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL("https://console.sellerhub.example/sapi/v3/seller-login/" + user + "/1/App").openConnection();
        // With output enabled, HttpURLConnection sends a POST with the password as the form body.
        login.setDoOutput(true);
        login.getOutputStream().write(("password=" + password).getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an error status, so a refused login fails the caller and
        // nothing is saved.
        try (InputStream in = login.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // commit writes before returning, so the details are saved before the caller opens a
            // screen.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("details", reply.getJSONObject("data").toString()).commit();
        }
    }
}
