/*
 * Static helpers that query Wi-Fi and hotspot state through ConnectivityManager and WifiManager,
 * and probe hosts by IPv4 address. The state checks read the platform services directly. The
 * reachability probes (testConnection, isReachable and the gateway wrappers built on them) ping on
 * a new thread and pass the result back through the static flags mStatus and mFinished. Every
 * caller shares those flags, so the blocking probes rely on one probe running at a time and on
 * mFinished being cleared after each wait. ipToByteArray turns the int addresses from DhcpInfo
 * into bytes for InetAddress, and shouldDisableOthers picks a flag from the OS release number.
 */
package io.alvarix.signage.usb.misc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.net.InetAddress;

public class WifiUtils
{
    /**
     * Result of the latest probe. The probe thread writes it and the caller reads it after the
     * wait; volatile makes the write visible across threads.
     */
    static volatile boolean mStatus;
    /**
     * Set by a probe thread when it is done. A blocking caller polls it every 50 ms and resets it
     * to false afterwards.
     */
    static volatile boolean mFinished;

    public static boolean isWiFiConnected(final Context context)
    {
        final ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    private static boolean isWiFiEnabled(final Context context)
    {
        final WifiManager wifiM = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return wifiM.isWifiEnabled();
    }

    public static boolean isWiFiHotSpotEnabled(final Context context)
    {
        final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        try
        {
            // isWifiApEnabled is not part of WifiManager's public API, so it is found and called
            // by reflection. Any failure, including a missing method or a result that is not a
            // Boolean, yields false.
            final Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean)method.invoke(wifiManager, (Object[]) null);
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    public static boolean isWiFiORHotSpotEnabled(final Context context)
    {
        return isWiFiEnabled(context) || isWiFiHotSpotEnabled(context);
    }

    public static boolean isWiFiConnectedORHotSpotEnabled(final Context context)
    {
        return isWiFiConnected(context) || isWiFiHotSpotEnabled(context);
    }

    public static boolean isInternetAccess(final Context context)
    {
        final NetworkInfo networkI = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkI != null && networkI.isConnected();
    }

    public static int getCurrentWifiRssi(final Context context)
    {
        final WifiInfo wifiInfo = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // A null BSSID means no access point is associated, and that case is reported as 0 without
        // reading getRssi().
        return (wifiInfo.getBSSID() == null) ? 0 : wifiInfo.getRssi();
    }

    public static String getCurrentWifiSSID(final Context context)
    {
        final WifiInfo wifiInfo = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // Returns null unless the supplicant state is COMPLETED and a BSSID is present; otherwise
        // it returns the SSID as WifiInfo reports it.
        return (wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) ? null : ((wifiInfo.getBSSID() == null) ? null : wifiInfo.getSSID());
    }

    public static boolean testLocalConnection(final Context context, final boolean fast, final boolean async)
    {
        final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Returns false without pinging when not associated. The target is the DHCP gateway, held
        // in DhcpInfo as a packed int.
        return wifiManager.getConnectionInfo().getBSSID() != null && testConnection(context, wifiManager.getDhcpInfo().gateway, fast, async);
    }

    public static boolean isGatewayReachable(final Context context)
    {
        final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Same association check as testLocalConnection, but the gateway gets a single long probe
        // through isReachable.
        return wifiManager.getConnectionInfo().getBSSID() != null && isReachable(context, wifiManager.getDhcpInfo().gateway);
    }

    public static boolean isGatewayReachableORHotSpotEnabled(final Context context)
    {
        return isGatewayReachable(context) || isWiFiHotSpotEnabled(context);
    }

    /**
     * Pings ip five times on a worker thread and sets mStatus when enough replies arrive. With
     * fast, each probe waits up to 1000 ms and 4 of 5 must answer; otherwise each waits 60 ms and
     * 3 of 5 must answer. With async false the caller blocks until the worker sets mFinished. With
     * async true the call returns at once with whatever mStatus holds then, which is false right
     * after the reset below unless the worker has already finished, and the worker pauses 200 ms
     * after each probe.
     */
    public static boolean testConnection(final Context context, final int ip, final boolean fast, final boolean async)
    {
        mStatus = false;

        final Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                final int delay;
                final int pass;
                if (fast)
                {
                    delay = 1000;
                    pass = 4;
                }
                else
                {
                    delay = 60;
                    pass = 3;
                }

                try
                {
                    final InetAddress pingAddr = InetAddress.getByAddress(WifiUtils.ipToByteArray(ip));
                    // The result of this first 100 ms probe is discarded; only the five probes
                    // below are counted.
                    pingAddr.isReachable(100);
                    int counter = 0;

                    for (int i = 0; i < 5; i++)
                    {
                        if (pingAddr.isReachable(delay))
                        {
                            counter++;
                        }
                        if (async)
                        {
                            ThreadUtils.sleep(200L);
                        }
                    }
                    // Example: with fast, replies on probes 1, 2, 4 and 5 give counter 4, which
                    // meets pass 4, so mStatus becomes true; three replies would not.
                    if (counter >= pass)
                    {
                        WifiUtils.mStatus = true;
                    }
                }
                catch (Exception e)
                {
                    // Any failure leaves mStatus false, and the blocking path still ends because
                    // mFinished is set below.
                    e.printStackTrace();
                }
                if (!async)
                {
                    WifiUtils.mFinished = true;
                }
            }
        });
        thread.start();

