/*
 * Three distinct request codes, 101 to 103, so each permission result can be matched to its
 * request.
 */
package de.belmevan.milebox.milebox2.Utils;

public class PermissionUtils {

    // request Valterex permission
    public static final int RC_VALTEREX_PERM = 101;

    public static final int RC_VALTEREX_PERM2 = 102;

    public static final int RC_VALTEREX_PERM3 = 103;

}
