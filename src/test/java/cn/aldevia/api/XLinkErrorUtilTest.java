/*
 * Checks how XLinkErrorUtil.parseError reads the body of a failed Retrofit response. A JSON body
 * with a nested "error" object yields its code and msg, and other bodies yield null.
 */
package cn.aldevia.api;

import cn.aldevia.kaichi.KaichiTestRunner;
import cn.aldevia.api.service.XLinkApiService;

import org.junit.Test;
import org.junit.runner.RunWith;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Error bodies of failed calls, read as the app's callbacks read them.
 */
@RunWith(KaichiTestRunner.class)
public class XLinkErrorUtilTest {

    /**
     * Builds an HTTP 400 response whose error body is the given text, labelled as JSON.
     */
    private static Response<Object> failed(String body) {
        return Response.error(400, ResponseBody.create(MediaType.parse("application/json"), body));
    }

    @Test
    public void errorBodyIsParsed() {
        Retrofit retrofit = XLinkApiService.Builder.createRetrofit(null, false);
        // The code and msg are read from inside the "error" object, not from the top level of the
        // body.
        XLinkErrorUtil.ErrorWrapper.Error error = XLinkErrorUtil.parseError(retrofit,
                failed("{\"error\":{\"code\":4001007,\"msg\":\"wrong password\"}}"));
        assertEquals(4001007, error.code);
        assertEquals("wrong password", error.msg);
    }

    @Test
    public void bodyWithoutErrorGivesNull() {
        Retrofit retrofit = XLinkApiService.Builder.createRetrofit(null, false);
        // Both a JSON body without an "error" key and a body that is not JSON must give null
        // instead of throwing.
        assertNull(XLinkErrorUtil.parseError(retrofit, failed("{\"code\":1}")));
        assertNull(XLinkErrorUtil.parseError(retrofit, failed("<html>502 Bad Gateway</html>")));
    }
}
