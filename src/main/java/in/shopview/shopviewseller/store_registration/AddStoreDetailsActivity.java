/*
 * Collects store details during registration, using the store type id and name from the launching
 * intent and the business type list that the previous screen placed in GlobalData. initViews
 * prefills the contact fields from the first locally stored Seller row, builds the suggestion list
 * for the type field, and reshapes the form for type ids "20" and "21". onNextClick checks the
 * fields from top to bottom and writes each valid value to shared preferences under a "temp_" key
 * before checking the next one. It opens StoreLocationSetActivity only when every check passes.
 */
package in.shopview.shopviewseller.store_registration;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.activeandroid.query.Select;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.models.Seller;
import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.RegularTextView;

import java.util.ArrayList;
import java.util.List;

public class AddStoreDetailsActivity extends AppCompatActivity {

    private EditText edt_store_name , edt_owner_name , edt_contact_name , edt_contact_mobile , edt_contact_email ;
    private AutoCompleteTextView store_other_name ;
    private RegularTextView showLess , showMore  ;
    private LinearLayout moreDetailsView ;
    private RegularTextView edt_store_speciality_label , label_store_type , label_store_name ;
    private EditText edt_store_speciality ;

    /**
     * Suggestions for store_other_name, built from GlobalData.businessTypes minus any entry named
     * "Others" (ignoring case) and emptied for type id "21"; onNextClick also uses it to decide
     * whether typed text names a known type.
     */
    private ArrayList<String> businessTypeNames ;
    /**
     * Both values come from intent extras in onCreate and are read by initViews and onNextClick,
     * so they must be set before either runs.
     */
    private String store_type_name ;
    private String store_type_id ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_store_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The extras must contain "store_type_id", because initViews calls equalsIgnoreCase on it
        // and a missing value would throw there.
        Bundle bundle = getIntent().getExtras();
        store_type_name = bundle.getString("store_type_name") ;
        store_type_id = bundle.getString("store_type_id") ;

