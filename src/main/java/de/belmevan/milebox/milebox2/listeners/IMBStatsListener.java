/*
 * Two no-argument callbacks reporting completion or failure to the implementer.
 */
package de.belmevan.milebox.milebox2.listeners;

public interface IMBStatsListener {
    public void onComplete();
    public void onFailed();
}
