/*
 * Callback receiving an integer rating through onClick when its caller reports one.
 */
package de.belmevan.milebox.milebox2.listeners;

public interface IOnRatingListener {
    void onClick(int rating);
}
