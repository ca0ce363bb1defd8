/*
 * Opens the meta-tag screen for the first store and waits until its two stored tags appear as
 * chips. It checks that adding a tag with Enter, or closing a chip, saves the full tag list to
 * StubServer's state. It also checks that an unknown store leaves the input disabled.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreMetaTagsActivityTest {

    private StoreMetaTagsActivity activity;
    private ChipGroup chips;

    @Before
    public void open() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreMetaTagsActivity.class)
                .putExtra("store_id", "101").putExtra("store_name", "Asha Fresh Mart");
        activity = Robolectric.buildActivity(StoreMetaTagsActivity.class, intent).setup().get();
        chips = (ChipGroup) activity.findViewById(R.id.metaTagsChipGroup);
        Backend.await("the store's tags", () -> chips.getChildCount() == 2);
    }

    /**
     * The server holds the tags as one string joined by '#', in chip order.
     */
    private static String storedTags() {
        return StubServer.state().optJSONArray("stores").optJSONObject(0).optString("meta_tag");
    }

    @Test
    public void showsEachStoredTagAsAChip() {
        assertEquals("grocery", ((Chip) chips.getChildAt(0)).getText().toString());
        assertEquals("fresh fruits", ((Chip) chips.getChildAt(1)).getText().toString());
    }

    @Test
    public void aTagEndedByEnterIsAddedAndTheWholeListSaved() {
        EditText newTag = (EditText) activity.findViewById(R.id.newMetaTag);
        // The newline ends the tag. The field is cleared at once and the comma is dropped, so
        // "organic, local" is saved as "organic local" after the two existing tags.
        newTag.setText("organic, local\n");
        assertEquals("", newTag.getText().toString());
        Backend.await("the saved tags", () -> storedTags().equals("grocery#fresh fruits#organic local"));
        Backend.awaitReplies();
    }

    @Test
    public void noTagCanBeAddedWhileTheStoredOnesAreUnknown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreMetaTagsActivity.class)
                .putExtra("store_id", "999").putExtra("store_name", "Gone Store");
        // The server does not know store 999, so its tags cannot be loaded.
        StoreMetaTagsActivity refused = Robolectric.buildActivity(StoreMetaTagsActivity.class, intent).setup().get();
        Backend.awaitReplies();
        assertFalse(refused.findViewById(R.id.newMetaTag).isEnabled());
        // The screen opened in open() for a known store keeps its input enabled, which shows the
        // disabling comes from the failed load.
        assertTrue(activity.findViewById(R.id.newMetaTag).isEnabled());
    }

    @Test
    public void closingAChipRemovesItsTag() {
        ((Chip) chips.getChildAt(0)).performCloseIconClick();
        // The chip is removed at once, before the save completes.
        assertEquals(1, chips.getChildCount());
        Backend.await("the saved tags", () -> storedTags().equals("fresh fruits"));
        Backend.awaitReplies();
    }
}
