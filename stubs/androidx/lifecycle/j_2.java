// Stand-in for the lifecycle event enum (obfuscated androidx.lifecycle.j_2): a is the state each event leads to.
package androidx.lifecycle;

public enum j_2 {
    ON_PAUSE("STARTED"),
    ON_STOP("CREATED");

    public final String a;

    j_2(String a) {
        this.a = a;
    }
}
