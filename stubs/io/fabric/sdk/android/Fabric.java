// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served), as MBApplication calls it: it
// takes the kits, which do nothing of their own here.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts the kits the application starts with.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
