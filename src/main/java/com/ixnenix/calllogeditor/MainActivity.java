/*
 * Flutter activity that serves the method channel "com.flutter.dev/info". Through that channel it
 * lists, creates, updates, restores and deletes rows of the Android call log using the
 * ContentResolver, and it handles the READ_CALL_LOG and WRITE_CALL_LOG runtime permissions.
 * handleMethodCall dispatches on the method name and replies with status strings or data. Queried
 * rows are gathered as JSON text in the static callLogList, which is cleared at the start of each
 * query. hasCallLogPermissions fills missingPermissions, which requestPermissions then reads, so
 * the check has to run before any request.
 */
package com.ixnenix.calllogeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import channel.PlatformCall;
import channel.PlatformChannel;

import io.flutter.embedding.android.d_2;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends d_2 {
    private static CallLogRecord lastRecord;
    private static JSONObject lastJson = new JSONObject();
    /**
     * Static, so one list is shared by every instance of the activity; it holds the JSON strings
     * of the most recent query's page.
     */
    private static ArrayList callLogList = new ArrayList();
    /**
     * The same code is passed to requestPermissions and checked in allPermissionsGranted to
     * recognize the matching response.
     */
    private final int requestCode = 1023;
    String[] permissions;
    /**
     * Rebuilt on each hasCallLogPermissions call; requestPermissions needs that call to have run
     * first.
     */
    private List missingPermissions;
    private PlatformChannel.CallHandler methodCallHandler = (call, result) -> handleMethodCall(call, result);

    /**
     * Deletes the row whose _id equals callId, passed as a selection argument. Returns "S" when at
     * least one row was removed and "F" when none was, for example with an unknown id.
     */
    private String deleteCallLog(String callId) {
        String[] where = new String[1];
        where[0] = callId;
        int deleteCnt = getContentResolver()
                .delete(CallLog.Calls.CONTENT_URI, "_id = ?", where);
        if (deleteCnt > 0) {
            return "S";
        }
        return "F";
    }

    /**
     * datetimeRaw is ignored; the stored date comes from parsing the datetime text.
     */
    private void insertCallLog(String number, String duration, String type, String name, String datetime, String datetimeRaw) {
        insertCallLogWithDate(number, duration, type, name, datetime);
    }

    private String deleteCallLogWithResult(String callId) {
        return deleteCallLog(callId);
    }

    /**
     * datetime must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default time zone. If
     * parsing fails, date stays null and the next line throws NullPointerException; the channel
     * handler catches that and replies with an error.
     */
    private void insertCallLogWithDate(String number, String duration, String type, String name, String datetime) {
        Log.i("dev datetime", String.valueOf(datetime));
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;

        try {
            date = dateFormat.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long startTime = date.getTime();

        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, startTime);
        getBaseContext().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * datetimeRaw goes into DATE unchanged, as the epoch-millisecond text that queryCallLogs
     * emits. A restore therefore keeps the exact original timestamp, including milliseconds that
     * the formatted text drops.
     */
    private void insertCallLogRaw(String number, String duration, String type, String name, String datetimeRaw) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, datetimeRaw);
        Log.i("dev datetimeraw", String.valueOf(datetimeRaw));
        getBaseContext().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private void requestPermissionsIfMissing() {
        if (!hasCallLogPermissions()) {
            requestPermissions();
        }
    }

    /**
     * Arguments are read as strings. Each operation that can fail replies through result.error,
     * and unknown method names get notImplemented.
     */
    private void handleMethodCall(PlatformCall call, PlatformChannel.Reply result) {
        String limit = null;
        String offset = null;
        String number = null;
        String duration;
        String type = null;
        String name = null;
        String datetime = null;
        String datetimeRaw = null;
        String callId = null;
        switch (call.method) {
            case "updateCallLogInfo":
                number = call.argument("number");
                duration = call.argument("duration");
                type = call.argument("type");
                name = call.argument("name");
                datetime = call.argument("datetime");
                callId = call.argument("callId");

                try {
                    updateCallLogEntry(number, duration, type, name, datetime, callId);
                    // A failure, or no row with callId, is replied as an error.
                    result.success("updateCallLog");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("updateCallLog", e.getMessage(), null);
                }
                break;
            case "getPermission":
                requestPermissionsIfMissing();
                break;
            case "getCallLogInfo":
                // limit and offset are passed on unvalidated into the provider query.
                limit = call.argument("limit");
                offset = call.argument("offset");
                try {
                    // The status code is discarded. The reply is the list as left by this query,
                    // which is empty when permission is missing or no row matched, because the
                    // query clears the list first.
                    queryCallLogsPaged(limit, offset);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                result.success(callLogList);
                break;
            case "restoreCallLogInfo":
                number = call.argument("number");
                duration = call.argument("duration");
                type = call.argument("type");
                name = call.argument("name");
                datetime = call.argument("datetime");
                datetimeRaw = call.argument("datetimeRaw");
                try {
                    // Restore writes datetimeRaw as is; the datetime text is unused here.
                    restoreCallLog(number, duration, type, name, datetime, datetimeRaw);
                    result.success("restoreCallLog");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("restoreCallLog", e.getMessage(), null);
                }
                break;
            case "deleteCallLogInfo":
                callId = call.argument("callId");

                // Replies "S" or "F", as returned by deleteCallLog.
                result.success(deleteCallLogWithResult(callId));
                break;
            case "checkGrantPermission":
                Log.d("dev", "checkGrantPermission 들어옴");
                boolean returnValue = hasCallLogPermissions();

                Log.d("dev", "returnValue는 " + returnValue);
                // The permission state is sent as "T" or "F", not as a boolean.
                result.success(returnValue ? "T" : "F");
                break;
            case "createCallLogInfo":
                number = call.argument("number");
                duration = call.argument("duration");
                type = call.argument("type");
                name = call.argument("name");
                datetime = call.argument("datetime");
                datetimeRaw = call.argument("datetimeRaw");
                try {
                    // Create stores the parsed datetime text; datetimeRaw is unused.
                    insertCallLog(number, duration, type, name, datetime, datetimeRaw);
                    result.success("createCallLog");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("createCallLog", e.getMessage(), null);
                }
                break;
            case "moveToSetting":
                Log.d("dev", "moveToSetting 들어옴");
                // Opens this app's system details page so the user can grant permissions manually.
                // NEW_TASK together with CLEAR_TASK launches it in a fresh task.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Returns "P" without READ_CALL_LOG, "Z" for an empty result and "S" otherwise. Only read
     * permission is checked here.
     */
    private String queryCallLogs(String limit, String offset) throws JSONException {
        callLogList.clear();
        int permissionCheck = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_CALL_LOG);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            Cursor cursor;
            // Before Android 11 the paging is appended to the sort clause. For limit "20" and
            // offset "40" that gives "date DESC limit 20 offset 40", the 41st to 60th newest rows.
            // From Android 11 on, limit and offset travel as URI query parameters instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                String order = CallLog.Calls.DATE + " DESC" + " limit " + limit + " offset " + offset;

                cursor = getBaseContext().getContentResolver()
                        .query(CallLog.Calls.CONTENT_URI, null, null, null, order);
            } else {
                cursor = getBaseContext().getContentResolver()
                        .query(CallLog.Calls.CONTENT_URI.buildUpon()
                                        .appendQueryParameter("limit", limit)
                                        .appendQueryParameter("offset", offset).build(),
                                null, null, null,
                                CallLog.Calls.DATE + " DESC");
            }

            Log.i("dev cursor.getCount()", String.valueOf(cursor.getCount()));
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    int durationRaw = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
                    String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    Long datetimeRaw = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)); //the millis since January 1, 1970, 00:00:00.0 UTC
                    String callId = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));

                    // Formats in the default time zone to whole seconds, so the exact value
                    // survives only in datetimeRaw.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date date = new Date();
                    date.setTime(datetimeRaw);
                    String dateString = dateFormat.format(date);

                    // Splits total seconds into hours, minutes and seconds. For 3725: minValue 62,
                    // hourValue 1, seconds 5, minute part 62 % 60 = 2, giving "1,2,5".
                    int minValue = durationRaw / 60;
                    int hourValue = minValue / 60;
                    int secondValue = durationRaw % 60;
                    String duration = hourValue + "," + (minValue % 60) + "," + secondValue;

                    // Replacing a null cached name keeps the "name" key present in the JSON.
                    if (name == null) {
                        name = "";
                    }

                    // lastRecord and lastJson are overwritten on every row, so after the loop they
                    // describe only the oldest row of the page.
                    lastRecord = new CallLogRecord(number,
                            duration, String.valueOf(durationRaw), String.valueOf(type),
                            name, dateString, datetimeRaw.toString(), callId);
                    lastJson = lastRecord.toJson(String.valueOf(number),
                            duration, String.valueOf(durationRaw), String.valueOf(type),
                            name, dateString, datetimeRaw.toString(), callId);
                    // Entries are stored as JSON text, which Flutter receives as a list of
                    // strings.
                    callLogList.add(lastJson.toString());
                }
                cursor.close();
                return "S";
            } else {
                cursor.close();
                return "Z";
            }

        } else {
            return "P";
        }
    }

    private void queryCallLogsPaged(String limit, String offset) throws JSONException {
        queryCallLogs(limit, offset);
    }

    private void restoreCallLog(String number, String duration, String type, String name, String datetime, String datetimeRaw) {
        insertCallLogRaw(number, duration, type, name, datetimeRaw);
    }

    /**
     * Parses datetime the same way as insertCallLogWithDate, with the same NullPointerException on
     * bad text. Then it rewrites number, duration, type, name and date of the row with this _id,
     * returning "S" if any row changed and "F" otherwise.
     */
    private String updateCallLogRecord(String number, String duration, String type, String name, String datetime, String callId) {// Update values
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = dateFormat.parse(datetime);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        long startTime = date.getTime();
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, startTime);

        String[] args = new String[]{callId};
        int updateCnt = getBaseContext().getContentResolver()
                .update(CallLog.Calls.CONTENT_URI, values, "_id = ?", args);
        Log.i("updateCnt", String.valueOf(updateCnt));
        if (updateCnt > 0) {
            return "S";
        } else {
            return "F";
        }
    }

    private void updateCallLogEntry(String number, String duration, String type, String name, String datetime, String callId) {// Update values
        // No row with callId is a failure, which the caller replies as an error.
        if ("F".equals(updateCallLogRecord(number, duration, type, name, datetime, callId))) {
            // Turning "F" into an exception makes the channel handler reply with an error.
            throw new IllegalArgumentException("No call log entry with _id " + callId);
        }
    }

    /**
     * Registers the generated plugins, then installs methodCallHandler on the
     * "com.flutter.dev/info" channel built on the engine's k().
     */
    @Override
    public void E(io.flutter.embedding.engine.FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        new PlatformChannel(flutterEngine.k(), "com.flutter.dev/info").setCallHandler(methodCallHandler);
    }

    /**
     * All three SDK branches choose the same pair, and together they cover every level, so
     * permissions is always set. Every permission not granted is added to a fresh
     * missingPermissions list; the result is true only when that list stays empty.
     */
    public boolean hasCallLogPermissions() {
        this.missingPermissions = new ArrayList();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
        } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
            permissions = new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                this.missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            Log.i("dev", "권한없는 애가 있음");
            return false;
        }

        return true;
    }

    /**
     * Returns false only when the code matches and some result is PERMISSION_DENIED. A different
     * request code, or an empty result array as for a cancelled request, counts as granted.
     */
    public boolean allPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0) {
                for (int index = 0; index < grantResults.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(
                this,
                (String[]) this.missingPermissions.toArray(new String[0]),
                this.requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (!allPermissionsGranted(requestCode, permissions, grantResults)) {
            // Asks again only if the system advises showing a rationale for either permission,
            // that is, after a denial without "don't ask again". It re-requests missingPermissions
            // from the last check, not the permissions array of this result.
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALL_LOG))) {
                requestPermissions();
            }
        }
    }
}
