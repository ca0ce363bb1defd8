// Part of the stand-in for Google Places' PlacePicker (needs Google Play services): instead of a map
// with search, a plain form where the user types the place's latitude and longitude; SELECT returns
// them with RESULT_OK, Back cancels.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Reads a latitude and longitude from a form built in code, with no map or search as the real
 * picker offers. An out-of-range value is rejected like unparseable text, with the error always
 * shown on the latitude field.
 */
public class PlacePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        final EditText latitude = field("Latitude");
        final EditText longitude = field("Longitude");
        Button select = new Button(this);
        select.setText("SELECT");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    double lat = Double.parseDouble(latitude.getText().toString().trim());
                    double lng = Double.parseDouble(longitude.getText().toString().trim());
                    if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                        throw new NumberFormatException();
                    }
                    setResult(RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, lat).putExtra(PlacePicker.EXTRA_LONGITUDE, lng));
                    finish();
                } catch (NumberFormatException e) {
                    latitude.setError("Enter a latitude (-90..90) and a longitude (-180..180)");
                }
            }
        });
        layout.addView(latitude);
        layout.addView(longitude);
        layout.addView(select);
        setContentView(layout);
    }

    private EditText field(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return field;
    }
}
