// Stand-in for the connectivity plugin's holder of the ConnectivityManager.
package connectivity;

public final class Connectivity {
    public final Object connectivityManager;

    public Connectivity(Object connectivityManager) {
        this.connectivityManager = connectivityManager;
    }
}
