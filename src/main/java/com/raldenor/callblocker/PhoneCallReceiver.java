/*
 * Turns the phone's call-state broadcasts into call events. PHONE_STATE only tells the new state,
 * so the previous state, the number and the start time are kept from broadcast to broadcast (a
 * manifest receiver is a new object for each one). NEW_OUTGOING_CALL only gives the dialled
 * number; the call starts with the OFFHOOK that follows it.
 */
package com.raldenor.callblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Translates each change of call state into one of six abstract callbacks that a subclass
 * implements. onReceive maps the broadcast's state string to a TelephonyManager constant and
 * passes it to onCallStateChanged. That method compares the new state with lastState, updates the
 * shared static fields and picks the callback, so each event depends on the broadcasts before it.
 */
public abstract class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Starts idle, so the first RINGING or OFFHOOK broadcast always counts as a change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A missing or unrecognised state string is treated as idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        // The incoming-number extra is stored only on RINGING; the other states report savedNumber
        // instead.
        onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    private void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts for the same state are dropped here, so each callback fires once per
        // transition.
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallReceived(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                callStartTime = new Date();
                // OFFHOOK straight after RINGING is an answered incoming call; after idle it
                // counts as outgoing, with the number kept from NEW_OUTGOING_CALL.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                } else {
                    isIncoming = false;
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            default:
                // RINGING then IDLE gives onMissedCall; RINGING, OFFHOOK, IDLE gives
                // onIncomingCallEnded, since isIncoming stays true from the ring.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Stored only after the switch, because the branches above still need the previous state.
        lastState = state;
    }

    protected abstract void onIncomingCallReceived(Context ctx, String number, Date start);

    protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);
}
