/*
 * Declares the HTTP API as a Retrofit service interface, the plain request and response classes it
 * exchanges, and the factory that builds the Retrofit instance behind it. Most endpoints come in
 * pairs with the same path, headers and body: a Call variant, and an Observable variant that works
 * only because Builder.createRetrofit registers the RxJava call adapter. Bodies are mapped to JSON
 * by Gson through field names or @SerializedName, with custom adapters for device snapshots and
 * query requests. Every request made through a Retrofit built by createRetrofit gets an
 * Access-Token header from the supplied provider and may be sent a second time.
 */
package cn.aldevia.api.service;

import cn.aldevia.api.DeviceSnapshotJsonDeserializer;
import cn.aldevia.api.QueryRequestJsonSerializer;
import cn.aldevia.api.XLinkAccessTokenInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * HOST is read from a JVM system property, falling back to a built-in default, once when this
 * interface is initialised, so setting the property later does not change it. Every path below
 * starts with a slash, so Retrofit resolves it against the host root and drops any path segment
 * placed in an overridden HOST.
 */
public interface XLinkApiService {

    /**
     * http请求API
     */
    public static final String HOST = System.getProperty("kaichi.api.host", "https://api2.aldevia.cn");

    //===========================================================【用户管理相关】==========================================================//

    /**
     * 修改用户密码
     *
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/v2/user/password/reset")
    Call<Void> requestResetPassword(@Body ResetPasswordRequest request);

    /**
     * Same PUT and ResetPasswordRequest body as the Call variant above; with Void as the body type
     * the response body is discarded, so only success or failure carries meaning.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/v2/user/password/reset")
    Observable<Void> requestResetPasswordObservable(@Body ResetPasswordRequest request);


    /**
     * 修改用户基本信息
     *
     * @param userId
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/v2/user/{user_id}")
    Call<Void> requestEditUserInfo(@Path("user_id") int userId, @Body EditUserInfoRequest request);

    /**
     * userId fills the {user_id} segment; being an int it is always present, so a zero id yields a
     * path ending in /user/0 rather than a local failure.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/v2/user/{user_id}")
    Observable<Void> requestEditUserInfoObservable(@Path("user_id") int userId, @Body EditUserInfoRequest request);

    /**
     * 获取用户信息
     *
     * @param userId
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @GET("/v2/user/{user_id}")
    Call<UserInfo> requestUserInfo(@Path("user_id") int userId);

    /**
     * Decoded into UserInfo by the Gson converter: JSON keys without a matching field are ignored,
     * and missing keys leave fields at their Java defaults of null, 0 or false.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/v2/user/{user_id}")
    Observable<UserInfo> requestUserInfoObservable(@Path("user_id") int userId);

    /**
     * 通过QRCode订阅设备
     *
     * @param userId
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/{user_id}/qrcode_sub")
    Call<Void> subscribeNewDeviceViaQRCode(@Path("user_id") int userId, @Body SubscribeDeviceViaQRCodeRequest request);

    /**
     * Sends encrypt_mac and product_id from SubscribeDeviceViaQRCodeRequest; unlike the other
     * subscribe calls this path has no /user segment before {user_id}.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/{user_id}/qrcode_sub")
    Observable<Void> subscribeNewDeviceViaQRCodeObservable(@Path("user_id") int userId, @Body SubscribeDeviceViaQRCodeRequest request);

    /**
     * 移除用户订阅设备
     *
     * @param userId
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/unsubscribe")
    Call<Void> requestRemoveSubscribeDevice(@Path("user_id") int userId, @Body SubscribeDeviceRequest request);

    /**
     * Unsubscribe takes the same SubscribeDeviceRequest body as subscribe below, naming the device
     * by product_id and device_id strings.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/unsubscribe")
    Observable<Void> requestRemoveSubscribeDeviceObservable(@Path("user_id") int userId, @Body SubscribeDeviceRequest request);

    /**
     * 用户订阅新设备
     *
     * @param userId
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/subscribe")
    Call<Void> requestSubscribeNewDevice(@Path("user_id") int userId, @Body SubscribeDeviceRequest request);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/subscribe")
    Observable<Void> requestSubscribeNewDeviceObservable(@Path("user_id") int userId, @Body SubscribeDeviceRequest request);

    /**
     * 获取用户订阅的设备列表
     *
     * @param userId
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @GET("/v2/user/{user_id}/subscribe/devices")
    Call<List<SubscribeDevice>> requestSubscribeDeviceList(@Path("user_id") int userId, @Query("version_id") int versionId);

    /**
     * version_id is a primitive, so it is always appended as a query parameter, e.g. versionId 3
     * adds ?version_id=3; the JSON array in the response is decoded element by element into
     * SubscribeDevice.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/v2/user/{user_id}/subscribe/devices")
    Observable<List<SubscribeDevice>> requestSubscribeDeviceListObservable(@Path("user_id") int userId, @Query("version_id") int versionId);

    /**
     * 蓝牙设备订阅
     *
     * @param userId
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/subscribe_bluetooth")
    Observable<Void> requestSubscribeBLEDeviceObservable(@Path("user_id") int userId, @Body SubscribeBLEDeviceRequest request);

    /**
     * 第三方粉丝接口
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/init_pwd")
    Call<Void> requestInitThirdPatryPwd(@Path("user_id") int userId, @Body InitThirdPartyPwdRequest request);

    /**
     * The body is InitThirdPartyPwdRequest, whose single password field becomes the whole JSON
     * object, e.g. {"password":"..."}.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/init_pwd")
    Observable<Void> requestInitThirdPartyPwdObservable(@Path("user_id") int userId, @Body InitThirdPartyPwdRequest request);

    /**
     * Only UnbindThirdPartyRequest.source is sent; its comment lists the source spellings.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/unbind_third")
    Call<Void> requestUnbindThirdPatry(@Path("user_id") int userId, @Body UnbindThirdPartyRequest request);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/unbind_third")
    Observable<Void> requestUnbindThirdPartyObservable(@Path("user_id") int userId, @Body UnbindThirdPartyRequest request);

    /**
     * Posts the whole BindThirdPartyRequest, access token, open_id and the oauth_* fields, as one
     * JSON object; fields left null are omitted because the Gson instance is built without
     * serializeNulls.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/bind_third")
    Call<Void> requestBindThirdPatry(@Path("user_id") int userId, @Body BindThirdPartyRequest request);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/bind_third")
    Observable<Void> requestBindThirdPartyObservable(@Path("user_id") int userId, @Body BindThirdPartyRequest request);

    /**
     * Same BindThirdPartyRequest body as bind_third but a separate path, and only this Observable
     * variant exists.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/bind_third_foreign")
    Observable<Void> requestBindThirdPartyForeignObservable(@Path("user_id") int userId, @Body BindThirdPartyRequest request);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/register_device")
    Observable<RegisterDeviceResponse> registerDeviceObservable(@Path("user_id") int userId, @Body RegisterDeviceRequest request);

    /**
     * 获取APP闪屏广告列表
     *
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/plugin/app_splashwnd_list")
    Call<SplashImageListResponse> getSplashImageList(@Body SplashImageListRequest request);

    /**
     * SplashImageListRequest carries app_id and corp_id; the response count sits beside a list of
     * SplashImage entries.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/plugin/app_splashwnd_list")
    Observable<SplashImageListResponse> getSplashImageListObservable(@Body SplashImageListRequest request);

    /**
     * 绑定用户手机号
     *
     * @param userId
     * @param request
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/v2/user/{user_id}/phone")
    Call<BindPhoneVerifyCodeRequest> requestBindPhone(@Path("user_id") int userId, @Body BindPhoneRequest request);

    @Headers({"Content-Type: application/json"})
    @PUT("/v2/user/{user_id}/phone")
    Observable<Void> requestBindPhoneObservable(@Path("user_id") int userId, @Body BindPhoneRequest request);

    /**
     * Sends only the phone number in BindPhoneVerifyCodeRequest; the verification code itself
     * travels later in BindPhoneRequest.verifycode.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/phone/sms_verifycode")
    Call<Void> requestBindPhoneSendVerifyCode(@Path("user_id") int userId, @Body BindPhoneVerifyCodeRequest request);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/phone/sms_verifycode")
    Observable<Void> requestBindPhoneSendVerifyCodeObservable(@Path("user_id") int userId, @Body BindPhoneVerifyCodeRequest request);

    /**
     * 绑定用户邮箱
     *
     * @param userId
     * @param request
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/v2/user/{user_id}/email")
    Call<Void> requestBindEmail(@Path("user_id") int userId, @Body BindEmailRequest request);

    @Headers({"Content-Type: application/json"})
    @PUT("/v2/user/{user_id}/email")
    Observable<Void> requestBindEmailObservable(@Path("user_id") int userId, @Body BindEmailRequest request);

    /**
     * Email verification code request; its path sits directly under the user, with no /email/
     * segment as the phone variant has /phone/.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/email_verifycode")
    Call<Void> requestBindEmailSendVerifyCode(@Path("user_id") int userId, @Body BindEmailVerifyCodeRequest request);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/email_verifycode")
    Observable<Void> requestBindEmailSendVerifyCodeObservable(@Path("user_id") int userId, @Body BindEmailVerifyCodeRequest request);

    //===========================================================【数据点模板】===============================================================//

    /**
     * 获取设备属性模板
     *
     * @param productId
     */
    @Headers({"Content-Type: application/json"})
    @GET("/v2/product/{product_id}/datapoints")
    Call<List<DataPointResponse>> getDataPointList(@Path("product_id") String productId);

