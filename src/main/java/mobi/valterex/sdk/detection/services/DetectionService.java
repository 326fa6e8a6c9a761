package mobi.valterex.sdk.detection.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that runs a detection until stopDetection.
 */
public abstract class DetectionService extends Service {

    /**
     * Ends the detection and stops the service.
     */
    public void stopDetection() {
        // Subclasses release their resources first and then call this.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: the service runs only when started.
        return null;
    }
}
