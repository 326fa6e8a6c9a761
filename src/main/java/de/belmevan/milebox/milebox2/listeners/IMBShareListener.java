/*
 * Three callbacks: success, cancellation, and an error carrying a message string.
 */
package de.belmevan.milebox.milebox2.listeners;

public interface IMBShareListener {
    public void onSuccess();

    public void onCancel();

    public void onError(String message);
}
