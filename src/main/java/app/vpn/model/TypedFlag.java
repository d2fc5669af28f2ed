/*
 * An immutable pair of a ValueType and an enabled flag; type is null-checked at construction and
 * enabled is taken as given.
 */
package app.vpn.model;

import kotlin.jvm.internal.Intrinsics;
import types.ValueType;

public final class TypedFlag {
    public final ValueType type;
    public final boolean enabled;

    public TypedFlag(ValueType type, boolean enabled) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.enabled = enabled;
    }
}