        if (!async)
        {
            // Polls in 50 ms steps with no timeout. A fast probe to a silent host takes about 100
            // + 5 × 1000 ms before mFinished is set.
            while (!mFinished)
            {
                ThreadUtils.sleep(50L);
            }
            // Cleared so the next blocking call waits again. An async call leaves it alone.
            mFinished = false;
        }

        return mStatus;
    }

    /**
     * Blocking check of one target. After a discarded 100 ms probe, the result of one probe with a
     * 6000 ms timeout becomes the return value, so a call can take a little over six seconds.
     */
    public static boolean isReachable(final Context context, final int ip)
    {
        mStatus = false;

        final Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    final InetAddress pingAddr = InetAddress.getByAddress(WifiUtils.ipToByteArray(ip));
                    pingAddr.isReachable(100);
                    WifiUtils.mStatus = pingAddr.isReachable(6000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Set even after an exception, so the caller's wait loop always ends.
                WifiUtils.mFinished = true;
            }
        });
        thread.start();

        while (!mFinished)
        {
            ThreadUtils.sleep(50);
        }
        mFinished = false;
        return mStatus;
    }

    /**
     * Unpacks an int whose lowest byte is the first octet. Example: 0x0101A8C0 gives the bytes C0,
     * A8, 01, 01, which is 192.168.1.1.
     */
    public static byte[] ipToByteArray(final int ip)
    {
        final byte[] bytes = new byte[4];
        // The cast alone keeps the low 8 bits, so no mask is needed for the first byte.
        bytes[0] = (byte)ip;
        bytes[1] = (byte)(ip >>> 8 & 0xFF);
        bytes[2] = (byte)(ip >>> 16 & 0xFF);
        bytes[3] = (byte)(ip >>> 24 & 0xFF);
        return bytes;
    }

    /**
     * Returns true when the release's major number is below 5, or is 6 or above. For major 5, or
     * when the release string cannot be parsed, it returns whether conf is currently ENABLED.
     * Example: "4.4" gives true, "5.1" gives conf.status == ENABLED, and "11" gives true.
     */
    public static boolean shouldDisableOthers(final WifiConfiguration conf)
    {
        try
        {
            // A release with no minor part, such as "10", reads as minor 0.
            final String[] sver = Build.VERSION.RELEASE.split("\\.");
            final int major = Integer.valueOf(sver[0]);
            final int minor = sver.length > 1 ? Integer.valueOf(sver[1]) : 0;

            if (major < 5)
                return true;
            if (major >= 6)
                return true;
        }
        catch (Exception e)
        {
            // A parse failure falls through to the status check below.
            e.printStackTrace();
        }
        return conf.status == WifiConfiguration.Status.ENABLED;
    }
}
