package mobi.valterex.sdk;

/**
 * Mode of transport of a trip, as reported with the parking callbacks.
 */
public enum TransportMode {
    CAR("car", "Car"),
    FOOT("foot", "Foot"),
    UNKNOWN("unknown", "Unknown");

    private final String value;
    /**
     * Enum.name() still returns the constant, e.g. "CAR", while getName() returns "Car".
     */
    private final String name;

    TransportMode(String value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * The mode the server's prediction names, e.g. "foot" gives FOOT; a value not known here
     * gives UNKNOWN.
     */
    public static TransportMode fromValue(String value) {
        for (TransportMode mode : values()) {
            // An exact, case-sensitive match: null or "Car" gives UNKNOWN.
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return UNKNOWN;
    }

    /**
     * The value sent to the server and kept on trips, e.g. "car".
     */
    public String getValue() {
        return value;
    }

    /**
     * The readable name, e.g. "Car".
     */
    public String getName() {
        return name;
    }
}
