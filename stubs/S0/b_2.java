// Stand-in for the connectivity plugin's holder (obfuscated S0.b_2): g is the ConnectivityManager.
package S0;

public final class b_2 {
    public final Object g;

    public b_2(Object g) {
        this.g = g;
    }
}
