// Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric, not served): a kit that
// Fabric.with starts, such as Crashlytics and Twitter.
package io.fabric.sdk.android;

/**
 * A kit handed to Fabric.with.
 */
public abstract class Kit {
}
