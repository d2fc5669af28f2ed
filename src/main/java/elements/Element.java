/*
 * Marker of the model's elements.
 */
package elements;

public interface Element {
}
