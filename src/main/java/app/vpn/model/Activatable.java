/*
 * An Element that can report through isActive whether it is currently active.
 */
package app.vpn.model;

import elements.Element;

public interface Activatable extends Element {
    boolean isActive();
}