    @Headers({"Content-Type: application/json"})
    @GET("/v2/product/{product_id}/datapoints")
    Observable<List<DataPointResponse>> getDataPointListObservable(@Path("product_id") String productId);


    //===========================================================【client_info】===============================================================//

    /**
     * 上传APP信息（手机信息，手机型号、手机系统、手机系统版本）
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/client_info")
    Call<Void> uploadAppInfo(@Path("user_id") int userId, @Body UploadAppInfoRequest request);

    /**
     * UploadAppInfoRequest sends operate_system, language and machine_type; its static constants
     * are not part of the JSON.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/client_info")
    Observable<Void> uploadAppInfoObservable(@Path("user_id") int userId, @Body UploadAppInfoRequest request);

    //===========================================================【任务管理】===============================================================//

    /**
     * 获取设备最新固件信息
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/upgrade/device/newest_version")
    Call<DeviceFirmwareResponse> requestGetDeviceLatestFirmware(@Body DeviceFirmwareRequest request);

    /**
     * Returns DeviceFirmwareResponse with newest and current version strings; comparing them is
     * left to the caller.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/upgrade/device/newest_version")
    Observable<DeviceFirmwareResponse> requestGetDeviceLatestFirmwareObservable(@Body DeviceFirmwareRequest request);

    /**
     * 升级设备固件
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/upgrade/device")
    Call<Void> requestUpgradeDeviceFirmware(@Body DeviceFirmwareRequest request);

    /**
     * Uses the same DeviceFirmwareRequest body, product_id and device_id, as the newest_version
     * query above.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/upgrade/device")
    Observable<Void> requestUpgradeDeviceFirmwareObservable(@Body DeviceFirmwareRequest request);

    /**
     * 获取设备属性列表
     *
     * @param productId
     * @param deviceId
     * @return
     */
    @GET("/v2/product/{product_id}/device/{device_id}/property")
    Call<String> requestGetDevicePropertyList(@Path("product_id") String productId, @Path("device_id") int deviceId);

