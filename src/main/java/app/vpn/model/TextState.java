/*
 * A StateBase holding a text value that must not be null; the base code is always 2.
 */
package app.vpn.model;

import core.StateBase;
import kotlin.jvm.internal.Intrinsics;

public final class TextState extends StateBase {
    public final String text;

    public TextState(String value) {
        super(2);
        Intrinsics.checkNotNullParameter(value, "value");
        this.text = value;
    }
}
