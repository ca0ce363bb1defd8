package in.shopview.shopviewseller;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.shopview.shopviewseller.utilities.GlobalData;

/**
 * A full-screen picker: lists GlobalData.dataList under the title in extra "spinnerFor". A pick is
 * written to the default preferences ("selectedDataListItem" = the row, "dataListItemSelected" =
 * true), which the opening screen reads in onResume; then the picker closes. Back closes it
 * without a pick.
 */
public class FakeSpinnerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_spinner);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("spinnerFor"));

        ListView list = (ListView) findViewById(R.id.list);
        // The rows are GlobalData.dataList in list order; an empty list shows no rows, so the only
        // way out is Back.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GlobalData.dataList));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FakeSpinnerActivity.this).edit();
                // The stored value is the row's text, not its position.
                editor.putString("selectedDataListItem", (String) parent.getItemAtPosition(position));
                // Set with the value so the reading screen can tell that a pick was made; Back
                // leaves both keys as they were.
                editor.putBoolean("dataListItemSelected", true);
                // commit() so the value is stored before the opening screen's onResume reads it.
                editor.commit();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up acts as Back, so it also closes without a pick.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
