/*
 * The texts the app sends for the notifications, by key (left, warnTitle, warnText, upTitle,
 * upText); "@time" in a text stands for the time left.
 */
package vpn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EventChannelHandler {
    public static final Map<String, String> texts = new ConcurrentHashMap<>();

    private EventChannelHandler() {
    }
}
