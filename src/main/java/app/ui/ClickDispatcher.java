/*
 * Forwards a view click to a stored target, with the integer kind choosing whether the target is
 * cast to ClickCallback or ClickHandler.
 */
package app.ui;

import android.view.View;

/**
 * Shared click listener that forwards the click to {@code target}; {@code kind} selects
 * which kind of target it is and which method is called on it.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            // For kind 0, a null target is allowed and the click is ignored.
            case 0: {
                ClickCallback callback = (ClickCallback) target;
                if (callback != null) {
                    callback.onClicked();
                }
                return;
            }
            // Every kind other than 0 ends here, so the target must be a ClickHandler or the cast
            // throws.
            default:
                ((ClickHandler) target).handleClick();
        }
    }
}
