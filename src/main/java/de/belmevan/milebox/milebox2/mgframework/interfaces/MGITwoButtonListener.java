/*
 * Callback pair for a two-way choice: onCancel or onConfirm, both argument-free.
 */
package de.belmevan.milebox.milebox2.mgframework.interfaces;

public interface MGITwoButtonListener {
    void onCancel();

    void onConfirm();
}
