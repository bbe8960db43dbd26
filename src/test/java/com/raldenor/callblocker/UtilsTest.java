/*
 * Tests Utils helpers directly: phone-number comparison, naming dates by day, time formatting, and
 * the expand and collapse animations. The date test builds its times from a Calendar set to 15:07
 * today, so the expected strings stay fixed. The animation test runs each animation to its end by
 * hand with finish().
 */
package com.raldenor.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import stubs.PhoneRunner;

@RunWith(PhoneRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void phoneNumbersMatchOnTheirLastEightDigits() {
        // A +84 number matches the same number written with a leading 0, a different last digit
        // does not match, an extra leading 0 on an eight-digit number does not match, and equal
        // strings match.
        assertTrue(Utils.comparePhoneNumber("+84912345678", "0912345678"));
        assertFalse(Utils.comparePhoneNumber("0912345678", "0912345670"));
        assertFalse(Utils.comparePhoneNumber("12345678", "012345678"));
        assertTrue(Utils.comparePhoneNumber("12345678", "12345678"));
    }

    @Test
    public void datesAreNamedByDay() {
        // Robolectric's clock starts in 1970; the phone's reads today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Calendar time = Calendar.getInstance();
        // 15:07 gives different 12-hour and 24-hour forms, and one hour earlier, 14:07, is still
        // today.
        time.set(Calendar.HOUR_OF_DAY, 15);
        time.set(Calendar.MINUTE, 7);
        long today = time.getTimeInMillis();
        time.add(Calendar.DATE, -1);
        long yesterday = time.getTimeInMillis();
        // set(year, month, day) leaves the hour and minute, so old is also at 15:07.
        time.set(2020, Calendar.MARCH, 5);
        long old = time.getTimeInMillis();

        // compareDate gives 0 for two times on the same day and 1 when the second is on the day
        // before the first.
        assertEquals(0, Utils.compareDate(new Date(today), new Date(today - 3600000)));
        assertEquals(1, Utils.compareDate(new Date(today), new Date(yesterday)));
        assertTrue(Utils.isYesterday(yesterday));
        assertFalse(Utils.isYesterday(today));
        assertEquals("Today", Utils.getTimeStringDiff(app, today));
        assertEquals("Yesterday", Utils.getTimeStringDiff(app, yesterday));
        assertEquals("05 Mar 2020", Utils.getTimeStringDiff(app, old));

        // getTimeString gives a two-digit 12-hour time without AM or PM: 15:07 becomes "03:07".
        assertEquals("03:07", Utils.getTimeString(today));
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("15:07", Utils.getSystemTimeFormat(app, today));
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        // \W accepts any non-word separator before PM, because the space the 12-hour format puts
        // there may vary.
        assertTrue(Utils.getSystemTimeFormat(app, today).matches("3:07\\WPM"));
    }

    /**
     * Setting the start time to 0 and asking for the frame at time = duration runs the animation
     * to its end and applies its final state at once.
     */
    private static void finish(View view) {
        Animation animation = view.getAnimation();
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration(), new Transformation());
    }

    @Test
    public void expandShowsAndCollapseHides() {
        FrameLayout parent = new FrameLayout(app);
        TextView view = new TextView(app);
        view.setText("row");
        view.setVisibility(View.GONE);
        // Height 0 and GONE, as a collapsed row starts.
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));

        Utils.expand(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        float density = app.getResources().getDisplayMetrics().density;
        // The expected duration is the view's measured height in dp plus 200 ms.
        assertEquals((int) (view.getMeasuredHeight() / density) + 200, view.getAnimation().getDuration());
        finish(view);
        // When expand finishes, the height goes back to WRAP_CONTENT so the row can size to its
        // content.
        assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);

        Utils.collapse(view);
        finish(view);
        assertEquals(View.GONE, view.getVisibility());
    }
}
