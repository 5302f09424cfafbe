package cn.aldevia.api;

import cn.aldevia.api.service.XLinkQueryRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a query condition as {"$lt":v, "$lte":v, "$gt":v, "$gte":v, "$in":[v], "$regex":v},
 * leaving out unset operators. Date operands are written as UTC text in the platform's time
 * format "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (the format of the update_time values they are compared
 * with), so they compare in time order as strings; other operands go through Gson.
 */
public class QueryRequestJsonSerializer implements JsonSerializer<XLinkQueryRequest.Query> {

    /**
     * The pattern writes 'T' and 'Z' as literal text. For example, Date(0) becomes
     * "1970-01-01T00:00:00.000Z", which is only correct because the formatter is set to UTC.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public QueryRequestJsonSerializer() {
    }

    @Override
    public JsonElement serialize(XLinkQueryRequest.Query src, Type typeOfSrc, JsonSerializationContext context) {
        // Keys are added in a fixed order: $lt, $lte, $gt, $gte, $in, $regex. A Query with nothing
        // set writes {}.
        JsonObject obj = new JsonObject();
        addOperand(obj, "$lt", src.$lt, context);
        addOperand(obj, "$lte", src.$lte, context);
        addOperand(obj, "$gt", src.$gt, context);
        addOperand(obj, "$gte", src.$gte, context);
        // A null list leaves "$in" out. An empty list still writes "$in":[].
        if (src.$in != null) {
            JsonArray array = new JsonArray();
            for (Object value : src.$in) {
                array.add(toJson(value, context));
            }
            obj.add("$in", array);
        }
        addOperand(obj, "$regex", src.$regex, context);
        return obj;
    }

    private static void addOperand(JsonObject obj, String key, Object value, JsonSerializationContext context) {
        if (value != null) {
            obj.add(key, toJson(value, context));
        }
    }

    private static JsonElement toJson(Object value, JsonSerializationContext context) {
        if (value instanceof Date) {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps the digits ASCII whatever the device locale is.
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            // Without UTC the device's zone would be used, and the literal 'Z' would then label
            // local time as UTC.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new JsonPrimitive(format.format((Date) value));
        }
        return context.serialize(value);
    }
}
