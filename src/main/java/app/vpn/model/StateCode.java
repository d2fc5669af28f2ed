/*
 * Holds a StateBase code; defaultState is a shared instance built with code 2.
 */
package app.vpn.model;

import core.StateBase;

public final class StateCode extends StateBase {
    public static final StateCode defaultState = new StateCode(2);

    public StateCode(int code) {
        super(code);
    }
}
