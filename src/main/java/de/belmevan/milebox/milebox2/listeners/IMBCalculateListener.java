/*
 * Callback interface whose onComplete receives a Calculate object from its caller.
 */
package de.belmevan.milebox.milebox2.listeners;

import de.belmevan.milebox.milebox2.models.Calculate;

public interface IMBCalculateListener {
    public void onComplete(Calculate pCalculate);
}
