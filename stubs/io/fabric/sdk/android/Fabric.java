// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served), as MBApplication calls it: it
// takes the kits and keeps them; the kits do nothing of their own here.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the kits the application starts with.
 */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Arrays.asList(kits));
            Log.d("Fabric", "kits " + singleton.kits);
        }
        return singleton;
    }
}
