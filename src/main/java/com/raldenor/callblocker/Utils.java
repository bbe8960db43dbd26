/*
 * Static helpers shared by the receiver and the UI. The helpers fall into four groups: blacklist
 * matching against CallBlockProvider rows, preference accessors, expand and collapse height
 * animations, and date and time formatting for the call log. The block mode and the
 * reject-out-of-contact flag live in the private "blockcall" preferences. The notification toggle
 * lives in the default shared preferences, so the two stores are separate.
 */
package com.raldenor.callblocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.raldenor.callblocker.models.BlockNumber;
import com.raldenor.callblocker.provider.CallBlockProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * The return value is true exactly when getId finds a matching blacklist row, so the contact
     * lookup above never turns the result to true.
     */
    public static boolean isBlockNumber(Context mContext, String number,String callerName){
        boolean result = false;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME};
        if(getRejectOutOfContactSetting(mContext)){
            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if(cursor != null) {
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();
                    cursor.getString(0);
                    result = false;
                }
                cursor.close();
            }
        }
        int id = getId(mContext,number);
        if(id != -1){
            result = true;
        }
        Log.d("aaaa" , "number not in anny case " + number);
        return result;
    }

    /**
     * Defaults to false when the key was never written.
     */
    public static boolean getRejectOutOfContactSetting(Context con){
        SharedPreferences pref = con.getSharedPreferences("blockcall", Context.MODE_PRIVATE);
        return pref.getBoolean("block_number_not_in_contact", false);

    }
    public static void setRejectOutOfContactSetting(Context con,boolean status){
        SharedPreferences pref = con.getSharedPreferences("blockcall", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("block_number_not_in_contact", status);
        editor.apply();
    }

    public static void setBlockMode(Context con, int mode){
        SharedPreferences pref = con.getSharedPreferences("blockcall", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("key_block_mode", mode);
        editor.apply();
    }
    /**
     * Defaults to 3, which BlockCallReceiver treats as blacklist-only blocking.
     */
    public static int getBlockMode(Context con){
        SharedPreferences pref = con.getSharedPreferences("blockcall", Context.MODE_PRIVATE);
        return pref.getInt("key_block_mode", 3);
    }

    /**
     * Returns the _id of the first blacklist row that matches, or -1 when the cursor is null,
     * empty or has no match. Rows of type 0 use comparePhoneNumber and rows of type 1 use a prefix
     * test. Unlike the receiver's version, it never considers contacts. A NumberFormatException
     * ends the search and keeps any id already found.
     */
    private static int getId(Context mContext, String number){
        int id = -1;
        Cursor cur = CallBlockProvider.getBlockNumberCursor(mContext);
        if (cur == null) {
            Log.i("aaaa","getId : cursor is null");
            return id;
        }

        try {
            if (cur.moveToFirst()){
                do {
                    String rejectNumber = cur.getString(cur.getColumnIndex("number"));
                    int criterial = cur.getInt(cur.getColumnIndex("type"));
                    if (criterial == BlockNumber.TYPE_EXACT){
                        if (comparePhoneNumber(number,rejectNumber)){
                            Log.i("aaaa","1 match exact");
                            id = cur.getInt(cur.getColumnIndex("_id"));
                        }
                    }else if (criterial == BlockNumber.TYPE_PREFIX && number.startsWith(rejectNumber)){
                        id = cur.getInt(cur.getColumnIndex("_id"));
                        Log.i("aaaa","1 match startwith");
                    }
                } while (id == -1 && cur.moveToNext());
            }

        } catch(NumberFormatException e){
            // stop searching on malformed data
        }finally {
            cur.close();
        }
        return id;
    }

    /**
     * Notifications are on by default until the user switches them off.
     */
    public static boolean shouldShowNoti(Context mContext) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean(mContext.getResources().getString(R.string.pref_notification_key),true);
    }

    /**
     * Numbers longer than 8 characters match when their last 8 characters agree, so "+84912345678"
     * and "0912345678" both end in "12345678" and match. If either number has 8 characters or
     * fewer, only exact equality counts.
     */
    public static boolean comparePhoneNumber(String phoneNumber, String rejectNumber) {
        if (phoneNumber.equals(rejectNumber)){
            return true;
        }else {
            if (phoneNumber.length()> 8 && rejectNumber.length()> 8){
                String last8digitsPhone = phoneNumber.substring(phoneNumber.length() - 8);
                String last8digitsReject = rejectNumber.substring(rejectNumber.length() - 8);
                return last8digitsPhone.equals(last8digitsReject);

            }else {
                return phoneNumber.equals(rejectNumber);
            }
        }
    }

    public static Date getDateFromLong(long l){
        return new Date(l);
    }

    /**
     * Measures the view at wrap height, then grows it from 0 to that height. The final frame sets
     * WRAP_CONTENT so the view can still resize afterwards. The duration is the height in dp plus
     * 200 ms, so 300 px at density 2 gives 350 ms.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1ms per dp plus 200ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density) + 200);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height toward 0 and hides it with GONE on the final
     * frame. It uses the same duration rule as expand.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight  * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1ms per dp plus 200ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density) + 200);
        v.startAnimation(a);
    }
    /**
     * Compares the day, month and year in the default time zone. It returns 0 for the same
     * calendar day and 1 otherwise, never a negative value, so the result gives no ordering.
     */
    public static int compareDate(Date date1, Date date2){
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd");
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
        Log.d("calendar",sdfDate.format(date1) + "-" + sdfMonth.format(date1) + "-" + sdfYear.format(date1) + " = "
                + sdfDate.format(date2) + "-" + sdfMonth.format(date2) + "-" + sdfYear.format(date2) );
        if (sdfDate.format(date1).equals(sdfDate.format(date2)) && sdfMonth.format(date1).equals(sdfMonth.format(date2)) && sdfYear.format(date1).equals(sdfYear.format(date2))){
            return 0;
        }
        return 1;
    }
    public static boolean isYesterday(long date) {
        Calendar now = Calendar.getInstance();
        Calendar cdate = Calendar.getInstance();
        cdate.setTimeInMillis(date);

        // adding -1 to Calendar.DATE wraps into the previous month/year
        now.add(Calendar.DATE,-1);

        // Matches only when year, month and day all equal the shifted date. For example, 1 March
        // minus one day gives the last day of February, so February dates compare correctly.
        return  now.get(Calendar.YEAR) == cdate.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == cdate.get(Calendar.MONTH)
                && now.get(Calendar.DATE) == cdate.get(Calendar.DATE);
    }

    public static String getSystemTimeFormat(Context context, long date){
        String resultTime;
        // Follows the device's 24-hour setting. Passing the same instant as both arguments to
        // formatSameDayTime makes it format a time of day instead of a date.
        if(android.text.format.DateFormat.is24HourFormat(context)){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            resultTime = simpleDateFormat.format(date);
        }else{
            resultTime =  DateUtils.formatSameDayTime(date, date, java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).toString();
        }

        return resultTime;
    }
    /**
     * Returns the localized "today" or "yesterday" label for such dates and a "dd MMM yyyy" date
     * for anything older or in the future.
     */
    public static String getTimeStringDiff(Context context, long d1){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String timeStr;
        if(DateUtils.isToday(d1)){
            timeStr = context.getString(R.string.today);
        }else if(Utils.isYesterday(d1)){
            timeStr = context.getString(R.string.yesterday);
        }else{
            timeStr = sdf.format(d1);
        }
        return timeStr;
    }
    public static String getTimeString(long time){
        // Uses a 12-hour clock with no AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        return sdf.format(time);
    }
}
