// Stand-in for Fyber's SDK entry point (com.fyber:fyber-sdk, not served; an ad service), as
// MainActivity calls it. No ad service can be reached from here, so start() starts nothing.
package com.fyber;

import android.app.Activity;

/**
 * Set-up of the ad service for an app id.
 */
public class Fyber {

    private Fyber() {
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber();
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    /**
     * Starts nothing here; Fyber's SDK starts its session.
     */
    public void start() {
    }
}
