package de.belmevan.milebox.milebox2.models;

import java.util.List;

/**
 * The months that have trips, each as "yyyy-MM".
 */
public class Months {
    /**
     * Null, not empty, when the JSON has no "months" key.
     */
    private List<String> months;

    public List<String> getMonths() {
        return months;
    }
}
