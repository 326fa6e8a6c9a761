/*
 * Lists the eight summary statistics and their JSON labels, which StatsCollector uses as keys in
 * its output and when matching. fromName parses a constant name and throws on an unknown one.
 */
package mobi.valterex.sdk;

/**
 * Summary statistics that can be computed over a sample.
 */
public enum SummaryStat {
    PERCENTILE_25, PERCENTILE_50, PERCENTILE_75, MAX, MIN, MEAN, MEDIAN, SAMPLE_COUNT;

    public static SummaryStat fromName(String name) {
        return SummaryStat.valueOf(SummaryStat.class, name);
    }

    public static SummaryStat[] getValues() {
        return SummaryStat.values().clone();
    }

    public String getLabel() {
        switch (this) {
            case MAX:
                return "max";
            case MIN:
                return "min";
            case MEAN:
                return "mean";
            case MEDIAN:
                return "median";
            case PERCENTILE_25:
                return "25%";
            case PERCENTILE_75:
                return "75%";
            case PERCENTILE_50:
                return "50%";
            case SAMPLE_COUNT:
                return "sample_count";
        }
        // Reached only by a constant without a case, and every current constant has one.
        return "";
    }
}
