/*
 * Shows the outcome of a store registration or login attempt based on the "status" extra. For
 * "409", "412" and "413" it sets the button label and message, for "000" it keeps the layout's own
 * texts, and for any other code it shows a generic failure message. onNextClick acts on the same
 * code: "000" restarts the app at the splash screen in a fresh task, "412" and "413" open the
 * password or configuration screen for a result, and any other code goes back. When either of
 * those screens returns RESULT_OK, this screen passes the result up to its caller and closes.
 */
package in.shopview.shopviewseller.store_registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import in.shopview.shopviewseller.ConfigurationActivity;
import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.SetStorePasswordActivity;
import in.shopview.shopviewseller.SplashScreenActivity;
import in.shopview.shopviewseller.views.RegularTextView;

public class AfterStoreRegistrationActivity extends AppCompatActivity {

    private Button next ;
    private RegularTextView pending_message ;
    private String status ;
    /**
     * Request code used for both child screens; onActivityResult checks it before acting on a
     * result.
     */
    private int STORE_LOGIN_FLOW = 852 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_store_registration);

        next = (Button) findViewById(R.id.next);
        pending_message = (RegularTextView) findViewById(R.id.pending_message);

        // The "status" extra must be present, because a switch on a null String throws.
        status = getIntent().getExtras().getString("status") ;

        switch (status){
            // No texts are changed for "000", so the layout's button label and message stay as
            // they are.
            case "000":
                break;

            case "409":
                next.setText("GO BACK");
                pending_message.setText("Thanks for your interest in ShopView \nYour Store has not yet been approved by our Team\n You may contact below number for further details");
                break;

            case "412":
                next.setText("Set Password");
                pending_message.setText("Congratulations and Welcome to ShopView\nFor security reasons you need to update your Store password\nYou may contact below number for further details");
                break;

            case "413":
                next.setText("Configure Store");
                pending_message.setText("Welcome to ShopView\nYou need to Configure your Store for your local customers\nYou may contact below number for further details");
                break;

            default:
                next.setText("GO BACK");
                pending_message.setText("OOPS!\nWe can't login you to Your Store currently!\nYou may contact below number for further details");
                break;
        }
    }

    public void onNextClick(View view) {
        if(status.equalsIgnoreCase("000")) {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // Used together, these flags discard the existing back stack, so the splash screen
            // starts as the only activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        else if(status.equalsIgnoreCase("412")) {
            Intent intent = new Intent(this, SetStorePasswordActivity.class);
            // Passes on the store id and password extras this screen received; any extra that is
            // absent is passed as null.
            intent.putExtra("store_id",getIntent().getExtras().getString("store_id"));
            intent.putExtra("password",getIntent().getExtras().getString("password"));

            startActivityForResult(intent ,STORE_LOGIN_FLOW);
        }
        else if(status.equalsIgnoreCase("413")) {
            Intent intent = new Intent(this, ConfigurationActivity.class);
            intent.putExtra("store_id",getIntent().getExtras().getString("store_id"));

            startActivityForResult(intent,STORE_LOGIN_FLOW);
        }
        else{
            onBackPressed();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, for example backing out of the child screen, leaves this
        // screen open so the user can tap Next again.
        if(requestCode == STORE_LOGIN_FLOW) {
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }

    }
}
