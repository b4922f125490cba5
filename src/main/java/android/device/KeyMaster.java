/*
 * Static native bindings into the LicenseKey library to initialise, read, write and release a
 * stored key.
 */
package android.device;

public class KeyMaster {

	static {
		System.loadLibrary("LicenseKey");
	}

	public static native int readKey(byte[] sAppKey);

	public static native int writeKey(byte[] sAppKey, int len);

	public static native int init();

	public static native int release();

}
