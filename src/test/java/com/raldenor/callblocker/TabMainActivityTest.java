/*
 * Tests TabMainActivity's tab switching and its permission requests. launch() starts the activity
 * from the package's launch intent and runs the main looper, so fragment transactions are done
 * before shownTab reads the fragment in main_container. The permissions granted before launch
 * decide what the activity requests and whether a tab is shown at once.
 */
package com.raldenor.callblocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.raldenor.callblocker.fragments.BlackListFragment;
import com.raldenor.callblocker.fragments.CallLogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.PhoneRunner;

@RunWith(PhoneRunner.class)
public class TabMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<TabMainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private Object shownTab(TabMainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void tabButtonsAndViewCallLogIntentSwitchTabs() {
        // With both read permissions granted, only CALL_PHONE is requested and the history tab is
        // shown without waiting.
        shadowOf(app).grantPermissions(permission.READ_CALL_LOG, permission.READ_CONTACTS);
        ActivityController<TabMainActivity> controller = launch();
        TabMainActivity activity = controller.get();
        assertArrayEquals(new String[]{permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Button logTab = activity.findViewById(R.id.btn_tab_log);
        Button blockTab = activity.findViewById(R.id.btn_tab_block);

        assertNotNull(activity.getSupportActionBar());
        // In this setup the view under adView is a TextView whose text is "Ad".
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals("History", logTab.getText().toString());
        assertTrue(shownTab(activity) instanceof CallLogFragment);
        assertTrue(logTab.isSelected());

        blockTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(activity) instanceof BlackListFragment);
        assertTrue(blockTab.isSelected());
        assertFalse(logTab.isSelected());

        // newIntent gives the running activity the action a notification tap sends; it must bring
        // back the history tab and its selected button.
        controller.newIntent(new Intent(TabMainActivity.INTENT_VIEW_CALL_LOG));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(activity) instanceof CallLogFragment);
        assertTrue(logTab.isSelected());
    }

    @Test
    public void historyWaitsForThePermissionAnswer() {
        // Without the two read permissions the activity requests them and shows no fragment until
        // the answer comes.
        shadowOf(app).grantPermissions(permission.CALL_PHONE);
        TabMainActivity activity = launch().get();

        assertArrayEquals(new String[]{permission.READ_CALL_LOG, permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(shownTab(activity));

        // The answer is passed straight to the activity with both permissions granted; after the
        // looper runs, the history tab appears.
        activity.onRequestPermissionsResult(101, new String[]{permission.READ_CALL_LOG, permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(activity) instanceof CallLogFragment);
    }
}