    /**
     * No Content-Type header and a String result: ScalarsConverterFactory, registered before the
     * Gson factory, hands back the raw body text, so parsing the properties is the caller's job.
     */
    @GET("/v2/product/{product_id}/device/{device_id}/property")
    Observable<String> requestGetDevicePropertyListObservable(@Path("product_id") String productId, @Path("device_id") int deviceId);

    /**
     * 设置设备属性列表
     *
     * @param productId
     * @param deviceId
     * @param body
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/product/{product_id}/device/{device_id}/property")
    Call<Void> requestSetDeviceProperty(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body RequestBody body);

    /**
     * Takes a prebuilt okhttp3 RequestBody, which Retrofit sends as is without the Gson converter,
     * so the caller must produce the JSON bytes.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/product/{product_id}/device/{device_id}/property")
    Observable<Void> requestSetDevicePropertyObservable(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body RequestBody body);

    /**
     * 修改设备基本信息
     *
     * @param productId
     * @param deviceId
     * @param body
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/v2/product/{product_id}/device/{device_id}")
    Observable<Void> requestModifyDeviceObservable(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body RequestBody body);

    /**
     * 设置设备基本信息
     *
     * @param productId
     * @param deviceId
     * @param name
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/product/{product_id}/device/{device_id}")
    Observable<Void> requestSetDeviceObservable(@Path("product_id") String productId, @Path("device_id") int deviceId, @Path("name") String name);

    /**
     * 获取设备快照信息
     *
     * @param productId
     * @param deviceId
     * @param request
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/product/{product_id}/device/{device_id}/snapshot")
    Call<DeviceSnapshotResponse> getDeviceSnapshot(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body DeviceSnapshotRequest request);

    /**
     * Entries of the response list are built by DeviceSnapshotJsonDeserializer, registered in
     * Builder.createRetrofit, not by Gson's default field mapping.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/product/{product_id}/device/{device_id}/snapshot")
    Observable<DeviceSnapshotResponse> getDeviceSnapshotObservable(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body DeviceSnapshotRequest request);

    /**
     * 获取设备地理位置信息
     *
     * @param productId
     * @param deviceId
     * @return
     */
    @GET("/v2/product/{product_id}/device/{device_id}/geography")
    @Headers({"Content-Type: application/json"})
    Call<DeviceLocation> getDeviceLocation(@Path("product_id") String productId, @Path("device_id") int deviceId);

    /**
     * DeviceLocation comes back with lon and lat as doubles; see that class for what a missing
     * coordinate looks like.
     */
    @GET("/v2/product/{product_id}/device/{device_id}/geography")
    @Headers({"Content-Type: application/json"})
    Observable<DeviceLocation> getDeviceLocationObservable(@Path("product_id") String productId, @Path("device_id") int deviceId);

    //===========================================================【用户设置相关】===============================================================//

    /**
     * 获取用户属性列表
     */
    @Headers({"Content-Type: application/json"})
    @GET("/v2/user/{user_id}/property")
    Call<Map<String, String>> requestGetUserProperties(@Path("user_id") int userId);

    /**
     * Every property value is decoded as a String under its key.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/v2/user/{user_id}/property")
    Observable<Map<String, String>> requestGetUserPropertiesObservable(@Path("user_id") int userId);

    /**
     * Same path as the map variant but decoded into UserProperty, keeping only birth, purchase and
     * sex and dropping any other keys.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/v2/user/{user_id}/property")
    Observable<UserProperty> requestGetUserPropertiesObservable2(@Path("user_id") int userId);

    /**
     * All three values are strings as the server sends them, purchase included, so callers compare
     * text, not booleans.
     */
    class UserProperty {
        public String birth; //string (出生日期)
        public String purchase;//string (是否进行过购买)
        public String sex; //string(性别)
    }

