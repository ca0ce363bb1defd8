/*
 * Shows the notifications stored in the local ActiveAndroid Notification table and lets the user
 * delete all of them from the options menu after a confirmation. setData loads the table into the
 * notifications list and chooses between the list and the empty-state view. The adapter is then
 * built on that list, and the delete callback empties the table and the same list together.
 */
package in.shopview.shopviewseller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.NotificationAdapter;
import in.shopview.shopviewseller.models.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RelativeLayout no_content;
    private RecyclerView.LayoutManager layoutManager;
    private NotificationAdapter notificationAdapter;
    private List<Notification> notifications = new ArrayList<>();

    public NotificationsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.notifications_fragment_view, container, false);

        no_content = view.findViewById(R.id.no_content);
        recyclerView = view.findViewById(R.id.recyclerView);

        // setData must run before the adapter is made, because it replaces the notifications list
        // object and the adapter keeps whichever list it is given.
        setData();

        notificationAdapter = new NotificationAdapter(getActivity(), getContext(), notifications);

        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setAdapter(notificationAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notifications_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {

            // With no notifications, the tap only shows a snackbar and opens no dialog.
            if (notifications.size() > 0) {

                showConfirmationDialog();

            } else {
                Snackbar.make(recyclerView, "Nothing to delete", Snackbar.LENGTH_LONG).show();
            }
        }

        // The delete item is handled above, yet the method still returns whatever the superclass
        // returns.
        return super.onOptionsItemSelected(item);
    }

    private void setData() {
        // clear empties the old list object; the field is then pointed at a new list holding every
        // stored row.
        notifications.clear();
        notifications = new Select().from(Notification.class).execute();

        if (notifications.isEmpty()) {
            no_content.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            no_content.setVisibility(View.GONE);
        }
    }

    private void showConfirmationDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title("Confirm")
                .content("Are you sure to delete all notifications?")
                .positiveText("YES")
                .negativeText("NO")
                .show();

        // The callbacks are attached through the builder of the dialog that show() has already
        // displayed.
        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                // Deletes every Notification row, then empties the list the adapter holds so the
                // screen matches the table.
                new Delete().from(Notification.class).execute();
                notifications.clear();
                notificationAdapter.notifyDataSetChanged();

                // The list was just cleared, so this always shows the empty-state view.
                if (notifications.isEmpty()) {
                    no_content.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    no_content.setVisibility(View.GONE);
                }

                Snackbar.make(recyclerView, "Notifications deleted", Snackbar.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        dialog.getBuilder().onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
    }
}
