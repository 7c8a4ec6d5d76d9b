/*
 * Each test registers a call-log provider that records its cursors, builds MainActivity through
 * setup, and then drives it as the Dart side would. send packs string arguments into a map,
 * invokes the "com.flutter.dev/info" channel on the engine's messenger and returns whatever came
 * back. Permissions are granted on the application's shadow, while permission requests and started
 * intents are read from the activity's shadow. Call ids from one listing drive later update and
 * delete calls, so most tests list before changing rows.
 */
package com.ixnenix.calllogeditor;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.WRITE_CALL_LOG;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import calllog.CallLogProvider;
import channel.PlatformChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Sentinels checked with assertSame, so an error or not-implemented answer cannot be confused
     * with a real result, including null for no reply.
     */
    private static final Object NOT_IMPLEMENTED = new Object();
    private static final Object ERROR = new Object();
    private WatchedCallLogProvider provider;
    private MainActivity activity;

    /** The call-log stand-in, keeping each cursor that it hands out. */
    public static class WatchedCallLogProvider extends CallLogProvider {
        /**
         * Kept so a test can check afterwards that every cursor the activity received was closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Before
    public void start() {
        // The recording subclass is registered, not the plain provider, so its cursor list sees
        // every query the activity makes.
        provider = Robolectric.setupContentProvider(WatchedCallLogProvider.class, "call_log");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a call as the Dart side does; gives the reply, or null when none came. */
    private Object send(String method, String... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments come as key, value pairs: ("limit", "10", "offset", "0") gives {limit=10,
        // offset=0}, and an odd count throws at keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-element array because the anonymous Reply may only capture effectively final
        // locals; the messenger fills it before invokeMethod returns.
        Object[] reply = {null};
        new PlatformChannel(activity.getFlutterEngine().k(), "com.flutter.dev/info").invokeMethod(method, arguments,
                new PlatformChannel.Reply() {
                    @Override
                    public void success(Object result) {
                        reply[0] = result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply[0] = ERROR;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = NOT_IMPLEMENTED;
                    }
                });
        return reply[0];
    }

    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(READ_CALL_LOG, WRITE_CALL_LOG);
    }

    private Object create(String number, String duration, String datetime) {
        return send("createCallLogInfo", "number", number, "duration", duration, "type", "1",
                "name", "Kim", "datetime", datetime, "datetimeRaw", "0");
    }

    private JSONObject[] list(String limit, String offset) throws Exception {
        // Each element is a JSON string for one row; an error reply would fail this cast with
        // ClassCastException.
        List<?> reply = (List<?>) send("getCallLogInfo", "limit", limit, "offset", offset);
        JSONObject[] records = new JSONObject[reply.size()];
        for (int i = 0; i < records.length; i++) {
            records[i] = new JSONObject((String) reply.get(i));
        }
        return records;
    }

    @Test
    public void startSetsTheHandlerOfTheAppsChannel() {
        // Getting "F" back shows setup set a handler on this channel, since without one the
        // messenger answers not implemented, and no permission is granted yet.
        assertEquals("F", send("checkGrantPermission"));
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        assertSame(NOT_IMPLEMENTED, send("getBatteryLevel"));
    }

    @Test
    public void checkGrantPermissionNeedsBothPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(READ_CALL_LOG);
        assertEquals("F", send("checkGrantPermission"));
        grant();
        assertEquals("T", send("checkGrantPermission"));
    }

    @Test
    public void listIsEmptyWithoutPermission() throws Exception {
        // The create reply alone does not show a row was written; without permission the listing
        // has zero rows.
        assertEquals("createCallLog", create("010-1", "10", "2024-01-02 03:04:05"));
        assertEquals(0, list("10", "0").length);
    }

    @Test
    public void createdCallsAreListedNewestFirstAndPaged() throws Exception {
        grant();
        assertEquals("createCallLog", create("010-1", "3725", "2024-01-02 03:04:05"));
        assertEquals("createCallLog", create("010-2", "59", "2024-03-04 05:06:07"));

        JSONObject[] all = list("10", "0");
        assertEquals(2, all.length);
        assertEquals("010-2", all[0].getString("number"));
        // Durations are unpadded hours, minutes and seconds: 59 gives "0,0,59", and 3725 is 1 h, 2
        // min, 5 s, giving "1,2,5".
        assertEquals("0,0,59", all[0].getString("duration"));
        JSONObject older = all[1];
        assertEquals("010-1", older.getString("number"));
        assertEquals("1,2,5", older.getString("duration"));
        assertEquals("3725", older.getString("durationRaw"));
        assertEquals("1", older.getString("type"));
        assertEquals("Kim", older.getString("name"));
        assertEquals("2024-01-02 03:04:05", older.getString("datetime"));
        assertEquals("", older.getString("number_old"));

        // With limit 1 and offset 1 the newest row is skipped, so the one row returned must be the
        // older one.
        JSONObject[] page = list("1", "1");
        assertEquals(1, page.length);
        assertEquals(older.getString("callId"), page[0].getString("callId"));
    }

    @Test
    public void listingClosesEachCursor() throws Exception {
        grant();
        list("10", "0");
        create("010-1", "10", "2024-01-02 03:04:05");
        list("10", "0");
        // Two listings mean exactly two queries, so the create call made none, and both cursors,
        // including the one from the empty table, must be closed.
        assertEquals(2, provider.cursors.size());
        for (Cursor cursor : provider.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void failedWritesAreRepliedAsErrors() throws Exception {
        grant();
        // "yesterday" cannot be read as a datetime, so the create errors and no row is left.
        assertSame(ERROR, create("010-1", "10", "yesterday"));
        assertEquals(0, list("10", "0").length);

        create("010-1", "10", "2024-01-02 03:04:05");
        String callId = list("10", "0")[0].getString("callId");
        assertSame(ERROR, send("updateCallLogInfo", "number", "010-9", "duration", "61",
                "type", "2", "name", "Lee", "datetime", "yesterday", "callId", callId));
        assertSame(ERROR, send("updateCallLogInfo", "number", "010-9", "duration", "61",
                "type", "2", "name", "Lee", "datetime", "2024-05-06 07:08:09", "callId", callId + "9"));
        assertEquals("010-1", list("10", "0")[0].getString("number"));
    }

    @Test
    public void updateChangesTheRow() throws Exception {
        grant();
        create("010-1", "10", "2024-01-02 03:04:05");
        create("010-2", "20", "2024-01-01 00:00:00");
        // Row 0 is 010-1 although it was inserted first, because its date 2024-01-02 is later than
        // 2024-01-01: listing orders by date, not by insertion.
        String callId = list("10", "0")[0].getString("callId");

        assertEquals("updateCallLog", send("updateCallLogInfo", "number", "010-9", "duration", "61",
                "type", "2", "name", "Lee", "datetime", "2024-05-06 07:08:09", "callId", callId));
        JSONObject updated = list("10", "0")[0];
        assertEquals(callId, updated.getString("callId"));
        assertEquals("010-9", updated.getString("number"));
        // 61 seconds is 0 h, 1 min, 1 s.
        assertEquals("0,1,1", updated.getString("duration"));
        assertEquals("2", updated.getString("type"));
        assertEquals("Lee", updated.getString("name"));
        assertEquals("2024-05-06 07:08:09", updated.getString("datetime"));
        assertEquals("010-2", list("10", "0")[1].getString("number"));
    }

    @Test
    public void restoreKeepsTheRawDate() throws Exception {
        grant();
        assertEquals("restoreCallLog", send("restoreCallLogInfo", "number", "010-1", "duration", "10",
                "type", "3", "name", "Kim", "datetime", "2023-07-22 04:26:40",
                "datetimeRaw", "1690000000123"));
        // The trailing 123 ms cannot come from the seconds-only datetime string, so the stored raw
        // value must be the one that was sent.
        assertEquals("1690000000123", list("10", "0")[0].getString("datetimeRaw"));
    }

    @Test
    public void deleteSaysWhetherARowWent() throws Exception {
        grant();
        create("010-1", "10", "2024-01-02 03:04:05");
        String callId = list("10", "0")[0].getString("callId");

        // "S" when a row was deleted, "F" when the id matched none, as in the repeat delete.
        assertEquals("S", send("deleteCallLogInfo", "callId", callId));
        assertEquals(0, list("10", "0").length);
        assertEquals("F", send("deleteCallLogInfo", "callId", callId));
    }

    @Test
    public void getPermissionAsksForTheMissingOnes() {
        assertNull(send("getPermission"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_CALL_LOG, WRITE_CALL_LOG}, request.requestedPermissions);
        // send returns null both for a null result and for no reply; the request asks for both
        // permissions with code 1023.
        assertEquals(1023, request.requestCode);

        grant();
        send("getPermission");
        // Both permissions are held, so no new request is made and the last request is still the
        // first one.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aDenialIsAskedAgainOnlyWhileARationaleMayBeShown() {
        send("getPermission");
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        activity.onRequestPermissionsResult(1023, asked, denied);
        // Both were denied and no rationale may be shown, so the activity does not ask again.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_CALL_LOG, true);
        // Once a rationale may be shown for WRITE_CALL_LOG, the same denial leads to a new request
        // for the same permissions.
        activity.onRequestPermissionsResult(1023, asked, denied);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertTrue(again != first);
        assertArrayEquals(asked, again.requestedPermissions);
    }

    @Test
    public void moveToSettingOpensThisAppsDetails() {
        assertNull(send("moveToSetting"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.ixnenix.calllogeditor", intent.getDataString());
        // Flags are compared for equality, so the intent must carry exactly new-task and
        // clear-task and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