    /**
     * key is an int path segment, e.g. key 5 requests /v2/user/{user_id}/property/5.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/v2/user/{user_id}/property/{key}")
    Call<Map<String, String>> requestGetUserProperty(@Path("user_id") int userId, @Path("key") int key);

    @Headers({"Content-Type: application/json"})
    @GET("/v2/user/{user_id}/property/{key}")
    Observable<Map<String, String>> requestGetUserPropertyObservable(@Path("user_id") int userId, @Path("key") int key);

    /**
     * 设置用户属性列表
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/property")
    Call<Void> requestSetUserProperties(@Path("user_id") int userId, @Body Map<String, String> properties);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/property")
    Observable<Void> requestSetUserPropertiesObservable(@Path("user_id") int userId, @Body Map<String, String> properties);

    /**
     * Same method, path, headers and body as requestSetUserProperties, so both names send an
     * identical request.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/property")
    Call<Void> requestUpdateUserProperties(@Path("user_id") int userId, @Body Map<String, String> properties);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/property")
    Observable<Void> requestUpdateUserPropertiesObservable(@Path("user_id") int userId, @Body Map<String, String> properties);

    /**
     * Deletes one property by the same int key used by requestGetUserProperty.
     */
    @Headers({"Content-Type: application/json"})
    @DELETE("/v2/user/{user_id}/property/{key}")
    Call<Void> requestDeleteUserProperty(@Path("user_id") int userId, @Path("key") int key);

    @Headers({"Content-Type: application/json"})
    @DELETE("/v2/user/{user_id}/property/{key}")
    Observable<Void> requestDeleteUserPropertyObservable(@Path("user_id") int userId, @Path("key") int key);

    //===========================================================【分享相关】===============================================================//

    /**
     * 分享设备
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/share/device")
    Call<DeviceShareId> requestShareDevice(@Body ShareDeviceRequest shareDeviceRequest);

    /**
     * Returns DeviceShareId; its invite_code is what accept, deny, cancel and delete take back, as
     * a body or as the {invite_code} segment.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/share/device")
    Observable<DeviceShareId> requestShareDeviceObservable(@Body ShareDeviceRequest shareDeviceRequest);

    /**
     * 获取分享请求列表
     */
    @GET("/v2/share/device/list")
    @Headers({"Content-Type: application/json"})
    Call<List<ShareRequest>> requestAllShareRequests();

    /**
     * No parameters: the user is identified only by the Access-Token header that the client's
     * interceptor attaches.
     */
    @GET("/v2/share/device/list")
    @Headers({"Content-Type: application/json"})
    Observable<List<ShareRequest>> requestAllShareRequestsObservable();

    @Headers({"Content-Type: application/json"})
    @POST("/v2/share/device/accept")
    Call<Void> requestAcceptShareDevice(@Body DeviceShareId deviceShareId);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/share/device/accept")
    Observable<Void> requestAcceptShareDeviceObservable(@Body DeviceShareId deviceShareId);

    /**
     * 拒绝共享请求
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/share/device/deny")
    Call<Void> requestRejectShareDevice(@Body DeviceShareId deviceShareId);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/share/device/deny")
    Observable<Void> requestRejectShareDeviceObservable(@Body DeviceShareId deviceShareId);

    /**
     * 删除共享请求
     */
    @DELETE("/v2/share/device/delete/{invite_code}")
    @Headers({"Content-Type: application/json"})
    Call<Void> requestDeleteShareRequest(@Path("invite_code") String inviteCode);

    /**
     * Here the invite code goes in the path, whereas accept, deny and cancel send it inside a
     * DeviceShareId body.
     */
    @DELETE("/v2/share/device/delete/{invite_code}")
    @Headers({"Content-Type: application/json"})
    Observable<Void> requestDeleteShareRequestObservable(@Path("invite_code") String inviteCode);

    /**
     * 取消分享订单
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/share/device/cancel")
    Call<Void> requestCancelShareDevice(@Body DeviceShareId deviceShareId);

    @Headers({"Content-Type: application/json"})
    @POST("/v2/share/device/cancel")
    Observable<Void> requestCancelShareDeviceObservable(@Body DeviceShareId deviceShareId);

    /**
     * 获取已订阅用户列表
     *
     * @return
     */
    @GET("/v2/user/{user_id}/subscribe_users")
    @Headers({"Content-Type: application/json"})
    Call<DevicesSubscribedByUserResponse> requestDevicesSubscribedByUser(@Path("user_id") int userId, @Query("device_id") int deviceId);

    /**
     * device_id is an int query parameter and is always sent; the response count is a String while
     * list holds one ListBean per user.
     */
    @GET("/v2/user/{user_id}/subscribe_users")
    @Headers({"Content-Type: application/json"})
    Observable<DevicesSubscribedByUserResponse> requestDevicesSubscribedByUserObservable(@Path("user_id") int userId, @Query("device_id") int deviceId);

