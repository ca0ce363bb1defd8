/*
 * Collects a business type, mobile number and email to finish a pending seller registration, then
 * submits them and moves on to OTP verification. On start a GET loads the business types into a
 * label list and a label-to-key map, and the first entry is preselected. Tapping the type field
 * opens FakeSpinnerActivity with that list, and onResume applies any choice recorded in the
 * dataListItemSelected and selectedDataListItem preferences. The next button validates the fields
 * and writes them to default shared preferences as temp_* values. setInputObject then reads those
 * values back into the request body, so the writes must come first.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.utilities.GlobalData;
import in.shopview.shopviewseller.utilities.GlobalMethods;
import in.shopview.shopviewseller.views.BoldEditText;
import in.shopview.shopviewseller.views.BoldTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CompletePendingRegistrationActivity extends AppCompatActivity {

	private BoldEditText mobile, email;
	private AppCompatButton next;
	private BoldTextView business_type;
	/**
	 * Display labels in server order; they fill the picker and are the text shown in
	 * business_type.
	 */
	private ArrayList<String> businessTypes=new ArrayList<>();
	/**
	 * Maps each display label back to its server key; if two keys share a label, the later key
	 * wins while the list keeps both labels.
	 */
	private Map<String, String> businessTypeMap=new HashMap<>();
	/**
	 * Rebuilt from scratch on every submit by setInputObject.
	 */
	private JSONObject inputObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_pending_registration);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mobile=(BoldEditText)findViewById(R.id.mobile);
		email=(BoldEditText)findViewById(R.id.email);
		business_type=(BoldTextView)findViewById(R.id.business_type);
		next=(AppCompatButton)findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order (type, then phone, then email), so only the first
				// failing field is flagged; the literal text Loading... counts as no selection.
				if(business_type.getText().toString().length() > 0 && !business_type.getText().toString().equalsIgnoreCase("Loading...")){
					if(isValidPhone(mobile.getText().toString())){
						if(isValidEmail(email.getText().toString())){
							// These synchronous commits must finish before setInputObject, because
							// it builds the request body only from the stored temp_* preferences.
							saveValueInSharedPreferences("temp_business_type", businessTypeMap.get(business_type.getText().toString()));
							saveValueInSharedPreferences("temp_reg_email", email.getText().toString());
							saveValueInSharedPreferences("temp_reg_mobile", mobile.getText().toString());
							setInputObject();
						}else{
							email.setError("Enter valid Email Id");
						}
					}else{
						mobile.setError("Enter valid Mobile Number");
					}
				}else{
					Snackbar.make(v, "Choose a business type.", Snackbar.LENGTH_LONG).show();
				}
			}
		});
		business_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the list is empty (still loading, or the fetch failed) a tap does nothing.
				if(businessTypes.size() > 0) {
					Intent listIntent = new Intent(CompletePendingRegistrationActivity.this, FakeSpinnerActivity.class);
					// The list reaches the picker through the static GlobalData.dataList field,
					// not through the intent.
					GlobalData.dataList = businessTypes;
					listIntent.putExtra("spinnerFor","Choose Business Type");
					startActivity(listIntent);
				}
			}
		});
		callGetApi("https://console.marketplace.example/sapi/v3/master-list/business_type");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			// The toolbar Up arrow behaves like the back button.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the reverse of the opening transition set in onCreate.
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}



	/**
	 * Returns false for null; otherwise the whole text must match the platform EMAIL_ADDRESS
	 * pattern, because matches() needs a full match and a matching substring is not enough.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			android.util.Patterns.PHONE.matcher(target).matches();
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	/**
	 * Same as isValidEmail but with the platform PHONE pattern, so digits with separators such as
	 * +91 98765-43210 can pass.
	 */
	public final static boolean isValidPhone(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.PHONE.matcher(target).matches();
		}
	}

	/**
	 * Fetches the business-type master list and passes the raw response text to handleOutput; on
	 * failure it shows only a network-error toast.
	 */
	private void callGetApi(String url){
		RequestQueue queue = Volley.newRequestQueue(this);
		final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleOutput(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalMethods.showToast(CompletePendingRegistrationActivity.this, getString(R.string.network_error));
			}
		});
		// Retry settings: an initial timeout argument of 0 ms, one retry, and the default backoff
		// multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy (
				0,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
		queue.add(stringRequest);
		// Warn the user if no response has arrived after five seconds
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only shows a toast; the request is not cancelled and can still finish later.
				if(!stringRequest.hasHadResponseDelivered()){
					GlobalMethods.showToast(CompletePendingRegistrationActivity.this, "Slow Network Connection.");
				}
			}
		}, 5000);
	}

	/**
	 * Example: data.success {"1":"Retail","2":"Wholesale"} fills the map with Retail→1 and
	 * Wholesale→2, fills the list with [Retail, Wholesale], shows Retail, and stores "1" as
	 * temp_business_type. A non-success status leaves everything empty.
	 */
	private void handleOutput(String response){
		try{
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.optString("status_message").equalsIgnoreCase("success")){
				JSONObject successObject = jsonObject.optJSONObject("data").optJSONObject("success");
				for(int i = 0; i < successObject.names().length(); i++){
					String key = successObject.names().getString(i);
					String value = successObject.getString(key);
					businessTypeMap.put(value, key);
					businessTypes.add(value);
					// Preselects the first name returned by names(), so a valid type is stored
					// even if the user never opens the picker.
					if(i==0){
						business_type.setText(value);
						saveValueInSharedPreferences("temp_business_type", key);
					}
				}
			}
		}catch (Exception e){
		}
	}

	/**
	 * commit() writes synchronously, so a read straight after it sees the new value.
	 */
	private void saveValueInSharedPreferences(String param, String value){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(param,value);
		editor.commit();
	}

	/**
	 * A missing key yields an empty string, never null.
	 */
	private String getValueFromSharedPreferences(String param){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getString(param,"");
	}

	private void saveBooleanValueInSharedPreferences(String param, boolean value){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(param,value);
		editor.commit();
	}

	private boolean getBooleanValueFromSharedPreferences(String param){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getBoolean(param,false);
	}

	@Override
	public void onResume(){
		super.onResume();
		// The flag is cleared before the value is applied, so one selection is applied only once
		// and later resumes leave the field alone.
		if(getBooleanValueFromSharedPreferences("dataListItemSelected")){
			saveBooleanValueInSharedPreferences("dataListItemSelected", false);
			business_type.setText(getValueFromSharedPreferences("selectedDataListItem"));
			// The label is turned back into its server key through businessTypeMap; a label
			// missing from the map gives a null key.
			saveValueInSharedPreferences("temp_business_type", businessTypeMap.get(getValueFromSharedPreferences("selectedDataListItem")));
		}
	}

	/**
	 * Sends {"data_arr":{business_type, reg_mobile, reg_email}, "mod":"VERIFY_REG_PENDING"} with a
	 * progress dialog shown, and both listeners dismiss the dialog.
	 */
	private void setInputObject(){
		try{
			inputObject = new JSONObject();
			JSONObject dataArr = new JSONObject();
			dataArr.put("business_type", getValueFromSharedPreferences("temp_business_type"));
			dataArr.put("reg_mobile", getValueFromSharedPreferences("temp_reg_mobile"));
			dataArr.put("reg_email", getValueFromSharedPreferences("temp_reg_email"));
			inputObject.put("data_arr", dataArr);
			inputObject.put("mod", "VERIFY_REG_PENDING");
			final MaterialDialog verifyMaterialDialog = GlobalMethods.getAndShowProgressDialog(CompletePendingRegistrationActivity.this);
			RequestQueue queue = Volley.newRequestQueue(this);
			// Because a non-null JSON body is given, Volley sends this request as a POST.
			final JsonObjectRequest request = new JsonObjectRequest("https://console.marketplace.example/sapi/v3/seller-reg", inputObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							verifyMaterialDialog.dismiss();
							try{
								// getString throws if status_message is absent, which ends in the
								// "Error occurred." toast; any other status text is shown to the
								// user as is.
								if(response.getString("status_message").equalsIgnoreCase("success")){
									// The returned store_id is kept as temp_store_id for the OTP
									// step.
									saveValueInSharedPreferences("temp_store_id", response.optJSONObject("data").optJSONObject("success").optString("store_id"));
									startOTPVerifyActivity();
								}else{
									GlobalMethods.showToast(CompletePendingRegistrationActivity.this, response.getString("status_message"));
								}
							}catch (Exception e){
								GlobalMethods.showToast(CompletePendingRegistrationActivity.this, "Error occurred.");
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							verifyMaterialDialog.dismiss();
							GlobalMethods.showToast(CompletePendingRegistrationActivity.this, getString(R.string.network_error));
						}
					});
			queue.add(request);
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!request.hasHadResponseDelivered()) {
						GlobalMethods.showToast(CompletePendingRegistrationActivity.this, "Slow Network Connection.");
					}
				}
			}, 5000);
		}catch (Exception e){
		}

	}

	private void startOTPVerifyActivity(){
		startActivity(new Intent(this, OTPVerificationActivity.class));
		// Finishing removes this screen, so back from OTP verification does not return here.
		finish();
	}
}
