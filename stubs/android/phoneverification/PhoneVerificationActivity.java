// Plain stand-in for the phone-number verification service that registration and quick sign-in use
// (a sign-in service that needs a device and an SMS): shows the number to confirm, which the user may
// correct; CONFIRM (android.R.id.button1) returns RESULT_OK with the number and an account id for it,
// CANCEL (android.R.id.button2) or Back returns RESULT_CANCELED.
package phoneverification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhoneVerificationActivity extends Activity {

    public static final String EXTRA_COUNTRY_CODE = "country_code";
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_ACCOUNT_ID = "account_id";

    private EditText number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String countryCode = getIntent().getStringExtra(EXTRA_COUNTRY_CODE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Confirm your mobile number (" + countryCode + ")");
        layout.addView(title);

        number = new EditText(this);
        number.setId(android.R.id.edit);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        number.setText(getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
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
                // No SMS is sent or checked: any 6 to 15 digits are accepted at once, where the
                // real service needs the device and an SMS.
                Intent result = new Intent();
                result.putExtra(EXTRA_PHONE_NUMBER, digits);
                result.putExtra(EXTRA_ACCOUNT_ID, (countryCode + digits).replaceAll("\\D", ""));
                setResult(RESULT_OK, result);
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
