/*
 * Drives the call log screen of TabMainActivity under Robolectric. Each test stores calls through
 * CallBlockProvider, starts the activity, then reads rows back from the fragment's RecyclerView
 * and fields. The first test checks ordering, day headers and row text. The second walks selection
 * mode from the toolbar's delete item through deleting a call, then leaves the mode by back press
 * and by tab change.
 */
package com.raldenor.callblocker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.raldenor.callblocker.R;
import com.raldenor.callblocker.TabMainActivity;
import com.raldenor.callblocker.Utils;
import com.raldenor.callblocker.models.CallLog;
import com.raldenor.callblocker.provider.CallBlockProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import stubs.PhoneRunner;

@RunWith(PhoneRunner.class)
public class CallLogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work on the calling thread, but results still pass
        // through the paused main looper, so a test sees a reload only after idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric's clock starts in 1970; the phone's reads today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Granted before any activity starts, so permission checks against this application pass
        // while the fragment loads.
        shadowOf(app).grantPermissions(permission.READ_CALL_LOG, permission.READ_CONTACTS, permission.CALL_PHONE);
    }

    /**
     * Keeps the current minute and second: run at 14:37, addCall(n, x, 1, 9) stores yesterday at
     * 09:37. Returns the stored time so a test can compare the row's formatted time.
     */
    private long addCall(String name, String number, int daysAgo, int hour) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, -daysAgo);
        time.set(Calendar.HOUR_OF_DAY, hour);
        CallLog log = new CallLog();
        log.setCallerName(name);
        log.setNumber(number);
        log.setTime(time.getTimeInMillis());
        CallBlockProvider.insertCallLog(app, log);
        return log.getTime();
    }

    private TabMainActivity start() {
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CallLogFragment fragment(TabMainActivity activity) {
        return (CallLogFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String rowText(CallLogFragment fragment, int position, int textId) {
        // The row must be laid out, since findViewHolderForAdapterPosition gives null off screen
        // and this line then throws. A missing textId yields null, which is how a call row shows
        // it has no header.
        View row = fragment.mListView.findViewHolderForAdapterPosition(position).itemView;
        TextView text = row.findViewById(textId);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void callsShowNewestFirstUnderDayHeaders() {
        addCall("", "0911111111", 1, 9);
        addCall("Ann", "0922222222", 0, 8);
        long time = addCall("", "0933333333", 0, 10);
        CallLogFragment fragment = fragment(start());

        // Three calls over two days give two headers plus three rows: Today, the 10:00 call, Ann
        // at 08:00, Yesterday, then the 09:00 call.
        assertEquals(5, fragment.mListView.getAdapter().getItemCount());
        assertEquals("Today", rowText(fragment, 0, R.id.tv_header));
        // The 10:00 call has an empty name, so its number fills the name field.
        assertEquals("0933333333", rowText(fragment, 1, R.id.tv_name));
        assertEquals(Utils.getSystemTimeFormat(app, time), rowText(fragment, 1, R.id.tv_time));
        assertEquals("Ann", rowText(fragment, 2, R.id.tv_name));
        assertEquals("Yesterday", rowText(fragment, 3, R.id.tv_header));
        assertEquals("0911111111", rowText(fragment, 4, R.id.tv_name));
        // The list position counts calls only: the yesterday call is third (2) though it sits at
        // adapter index 4.
        assertEquals(2, fragment.mData.get(4).getListPosition());
        assertEquals(null, rowText(fragment, 1, R.id.tv_header));
        assertEquals(View.GONE, fragment.mEmptyText.getVisibility());
    }

    @Test
    public void selectedCallsAreDeletedAndBackOrTabChangeEndsSelection() {
        addCall("Ann", "0922222222", 0, 8);
        TabMainActivity activity = start();
        CallLogFragment fragment = fragment(activity);

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        idle();
        assertEquals("0 selected", fragment.mAction.getTitle());
        assertFalse(fragment.menuActionDelete.isVisible());

        // Position 1 is Ann's row; position 0 is the Today header.
        View row = fragment.mListView.findViewHolderForAdapterPosition(1).itemView;
        row.performClick();
        idle();
        assertEquals("1 selected", fragment.mAction.getTitle());
        assertTrue(fragment.menuActionDelete.isVisible());
        assertTrue(fragment.mListView.findViewHolderForAdapterPosition(1).itemView.isSelected());

        fragment.mAction.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // A tap before the reload reaches the main thread still finds the row it was shown.
        fragment.mListView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("0 selected", fragment.mAction.getTitle());
        idle();
        assertTrue(CallBlockProvider.fetchAllCallLogs(app).isEmpty());
        // Removing the only call leaves no header either, so the adapter is empty rather than
        // holding a lone Today row.
        assertEquals(0, fragment.mListView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.mEmptyText.getVisibility());

        // With selection mode on, back only ends the mode and the activity keeps running.
        activity.onBackPressed();
        assertFalse(fragment.mAdapter.isSelectionMode());
        assertFalse(activity.isFinishing());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        activity.findViewById(R.id.btn_tab_block).performClick();
        idle();
        assertFalse(fragment.mAdapter.isSelectionMode());
    }
}
