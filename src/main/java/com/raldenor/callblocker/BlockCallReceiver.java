/*
 * Decides whether a ringing incoming call should be rejected and, if so, ends it, records it in
 * the app's block history and may post a notification. When a call rings, onIncomingCallReceived
 * reads the block mode from Utils and passes it to blockCall. blockCall first looks the caller up
 * in the device contacts, then applies the mode. Calls are ended through an ITelephony handle
 * taken by reflection from the TelephonyManager. Each rejection goes through addToBlockHistory,
 * which writes a CallLog row through CallBlockProvider and then calls showRejectNotification.
 */
package com.raldenor.callblocker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.raldenor.callblocker.models.BlockNumber;
import com.raldenor.callblocker.models.CallLog;
import com.raldenor.callblocker.provider.CallBlockProvider;

import java.lang.reflect.Method;
import java.util.Date;

public class BlockCallReceiver extends PhoneCallReceiver {

    /**
     * Reassigned on every blockCall from the reflected getITelephony result, so it only ever holds
     * the handle fetched for the current call.
     */
    ITelephony telephonyService;

    /**
     * Mode 1 rejects every call, mode 2 only callers not found in contacts, and mode 3 only
     * numbers matched by getId; any other value ends no call. Any failure is caught below and only
     * logged, so the call keeps ringing.
     */
    public void blockCall(Context context, String number, int mode){
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Log.d("t.hien.nt", " blockCall " + mode );
            // Looks up getITelephony on the runtime class of the TelephonyManager and makes it
            // accessible before invoking it, because the method is not public.
            Class c = Class.forName(telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            telephonyService = (ITelephony) m.invoke(telephony);

            // get caller name
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME};
            String callerName = "";
            boolean isFoundInContact = false;
            // The contact lookup runs before the mode check so that modes 2 and 3 both have
            // isFoundInContact, and every mode has the display name for the history entry. When
            // there is no match, the name stays empty and the caller counts as unknown.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if(cursor != null) {
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();
                    Log.d("t.hien.nt" , " cursor count " + cursor.getCount());
                    callerName = cursor.getString(0);
                    isFoundInContact = true;
                }
                cursor.close();
            }
            Log.d("t.hien.nt" , " caller name  " + callerName);
            if(mode == 1){
                Log.d("t.hien.nt" , " block all ");
                telephonyService.endCall();
                addToBlockHistory(context, callerName, number);
            }else if(mode == 2){
                if(!isFoundInContact){
                    telephonyService.endCall();
                    addToBlockHistory(context, callerName, number);
                }
            }else if(mode == 3){
                // getId returns -1 when no blacklist row matches, so only a matched number is
                // rejected here.
                if(getId(context, number, isFoundInContact) != -1){
                    telephonyService.endCall();
                    addToBlockHistory(context, callerName, number);
                }
            }

        } catch (Exception e) {
            Log.d("t.hien.nt","exception " );
            e.printStackTrace();
        }
    }
    /**
     * Walks the blacklist cursor and returns the _id of the first matching row, or -1. Rows of
     * type 0 match by comparePhoneNumber and rows of type 1 match by prefix. Unlike Utils.getId, a
     * prefix match is ignored when the reject-out-of-contact setting is on and the caller is a
     * contact. For example, with row "1900" of type 1, caller "19001234" is matched unless both
     * conditions hold. The loop stops at the first match, and the cursor is always closed in
     * finally.
     */
    private int getId(Context mContext, String number, boolean foundInContact){
        int id = -1;
        boolean blockUnknowContact = Utils.getRejectOutOfContactSetting(mContext);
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
                        if (Utils.comparePhoneNumber(number,rejectNumber)){
                            Log.i("aaaa","1 match exact");
                            id = cur.getInt(cur.getColumnIndex("_id"));
                        }
                    }else if (criterial == BlockNumber.TYPE_PREFIX ){
                        if (number.startsWith(rejectNumber)){
                            if (blockUnknowContact && foundInContact){
                                // ko thuc hien gi ca
                            }else {
                                id = cur.getInt(cur.getColumnIndex("_id"));
                                Log.i("aaaa", "1 match startwith");
                            }
                        }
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
     * Stamps the entry with the current time. The notification always reports a count of 1.
     */
    private void addToBlockHistory(Context mContext, String callerName, String number) {
        CallLog cb = new CallLog();
        cb.setCallerName(callerName);
        cb.setNumber(number);
        cb.setTime(System.currentTimeMillis());
        Log.d("t.hien.nt"," add to block " + callerName);
        CallBlockProvider.insertCallLog(mContext, cb);
        if (Utils.shouldShowNoti(mContext)) {
            showRejectNotification(mContext, 1);
        }
    }
    /**
     * Variant that decides only through Utils.isBlockNumber and writes the history entry inline
     * instead of through addToBlockHistory. A null number ends no call.
     */
    public void blockCall(Context context,String number){

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            Class c = Class.forName(telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            telephonyService = (ITelephony) m.invoke(telephony);

            String name = "";
            if(number != null){
                if(Utils.isBlockNumber(context, number,name )){
                    telephonyService.endCall();
                    CallLog cb = new CallLog();
                    cb.setCallerName(name);
                    cb.setNumber(number);
                    cb.setTime(System.currentTimeMillis());
                    CallBlockProvider.insertCallLog(context,cb);
                    if(Utils.shouldShowNoti(context)){
                        showRejectNotification(context, 1);
                    }
                    Log.d("aaaa "  , "end call ");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Tapping the notification opens TabMainActivity. The fixed notify id means each new rejection
     * replaces the previous notification, and FLAG_AUTO_CANCEL removes it once it is tapped. The
     * count is formatted into the title string.
     */
    private void showRejectNotification(Context context, int count){
        Intent callLogIntent = new Intent(context, TabMainActivity.class);
        callLogIntent.setAction(TabMainActivity.INTENT_VIEW_CALL_LOG);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, callLogIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification mNotification = new Notification.Builder(context)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(String.format(context.getResources().getString(R.string.block_call_noti_title),count))
                .setContentText(context.getResources().getString(R.string.block_call_noti_content))
                .setSmallIcon(R.drawable.ic_call_block)
                .setContentIntent(pendingIntent)
                .build();

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(10234234, mNotification);
    }

    /**
     * A stored mode of 0 turns blocking off. With nothing stored, Utils.getBlockMode falls back to
     * 3, so blacklist blocking applies.
     */
    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start) {
        int mode = Utils.getBlockMode(ctx);
        Log.d("aaaa", " on incoming call answer mode " + mode);
        if(mode != 0){
            blockCall(ctx,number, mode);
        }
    }

    /**
     * Only the ringing event triggers blocking, and the remaining call-state callbacks do nothing.
     */
    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {

    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {

    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {

    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {

    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {

    }
}
