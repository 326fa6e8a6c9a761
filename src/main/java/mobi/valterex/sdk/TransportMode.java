package mobi.valterex.sdk;

/**
 * Mode of transport of a trip, as reported with the parking callbacks.
 */
public enum TransportMode {
    CAR("car", "Car");

    private final String value;
    private final String name;

    TransportMode(String value, String name) {
        this.value = value;
        this.name = name;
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
