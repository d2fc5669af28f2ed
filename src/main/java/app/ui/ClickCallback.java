/*
 * Target of ClickDispatcher kind 0.
 */
package app.ui;

public interface ClickCallback {
    void onClicked();
}
