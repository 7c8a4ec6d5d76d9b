package channel;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Map;

/**
 * Stand-in for Flutter's method channel: a named channel on the engine's messenger.
 */
public class PlatformChannel {
    public interface CallHandler {
        void onMethodCall(PlatformCall call, Reply result);
    }

    public interface Reply {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final FlutterEngine.Messenger messenger;
    private final String name;

    public PlatformChannel(FlutterEngine.Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setCallHandler(CallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** The Dart side's call: the reply comes back to reply. */
    public void invokeMethod(String method, Map<String, Object> arguments, Reply reply) {
        // Replies before returning, where Flutter's channel replies asynchronously.
        messenger.send(name, new PlatformCall(method, arguments), reply);
    }
}
