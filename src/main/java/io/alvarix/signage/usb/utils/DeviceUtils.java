/*
 * Static helpers that read display metrics, identifiers, app version, orientation and network
 * details from the Android platform, and assemble them into a system-info JSON object. Screen size
 * and density are fetched on first request and cached in static fields for the rest of the
 * process. The signage UDID comes from the Ethernet MAC, then the Wi-Fi MAC, then the Android ID.
 * Both MACs come from getMACAddress, which getSystemInfo also reports alongside the first IPv4 and
 * IPv6 addresses.
 */
package io.alvarix.signage.usb.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import io.alvarix.signage.usb.misc.util.MemoryInfoUtil;
import io.alvarix.signage.usb.misc.util.TimeUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Maps each MAC source to the network interface name that getMACAddress searches for.
     */
    public enum MacType {
        LAN("eth0"), WIFI("wlan0");
        public String interfaceName;

        MacType(final String interfaceName) {
            this.interfaceName = interfaceName;
        }
    }

    /**
     * Marks a cached value as not yet read. The cached fields below are filled on first use and
     * not recomputed afterwards.
     */
    private static final int NOT_SET = -1;

    private static int widthPixels = NOT_SET;
    private static int heightPixels = NOT_SET;
    private static float density = NOT_SET;
    private static int densityDpi = NOT_SET;

    public static int getWidth(final Context context) {
        if (widthPixels == NOT_SET) {
            updateWidthHeight(context);
        }
        return widthPixels;
    }

    public static int getHeight(final Context context) {
        if (heightPixels == NOT_SET) {
            updateWidthHeight(context);
        }
        return heightPixels;
    }

    /**
     * Prefers the real display size, which includes areas covered by system bars. Falls back to
     * the DisplayMetrics size when either real dimension is not positive.
     */
    private static void updateWidthHeight(final Context context) {
        final Point size = getRealScreenSize(context);
        if (size != null && size.x > 0 && size.y > 0) {
            widthPixels = size.x;
            heightPixels = size.y;
        } else {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;
        }
    }

    public static float getDensity(final Context context) {
        if (density == NOT_SET) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static int getDensityDpi(final Context context) {
        if (densityDpi == NOT_SET) {
            densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        }
        return densityDpi;
    }

    public static Point getRealScreenSize(final Context context) {

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getRealSize(size);

        return size;
    }

    /**
     * Any exception while reading ANDROID_ID yields "unknown".
     */
    public static String getDeviceUID(final Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Scales a dp value by display density and rounds it: 16 at density 2.0 gives 32 pixels.
     */
    public static int getPixelToDp(final Context context, final int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Tries the Ethernet MAC, then the Wi-Fi MAC, then ANDROID_ID, and uppercases the result; a
     * MAC such as "aa:bb:cc:11:22:33" becomes "AABBCC112233". An empty MAC, which getMACAddress
     * returns when the interface is missing, moves on to the next source.
     */
    public static String getSignageUDID(final Context context) {
        String response = convertMacAddressToUDID(getMACAddress(MacType.LAN));

        if (!TextUtils.isEmpty(response)) {
            return response.toUpperCase();
        }

        response = convertMacAddressToUDID(getMACAddress(MacType.WIFI));

        if (!TextUtils.isEmpty(response)) {
            return response.toUpperCase();
        }

        return getDeviceUID(context).toUpperCase();
    }

    /**
     * Returns null for an empty address so the caller falls through to the next source; otherwise
     * removes the colons.
     */
    private static String convertMacAddressToUDID(final String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return null;
        }

        return macAddress.replace(":", "");
    }

    public int getDpToPixel(final Context context, final int px) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, context.getResources().getDisplayMetrics()));
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(final Context context) {
        try {
            final PackageManager manager = context.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException noe) {
            return 0;
        }
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException noe) {
            return "";
        }
    }

    /**
     * Both orientation checks return false for an orientation that is neither landscape nor
     * portrait.
     */
    public static boolean isHorizontal(final Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(final Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Builds a flat JSON object in which each key is added once, so accumulate stores plain values
     * rather than arrays. Uptime and elapsed real time go through getTime and become h:m:s
     * strings. MAC and IP fields hold empty strings when unavailable.
     */
    public static JSONObject getSystemInfo(final Context context) throws JSONException, PackageManager.NameNotFoundException {
        final JSONObject systemInfo = new JSONObject();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        systemInfo.accumulate("os", "android");
        systemInfo.accumulate("width", metrics.widthPixels);
        systemInfo.accumulate("height", metrics.heightPixels);
        systemInfo.accumulate("density", metrics.density);
        systemInfo.accumulate("density_dpi", metrics.densityDpi);
        systemInfo.accumulate("manufacturer", Build.MANUFACTURER);
        systemInfo.accumulate("device", Build.DEVICE);
        systemInfo.accumulate("display", Build.DISPLAY);
        systemInfo.accumulate("model", Build.MODEL);

        systemInfo.accumulate("os_version", Build.VERSION.RELEASE);
        systemInfo.accumulate("os_api_level", Build.VERSION.SDK_INT);
        systemInfo.accumulate("total_ram_mb", MemoryInfoUtil.getTotalRAM(context));
        systemInfo.accumulate("available_ram_mb", MemoryInfoUtil.getAvailableRAM(context));
        systemInfo.accumulate("total_storage_mb", MemoryInfoUtil.getTotalInternalMemorySize());
        systemInfo.accumulate("available_storage_mb", MemoryInfoUtil.getAvailableInternalMemorySize());

        systemInfo.accumulate("mac_lan", DeviceUtils.getMACAddress(DeviceUtils.MacType.LAN));
        systemInfo.accumulate("mac_wifi", DeviceUtils.getMACAddress(DeviceUtils.MacType.WIFI));
        systemInfo.accumulate("ip_v4", DeviceUtils.getIPAddress(true));
        systemInfo.accumulate("ip_v6", DeviceUtils.getIPAddress(false));

        systemInfo.accumulate("up_time", getTime(SystemClock.uptimeMillis()));
        systemInfo.accumulate("elapsed_real_time", getTime(SystemClock.elapsedRealtime()));
        systemInfo.accumulate("device_time", TimeUtils.getDeviceTimeInGMT());

        systemInfo.accumulate("is_rooted_device", isRootedDevice(context));

        return systemInfo;
    }

    /**
     * Counts the device as an emulator when the product is sdk or google_sdk, or when no
     * ANDROID_ID is set.
     */
    public static boolean isEmulator(final Context context) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) || id == null;
    }

    /**
     * True when the build carries test-keys on a non-emulator, when /system/app/Superuser.apk
     * exists (checked on any device), or when /system/xbin/su exists on a non-emulator.
     */
    public static boolean isRootedDevice(final Context context) {
        final boolean isEmulator = isEmulator(context);

        boolean isDev = !isEmulator && Build.TAGS != null && Build.TAGS.contains("test-keys");
        if (isDev) {
            return true;
        }

        if ((new File("/system/app/Superuser.apk")).exists()) {
            return true;

        } else
            isDev = !isEmulator && (new File("/system/xbin/su")).exists();

        return isDev;
    }

    /**
     * Formats a millisecond count as unpadded hours:minutes:seconds with unbounded hours.
     * 3,725,000 ms is 3725 s, which gives seconds 5, minutes 2, hours 1 and "1:2:5".
     */
    private static String getTime(final long millis) {
        long x = millis / 1000;
        final long seconds = x % 60;
        x /= 60;
        final long minutes = x % 60;
        x /= 60;
        return x + ":" + minutes % 60 + ":" + seconds % 60;
    }

    /**
     * Returns the hardware address of the first interface whose name matches case-insensitively,
     * as uppercase two-digit hex pairs joined by colons. Formatter prints a negative byte such as
     * -86 as AA. No matching interface, a null address or any exception gives an empty string.
     */
    public static String getMACAddress(final MacType type) {
        final String interfaceName = type.interfaceName;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] macArray = intf.getHardwareAddress();
                if (macArray == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : macArray) buf.append(String.format("%02X:", aMac));
                // Removes the colon appended after the last byte.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Walks the interfaces in enumeration order and returns the first non-loopback address of the
     * requested family, telling IPv4 from IPv6 by the absence of a colon in its text. IPv6 results
     * lose any zone suffix and are uppercased, so "fe80::1%wlan0" becomes "FE80::1". If nothing is
     * found or an exception occurs, an empty string is returned.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return "";
        }
        return "";
    }
}
