/*
 * Serializable result of one DeviceUsageMonitor session, filled in by finish: durations in whole
 * seconds, traffic in decimal megabytes, and event counts. It can be written as one delimited row,
 * with getColumnNames giving the matching header line.
 */
package mobi.valterex.sdk;

import java.io.Serializable;

public class DeviceUsageStats implements Serializable {
    public long analysisTimeSec;
    public long userPresenceTime;
    public long wifiConnectedTime;
    public long screenOnCount;
    public long screenOffCount;
    public long userPresenceCount;
    public long appsInstalledOrUpdated;
    public long appsUninstalled;
    public long appsUpdated;
    public long powerConnectCount;
    public long powerDisconnectCount;
    public long configChangesCount;
    public long dockChangesCount;
    public long internetUsageMb;
    public long mobileInternetUsage;

    /**
     * Column order must match toDelimitedString exactly; config changes come last in both, after
     * mobile internet usage, so a new field needs the same position in each method.
     */
    public static String getColumnNames(String separator) {
        return "analysis_time_sec"
        + separator + "user_presence_time"
        + separator + "wifi_connected_time"
        + separator + "screen_on_count"
        + separator + "screen_off_count"
        + separator + "user_presence_count"
        + separator + "apps_installed_or_updated"
        + separator + "apps_un_installed"
        + separator + "apps_updated"
        + separator + "power_connect_count"
        + separator + "power_disconnec_tcount"
        + separator + "dock_changes_count"
        + separator + "internet_usage_mb"
        + separator + "mobile_internet_usage"
        + separator + "config_changes_count_orientation";
    }

    /**
     * Writes values in the header's order; with separator "," a row begins like "125,60,300,".
     */
    public String toDelimitedString(String separator) {
        return analysisTimeSec
        + separator + userPresenceTime
        + separator + wifiConnectedTime
        + separator + screenOnCount
        + separator + screenOffCount
        + separator + userPresenceCount
        + separator + appsInstalledOrUpdated
        + separator + appsUninstalled
        + separator + appsUpdated
        + separator + powerConnectCount
        + separator + powerDisconnectCount
        + separator + dockChangesCount
        + separator + internetUsageMb
        + separator + mobileInternetUsage
        + separator + configChangesCount;
    }

}
