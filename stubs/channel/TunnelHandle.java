// Stand-in for the Flutter host's method-call result (MethodChannel.Result): the plugin answers each call once through it.
package channel;

public interface TunnelHandle {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