        initViews();
    }


    private void initViews() {

        store_other_name = (AutoCompleteTextView) findViewById(R.id.store_other_name);
        edt_store_name = (EditText) findViewById(R.id.edt_store_name);
        edt_owner_name = (EditText) findViewById(R.id.edt_owner_name);
        edt_contact_name = (EditText) findViewById(R.id.edt_contact_name);
        edt_contact_mobile = (EditText) findViewById(R.id.edt_contact_mobile);
        edt_contact_email = (EditText) findViewById(R.id.edt_contact_email);

        showLess = (RegularTextView) findViewById(R.id.showLess);
        showMore = (RegularTextView) findViewById(R.id.showMore);
        moreDetailsView = (LinearLayout) findViewById(R.id.moreDetailsView);

        edt_store_speciality = (EditText) findViewById(R.id.edt_store_speciality);
        edt_store_speciality_label = (RegularTextView) findViewById(R.id.edt_store_speciality_label);

        label_store_type = (RegularTextView) findViewById(R.id.label_store_type);
        label_store_name = (RegularTextView) findViewById(R.id.label_store_name);

        // Prefill runs before the type-specific branches below, which only touch the type and name
        // fields, so the prefilled contact values are kept.
        preFillValues();

        businessTypeNames = new ArrayList<>() ;

        // GlobalData.businessTypes is filled by AddStoreTypeActivity before it launches this
        // screen; if it were null, this loop would throw.
        for (int i = 0; i < GlobalData.businessTypes.size(); i++) {

            if(!GlobalData.businessTypes.get(i).getCategoryName().equalsIgnoreCase("Others")) {
                businessTypeNames.add(GlobalData.businessTypes.get(i).getCategoryName());
            }

        }
        // For any id other than "20", the type field shows the chosen type name and is locked. Id
        // "20" leaves the field empty and editable, with suggestions, so the user can type a type.
        if(!store_type_id.equalsIgnoreCase("20")){
            store_other_name.setText(store_type_name);
            store_other_name.setEnabled(false);
            edt_store_name.requestFocus();
        }

        // This check runs after the lock above, so for id "21" it undoes the lock: it clears and
        // re-enables the type field, drops every suggestion, relabels the fields as Business ones
        // and shows the speciality input. Every other id hides that input.
        if(store_type_id.equalsIgnoreCase("21")){
            edt_store_speciality_label.setVisibility(View.VISIBLE);
            edt_store_speciality.setVisibility(View.VISIBLE);
            store_other_name.setText("");
            store_other_name.requestFocus();
            store_other_name.setEnabled(true);
            businessTypeNames.clear();
            label_store_type.setText("Business Type");
            label_store_name.setText("Business Name");
            edt_store_name.setHint("Business Name");
            store_other_name.setHint("Business Type");
        }else{
            edt_store_speciality_label.setVisibility(View.GONE);
            edt_store_speciality.setVisibility(View.GONE);
        }

        // Animates the extra details section into view and hides this toggle; showLess hides the
        // section again without any animation.
        showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(AddStoreDetailsActivity.this, R.anim.up_from_bottom);
                moreDetailsView.startAnimation(anim);
                moreDetailsView.setVisibility(View.VISIBLE);
                showMore.setVisibility(View.GONE);
            }
        });

        showLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreDetailsView.setVisibility(View.GONE);
                showMore.setVisibility(View.VISIBLE);
            }
        });



        // The adapter is built over businessTypeNames as it stands at this point, so after the
        // clear for id "21" the dropdown offers nothing.
        ArrayAdapter adapter = new ArrayAdapter
                (this ,android.R.layout.simple_dropdown_item_1line, businessTypeNames);
        store_other_name.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public void onNextClick(View view) {

        // All backgrounds are reset first, so only the field that fails on this attempt shows the
        // error drawable.
        store_other_name.setBackgroundResource(R.drawable.bg_edit_text) ;
        edt_store_name.setBackgroundResource(R.drawable.bg_edit_text) ;
        edt_owner_name.setBackgroundResource(R.drawable.bg_edit_text) ;
        edt_contact_name.setBackgroundResource(R.drawable.bg_edit_text) ;
        edt_contact_mobile.setBackgroundResource(R.drawable.bg_edit_text) ;
        edt_contact_email.setBackgroundResource(R.drawable.bg_edit_text) ;


        // The checks stop at the first failing field. Fields that passed before it are already
        // saved, so preferences can hold a partial set of values.
        if(isEmpty(store_other_name)){
            store_other_name.setBackgroundResource(R.drawable.bg_edit_text_error);
            return;
        }
        else {
            GlobalMethods.saveValueInSharedPreferences(this,"temp_other_store_type_name", store_other_name.getText().toString());
        }


        if(isEmpty(edt_store_name)){
            edt_store_name.setBackgroundResource(R.drawable.bg_edit_text_error);
            return;
        }
        else {
            GlobalMethods.saveValueInSharedPreferences(this,"temp_store_name", edt_store_name.getText().toString());
        }


        if(isEmpty(edt_owner_name)){
            edt_owner_name.setBackgroundResource(R.drawable.bg_edit_text_error);
            return;
        }
        else {
            GlobalMethods.saveValueInSharedPreferences(this,"temp_owner_name", edt_owner_name.getText().toString());
        }


        if(isEmpty(edt_contact_name)){
            edt_contact_name.setBackgroundResource(R.drawable.bg_edit_text_error);
            return;
        }
        else {
            GlobalMethods.saveValueInSharedPreferences(this,"temp_contact_name", edt_contact_name.getText().toString());
        }

        // Mobile and email use the pattern checks below rather than isEmpty; an empty string fails
        // both checks, so these fields are also required.
        if(!isValidPhone(edt_contact_mobile.getText().toString())){
            edt_contact_mobile.setBackgroundResource(R.drawable.bg_edit_text_error);
            return;
        }
        else {
            GlobalMethods.saveValueInSharedPreferences(this,"temp_contact_mobile", edt_contact_mobile.getText().toString());
        }


        if(!isValidEmail(edt_contact_email.getText().toString())){
            edt_contact_email.setBackgroundResource(R.drawable.bg_edit_text_error);
            return;
        }
        else {
            GlobalMethods.saveValueInSharedPreferences(this,"temp_contact_email", edt_contact_email.getText().toString());
        }


        // For a free-typed type (id "20") whose text exactly matches a suggestion, the stored type
        // id and name are overwritten with that entry's values. contains is case-sensitive, while
        // the loop compares ignoring case. For example, typing "Bakery" when "Bakery" is listed
        // stores the id of the Bakery entry.
        if(store_type_id.equalsIgnoreCase("20") && businessTypeNames.contains(store_other_name.getText().toString())) {
            for (int i = 0; i < GlobalData.businessTypes.size(); i++) {

                if(GlobalData.businessTypes.get(i).getCategoryName().equalsIgnoreCase(store_other_name.getText().toString())){
                    GlobalMethods.saveValueInSharedPreferences(this,"temp_store_type_id", GlobalData.businessTypes.get(i).getId());
                    GlobalMethods.saveValueInSharedPreferences(this,"temp_store_type_name", GlobalData.businessTypes.get(i).getCategoryName());
                    break;
                }
            }
        }

        // Saved on every successful pass; for ids other than "21" the field is hidden, so it
        // normally stores an empty value.
        GlobalMethods.saveValueInSharedPreferences(this,"temp_business_speciality", edt_store_speciality.getText().toString());


        startActivity(new Intent(this , StoreLocationSetActivity.class));
    }


    /**
     * Reads every Seller row and uses only the first. With no rows, get(0) throws, the exception
     * is swallowed, and the fields stay blank for the user to fill in.
     */
    private void preFillValues(){
        try {
            List<Seller> seller = new Select().from(Seller.class).execute();
            edt_contact_name.setText(seller.get(0).getSeller_name());
            edt_owner_name.setText(seller.get(0).getSeller_name());
            edt_contact_mobile.setText(seller.get(0).getMobile());
            edt_contact_email.setText(seller.get(0).getEmail());
        }catch (Exception e){

        }
    }

    /**
     * The text is not trimmed, so a field holding only spaces counts as filled.
     */
    private boolean isEmpty(EditText editText) {
        return editText.getText().toString().isEmpty();
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param target
     * @return boolean true for valid false for invalid
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            Patterns.PHONE.matcher(target).matches();
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();

        }
    }

    /**
     * Method is used for checking valid phone number format.
     *
     * @param target
     * @return boolean true for valid false for invalid
     */

    public static final boolean isValidPhone(CharSequence target) {
        // Patterns.PHONE allows separators such as spaces, dashes, dots and a leading plus, so
        // "98765 43210" passes as well as plain digits.
        if (target == null) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches() ;
        }
    }
}
