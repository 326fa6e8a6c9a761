/*
 * Process-wide switchboard for test logging: public static flags say which log categories are on,
 * and sendLog forwards a message to one registered listener when the caller's flag allows it.
 */
package mobi.valterex.sdk.app.test;

public class TestAppLog {
    private static TestAppLog instance = null;
    public static boolean LOGGING_ACTIVITY_RECOGNITION = false;
    public static boolean LOGGING_DETAIL = false;
    public static boolean LOGGING_BASE = false;
    public static boolean LOGGING_WIFI = false;

    private TestAppLogInterface mTestSDKInterface;

    private TestAppLog(){

    }

    public void setWifiLog(boolean flag) {
        LOGGING_WIFI = flag;
    }

    public void setBaseLog(boolean flag){
        LOGGING_BASE = flag;
    }

    public void setDetailLog(boolean flag){
        LOGGING_DETAIL = flag;
    }

    public static synchronized TestAppLog getInstance(){
        if(instance == null){
            instance =  new TestAppLog();
        }
        return instance;
    }

    public TestAppLogInterface getListener() {
        return mTestSDKInterface;
    }
    public void setListener(TestAppLogInterface aListener) {
        mTestSDKInterface = aListener;
    }

    /**
     * Creates the instance itself if needed, then delivers only when allowLog is true and a
     * listener is set; otherwise the message is dropped, and listener exceptions are printed
     * rather than thrown.
     */
    public static void sendLog(String log, boolean allowLog){
        try {
            if(instance == null){
                instance = new TestAppLog();
            }

            if(allowLog && instance.mTestSDKInterface != null){
                instance.mTestSDKInterface.logMsg(log);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
