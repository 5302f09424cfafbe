/*
 * Serializes an XLinkQueryRequest through the request-body converter of the app's Retrofit
 * instance and parses the JSON back. The assertions check paging, field filter, sort order and the
 * operator objects built for each queried field.
 */
package cn.aldevia.api.service;

import cn.aldevia.kaichi.KaichiTestRunner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Date;

import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A query body as the app's Retrofit writes it.
 */
@RunWith(KaichiTestRunner.class)
public class XLinkQueryRequestTest {

    @Test
    public void queryIsWrittenWithItsOperators() throws Exception {
        XLinkQueryRequest request = new XLinkQueryRequest();
        request.offset = 20;
        request.limit = 10;
        // DESCEND is written as -1 under the "order" key for that field.
        request.addFilter("content").setOrder("create_date", XLinkQueryRequest.ORDER.DESCEND);
        // The bounds are 0 ms and one day plus 1 ms, which the converter writes as UTC ISO-8601
        // text with milliseconds, for example "1970-01-02T00:00:00.001Z".
        request.addQuery("update_time", new XLinkQueryRequest.Query<Date>()
                .greaterAndEqual(new Date(0)).lessAndEqual(new Date(86400000L + 1)));
        request.addQuery("location.name", new XLinkQueryRequest.Query<String>().regex("Shanghai"));
        request.addQuery("status", new XLinkQueryRequest.Query<Integer>().in(Arrays.asList(1, 2)).less(9));

        Converter<XLinkQueryRequest, RequestBody> converter = XLinkApiService.Builder.createRetrofit(null, false)
                .requestBodyConverter(XLinkQueryRequest.class, new Annotation[0], new Annotation[0]);
        Buffer buffer = new Buffer();
        converter.convert(request).writeTo(buffer);
        // Parsing the written bytes back into a JsonObject lets each field be checked on its own.
        JsonObject json = new JsonParser().parse(buffer.readUtf8()).getAsJsonObject();

        assertEquals("[\"content\"]", json.get("filter").toString());
        assertEquals(10, json.get("limit").getAsInt());
        assertEquals(20, json.get("offset").getAsInt());
        assertEquals(-1, json.getAsJsonObject("order").get("create_date").getAsInt());
        JsonObject query = json.getAsJsonObject("query");
        // The assertion compares exact strings, so $lte must come before $gte in the output even
        // though greaterAndEqual was called first.
        assertEquals("{\"$lte\":\"1970-01-02T00:00:00.001Z\",\"$gte\":\"1970-01-01T00:00:00.000Z\"}",
                query.get("update_time").toString());
        assertEquals("{\"$regex\":\"Shanghai\"}", query.get("location.name").toString());
        // less() writes "$lt" and in() writes the list under "$in".
        assertEquals("{\"$lt\":9,\"$in\":[1,2]}", query.get("status").toString());
        // Operators that were never set must not appear in the output.
        assertFalse(query.getAsJsonObject("status").has("$gt"));
    }
}
