/*
 * Tests the store-details step of registration. @Before saves a signed-in Seller and fills
 * GlobalData.businessTypes with four types, and open() starts the screen for a given type id and
 * name. On next, valid fields are written to default SharedPreferences under temp_ keys and
 * StoreLocationSetActivity starts; if a field is invalid, the first one gets the error background
 * instead. Type 20 makes the type field an editable autocomplete whose typed name is mapped back
 * to a listed id. Type 21 relabels the name field and shows a speciality field.
 */
package in.shopview.shopviewseller.store_registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.BusinessType;
import in.shopview.shopviewseller.models.Seller;
import in.shopview.shopviewseller.utilities.GlobalData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddStoreDetailsActivityTest {

    private AddStoreDetailsActivity activity;

    /** The signed-in seller, and the business types the type screen loaded. */
    @Before
    public void signedIn() {
        Seller seller = new Seller();
        // The seller's name, mobile and email prefill the contact fields and are copied into the
        // temp_ preferences.
        seller.setSeller_id("1");
        seller.setSeller_name("Asha Rao");
        seller.setMobile("9000000001");
        seller.setEmail("asha@seller.example");
        seller.save();
        // A fresh list each time, so types from an earlier test do not pile up in the shared
        // static.
        GlobalData.businessTypes = new ArrayList<>();
        // Id and name pairs; ids 20 and 21 take their own paths below, and 21 is not in this list.
        String[][] types = {{"1", "Grocery"}, {"2", "Fruits & Vegetables"}, {"4", "Bakery"}, {"20", "Others"}};
        for (String[] type : types) {
            BusinessType businessType = new BusinessType();
            businessType.setId(type[0]);
            businessType.setCategoryName(type[1]);
            GlobalData.businessTypes.add(businessType);
        }
    }

    private void open(String typeId, String typeName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddStoreDetailsActivity.class)
                .putExtra("store_type_id", typeId).putExtra("store_type_name", typeName);
        activity = Robolectric.buildActivity(AddStoreDetailsActivity.class, intent).setup().get();
    }

    private TextView field(int id) {
        return (TextView) activity.findViewById(id);
    }

    private String pref(String key) {
        // Returns null for a key the screen did not write.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null);
    }

    private int background(int id) {
        // getCreatedFromResId tells which drawable, bg_edit_text or bg_edit_text_error, the
        // background came from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theDetailsAreKeptAndTheMapStepOpens() {
        open("4", "Bakery");
        // A listed type other than 20 fills the type field with its own name and disables it.
        assertEquals("Bakery", field(R.id.store_other_name).getText().toString());
        assertFalse(field(R.id.store_other_name).isEnabled());
        assertEquals("Asha Rao", field(R.id.edt_contact_name).getText().toString());
        field(R.id.edt_store_name).setText("Asha Cakes");
        activity.onNextClick(null);
        // The map step starts only after every field passes, and the details are stored first so
        // the later steps can read them.
        assertEquals(StoreLocationSetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Bakery", pref("temp_other_store_type_name"));
        assertEquals("Asha Cakes", pref("temp_store_name"));
        assertEquals("Asha Rao", pref("temp_owner_name"));
        assertEquals("9000000001", pref("temp_contact_mobile"));
        assertEquals("asha@seller.example", pref("temp_contact_email"));
    }

    @Test
    public void theFirstBadFieldIsMarkedAndTheScreenStays() {
        open("4", "Bakery");
        // With every field empty, only the store name is marked, so checking stops at the first
        // failure.
        activity.onNextClick(null);
        assertEquals(R.drawable.bg_edit_text_error, background(R.id.edt_store_name));
        field(R.id.edt_store_name).setText("Asha Cakes");
        field(R.id.edt_contact_email).setText("asha.seller.example");
        activity.onNextClick(null);
        // The fixed field goes back to bg_edit_text while the email without an @ is marked in its
        // place.
        assertEquals(R.drawable.bg_edit_text, background(R.id.edt_store_name));
        assertEquals(R.drawable.bg_edit_text_error, background(R.id.edt_contact_email));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void othersTakesTheIdOfATypedListedType() {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Preset before open, so the preferences already name type 20 when the screen starts.
        prefs.putString("temp_store_type_id", "20").putString("temp_store_type_name", "Others").commit();
        open("20", "Others");
        AutoCompleteTextView type = (AutoCompleteTextView) field(R.id.store_other_name);
        assertTrue(type.isEnabled());
        // The autocomplete offers 3 of the 4 loaded types.
        assertEquals(3, type.getAdapter().getCount());
        type.setText("Grocery");
        field(R.id.edt_store_name).setText("Asha Corner");
        activity.onNextClick(null);
        // A listed name typed under Others stores that type's own id, 1 for Grocery, not 20.
        assertEquals("1", pref("temp_store_type_id"));
        assertEquals("Grocery", pref("temp_store_type_name"));
    }

    @Test
    public void typeTwentyOneAsksForABusinessAndItsSpeciality() {
        open("21", "Services");
        assertEquals("Business Name", field(R.id.label_store_name).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_store_speciality).getVisibility());
        // The type field starts empty and editable for type 21, and the typed name is kept as is.
        assertEquals("", field(R.id.store_other_name).getText().toString());
        field(R.id.store_other_name).setText("Tailoring");
        field(R.id.edt_store_name).setText("Asha Stitches");
        field(R.id.edt_store_speciality).setText("Bridal wear");
        activity.onNextClick(null);
        // The typed type and speciality are kept under temp_other_store_type_name and
        // temp_business_speciality.
        assertEquals("Tailoring", pref("temp_other_store_type_name"));
        assertEquals("Bridal wear", pref("temp_business_speciality"));
    }
}
