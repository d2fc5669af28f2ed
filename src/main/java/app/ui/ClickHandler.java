/*
 * Target of every ClickDispatcher kind other than 0.
 */
package app.ui;

public interface ClickHandler {
    void handleClick();
}
