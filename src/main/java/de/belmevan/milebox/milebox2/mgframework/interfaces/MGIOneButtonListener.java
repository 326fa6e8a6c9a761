/*
 * Callback with a single argument-free onConfirm hook for one choice.
 */
package de.belmevan.milebox.milebox2.mgframework.interfaces;

public interface MGIOneButtonListener {
    void onConfirm();
}