    //===========================================================【上传相关】===============================================================//

    /**
     * 上传用户头像图片
     */
    @POST("/v2/user/avatar/upload")
    Call<UploadAvatarResponse> requestUploadUserAvatar(@Query("avatarType") String type, @Body RequestBody requestBody);

    /**
     * No JSON header is fixed here, so the Content-Type comes from the RequestBody passed in, and
     * avatarType goes into the query string.
     */
    @POST("/v2/user/avatar/upload")
    Observable<UploadAvatarResponse> requestUploadUserAvatarObservable(@Query("avatarType") String type, @Body RequestBody requestBody);

    //===========================================================【广播】===============================================================//

    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/messages/broadcast")
    Observable<XLinkQueryResponse<BroadcastMsg>> getBroadcastMsgObservable(@Path("user_id") int user_id, @Body XLinkQueryRequest request);

    /**
     * 获取用户APP Push消息列表
     *
     * @param user_id
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/messages")
    Call<XLinkQueryResponse<PushMsg>> requestMessages(@Path("user_id") int user_id, @Body XLinkQueryRequest request);

    /**
     * XLinkQueryRequest's nested Query is written by QueryRequestJsonSerializer; the generic
     * XLinkQueryResponse<PushMsg> lets Gson decode list items into PushMsg through its private
     * snake_case fields.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/messages")
    Observable<XLinkQueryResponse<PushMsg>> requestMessagesObservable(@Path("user_id") int user_id, @Body XLinkQueryRequest request);

    /**
     * 删除用户APP Push消息列表
     *
     * @param user_id
     * @return
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/message_delete")
    Call<Void> requestDeleteMessages(@Path("user_id") int user_id, @Body List<String> messageIds);

    /**
     * Message ids go out as a bare JSON array of strings rather than inside an object.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v2/user/{user_id}/message_delete")
    Observable<Void> requestDeleteMessagesObservable(@Path("user_id") int user_id, @Body List<String> messageIds);


    /**
     * 注册XLinkSDK用户角色列表
     */
    enum USER_SOURCE {
        /**
         * Each constant carries its code through getValue, 1 to 4 in declaration order, which
         * differs from ordinal(): ANDROID.getValue() is 2 while ANDROID.ordinal() is 1.
         */
        WEB(1),
        ANDROID(2),
        IOS(3),
        WEIXIN(4);
        int value;
        private String mValue;

