/*
 * Two no-argument callbacks, one for completion and one for failure, each taking no arguments.
 */
package de.belmevan.milebox.milebox2.listeners;

public interface IMBTrackListener {
     void onTrackComplete();
     void onTrackFailed();
}
