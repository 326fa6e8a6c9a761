/*
 * Holds a sample of doubles with a running sum. min, max, median and percentile read positions
 * directly, so sort must run before them; StatsCollector.toJson does this. mean uses the running
 * sum, and getStat dispatches by statistic and turns any exception into null.
 */
package mobi.valterex.sdk;

import java.util.ArrayList;
import java.util.Collections;

public class SampleStats {

    private ArrayList<Double> values = new ArrayList<Double>();
    /**
     * Kept in step with the list by add and remove. A null value is appended to the list first and
     * then throws when unboxed.
     */
    private  Double sum = 0d;

    SampleStats() {

    }

    public void add(Double value) {
        values.add(value);
        sum += value;
    }

    public void remove(Double value) {
        // Removes only the first equal element, and the sum changes only if one was found.
        if (values.remove(value))
            sum -= value;
    }

    public Double get(int i) {
        // An out-of-range index returns NaN instead of throwing.
        if (i >= 0 && i < values.size())
            return values.get(i);
        else
            return Double.NaN;
    }

    public int size() {
        return values.size();
    }

    public synchronized void sort() {
        try {
            // A failed sort, for example one with a null element, leaves the order unchanged.
            Collections.sort(values);
        } catch (Exception e) {
            // ignored
        }
    }

    public Double percentile(int percentile) {
        if (size() > 0) {
            // Linear interpolation. For 4 values at 25, index = 0.25 * 3 + 1 = 1.75, so the result
            // is v0 + 0.75 * (v1 - v0). For a single value, or at 100, intIndex + 1 equals size
            // and get throws.
            double index = (double) (percentile / 100f) * (size() - 1) + 1;
            int intIndex = (int) (Math.floor(index) - 1);
            double value1 = values.get(intIndex);
            double value2 = values.get(intIndex + 1);
            double decimal = index % 1;
            return value1 + ((value2 - value1) * decimal);
        }
        return null;
    }

    public Double median() {
        if (size() == 0)
            return null;

        if (size() % 2 == 0) {
            // For the sorted values 1, 2, 3, 4, the values at indexes 1 and 2 give (2 + 3) / 2 =
            // 2.5.
            int index1 = (size() / 2) - 1;
            int index2 = size() / 2;
            return (get(index1) + get(index2)) / 2;
        } else {
            int index = size() / 2;
            return values.get(index);
        }
    }

    public Double min() {
        if (size() > 0)
            return values.get(0);
        else
            return null;
    }

    public Double max() {
        if (size() > 0)
            return values.get(size() - 1);
        else
            return null;
    }

    public Double mean() {
        if (size() > 0)
            return sum / size();
        else
            return null;
    }

    public Double getStat(SummaryStat summaryStat) {
        try {
            switch (summaryStat) {
                case MAX:
                    return max();
                case MIN:
                    return min();
                case MEAN:
                    return mean();
                case MEDIAN:
                    return median();
                case PERCENTILE_25:
                    return percentile(25);
                case PERCENTILE_75:
                    return percentile(75);
                case PERCENTILE_50:
                    return percentile(50);
                case SAMPLE_COUNT:
                    // The count is returned as a double so that every result shares one type.
                    return (double) values.size();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
