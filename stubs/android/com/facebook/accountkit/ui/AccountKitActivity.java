// Stand-in for Facebook Account Kit's AccountKitActivity (phone-number verification; the real one sends
// an SMS code through Facebook's servers): shows the number from the configuration, which the user may
// correct, and CONFIRM (android.R.id.button1) makes it the current account's number and returns
// RESULT_OK; CANCEL (android.R.id.button2) or Back returns RESULT_CANCELED.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.PhoneNumber;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    private PhoneNumber initial;
    private EditText number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration =
                (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        initial = configuration != null ? configuration.getInitialPhoneNumber() : null;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Confirm your mobile number" + (initial != null ? " (" + initial.getCountryCode() + ")" : ""));
        layout.addView(title);

        number = new EditText(this);
        number.setId(android.R.id.edit);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        number.setText(initial != null ? initial.getPhoneNumber() : "");
        layout.addView(number);

        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText("CONFIRM");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String digits = number.getText().toString().trim();
                if (!digits.matches("[0-9]{6,15}")) {
                    number.setError("Enter your mobile number");
                    return;
                }
                AccountKit.confirm(new PhoneNumber(initial != null ? initial.getCountryCode() : "",
                        digits, initial != null ? initial.getCountryCodeIso() : ""));
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(confirm);

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("CANCEL");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }
}
