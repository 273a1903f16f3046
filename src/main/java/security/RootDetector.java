/*
 * Two independent static checks of the device's root state: one probes a fixed list of su paths,
 * the other looks at the build tags.
 */
package security;

import android.os.Build;

import java.io.File;

/**
 * Two root checks: isRooted looks for an su binary, isRootConfirmed for a test-keys build.
 */
public final class RootDetector {

	private static final String[] SU_PATHS = {
			"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
			"/system/sd/xbin/su", "/system/usr/we-need-root/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su", "/cache/su", "/dev/su"};

	private RootDetector() {
	}

	public static boolean isRooted() {
		for (String path : SU_PATHS) {
			// Returns at the first path that exists; a path the app cannot see counts as absent.
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isRootConfirmed() {
		String tags = Build.TAGS;
		return tags != null && tags.contains("test-keys");
	}
}
