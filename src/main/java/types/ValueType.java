/*
 * Marker of the kinds of value a TypedFlag can be switched for.
 */
package types;

public interface ValueType {
}
