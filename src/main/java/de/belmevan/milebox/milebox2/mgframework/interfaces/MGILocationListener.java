/*
 * Callback for a location lookup: success gets a Location, failed nothing.
 */
package de.belmevan.milebox.milebox2.mgframework.interfaces;

import android.location.Location;

public interface MGILocationListener {
    void success(Location location);
    void failed();
}
