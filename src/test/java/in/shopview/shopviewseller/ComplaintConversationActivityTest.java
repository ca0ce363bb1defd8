/*
 * Tests ComplaintConversationActivity, which here runs with no intent extras and no backend. It
 * starts with a seeded seven-message thread. Further messages are added after looper time passes,
 * and the tests move that time on by idling the main looper. View type 1 marks a customer's
 * message and 2 one sent from this screen.
 */
package in.shopview.shopviewseller;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComplaintConversationActivityTest {

    private ComplaintConversationActivity activity;
    private RecyclerView list;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ComplaintConversationActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** The row at a position, scrolled into view and laid out. */
    private View row(int position) {
        // The scroll only takes effect at the next layout. Measuring with exact sizes and laying
        // out makes the list bind the holder at that position; without it,
        // findViewHolderForAdapterPosition gives null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSeedThreadAndACustomerMessageArrives() {
        assertEquals("Mr. Ravi Kumar Sen", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(7, list.getAdapter().getItemCount());
        // Two seconds of looper time let the delayed customer message arrive as item 7, making 8
        // items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("New message from customer.", text(7, R.id.message));
        assertEquals(1, list.getAdapter().getItemViewType(7));
    }

    @Test
    public void aSentMessageIsShownAndAnsweredWithAnImageWhenItAsksForOne() {
        EditText input = (EditText) activity.findViewById(R.id.new_message);
        input.setText("Please send an Image of it");
        // The text asks for an image. Sending clears the input and adds the message as item 7,
        // with sender "Me" and view type 2.
        activity.findViewById(R.id.send).performClick();
        assertEquals("", input.getText().toString());
        assertEquals("Me", text(7, R.id.sender_name));
        assertEquals(2, list.getAdapter().getItemViewType(7));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time, two more items follow the sent message, making 10. The
        // last, at index 9, shows an image.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(9).findViewById(R.id.image).getVisibility());
    }
}
