/*
 * Runs MainActivity under Robolectric with CallLogProvider registered as "call_log". It reads the
 * file named by the "calls" system property and sends each non-blank JSON line as one call on the
 * "com.flutter.dev/info" channel. The line's "method" key names the call, and its other keys
 * become the arguments. After each call it prints the reply. It then grants any new permission
 * request and answers it as granted, and prints one started intent if the call queued one.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import calllog.CallLogProvider;
import channel.PlatformChannel;

import com.ixnenix.calllogeditor.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: Robolectric is the Android host that runs MainActivity, and this plays the Dart side,
 * sending each call of the JSON-lines file named by -Dcalls over "com.flutter.dev/info".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // k() gives the engine's messenger, and this name must match the channel the activity
        // handles, or the messenger answers not implemented.
        PlatformChannel channel = new PlatformChannel(activity.getFlutterEngine().k(), "com.flutter.dev/info");
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            JSONObject json = new JSONObject(line);
            Map<String, Object> arguments = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                arguments.put(key, json.get(key));
            }
            // Removed so the name is not sent again as an argument;
            // {"method":"deleteCallLogInfo","callId":"3"} becomes the call deleteCallLogInfo with
            // {callId=3}.
            String method = (String) arguments.remove("method");
            StringBuilder reply = new StringBuilder();
            channel.invokeMethod(method, arguments, new PlatformChannel.Reply() {
                @Override
                public void success(Object result) {
                    reply.append(result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.append("error ").append(errorCode).append(": ").append(errorMessage);
                }

                @Override
                public void notImplemented() {
                    reply.append("not implemented");
                }
            });
            // The messenger runs the handler and its reply before invokeMethod returns, so reply
            // is already filled here, and an empty builder means the handler never answered.
            System.out.println(method + " -> " + (reply.length() == 0 ? "(no reply)" : reply));

            // Compared by reference: a different request object means this call asked again, and
            // storing it in asked keeps the same request from being granted twice.
            if (shadow.getLastRequestedPermission() != asked) {
                asked = shadow.getLastRequestedPermission();
                System.out.println("  asks for " + Arrays.toString(asked.requestedPermissions) + ": allowed");
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                // A new int array holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every asked permission is reported as granted.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            }
            Intent started = shadow.getNextStartedActivity();
            if (started != null) {
                System.out.println("  starts " + started.getAction() + " " + started.getData());
            }
        }
    }
}
