/*
 * Callback receiving a float speed value through OnChange whenever its caller reports one.
 */
package de.belmevan.milebox.milebox2.listeners;

public interface ISpeedListener {
    public void OnChange(float speed);
}
