package mobi.valterex.sdk;

/**
 * Readable names of tracker events for log lines.
 */
public class EventFormatter {

    /**
     * E.g. VACATED gives "Vacated".
     */
    public static String format(TrackerStates.TrackerState state) {
        String name = state.name();
        // Enum names are never empty; only the letters after the first are lower-cased.
        return name.charAt(0) + name.substring(1).toLowerCase();
    }
}
