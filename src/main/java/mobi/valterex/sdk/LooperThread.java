package mobi.valterex.sdk;

import android.os.HandlerThread;
import android.os.Looper;

public class LooperThread extends HandlerThread {

    public LooperThread(String name) {
        super(name);
    }

    /**
     * start() runs before getLooper(), which blocks until the looper is ready.
     */
    public Looper startLooper() {
        // Start the thread and hand out its looper.
        start();
        return getLooper();

    }
}
