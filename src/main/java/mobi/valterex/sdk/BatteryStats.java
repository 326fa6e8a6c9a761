/*
 * Plain holder for one battery sample: charge level at the start and end of a check interval, the
 * interval length, recharge and tracker-running flags kept as ints, and capacity, health and
 * technology values. toString prints every field for logging.
 */
package mobi.valterex.sdk;

public class BatteryStats {
    public float levelAtStart;
    public float levelAtEnd;
    public long levelCheckInterval;
    public int isRechargedInInterval;
    public double batteryCapacity;
    public String batteryHealth;
    public String batteryTechnology;
    public int isTrackerRunning;

    public BatteryStats(){}

    @Override
    public String toString() {
        return "BatteryStats{" +
            "levelAtStart=" + levelAtStart +
            ", levelAtEnd=" + levelAtEnd +
            ", levelCheckInterval=" + levelCheckInterval +
            ", isRechargedInInterval=" + isRechargedInInterval +
            ", batteryCapacity=" + batteryCapacity +
            ", batteryHealth='" + batteryHealth + '\'' +
            ", batteryTechnology='" + batteryTechnology + '\'' +
            ", isTraggaRunning=" + isTrackerRunning +
            '}';
    }
}
