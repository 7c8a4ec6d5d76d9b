package io.flutter.embedding.engine;

import channel.PlatformCall;
import channel.PlatformChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's engine (there is no Dart side here): k() gives the messenger that
 * carries channel calls from the Dart side to the handler set for that channel.
 */
public class FlutterEngine {
    private final Messenger messenger = new Messenger();

    public Messenger k() {
        return messenger;
    }

    public static class Messenger {
        private final Map<String, PlatformChannel.CallHandler> handlers = new HashMap<>();

        public void setHandler(String channel, PlatformChannel.CallHandler handler) {
            handlers.put(channel, handler);
        }

        /** A channel with no handler answers not implemented, as Flutter does. */
        public void send(String channel, PlatformCall call, PlatformChannel.Reply reply) {
            PlatformChannel.CallHandler handler = handlers.get(channel);
            if (handler == null) {
                reply.notImplemented();
                return;
            }
            // A handler's exception reaches the caller here. Flutter's channel catches it and
            // replies with an error.
            handler.onMethodCall(call, new PlatformChannel.Reply() {
                @Override
                public void success(Object result) {
                    // Flutter encodes a result when it is given: later changes to it are not sent.
                    reply.success(result instanceof List ? new ArrayList<>((List<?>) result) : result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.error(errorCode, errorMessage, errorDetails);
                }

                @Override
                public void notImplemented() {
                    reply.notImplemented();
                }
            });
        }
    }
}
