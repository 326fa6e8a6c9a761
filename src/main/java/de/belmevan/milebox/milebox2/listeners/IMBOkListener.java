/*
 * No-argument callback; MBAlertDialogManager calls onOk when a dialog's OK is pressed.
 */
package de.belmevan.milebox.milebox2.listeners;

/**
 * Базовый хэндлер
 */
public interface IMBOkListener {
    public void onOk();
}
