/*
 * Drives BlackListFragment through its real views inside TabMainActivity. openBlockTab launches
 * the activity and taps the block tab, and click() taps a view and then runs the main looper, so
 * the fragment's reload is done before the checks. Results are read both from CallBlockProvider
 * and from the ListView rows. One check rings through BlockCallReceiverTest.ring to show that a
 * stored rule takes effect.
 */
package com.raldenor.callblocker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldenor.callblocker.BlockCallReceiverTest;
import com.raldenor.callblocker.R;
import com.raldenor.callblocker.TabMainActivity;
import com.raldenor.callblocker.Utils;
import com.raldenor.callblocker.models.BlockNumber;
import com.raldenor.callblocker.provider.CallBlockProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.PhoneRunner;

@RunWith(PhoneRunner.class)
public class BlackListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private BlackListFragment openBlockTab() {
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        activity.findViewById(R.id.btn_tab_block).performClick();
        idle();
        return (BlackListFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    @Test
    public void numbersAreAddedChangedAndDeleted() {
        BlackListFragment fragment = openBlockTab();
        fragment.mNumberText.setText("1900");
        click(fragment.getView(), R.id.btn_add_prefix);

        List<BlockNumber> numbers = CallBlockProvider.getAllBlockNumber(app);
        assertEquals(1, numbers.size());
        assertEquals(BlockNumber.TYPE_PREFIX, numbers.get(0).getType());
        // The stored prefix rule 1900 ends a call from 19001234.
        assertTrue(BlockCallReceiverTest.ring("19001234"));

        View row = fragment.mListView.getChildAt(0);
        assertEquals("1900", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("Prefix", ((TextView) row.findViewById(R.id.btn_type)).getText().toString());
        // Flipping the rule stores TYPE_EXACT. Row 0 is looked up again afterwards because the
        // reload rebinds the list.
        click(row, R.id.btn_type);
        assertEquals(BlockNumber.TYPE_EXACT, CallBlockProvider.getAllBlockNumber(app).get(0).getType());
        assertEquals("Exact", ((TextView) fragment.mListView.getChildAt(0).findViewById(R.id.btn_type)).getText().toString());

        click(fragment.mListView.getChildAt(0), R.id.btn_delete);
        assertTrue(CallBlockProvider.getAllBlockNumber(app).isEmpty());
        assertEquals(0, fragment.mListView.getCount());

        // The earlier add cleared the field, so this tap is refused: nothing is stored and the
        // field shows an error.
        click(fragment.getView(), R.id.btn_add_exact);
        assertTrue(CallBlockProvider.getAllBlockNumber(app).isEmpty());
        assertNotNull(fragment.mNumberText.getError());
    }

    @Test
    public void settingsShowAndStoreTheirValues() {
        Utils.setBlockMode(app, 0);
        Utils.setRejectOutOfContactSetting(app, true);
        BlackListFragment fragment = openBlockTab();

        assertEquals(0, fragment.mModeSpinner.getSelectedItemPosition());
        assertTrue(fragment.mRejectOutOfContact.isChecked());
        // Nothing has been stored for notifications, so the switch is expected to start checked.
        assertTrue(fragment.mNotification.isChecked());

        // setSelection fires the spinner's listener, which stores mode 2 once the looper runs;
        // each performClick toggles its box and stores the new value.
        fragment.mModeSpinner.setSelection(2);
        fragment.mRejectOutOfContact.performClick();
        fragment.mNotification.performClick();
        idle();
        assertEquals(2, Utils.getBlockMode(app));
        assertFalse(Utils.getRejectOutOfContactSetting(app));
        assertFalse(Utils.shouldShowNoti(app));
    }
}
