/*
 * Measures device usage over one session. start records baselines, handleEvent updates counters
 * and open intervals from broadcasts, and finish closes those intervals and writes totals into a
 * DeviceUsageStats. registerReceivers attaches a UsagePatternReceiver to the two static filters.
 * Screen-on and Wi-Fi time are each kept as a running sum plus the start time of the interval
 * still open. Calls go start, then events, then finish; handleEvent ignores events while inactive,
 * and a second finish returns a notice without touching the stats.
 */
package mobi.valterex.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;

import mobi.valterex.sdk.common.DeviceUtils;
import mobi.valterex.sdk.detection.recievers.UsagePatternReceiver;

public class DeviceUsageMonitor {
    private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    public boolean isActive() {
        return isActive;
    }

    /**
     * Set by start and cleared by finish; while false, handleEvent drops every event.
     */
    private boolean isActive = false;

    private static final String SEPARATOR = " | ";
    private long startTime;
    /**
     * Start in ms of the current screen-on interval, set at start and on each USER_PRESENT;
     * screen-on time is always measured from it.
     */
    private long lastTimestamp;
    private long screenOnDuration;
    private boolean screenOn;
    /**
     * Start of the current Wi-Fi interval; it only means something while wifiConnected is true,
     * and start sets it only when Wi-Fi is already up.
     */
    private long lastConnectedTime;
    private long wifiConnectedDuration;
    private boolean wifiConnected;
    private long screenOnCount;
    private long screenOffCount;
    private long userPresentCount;
    private long packageAddedCount;
    private long packageRemovedCount;
    private long packageReplacedCount;
    private long powerConnectCount;
    private long powerDisconnectCount;
    private long configChangesCount;
    private long dockChangesCount;
    /**
     * TrafficStats counters are cumulative since boot, so finish subtracts these values taken in
     * start to get the session's own traffic.
     */
    private long startRxBytes = 0;
    private long startTxBytes = 0;
    private long startMobileRxBytes = 0;
    private long startMobileTxBytes = 0;

