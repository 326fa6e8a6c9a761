package mobi.valterex.sdk;

/**
 * Addresses of the SDK server's calls. The base address is the Java system property
 * {@value #BASE_URL_PROPERTY}; when it is unset a host under the reserved ".invalid" domain is
 * used, which resolves nowhere.
 */
public class ApiUrls {

    public static final String BASE_URL_PROPERTY = "valterex.server.url";
    private static final String UNSET_BASE_URL = "http://sdk-server.invalid/";

    private static String getBaseUrl() {
        // Read on every call, so a property set later changes every address built after it.
        String base = System.getProperty(BASE_URL_PROPERTY, UNSET_BASE_URL);
        return base.endsWith("/") ? base : base + "/";
    }

    public static String getValidateApiKeyUrl() {
        return getBaseUrl() + "api/validate_api_key";
    }

    public static String getBatteryLevelUrl() {
        return getBaseUrl() + "api/events/battery_level";
    }

    public static String getVacatedUrl() {
        return getBaseUrl() + "api/events/vacated";
    }

    public static String getVacatedParkingCanceledUrl() {
        return getBaseUrl() + "api/events/vacated_parking_canceled";
    }

    public static String getExceptionUrl() {
        return getBaseUrl() + "api/events/exception";
    }

    public static String getParkedUrl() {
        return getBaseUrl() + "api/events/parked";
    }

    public static String getSearchingUrl() {
        return getBaseUrl() + "api/events/searching";
    }

    public static String getSonyStaminaModeUrl() {
        return getBaseUrl() + "api/events/sony_stamina_mode";
    }

    public static String getTransportModePredictionUrl() {
        return getBaseUrl() + "api/transport_mode_prediction";
    }

    public static String getAppRecreatedUrl() {
        return getBaseUrl() + "api/events/app_recreated";
    }
}