        USER_SOURCE(int mValue) {
            this.value = mValue;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Holds only the url field from the avatar upload reply.
     */
    class UploadAvatarResponse {
        public String url;
    }

    //==================== request //==================== request //==================== request //==================== request //==================== request

    class BindPhoneRequest {
        public String phone; //string(手机号)
        public String password;  //string(登陆密码)
        public String verifycode; // (验证码)
    }

    class BindEmailRequest {
        public String email; // string(邮箱)
        public String password;  //string(新密码) (微信登陆需要，第一次设置密码)
        public String verifycode;
    }

    class BindPhoneVerifyCodeRequest {
        public String phone; //string(手机号)
    }

    class BindEmailVerifyCodeRequest {
        public String email; // string(邮箱)
    }


    /**
     * 分享设备请求参数
     */
    class ShareDeviceRequest {
        /**
         * device_id is a String here although ShareRequest.device_id is an int, so a value copied
         * between them must be converted.
         */
        public String device_id;
        public String mode;      //"mode": "string",
        public String user;
        /**
         * A primitive, so Gson always writes it: leaving it unset sends "expire":0.
         */
        public int expire;  //"expire": 0,
        public String authority; // "authority": "string"
    }

    class DeviceShareId {
        public String invite_code;
    }

    class SubscribeDeviceRequest {
        public String product_id;
        public String device_id;
    }

    /**
     * Every field, reset included, is a String; unset ones are omitted from the JSON since nulls
     * are not serialized.
     */
    class SubscribeBLEDeviceRequest {
        public String mac;
        public String product_id;
        public String firmware_mod;
        public String firmware_version;
        public String mcu_mod;
        public String mcu_version;
        public String active_code;
        public String reset;
    }

    /**
     * age and gender are primitives and always serialized, so an update that sets only nickname
     * still sends age 0 and gender 0, while unset strings and tags are left out.
     */
    class EditUserInfoRequest {
        public List<String> tags;
        public String avatar;
        public String remark;
        public String nickname;
        public int age;
        public int gender; // "gender": "gender of the user",
    }

    /**
     * Both passwords are sent together in one PUT body.
     */
    class ResetPasswordRequest {
        public String new_password;
        public String old_password;
    }

    class InitThirdPartyPwdRequest {
        public String password;
    }

    class BindThirdPartyRequest {
        public String source;
        public String access_token;
        public String oauth_timestamp;
        public String oauth_nonce;
        public String oauth_signature_method;
        public String oauth_version;
        public String oauth_consumer_key;
        public String oauth_signature;
        public String open_id;
    }

    class UnbindThirdPartyRequest {
        public String source; // "milink/weixin/weibo/fb/qq"
    }

    class SplashImageListRequest {
        public String app_id;
        public String corp_id;
    }

    class RegisterDeviceRequest {
        @SerializedName("product_id")
        public String productId;
        public String mac;
        public String name;
        @SerializedName("access_key")
        public String accessKey;
        @SerializedName("firmware_mod")
        public String firmwareMod;
        @SerializedName("firmware_version")
        public String firmwareVersion;
        @SerializedName("mcu_mod")
        public String mcuMod;
        @SerializedName("mcu_version")
        public String mcuVersion;
    }

    class SubscribeDeviceViaQRCodeRequest {
        public String encrypt_mac;
        public String product_id;
    }

    /**
     * Serialized as {"date":{"begin":b,"end":e},"offset":o,"limit":l}; offset and limit are
     * primitives and always written, so an unset limit goes out as 0.
     */
    class DeviceSnapshotRequest {
        public Date date;
        public int offset;
        public int limit;

        /**
         * Replaces date with a fresh nested Date on each call instead of mutating the old one, so
         * another request holding the previous Date is unaffected; begin and end are stored
         * without any ordering check.
         */
        public void setDate(long begin, long end) {
            Date date = new Date();
            date.begin = begin;
            date.end = end;
            this.date = date;
        }

        /**
         * This nested Date is not java.util.Date; Gson writes its two longs as plain JSON numbers.
         */
        public static class Date {
            public long begin;
            public long end;
        }
    }

    class DeviceFirmwareRequest {
        public String product_id;
        public String device_id;
    }

    /**
     * Being static, the SYSTEM_TYPE_* constants are skipped by Gson, so only operate_system,
     * language and machine_type reach the JSON.
     */
    class UploadAppInfoRequest {
        public String operate_system;
        public String language;
        public String machine_type;
        public static final String SYSTEM_TYPE_ANDROID = "android";
        public static final String SYSTEM_TYPE_IOS = "ios";
        public static final String SYSTEM_TYPE_OTHERS = "others";

    }

    /**
     * id and account are strings while age and gender are ints that read 0 when absent; the
     * *_open_id, email and phone fields stay null when the JSON omits them.
     */
    class UserInfo {
        public String id;
        public String avatar;
        public String nickname;
        public int age;
        public boolean passwd_inited;
        public String account;
        public String status;
        public String create_date;
        public String is_vaild;
        public String authorize_code;
        public String source;
        public String corp_id;
        public String region_id;
        public List<String> tags;
        public int gender;
        // third party info
        public String fb_open_id;
        public String wx_open_id;
        public String wb_open_id;
        public String qq_open_id;
        public String tt_open_id;
        public String email;
        public String phone;
    }

    //==================== response //==================== response //==================== response //==================== response //==================== response

    /**
     * 设备订阅用户列表响应参数
     */
    class DevicesSubscribedByUserResponse {
        /**
         * count is a String here, unlike the int counts in other responses.
         */
        public String count;
        public List<ListBean> list;

        public static class ListBean {
            public String user_id;
            public String role;
            public String nickname;
            public String from_id;
        }
    }

    /**
     * access_key, firmware_version and mcu_version are ints here whereas RegisterDeviceRequest and
     * RegisterDeviceResponse carry the same-named values as strings, so converting between them
     * needs parsing.
     */
    class SubscribeDevice {
        public int id; //: int,
        public String product_id; //: "string",
        public int access_key; //: int,
        public String mac; //: "string",
        public int firmware_version; //: int,
        public String firmware_mod;
        public int mcu_version; //: int,
        public String mcu_mod;
        public String authorize_code; //: "string",
        public boolean is_active; //: true,
        public int role; //: 0,
        public String authority; //: "string",
        public String sn; //: "string",
        public String last_login; // 登陆时间
        public String active_date;
        public String active_code;
        public boolean is_online;
        public int source; //: int
    }

    /**
     * state is a plain string; the six REQUEST_STATE_* spellings are static, so they are neither
     * written by Gson nor part of the Serializable state.
     */
    class ShareRequest implements Serializable {
        public static final String REQUEST_STATE_ACCPET = "accept";
        public static final String REQUEST_STATE_DENY = "deny";
        public static final String REQUEST_STATE_CANCEL = "cancel";
        public static final String REQUEST_STATE_PENDING = "pending";
        public static final String REQUEST_STATE_OVERTIME = "overtime";
        public static final String REQUEST_STATE_UNSUBSCRIBED = "unsubscribed";
        public String id; // 分享码
        public int user_id; // 操作发起者 id
        public int device_id; // 设备id
        public String gen_date; // 共享申请创建时间
        public String expire_date; // 共享申请过期时间
        public String state;
        public String from_user; // fromU 的头像 URL
        public String from_name; // fromU 的昵称
        public String to_user;  // toUser 的头像 URL
        public String to_name;  // toUser 的昵称
        public String share_mode; // 共享方式, 2：设备共享 7：设备控制 8：数据点订阅
        public String invite_code; // 邀请码
        public int from_id;

        @Override
        public int hashCode() {
            // Hashes by id when it is set; with a null id it falls back to identity, matching
            // equals.
            return id != null ? id.hashCode() : super.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            // Two instances with the same non-null id are equal whatever their state or other
            // fields; an instance with a null id is equal only to itself.
            return id != null ? id.equals(((ShareRequest) o).id) : super.equals(o);
        }
    }

    /**
     * Filled by DeviceSnapshotJsonDeserializer rather than plain reflection, so which JSON keys
     * reach deviceId, cmdId and dataPoints is decided there.
     */
    class DeviceSnapshot {
        public String _id; //: string, mongo的id
        public String deviceId; //: string,
        public String cmdId; //: string, id
        public String ip; //: string,
        public long snapshot_date; // 时间
        public String lastUpdate;
        public String lastOnline;
        public String lastOffline;
        public String online; //: string,
        public Map<String, String> dataPoints; //: {dataPoint1: value1, dataPoint2: value2, ... }
    }

    /**
     * count sits beside the decoded list of DeviceSnapshot entries.
     */
    class DeviceSnapshotResponse {
        public int count;
        public List<DeviceSnapshot> list;
    }

    /**
     * lon and lat are primitive doubles, so a coordinate missing from the JSON reads as 0.0 and
     * cannot be told apart from a real zero.
     */
    class DeviceLocation {
        public String update_time;
        public int device_id; //: int
        public double lon;
        public double lat;
        public String country; //: string,
        public String province; //: string,
        public String city; //: string
    }


    /**
     * Both versions are strings as returned; description carries the firmware notes.
     */
    class DeviceFirmwareResponse {
        public String newest;
        public String current;
        public String description; // content of the firmware
    }

    /**
     * 注册设备相应
     */
    class RegisterDeviceResponse {
        /**
         * device_id is decoded as an int while the other mapped keys stay strings.
         */
        @SerializedName("product_id")
        public String productId;
        @SerializedName("device_id")
        public int deviceId;
        public String mac;
        public String name;
        @SerializedName("access_key")
        public String accessKey;
        @SerializedName("firmware_mod")
        public String firmwareMod;
        @SerializedName("firmware_version")
        public String firmwareVersion;
        @SerializedName("mcu_mod")
        public String mcuMod;
        @SerializedName("mcu_version")
        public String mcuVersion;
    }

    /**
     * A data point template entry keyed by id; min and max are ints and read 0 when absent.
     */
    class DataPointResponse {
        public String id; // dataPoint ID
        public String name;
        public int type; // 0 – read, 1 – write, 2 – both
        public short index; // 同type下的排序index索引值
        public String description; // 描述
        public String symbol; // 单位符号.比如kg,cm
        public boolean is_collect; // 是否采集 true/false is aggregated
        public int min; // 最小值
        public int max; // 最大值


        @Override
        public String toString() {
            // Lists every field for logging; string fields are quoted, so a null shows as
            // id='null'.
            return "DataPointResponse{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    ", index=" + index +
                    ", description='" + description + '\'' +
                    ", symbol='" + symbol + '\'' +
                    ", is_collect=" + is_collect +
                    ", min=" + min +
                    ", max=" + max +
                    '}';
        }


        @Override
        public boolean equals(Object obj) {
            // Identity rests on id alone: two data points with id "3" but different names or
            // ranges are equal, and two with null ids are equal to each other.
            if (this == obj) return true;
            if (!(obj instanceof DataPointResponse)) return false;
            DataPointResponse that = (DataPointResponse) obj;
            return id != null ? id.equals(that.id) : that.id == null;
        }

        @Override
        public int hashCode() {
            // Returns 0 for a null id, which keeps it consistent with equals treating all null-id
            // instances as equal.
            return id != null ? id.hashCode() : 0;
        }
    }


    /**
     * count sits beside the list of SplashImage entries.
     */
    class SplashImageListResponse {
        public int count;
        public List<SplashImage> list;
    }

    class SplashImage {
        public String picture_id;
        public String picture_size;
        public String picture_url;
        public String picture_description;
        public String create_time;

        @Override
        public String toString() {
            // Every field is printed quoted, so null values appear as 'null'.
            return "SplashImage{" +
                    "picture_id='" + picture_id + '\'' +
                    ", picture_size='" + picture_size + '\'' +
                    ", picture_url='" + picture_url + '\'' +
                    ", picture_description='" + picture_description + '\'' +
                    ", create_time='" + create_time + '\'' +
                    '}';
        }
    }


    //================================================ data modules
    class PushMsg {
        /**
         * TYPE_* match the values listed for type and NOTI_TYPE_* those for notify_type; being
         * static, Gson ignores them.
         */
        public static final int TYPE_NOTIFY = 1;
        public static final int TYPE_BROADCASE = 2;
        public static final int NOTI_TYPE_MSG = 1;
        public static final int NOTI_TYPE_ALERT = 2;

        /**
         * Fields are private with snake_case names because Gson reads and writes fields directly;
         * the camelCase accessors below are not used by Gson, so renaming a field changes the JSON
         * key.
         */
        private String id; // string (消息ID ),
        private int type; // int (消息类型 1:消息类型, 2:广播类型 ),
        private int notify_type; // 客户端跳转用的参数 1: 消息界面, 2: 告警界面
        private int from; // int (消息from来源User的ID).
        /**
         * List of recipient user ids; stays null when the JSON has no to key.
         */
        private List<Integer> to; // 消息to目标User的ID.
        private String content; // string (消息体的内容),
        private String create_date; // string (消息创建时间),
        private boolean is_read; // bool (消息是否已读标志),
        private boolean is_push; // bool (是否作为微信等第三方推送),

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Exposes the notify_type field under a camelCase name.
         */
        public int getNotifyType() {
            return notify_type;
        }

        public void setNotifyType(int type) {
            this.notify_type = type;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public List<Integer> getTo() {
            return to;
        }

        public void setTo(List<Integer> to) {
            this.to = to;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateDate() {
            return create_date;
        }

        public void setCreateDate(String create_date) {
            this.create_date = create_date;
        }

        /**
         * Exposes the is_read field; setIsRead changes only this local copy, no request is sent.
         */
        public boolean getIsRead() {
            return is_read;
        }

        public void setIsRead(boolean is_read) {
            this.is_read = is_read;
        }

        public boolean getIsPush() {
            return is_push;
        }

        public void setIsPush(boolean is_push) {
            this.is_push = is_push;
        }


    }


    /**
     * Unlike PushMsg, fields here are public and there is no to or is_push; the action details sit
     * in the nested Item under broadcast.
     */
    class BroadcastMsg {
        public static final int BROADCAST_ACTION_TYPE_URL = 1;
        public static final int BROADCAST_ACTION_TYPE_COMMAND = 2;
        public static final int BROADCAST_MSG_TYPE_TEXT = 1;
        public String id; // string (消息ID),
        public int type; // (消息类型 1:消息类型, 2:广播类型 ，3:)
        public int notify_type; // int(消息界面类型 1: 消息界面, 2: 告警界面 )
        public int from; // int (消息from来源User的ID).
        public Item broadcast; //对象
        public String content; // string (消息体的内容),
        public String create_date; // string (消息创建时间),
        public boolean is_read; // bool (消息是否已读标志),

        public static class Item {
            public int action_type;
            public int msg_type;
            public String pushId;
            public String command; // 广播Cmd方式
            public String url;
            public String title;
        }
    }

    // ============================= retrofit builder
    class Builder {
        /**
         * Builds a new Gson, OkHttpClient and Retrofit on each call, with nothing cached; provider
         * is dereferenced on every request, not here, so a null provider fails only once a call
         * runs.
         */
        public static Retrofit createRetrofit(final XLinkAuthService.Builder.AuthProvider provider, boolean isLoggingInterceptor) {
            // Only two types get custom adapters, DeviceSnapshot for reading and
            // XLinkQueryRequest.Query for writing; all others use Gson's default field mapping,
            // which omits nulls.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(DeviceSnapshot.class, new DeviceSnapshotJsonDeserializer())
                    .registerTypeAdapter(XLinkQueryRequest.Query.class, new QueryRequestJsonSerializer())
                    .create();

            // Converter order matters: Retrofit asks factories in registration order, and Gson
            // claims every type, so Scalars must come first to return String bodies such as the
            // property list as raw text.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(HOST)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson));

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            // Added before the logging interceptor, so application interceptors run in this order
            // and logging sees each request after Access-Token has been set.
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // The token is fetched from the provider for every request, not cached, so a
                    // token changed in the provider applies from the next call on.
                    String accessToken = provider.getAccessToken();

                    // header() replaces any Access-Token already on the request instead of adding
                    // a second one.
                    Request tryRequest = originalRequest.newBuilder()
                            .header("Access-Token", accessToken)
                            .build();
                    Response response = chain.proceed(tryRequest);
                    // The helper gets the original request, which lacks the header, plus a rebuilt
                    // copy of the response, and decides whether to resend; a fresh helper per
                    // request means no state carries over between calls.
                    XLinkAccessTokenInterceptor interceptor = new XLinkAccessTokenInterceptor(provider).invoke(originalRequest, response.newBuilder().build());
                    // When intercepted, the request it supplies goes once through the rest of the
                    // chain and that second response is returned as is, so a request is sent at
                    // most twice here.
                    if (interceptor.isIntercepted()) {
                        return chain.proceed(interceptor.getNewRequest());
                    } else {
                        return response;
                    }
                }
            });
            // 输入日志内容
            if (isLoggingInterceptor) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                // At Level.NONE the logging interceptor passes traffic through without writing
                // anything, so the flag alone adds it but produces no output at this level.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                clientBuilder.addInterceptor(loggingInterceptor);
            }

            OkHttpClient client = clientBuilder
                    .build();

            // The client carrying both interceptors backs every call made by the returned
            // Retrofit.
            builder.client(client);

            return builder.build();
        }
    }
}
