/*
 * Stand-in for the phone's telephony service interface, as the app calls it: SDK 35 no longer
 * declares endCall(). In the host (Robolectric) stubs.StandInPhone implements it.
 */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
