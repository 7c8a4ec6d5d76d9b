package channel;

import java.util.Map;

/**
 * Stand-in for Flutter's method call: a method name and its named arguments.
 */
public class PlatformCall {
    public final String method;
    private final Map<String, Object> arguments;

    public PlatformCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return (T) arguments.get(key);
    }
}
