package devicekeystore;

import android.device.KeyMaster;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stand-in for the device key store behind android.device.KeyMaster (native library LicenseKey),
 * which can't be had here: a Robolectric shadow that keeps one record in memory.
 */
@Implements(KeyMaster.class)
public class ShadowKeyMaster {

    private static byte[] record = new byte[0];

    @Implementation
    protected static int init() {
        return 0;
    }

    @Implementation
    protected static int release() {
        return 0;
    }

    @Implementation
    protected static int writeKey(byte[] sAppKey, int len) {
        record = Arrays.copyOf(sAppKey, len);
        return 0;
    }

    @Implementation
    protected static int readKey(byte[] sAppKey) {
        System.arraycopy(record, 0, sAppKey, 0, Math.min(record.length, sAppKey.length));
        return 0;
    }

    /** Clears the record; tests call it before each test, as Robolectric does not reset this shadow. */
    public static void reset() {
        record = new byte[0];
    }
}
