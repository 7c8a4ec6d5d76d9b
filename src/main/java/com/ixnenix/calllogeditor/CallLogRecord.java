/*
 * Holds one call-log entry as strings and turns an entry into a JSONObject whose extra "_old" keys
 * start out empty.
 */
package com.ixnenix.calllogeditor;

import org.json.JSONException;
import org.json.JSONObject;

class CallLogRecord {
    String number = "";
    String duration = "";
    String durationRaw = "";
    String type = "";
    String name = "";
    String datetime = "";
    String datetimeRaw = "";
    String callId = "";

    /**
     * Every field is overwritten here, so a null argument replaces the empty-string default.
     */
    public CallLogRecord(String number, String duration, String durationRaw, String type, String name, String datetime, String datetimeRaw, String callId) {
        this.number = number;
        this.duration = duration;
        this.durationRaw = durationRaw;
        this.type = type;
        this.name = name;
        this.datetime = datetime;
        this.datetimeRaw = datetimeRaw;
        this.callId = callId;
    }

    /**
     * The JSON is built from the arguments, not from the fields; queryCallLogs passes the same
     * values to both. Android's JSONObject.put drops the key when given a null value.
     */
    public JSONObject toJson(String number, String duration, String durationRaw, String type, String name, String datetime, String datetimeRaw, String callId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("number", number);
        json.put("duration", duration);
        json.put("durationRaw", durationRaw);
        json.put("type", type);
        json.put("name", name);
        json.put("datetime", datetime);
        json.put("datetimeRaw", datetimeRaw);
        json.put("callId", callId);

        // The "_old" keys are always written as empty strings, whatever the arguments.
        json.put("number_old", "");
        json.put("durationRaw_old", "");
        json.put("type_old", "");
        json.put("name_old", "");
        json.put("datetimeRaw_old", "");

        return json;
    }

}
