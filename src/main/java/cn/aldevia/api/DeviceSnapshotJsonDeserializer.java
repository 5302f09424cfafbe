/*
 * Converts one device-snapshot JSON object into an XLinkApiService.DeviceSnapshot. It copies the
 * known string fields that are present, parses the snapshot date as UTC epoch milliseconds and
 * gathers numbered data points into a string map. Gson calls deserialize once per snapshot object.
 * The static date format is shared across those calls and locked for each parse.
 */
package cn.aldevia.api;

import android.util.Log;

import cn.aldevia.api.service.XLinkApiService;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceSnapshotJsonDeserializer implements JsonDeserializer<XLinkApiService.DeviceSnapshot> {
    private static final String TAG = "DeviceSnapshotJD";

    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every deserializer
     * call, so every use must synchronize on it.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // the trailing 'Z' means UTC
    }


    @Override
    public XLinkApiService.DeviceSnapshot deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Each field is set only when its key exists, so a missing key leaves the field as
        // DeviceSnapshot's constructor left it. A key present with a JSON null value makes
        // getAsString throw.
        XLinkApiService.DeviceSnapshot deviceSnapshot = new XLinkApiService.DeviceSnapshot();
        JsonObject jsonObj = json.getAsJsonObject();
        Log.e("json", jsonObj.toString());
        if (jsonObj.has("_id")) {
            deviceSnapshot._id = jsonObj.get("_id").getAsString();
        }
        if (jsonObj.has("device_id")) {
            deviceSnapshot.deviceId = jsonObj.get("device_id").getAsString();
        }
        if (jsonObj.has("cm_id")) {
            // The JSON key cm_id is stored in the field named cmdId.
            deviceSnapshot.cmdId = jsonObj.get("cm_id").getAsString();
        }
        if (jsonObj.has("ip")) {
            deviceSnapshot.ip = jsonObj.get("ip").getAsString();
        }
        if (jsonObj.has("online")) {
            // online is kept as text even if the server sends a boolean: Gson's getAsString turns
            // a JSON true into "true".
            deviceSnapshot.online = jsonObj.get("online").getAsString();
        }
        if (jsonObj.has("last_online")) {
            deviceSnapshot.lastOnline = jsonObj.get("last_online").getAsString();
        }
        if (jsonObj.has("last_offline")) {
            deviceSnapshot.lastOffline = jsonObj.get("last_offline").getAsString();
        }
        if (jsonObj.has("last_update")) {
            deviceSnapshot.lastUpdate = jsonObj.get("last_update").getAsString();
        }
        // parse returns a Date, and getTime gives milliseconds since the epoch, read as UTC
        // because of the zone set in the static block. On a ParseException the stack trace is
        // printed and snapshot_date keeps its prior value.
        if (jsonObj.has("snapshot_date")) {
            String formatDate = jsonObj.get("snapshot_date").getAsString();
            try {
                synchronized (sDateFormat) {
                    deviceSnapshot.snapshot_date = sDateFormat.parse(formatDate).getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The map is always created, so callers get an empty map rather than null when no numbered
        // keys exist.
        deviceSnapshot.dataPoints = new HashMap<>();
        // Only the keys "0" through "29" are looked up; higher indexes and any other keys are
        // ignored.
        for (int i = 0; i < 30; i++) {
            String index = String.valueOf(i);
            if (jsonObj.has(index)) {
                JsonElement element = jsonObj.get(index);
                // Objects and arrays under a numbered key are skipped without a log entry.
                if (element.isJsonPrimitive()) {
                    JsonPrimitive primitive = element.getAsJsonPrimitive();
                    if (primitive.isBoolean()) {
                        deviceSnapshot.dataPoints.put(index, String.valueOf(primitive.getAsBoolean()));
                    } else if (primitive.isNumber()) {
                        // Gson keeps a parsed number as the text it read, so a JSON 25 is stored
                        // as "25" and 25.0 as "25.0".
                        deviceSnapshot.dataPoints.put(index, String.valueOf(primitive.getAsNumber()));
                    } else if (primitive.isString()) {
                        deviceSnapshot.dataPoints.put(index, primitive.getAsString());
                    } else {
                        Log.d(TAG, "deserialize device snapshot unknown value type: " + primitive);
                    }
                }
            }
        }
        return deviceSnapshot;
    }
}