    /**
     * handleEvent has no branch for the shutdown, headset, phone-state or Bluetooth actions added
     * here, so those events leave every counter unchanged.
     */
    public static IntentFilter createScreenIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        // Screen State
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Changes
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_DOCK_EVENT);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return filter;
    }

    public static IntentFilter createPackageIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme does not
        // match intents that carry data, so without this none of the three actions would arrive.
        filter.addDataScheme("package");
        return filter;
    }

    /**
     * startTime comes from the caller and is the base for every later duration, so timestamps
     * passed to handleEvent and finish must use the same clock.
     */
    public void start(Context context, long startTime) {
        isActive = true;
        startRxBytes = TrafficStats.getTotalRxBytes();
        startTxBytes = TrafficStats.getTotalTxBytes();
        startMobileRxBytes = TrafficStats.getMobileRxBytes();
        startMobileTxBytes = TrafficStats.getMobileTxBytes();
        this.startTime = startTime;
        this.lastTimestamp = startTime;

        // Screen duration
        screenOnDuration = 0;
        PowerManager powerManager = (PowerManager)context.getSystemService(context.POWER_SERVICE);
        // If the screen is already on, time counts from startTime until the first SCREEN_OFF,
        // because lastTimestamp was just set to startTime.
        if (powerManager.isScreenOn()) {
            screenOn = true;
        } else {
            screenOn = false;
        }

        // WiFi Connectivity
        wifiConnectedDuration = 0;
        // An existing Wi-Fi connection is likewise counted from startTime.
        if (DeviceUtils.isWifiConnected(context)) {
            lastConnectedTime = startTime;
            wifiConnected = true;
        } else {
            wifiConnected = false;
        }
        // Screen usage count and interactions.
        screenOnCount = 0;
        screenOffCount = 0;
        userPresentCount = 0;

        // Package counts
        packageAddedCount = 0;
        packageRemovedCount = 0;
        packageReplacedCount = 0;

        // Power changes
        powerConnectCount = 0;
        powerDisconnectCount = 0;

        // Changes
        configChangesCount = 0;
        dockChangesCount = 0;
    }

    public String finish(Context context, long finishTime, DeviceUsageStats deviceUsageStats) {
        // Not started or already finished: return a notice and leave deviceUsageStats as it is.
        if (!isActive) {
            return "Finished Called But Device Usage Monitoring was Off";
        }
        // Deactivated before the null check, so a null stats object still ends the session and
        // yields an empty string.
        isActive = false;
        if (deviceUsageStats == null) {
            return "";
        } else {
            // Screen duration
            PowerManager powerManager = (PowerManager)context.getSystemService(context.POWER_SERVICE);
            // Closes the open screen interval from the live screen state rather than the screenOn
            // flag; e.g. lastTimestamp 40,000 and finishTime 100,000 adds 60,000 ms.
            if (powerManager.isScreenOn()) {
                screenOnDuration += finishTime - lastTimestamp;
                lastTimestamp = finishTime;
            }

            // Wifi connectivity duration
            if (DeviceUtils.isWifiConnected(context)) {
                wifiConnectedDuration += finishTime - lastConnectedTime;
                lastConnectedTime = finishTime;
            }

            long taggaRxBytes = TrafficStats.getTotalRxBytes() - startRxBytes;
            long taggaTxBytes = TrafficStats.getTotalTxBytes() - startTxBytes;
            long mobileRxBytes = TrafficStats.getMobileRxBytes() - startMobileRxBytes;
            long mobileTxBytes = TrafficStats.getMobileTxBytes() - startMobileTxBytes;

            // Integer division truncates to whole seconds: 125,900 ms becomes 125.
            deviceUsageStats.analysisTimeSec = (finishTime - this.startTime)/1000;
            deviceUsageStats.userPresenceTime = screenOnDuration/1000;
            deviceUsageStats.wifiConnectedTime = wifiConnectedDuration/1000;

            deviceUsageStats.screenOnCount = screenOnCount;
            deviceUsageStats.screenOffCount = screenOffCount;
            deviceUsageStats.userPresenceCount = userPresentCount;

            // Package Events
            deviceUsageStats.appsInstalledOrUpdated = packageAddedCount;
            deviceUsageStats.appsUninstalled = packageRemovedCount;
            deviceUsageStats.appsUpdated = packageReplacedCount;

            // Power
            deviceUsageStats.powerConnectCount = powerConnectCount;
            deviceUsageStats.powerDisconnectCount = powerDisconnectCount;

            // Changes
            deviceUsageStats.configChangesCount = configChangesCount;
            deviceUsageStats.dockChangesCount = dockChangesCount;

            // Divides by 1,000,000 (decimal megabytes) and truncates: 2,600,000 bytes received
            // plus 900,000 sent gives 3. The total covers all interfaces, the mobile figure only
            // the mobile network.
            deviceUsageStats.internetUsageMb = (taggaRxBytes+taggaTxBytes)/(1000*1000);
            deviceUsageStats.mobileInternetUsage = (mobileRxBytes+mobileTxBytes)/(1000*1000);
            return "Analyzed successfully";
        }
    }

    /**
     * One receiver is registered for both filters; the returned instance is the handle needed to
     * unregister it from the same context.
     */
    public UsagePatternReceiver registerReceivers(Context context) {
        UsagePatternReceiver usagePatternReceiver;
        usagePatternReceiver = new UsagePatternReceiver();
        context.registerReceiver(usagePatternReceiver, createScreenIntentFilter());
        context.registerReceiver(usagePatternReceiver, createPackageIntentFilter());
        return usagePatternReceiver;
    }

    /**
     * Only one branch runs per intent. SCREEN_ON is only counted; screen-on time runs from
     * USER_PRESENT to SCREEN_OFF, e.g. present at 10,000 and off at 70,000 adds 60,000 ms.
     */
    public void handleEvent(Context context, Intent intent, long timestamp) {
        if (isActive) {
            String timeString = TIME_FORMAT.format(timestamp);
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOnCount++;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Time is added only while an interval is open, so a repeated SCREEN_OFF does not
                // add twice.
                if (screenOn) {
                    screenOnDuration += timestamp - lastTimestamp;
                }
                screenOn = false;
                screenOffCount ++;
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                // Opens the screen interval, or restarts it at this timestamp if one is already
                // open.
                lastTimestamp = timestamp;
                userPresentCount++;
                screenOn = true;
                onUserPresent(context, timestamp);
            } else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                configChangesCount++;
            } else if (intent.getAction().equals(Intent.ACTION_DOCK_EVENT)) {
                dockChangesCount++;
            } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                powerConnectCount++;
            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                powerDisconnectCount++;
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                packageAddedCount++;
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                packageRemovedCount++;
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                packageReplacedCount++;
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // A connected state (re)starts the Wi-Fi interval; a disconnected state is ignored
                // here, and the interval is closed by the connectivity branch below.
                if(isNetworkConnected(intent)) {
                    lastConnectedTime = timestamp;
                    wifiConnected = true;
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only a Wi-Fi-type disconnect closes the interval; mobile changes and connects
                // leave it alone.
                if (isWifiDisconnected(intent)) {
                    if (wifiConnected) {
                        wifiConnectedDuration += timestamp - lastConnectedTime;
                    }
                    wifiConnected = false;
                }
            }
        }
    }

    /**
     * Empty hook, called after USER_PRESENT has updated the counters; a subclass can override it.
     */
    public void onUserPresent(Context context, long timestamp) {

    }

    /**
     * Reads the NetworkInfo stored under WifiManager.EXTRA_NETWORK_INFO and reports whether it is
     * connected.
     */
    public static boolean isNetworkConnected(Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        return (info.isConnected());
    }

    /**
     * True only for a Wi-Fi-type NetworkInfo that is not connected.
     */
    public static boolean isWifiDisconnected(Intent intent) {
        final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        return info.getType() == ConnectivityManager.TYPE_WIFI && !info.isConnected();

    }
}
