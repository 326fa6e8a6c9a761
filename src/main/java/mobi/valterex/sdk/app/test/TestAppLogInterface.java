package mobi.valterex.sdk.app.test;

/**
 * Receives the SDK's test log messages.
 */
public interface TestAppLogInterface {
    /**
     * Called once for each test log message.
     */
    void logMsg(String message);
}
