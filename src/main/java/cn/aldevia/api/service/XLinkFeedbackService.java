/*
 * Declares a Retrofit API for the feedback plugin module: it can list feedback, save a new
 * feedback item, save a record under a feedback item and list those records. The save calls have
 * both Call and Observable forms. Builder.createRetrofit sends each request with the provider's
 * apply token rather than its access token, and passes the untouched request and the reply to an
 * XLinkApplyTokenInterceptor keyed by the provider's feedback service id. When that interceptor
 * reports interception, any new apply token it obtained is stored back on the provider before the
 * rebuilt request is sent. Later calls therefore reuse the refreshed token.
 */
package cn.aldevia.api.service;

import android.text.TextUtils;

import cn.aldevia.api.XLinkApplyTokenInterceptor;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface XLinkFeedbackService {
    /**
     * Resolved from the kaichi.plugin.host system property, or the built-in default, when the
     * interface is initialised.
     */
    String HOST = System.getProperty("kaichi.plugin.host", "https://plugin-api.aldevia.cn");

    /**
     * Lists feedback items for an app id with the filter, order, paging and conditions in the
     * XLinkQueryRequest body; the reply is a count plus ListBean entries.
     */
    @Headers("Content-Type: application/json")
    @POST("/module/feedback/{app_id}/api/feedback/list")
    Observable<FeedBackResponse> getFeedbackListObservable(
            @Path("app_id") String appId,
            @Body XLinkQueryRequest xLinkQueryRequest);

    /**
     * Saves one feedback item and returns the stored item's _id in IdResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("/module/feedback/{app_id}/api/feedback/save")
    Call<IdResponse> addFeedback(
            @Path("app_id") String appId,
            @Body AddFeedbackRequest addFeedbackRequest);

    @Headers("Content-Type: application/json")
    @POST("/module/feedback/{app_id}/api/feedback/save")
    Observable<IdResponse> addFeedbackObservable(
            @Path("app_id") String appId,
            @Body AddFeedbackRequest addFeedbackRequest);


    /**
     * Saves a record attached to a feedback item, identified by feedback_id in the body, and
     * returns its _id.
     */
    @Headers("Content-Type: application/json")
    @POST("/module/feedback/{app_id}/api/feedback_record/save")
    Call<IdResponse> addFeedbackRecord(
            @Path("app_id") String appId,
            @Body AddFeedbackRecordRequest addFeedbackRecordRequest);


    @Headers("Content-Type: application/json")
    @POST("/module/feedback/{app_id}/api/feedback_record/save")
    Observable<IdResponse> addFeedbackRecordObservable(
            @Path("app_id") String appId,
            @Body AddFeedbackRecordRequest addFeedbackRecordRequest);


    /**
     * Lists the records of feedback items; which item they belong to is set through the query
     * body, for example a feedback_id condition.
     */
    @Headers("Content-Type: application/json")
    @POST("/module/feedback/{app_id}/api/feedback_record/list")
    Observable<FeedBackRecordResponse> getFeedbackRecordListObservable(
            @Path("app_id") String appId,
            @Body XLinkQueryRequest xLinkQueryRequest);

    /**
     * Body for saving feedback; Gson writes these field names verbatim as the JSON keys, and label
     * and image are sent as JSON arrays of strings.
     */
    class AddFeedbackRequest {

        public String distinguishability;
        public String[] label;
        public String phone;
        public String product_name;
        /**
         * An int here, while the listing's ListBean reads user_id as a String.
         */
        public int user_id;
        public String email;
        public String[] image;
        public String product_id;
        public String system_language;
        public String device_id;
        public String device_info;
        public String system_version;
        public String content;
        public String creator;
        public String user_name;
        public String create_time;
    }

    /**
     * Body for saving a record; feedback_id ties it to a feedback item, and reply_id is sent as
     * given.
     */
    class AddFeedbackRecordRequest {

        public String feedback_id;
        public String content;
        public String creator;
        public String name;
        public String[] image;
        public String create_time;
        public String reply_id;

    }

    /**
     * Holds only the _id of the saved document, which save endpoints return.
     */
    class IdResponse {
        public String _id;
    }

    /**
     * Reply of the feedback list: count next to the ListBean entries in list.
     */
    class FeedBackResponse {
        public int count;
        public List<ListBean> list;

        public class ListBean {

            public String distinguishability;
            /**
             * Read as a single String, whereas AddFeedbackRequest sends label as an array.
             */
            public String label;
            public String phone;
            public String product_name;
            public String heavy_buyer;
            public String user_id;
            public String email;
            public String[] image;
            public String treated_time;
            public String product_id;
            public String system_language;
            public String device_id;
            public String device_info;
            public String system_version;
            public String content;
            public String creator;
            public String user_name;
            public String create_time;
            public String create_id;
            /**
             * A primitive int, so it reads as 0 when the reply has no status.
             */
            public int status;
            public String _id;

        }
    }

    /**
     * Reply of the record list, with count and entries shaped by this ListBean.
     */
    class FeedBackRecordResponse {

        public int count;
        public List<ListBean> list;

        public class ListBean {

            public String heavy_buyer;
            public String user_id;
            /**
             * A primitive int, defaulting to 0 when absent from the reply.
             */
            public int source;
            public String[] image;
            public String feedback_id;
            public String content;
            public String name;
            public String creator;
            public String create_time;
            public String dealer_scope;
            public String _id;
        }
    }

    class Builder {
        public static Retrofit createRetrofit(final XLinkAuthService.Builder.AuthProvider provider, boolean logging) {
            // Scalars comes before Gson so String and primitive bodies are sent as plain text
            // while the request classes go through Gson.
            final Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(XLinkFeedbackService.HOST)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());
            //OkHttp
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // Uses the provider's apply token, not the access token used by the
                    // token-based services, and reads it on every request.
                    String accessToken = provider.getApplyToken();
                    // TextUtils.isEmpty is true for both null and "", and in either case a fixed
                    // value is sent instead, so the Access-Token header always carries a non-empty
                    // value.
                    if (TextUtils.isEmpty(accessToken)) {
                        accessToken = "1234";
                    }
                    //带上 Auth tip
                    Request tryRequest = originalRequest.newBuilder()
                            .header("Access-Token", accessToken)
                            .build();
                    Response response = chain.proceed(tryRequest);
                    // The interceptor is keyed by the provider's feedback service id and gets the
                    // request without the header plus a copy of the first reply.
                    XLinkApplyTokenInterceptor interceptor = new XLinkApplyTokenInterceptor(provider.getFeedbackServiceId())
                            .invoke(originalRequest, response.newBuilder().build());
                    if (interceptor.isIntercepted()){
                        // Stored before the retry, and only when non-empty, so the provider's
                        // existing token is kept if no new one came back and later calls use the
                        // fresh one.
                        if (!TextUtils.isEmpty(interceptor.getNewApplyToken())) {
                            provider.setApplyToken(interceptor.getNewApplyToken());
                        }
                        // The retry's response replaces the first and is what the caller receives.
                        response = chain.proceed(interceptor.getNewRequest());
                    }
                    return response;
                }
            });

            // Added after the token interceptor, so it sees each attempt with the header already
            // applied.
            if (logging) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                clientBuilder.addInterceptor(httpLoggingInterceptor);
            }
            final OkHttpClient client = clientBuilder.build();
            builder.client(client);
            return builder.build();
        }

    }
}
