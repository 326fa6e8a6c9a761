package de.belmevan.milebox.milebox2.listeners;

/**
 * Triggered when user has confirmed or reject, action
 */
public interface IMBConfirmListener {
    /**
     * Called when the user confirms.
     */
    public void onPositive();
    /**
     * Called when the user rejects.
     */
    public void onNegative();
}
