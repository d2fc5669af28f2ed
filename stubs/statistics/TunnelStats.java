// Stand-in for the tunnel library's Statistics, as the GoBackend stand-in returns it: bytes received and sent through the tunnel.
package statistics;

public final class TunnelStats {
    private final long rx;
    private final long tx;

    public TunnelStats(long rx, long tx) {
        this.rx = rx;
        this.tx = tx;
    }

    public long rxBytes() {
        return rx;
    }

    public long txBytes() {
        return tx;
    }
}
