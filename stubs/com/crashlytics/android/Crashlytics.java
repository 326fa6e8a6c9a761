// Stand-in for the Crashlytics kit (com.crashlytics.sdk.android:crashlytics, not served): handed
// to Fabric.with by MBApplication; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit.
 */
public class Crashlytics extends Kit {
}
