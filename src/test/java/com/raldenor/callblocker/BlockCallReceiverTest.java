/*
 * Tests call blocking from start to finish under PhoneRunner. setUp registers StandInContacts for
 * the contacts authority and adds one contact, Ann at 19005550. block() stores a rule through
 * CallBlockProvider, and ring() plays one incoming call through the phone-state broadcast. Each
 * test changes settings through Utils or the default SharedPreferences, rings, and then checks
 * what was left behind: the count from StandInPhone.getEndedCalls(), the rows from
 * fetchAllCallLogs and the posted notification.
 */
package com.raldenor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.raldenor.callblocker.models.BlockNumber;
import com.raldenor.callblocker.models.CallLog;
import com.raldenor.callblocker.models.LogItem;
import com.raldenor.callblocker.provider.CallBlockProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.PhoneRunner;
import stubs.StandInContacts;
import stubs.StandInPhone;

@RunWith(PhoneRunner.class)
public class BlockCallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registered before the insert, so the contact row and every later contact lookup go to
        // the same provider.
        Robolectric.setupContentProvider(StandInContacts.class, ContactsContract.AUTHORITY);
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.PhoneLookup.NUMBER, "19005550");
        contact.put(ContactsContract.PhoneLookup.DISPLAY_NAME, "Ann");
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
    }

    public static void block(String number, int type) {
        BlockNumber blockNumber = new BlockNumber();
        blockNumber.setNumber(number);
        blockNumber.setType(type);
        CallBlockProvider.insertBlockNumber(RuntimeEnvironment.getApplication(), blockNumber);
    }

    /**
     * Rings as the phone does and says whether the app ended the call; then the call goes idle,
     * as it does when either side hangs up.
     */
    public static boolean ring(String number) {
        Application app = RuntimeEnvironment.getApplication();
        StandInPhone phone = StandInPhone.get();
        // The count is read before ringing, so only a call ended by this ring counts as true.
        int ended = phone.getEndedCalls();
        // The phone is put into RINGING before the broadcast, so TelephonyManager reports a
        // ringing call while the receiver handles it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Running the main looper delivers the queued broadcast and any work it posts before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean endedNow = phone.getEndedCalls() > ended;
        // An ended call must also leave TelephonyManager at IDLE, and a call left alone must still
        // be ringing.
        assertEquals(endedNow, app.getSystemService(TelephonyManager.class).getCallState() == TelephonyManager.CALL_STATE_IDLE);
        // The line then goes idle, so every ring() starts from an idle line.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        return endedNow;
    }

    private List<LogItem> history() {
        return CallBlockProvider.fetchAllCallLogs(app);
    }

    private Notification notification() {
        // Null when nothing was posted under this id.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(10234234);
    }

    @Test
    public void blacklistModeEndsMatchedNumbersAndNotifies() {
        block("+8412345678", BlockNumber.TYPE_EXACT);
        block("1900", BlockNumber.TYPE_PREFIX);

        // The exact rule +8412345678 is expected to end 0912345678 (both end in 12345678), the
        // prefix rule 1900 ends 19005550, and a number matching neither rings on.
        assertTrue(ring("0912345678"));
        assertTrue(ring("19005550"));
        assertFalse(ring("0987654321"));

        List<LogItem> history = history();
        // The two ended calls appear newest first from index 1, after one other item at index 0;
        // the call that was not ended is not logged.
        assertEquals(3, history.size());
        assertEquals("Ann", ((CallLog) history.get(1)).getCallerName());
        assertEquals("19005550", ((CallLog) history.get(1)).getNumber());
        // A caller who is not a contact is stored with an empty name, not null.
        assertEquals("", ((CallLog) history.get(2)).getCallerName());
        assertEquals("0912345678", ((CallLog) history.get(2)).getNumber());

        Notification notification = notification();
        assertEquals("1 call blocked", shadowOf(notification).getContentTitle());
        assertEquals(R.drawable.ic_call_block, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification opens TabMainActivity with the INTENT_VIEW_CALL_LOG action.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TabMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(TabMainActivity.INTENT_VIEW_CALL_LOG, tap.getAction());
    }

    @Test
    public void rejectOutOfContactSparesContactMatchedByPrefix() {
        block("1900", BlockNumber.TYPE_PREFIX);
        Utils.setRejectOutOfContactSetting(app, true);

        // With reject-out-of-contact on, the contact 19005550 is let through even though the
        // prefix rule matches it, while the non-contact 19001111 is ended.
        assertFalse(ring("19005550"));
        assertTrue(ring("19001111"));
    }

    @Test
    public void blockModesDecideWhichCallsEnd() {
        // Mode 2 with an empty blacklist spares the contact and ends the non-contact; mode 1 ends
        // even the contact; mode 0 lets a blacklisted number ring.
        Utils.setBlockMode(app, 2);
        assertFalse(ring("19005550"));
        assertTrue(ring("0987654321"));

        Utils.setBlockMode(app, 1);
        assertTrue(ring("19005550"));

        block("0987654321", BlockNumber.TYPE_EXACT);
        Utils.setBlockMode(app, 0);
        assertFalse(ring("0987654321"));
        // Three items: the two calls ended under modes 2 and 1 plus the extra item seen in the
        // first test.
        assertEquals(3, history().size());
    }

    @Test
    public void notificationSwitchedOffPostsNone() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_notification_key), false).apply();
        block("0987654321", BlockNumber.TYPE_EXACT);

        assertTrue(ring("0987654321"));
        // The call is still ended, but with the switch off no notification is posted.
        assertNull(notification());
    }

    @Test
    public void blockCallWithoutModeEndsOnlyBlacklistedNumbers() {
        block("19005550", BlockNumber.TYPE_EXACT);
        Utils.setRejectOutOfContactSetting(app, true);
        StandInPhone phone = StandInPhone.get();

        // blockCall is called directly with no broadcast and no ringing state. The non-contact
        // 0911111111 is not ended even with reject-out-of-contact on, and only the blacklisted
        // 19005550 is ended and logged.
        new BlockCallReceiver().blockCall(app, "0911111111");
        assertEquals(0, phone.getEndedCalls());
        new BlockCallReceiver().blockCall(app, "19005550");
        assertEquals(1, phone.getEndedCalls());
        assertEquals("19005550", ((CallLog) history().get(1)).getNumber());
    }
}
