/*
 * Stand-in for the phone's telephony service: TelephonyManager.getITelephony() hands the app this
 * phone, whose endCall() ends the ringing call (the call state becomes idle) and counts it.
 * Everything else stays with Robolectric's ShadowTelephonyManager.
 */
package stubs;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class StandInPhone extends ShadowTelephonyManager implements ITelephony {
    private int endedCalls;

    @Implementation
    protected static ITelephony getITelephony() {
        return get();
    }

    /**
     * The phone of the app's TelephonyManager.
     */
    public static StandInPhone get() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
    }

    @Override
    public boolean endCall() {
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        endedCalls++;
        return true;
    }

    public int getEndedCalls() {
        return endedCalls;
    }
}
