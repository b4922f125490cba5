/*
 * Checks that LicenseHelper copies a licence file into the device key store and writes it back
 * from there, using the in-memory ShadowKeyMaster. Each test starts with the file deleted and the
 * store cleared, because neither is reset on its own between tests. The network check runs against
 * Robolectric's shadow ConnectivityManager.
 */
package com.dallafen.scansdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.device.KeyMaster;
import android.net.ConnectivityManager;

import devicekeystore.ShadowKeyMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LicenseHelperTest {

    private final File file = new File(LicenseHelper.filePath);

    @Before
    public void noFileAndAnEmptyStore() {
        file.delete();
        ShadowKeyMaster.reset();
    }

    @Test
    public void licenceMakesTheRoundTripThroughTheKeyStore() throws Exception {
        byte[] licence = new byte[300];
        // Byte i holds i * 7, wrapping past 255 (i = 37 gives 259, stored as 3), so a truncated or
        // reordered copy fails the comparison.
        for (int i = 0; i < licence.length; i++) {
            licence[i] = (byte) (i * 7);
        }
        // The parent directory may not exist yet, and Files.write needs it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), licence);
        assertTrue(LicenseHelper.checkFileExists());
        assertTrue(LicenseHelper.updateLicenseToCAStrore());
        // With the file gone, the restore can only rebuild the bytes from the store.
        file.delete();
        assertTrue(LicenseHelper.updateLicensFromCAStrore());
        assertArrayEquals(licence, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void noFileOrNoGoodRecordIsRefused() {
        // With no file and an empty store, both directions are expected to fail.
        assertFalse(LicenseHelper.updateLicenseToCAStrore());
        assertFalse(LicenseHelper.updateLicensFromCAStrore());
        // Writes a short record that the helper is expected to reject.
        KeyMaster.writeKey(new byte[]{2, 0, 2, 'o', 'k', 4}, 6);
        assertFalse(LicenseHelper.updateLicensFromCAStrore());
        // A failed restore must not leave a file behind.
        assertFalse(file.exists());
    }

    @Test
    public void networkIsAvailableOnlyWithAnActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric supplies an active network by default; clearing it below must make the check
        // fail.
        assertTrue(LicenseHelper.isNetworkAvailable(context));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(LicenseHelper.isNetworkAvailable(context));
    }
}
