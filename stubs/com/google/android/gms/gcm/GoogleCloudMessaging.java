// Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms:play-services-gcm):
// only the token scope that InstanceID.getToken is asked for.
package com.google.android.gms.gcm;

/**
 * Google Cloud Messaging names.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
