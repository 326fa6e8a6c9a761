/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package de.belmevan.milebox;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "de.milebox.permission.C2D_MESSAGE";
    }

}
