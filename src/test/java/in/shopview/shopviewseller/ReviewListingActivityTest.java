/*
 * Tests a store's review screen, whose two tabs list approved and pending reviews, against the
 * stub server's reviews array. Each test opens the activity for a store id and finds a tab's
 * fragment and list by class. It awaits the expected row count, then reads rows or clicks their
 * buttons. Finally it checks the review JSON the stub server now holds and the dialog or toast
 * shown. The approved tab's first row is a rating summary, so its row count is one more than the
 * number of approved reviews. review() reads the live stub state, so a test can also change a
 * review behind the screen's back.
 */
package in.shopview.shopviewseller;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.shopview.shopviewseller.adapters.ReviewAdapter;
import in.shopview.shopviewseller.fragments.reviews.ApprovedReviewsFragment;
import in.shopview.shopviewseller.fragments.reviews.PendingReviewsFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewListingActivityTest {

    /**
     * Set by open(); tab() and list() search this activity's fragment manager.
     */
    private ReviewListingActivity activity;

    @Before
    public void start() {
        Backend.start();
    }

    private void open(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewListingActivity.class)
                .putExtra("store_id", storeId).putExtra("store_name", "Asha Fresh Mart");
        activity = Robolectric.buildActivity(ReviewListingActivity.class, intent).setup().get();
    }

    /**
     * Returns the view of the first fragment of type held by the fragment manager, or fails the
     * test with an AssertionError naming the class.
     */
    private View tab(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        return (RecyclerView) tab(type).findViewById(R.id.recyclerView);
    }

    /** The row at an adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Linear search of the stub server's reviews by review_id; it returns null when none matches,
     * so a wrong id fails the caller with a NullPointerException.
     */
    private static JSONObject review(String id) {
        JSONArray all = StubServer.state().optJSONArray("reviews");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("review_id").equals(id)) return all.optJSONObject(i);
        }
        return null;
    }

    /**
     * String.valueOf turns a missing toast into the text "null", so comparing with equals never
     * throws.
     */
    private static String latestToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theApprovedTabShowsTheRatingSummaryThenThePublishedReviews() {
        open("101");
        RecyclerView approved = list(ApprovedReviewsFragment.class);
        // Four rows: the summary plus three approved reviews of store 101.
        Backend.await("the approved reviews", () -> approved.getAdapter().getItemCount() == 4);
        View summary = row(approved, 0);
        assertEquals("3", text(summary, R.id.total_count));
        // The summary counts 3 reviews averaging 3.7; progress_4 reads 33, a third in percent,
        // matching one review out of three.
        assertEquals("3.7 out of 5 Stars", text(summary, R.id.total_vs_avg));
        assertEquals("1", text(summary, R.id.count_5));
        assertEquals(33, ((android.widget.ProgressBar) summary.findViewById(R.id.progress_4)).getProgress());
        assertEquals("Fresh and quick", text(row(approved, 1), R.id.title));
        assertEquals("By Ravi Kumar on 2024-05-10", text(row(approved, 1), R.id.by_and_date));
        // Published rows hide the approve button.
        assertEquals(View.GONE, row(approved, 1).findViewById(R.id.approve).getVisibility());
        assertEquals("Late delivery", text(row(approved, 3), R.id.title));
    }

    @Test
    public void laterPagesFollowOnWithoutSkippingAReview() throws Exception {
        JSONArray reviews = StubServer.state().optJSONArray("reviews");
        // Twelve more approved reviews for store 101 are added, each dated older than the last
        // index, so the list needs a second page, as the awaited label says.
        for (int i = 0; i < 12; i++) {
            reviews.put(new JSONObject().put("review_id", "9" + i).put("store_id", "101").put("customer_name", "C" + i)
                    .put("review_title", "Extra " + i).put("rating", "4.0").put("date_added", "2024-04-" + (10 + i))
                    .put("approval_status", "1"));
        }
        open("101");
        RecyclerView approved = list(ApprovedReviewsFragment.class);
        // 16 rows: the summary, the three original reviews and the twelve added. Extra 0 has the
        // oldest date of those added, so it must come last if no review was skipped between pages.
        Backend.await("both pages", () -> approved.getAdapter().getItemCount() == 16);
        assertEquals("Extra 0", text(row(approved, 15), R.id.title));
    }

    @Test
    public void aRebuiltApprovedTabKeepsOneSummaryRow() {
        open("101");
        RecyclerView approved = list(ApprovedReviewsFragment.class);
        Backend.await("the approved reviews", () -> approved.getAdapter().getItemCount() == 4);
        Fragment tab = activity.getSupportFragmentManager().getFragments().stream().filter(ApprovedReviewsFragment.class::isInstance).findFirst().get();
        // Detaching and then attaching the fragment rebuilds its view; the count must stay 4, so
        // the rebuilt list has one summary row, not two.
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        Backend.awaitReplies();
        // The list is looked up again because the rebuilt tab has a new view.
        RecyclerView rebuilt = list(ApprovedReviewsFragment.class);
        assertEquals(4, rebuilt.getAdapter().getItemCount());
        assertEquals("3", text(row(rebuilt, 0), R.id.total_count));
        assertEquals("Fresh and quick", text(row(rebuilt, 1), R.id.title));
    }

    @Test
    public void thePendingTabShowsPendingAndReportedReviewsOfThisStore() {
        open("101");
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView pending = list(PendingReviewsFragment.class);
        // Three rows and no summary row here; the last of them is the reported review.
        Backend.await("the pending reviews", () -> pending.getAdapter().getItemCount() == 3);
        assertEquals("Nice oil", text(row(pending, 0), R.id.title));
        assertEquals("Report Abuse", text(row(pending, 0), R.id.report));
        assertEquals(View.VISIBLE, row(pending, 0).findViewById(R.id.approve).getVisibility());
        assertEquals("Reported as Abuse", text(row(pending, 2), R.id.report));
    }

    @Test
    public void aRecycledRowTakesTheStateOfItsNewReview() {
        open("101");
        RecyclerView pending = list(PendingReviewsFragment.class);
        Backend.await("the pending reviews", () -> pending.getAdapter().getItemCount() == 3);
        // Binds row 2, the reported review, and then rebinds its holder with position 0's review;
        // the report text and call button must follow the new review, not keep the old state.
        row(pending, 2);
        RecyclerView.ViewHolder reported = pending.findViewHolderForAdapterPosition(2);
        ((ReviewAdapter) pending.getAdapter()).onBindViewHolder(reported, 0);
        assertEquals("Nice oil", text(reported.itemView, R.id.title));
        assertEquals("Report Abuse", text(reported.itemView, R.id.report));
        assertEquals(View.GONE, reported.itemView.findViewById(R.id.call_customer).getVisibility());
    }

    @Test
    public void anUnknownStoreShowsNoContentInBothTabs() {
        open("999");
        View approved = tab(ApprovedReviewsFragment.class);
        View pending = tab(PendingReviewsFragment.class);
        Backend.await("no content", () -> approved.findViewById(R.id.no_content).getVisibility() == View.VISIBLE
                && pending.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void approvingAfterConfirmingPublishesTheReview() {
        open("101");
        RecyclerView pending = list(PendingReviewsFragment.class);
        Backend.await("the pending reviews", () -> pending.getAdapter().getItemCount() == 3);
        // The approve button asks first, and only the positive action sends the approval.
        row(pending, 0).findViewById(R.id.approve).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to Publish this Review?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Review 4 is the first pending row; approval_status 1 is the value the approved tab's
        // reviews carry.
        Backend.await("the published review", () -> review("4").optString("approval_status").equals("1"));
        Backend.await("the toast", () -> latestToast().equals("This review has been approved."));
    }

    @Test
    public void answeringNoPublishesNothing() {
        open("101");
        RecyclerView pending = list(PendingReviewsFragment.class);
        Backend.await("the pending reviews", () -> pending.getAdapter().getItemCount() == 3);
        row(pending, 0).findViewById(R.id.approve).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Idling lets any work posted by the negative click run before the check that review 4 is
        // still "0".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", review("4").optString("approval_status"));
    }

    @Test
    public void reportingMarksTheReviewAsAbuse() {
        open("101");
        RecyclerView approved = list(ApprovedReviewsFragment.class);
        Backend.await("the approved reviews", () -> approved.getAdapter().getItemCount() == 4);
        // Row 3 is review 3, the last approved review; the report sets its approval_status to 2.
        row(approved, 3).findViewById(R.id.report).performClick();
        Backend.await("the reported review", () -> review("3").optString("approval_status").equals("2"));
        Backend.await("the toast", () -> latestToast().equals("This Review has been reported to contain offensive content."));
    }

    @Test
    public void aReportedReviewIsNotReportedAgain() throws Exception {
        open("101");
        RecyclerView pending = list(PendingReviewsFragment.class);
        Backend.await("the pending reviews", () -> pending.getAdapter().getItemCount() == 3);
        View reported = row(pending, 2);
        // The stub copy is reset to "0" after the row was bound as reported, so a report reaching
        // the server would show as a change; the row must still refuse to send one.
        review("6").put("approval_status", "0");
        reported.findViewById(R.id.report).performClick();
        // When nothing should happen there is no condition to await, so a fixed wait and an idle
        // give any request time to land.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", review("6").optString("approval_status"));
        // No confirmation dialog opened either.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resendAsksTheCustomerAgain() {
        open("101");
        RecyclerView pending = list(PendingReviewsFragment.class);
        Backend.await("the pending reviews", () -> pending.getAdapter().getItemCount() == 3);
        row(pending, 1).findViewById(R.id.resend).performClick();
        // A resend raises review 5's resend_count on the stub server to 1.
        Backend.await("the resend", () -> review("5").optInt("resend_count") == 1);
        Backend.await("the toast", () -> latestToast().equals("Review resend request sent to customer."));
    }

    @Test
    public void lowRatingsOfferACallToTheCustomer() {
        open("101");
        RecyclerView approved = list(ApprovedReviewsFragment.class);
        Backend.await("the approved reviews", () -> approved.getAdapter().getItemCount() == 4);
        // Row 1 hides the call button, while row 3, titled Late delivery, shows it.
        assertEquals(View.GONE, row(approved, 1).findViewById(R.id.call_customer).getVisibility());
        View low = row(approved, 3);
        assertEquals(View.VISIBLE, low.findViewById(R.id.call_customer).getVisibility());
        low.findViewById(R.id.call_customer).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the customer's number from the stub data, and the activity stays
        // open behind it.
        assertEquals("tel:9000000023", dial.getDataString());
        assertFalse(activity.isFinishing());
    }
}
