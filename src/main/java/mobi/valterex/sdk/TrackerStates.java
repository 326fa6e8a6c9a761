/*
 * Holds the three tracker states and a CAR alias; parse uses Enum.valueOf, so an unknown name
 * throws IllegalArgumentException.
 */
package mobi.valterex.sdk;

public class TrackerStates {

    public static final TransportMode CAR = TransportMode.CAR;

    public static enum TrackerState {
        VACATED,
        SEARCHING,
        PARKED;

        public static TrackerState parse(String text) {
            return Enum.valueOf(TrackerState.class, text);
        }

        public static TrackerState[] all()
        {
            return TrackerState.values().clone();
        }
    }
}
