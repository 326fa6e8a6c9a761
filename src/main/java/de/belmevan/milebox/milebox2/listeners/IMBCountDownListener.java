/*
 * Single no-argument callback, onFinish, that implementers run when their caller signals them.
 */
package de.belmevan.milebox.milebox2.listeners;

public interface IMBCountDownListener {
    public void onFinish();
}
