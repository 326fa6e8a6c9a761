package de.belmevan.milebox.milebox2.listeners;

/**
 * Receives the text of the clicked list row.
 */
public interface IMBDialogItemListener {
    /**
     * Triggered when dialog view item was clicked
     */

    public void onClick(String item);
}
