/*
 * Shared string constants naming registration-state keys, so writers and readers spell them
 * identically.
 */
package de.belmevan.milebox.milebox2.gcm;

public class QuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_TOKEN = "registrationToken";
}
