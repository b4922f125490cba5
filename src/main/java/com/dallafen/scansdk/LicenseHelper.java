/*
 * Copies a license blob between a file on external storage and the KeyMaster key store, in either
 * direction. Storing reads the file, wraps it in a frame made of STX (2), a two-byte big-endian
 * length, the data and ETX (3), and writes it between KeyMaster.init and KeyMaster.release.
 * Restoring reads the key into a 4096-byte buffer and checks the length and both markers. It then
 * writes the payload back to the same file through writeFile.
 */
package com.dallafen.scansdk;

import android.content.Context;
import android.device.KeyMaster;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LicenseHelper {
    private final static String TAG = "SCAN" + LicenseHelper.class.getSimpleName();
    /**
     * Both paths are built once, at class load; writeFile creates dirFilePath before it writes
     * filePath.
     */
    static String filePath = String.format("%s/decodeEngine/lic.data", Environment.getExternalStorageDirectory());
    static String dirFilePath = String.format("%s/decodeEngine/", Environment.getExternalStorageDirectory());

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // True whenever an active network is reported, without checking its connection state.
        return info != null;
    }

    public static boolean checkFileExists() {
        File file = new File(filePath);
        boolean check = file.exists();
        Log.d(TAG, "checkFileExists=" + check + " canRead " + file.canRead());

        return check;
    }

    //write license file from external storage to KeyMaster, framed as STX, 2-byte length, data, ETX
    public static boolean updateLicenseToCAStrore() {
        boolean check = false;
        byte[] license = new byte[4096];

        try {
            FileInputStream fileStream = new FileInputStream(filePath);
            // One read call takes at most 4096 bytes, so a longer file is cut short; an empty file
            // returns -1 and nothing is written.
            int licensOrigenLength = fileStream.read(license, 0, 4096);

            Log.d(TAG, "License length=" + licensOrigenLength);
            if (licensOrigenLength > 0) {

                byte[] caKEY = new byte[licensOrigenLength + 4];
                caKEY[0] = 2;
                // Example: a length of 300 stores 1 and 44, since 300 = 1*256 + 44.
                caKEY[1] = (byte) (licensOrigenLength / 256);
                caKEY[2] = (byte) (licensOrigenLength % 256);
                System.arraycopy(license, 0, caKEY, 3, licensOrigenLength);
                caKEY[licensOrigenLength + 3] = 3;
                int ret = KeyMaster.init();
                // Only writeKey's return value decides success; the results of init and release
                // are overwritten and ignored.
                ret = KeyMaster.writeKey(caKEY, caKEY.length);
                if (ret == 0)
                    check = true;
                ret = KeyMaster.release();
            }

            fileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());

            check = false;
        }

        return check;
    }

    public static boolean updateLicensFromCAStrore() {
        byte[] bufferKey = new byte[4096];
        byte[] caKEYData;
        int ret;
        ret = KeyMaster.init();
        ret = KeyMaster.readKey(bufferKey);
        ret = KeyMaster.release();


        // Masking with 0xFF reads each byte as 0..255, so 0x01, 0x2C gives 256 + 44 = 300, and
        // 0x80 counts as 128, not -128.
        int bitlength = (0x00FF & bufferKey[1]) * 256 + (0x00FF & bufferKey[2]);
        Log.d(TAG, "Licens bitlength=" + bitlength);
        // The last test keeps the ETX index bitlength + 3 inside the 4096-byte buffer, so the
        // largest accepted length is 4092.
        if (bitlength >= 4096 || bitlength <= 0 || bitlength + 3 >= bufferKey.length)
            return false;

        int STX = bufferKey[0];
        int ETX = bufferKey[bitlength + 3];

        if (STX == 2 && ETX == 3) {
            caKEYData = new byte[bitlength];

            System.arraycopy(bufferKey, 3, caKEYData, 0, bitlength);
            //write file from key
            return writeFile(caKEYData);
        } else {
            Log.d(TAG, "Licens STX=" + STX + " ETX = " + ETX);
            return false;
        }
    }

    private static boolean writeFile(byte[] data) {
        boolean ret = false;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File file = null;
        try {
            File fileDir = new File(dirFilePath);
            fileDir.mkdirs();

            file = new File(filePath);
            // If the file already exists this does nothing, and the FileOutputStream below then
            // truncates the old content.
            file.createNewFile();

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);

            bos.write(data);

            bos.flush();
            ret = true;
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        } finally {
            // The buffered stream is closed first so that it can flush into fos before fos is
            // closed.
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
