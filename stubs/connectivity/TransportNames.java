// Stand-in for the connectivity plugin's converter: capabilities to transport names.
package connectivity;

import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

public final class TransportNames {
    // For example ["wifi", "vpn"]; null caps give an empty list.
    public static List<String> of(NetworkCapabilities caps) {
        List<String> out = new ArrayList<>();
        if (caps == null) {
            return out;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) out.add("wifi");
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) out.add("mobile");
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) out.add("ethernet");
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) out.add("vpn");
        return out;
    }
}
