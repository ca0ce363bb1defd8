package in.shopview.shopviewseller.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the screens of the activities package (ExpressOrderDetailsScreen,
 * OrderDeliveryActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
