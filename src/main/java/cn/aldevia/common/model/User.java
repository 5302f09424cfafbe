/*
 * Holds one signed-in user's account state as a plain mutable bean: app and corp identifiers,
 * server tokens, profile data, how the user logged in and which social accounts are bound. Every
 * accessor reads or writes one field directly with no checks, so null and any int are stored as
 * given. Identity rests on the uid alone, since equals and hashCode both use only it, and
 * isThirdPartyUser derives its answer from the stored login type.
 */
package cn.aldevia.common.model;

import java.util.List;

public class User {
    /**
     * Integer gender codes, with -1 marking an unknown gender.
     */
    public static final int GENDER_UNKNOWN = -1;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * Login channel codes for the login type field; isThirdPartyUser tests that field against
     * three of them.
     */
    public static final int LOGIN_TYPE_WEB = 1;
    public static final int LOGIN_TYPE_ANDROID = 2;
    public static final int LOGIN_TYPE_IOS = 3;
    public static final int LOGIN_TYPE_WEIXIN = 4;
    public static final int LOGIN_TYPE_QQ = 5;
    public static final int LOGIN_TYPE_WEIBO = 6;
    public static final int LOGIN_TYPE_FACEBOOK = 7;
    public static final int LOGIN_TYPE_TWITTER = 8;
    public static final int LOGIN_TYPE_OTHERS = 10;

    private int mAppId;

    private String mAuthKey;

    private String mCorpId;

    /**
     * Server-issued user id and the only field that equals and hashCode read, so two objects with
     * the same uid count as the same user whatever their other fields hold.
     */
    private int mUid;
    private String mAccessToken;
    private String mRefreshToken;
    private String mApplyToken;
    /**
     * The expiry value and the timestamp are stored exactly as set; nothing in this class compares
     * them or decides whether the token has expired.
     */
    private int mTokenExpiredTime;
    private long mTokenTimestamp;

    private String mNickname;
    private String mAccount;
    private String mPassword;
    private String mAvatarUrl;
    private String mEmail;
    private String mPhone;
    /**
     * The list is stored and returned by reference, so changes a caller makes to it after setTags,
     * or through getTags, show up in this user.
     */
    private List<String>mTags;
    private boolean mIsSetPwd;

    /**
     * Meant to hold one of the LOGIN_TYPE codes, but it is not checked, so any int can be set, and
     * it stays 0 until setLoginType runs.
     */
    private int mLoginType;
    private String mOpenId;

    private String mThirdPartyAccessToken;
    private String mThirdPartyRefreshToken;

    private String mOtherOpenId;

    private String mCountry;
    private String mProvince;
    private String mCity;
    /**
     * 男. 1, 女: 2
     */
    private String mGender;

    /**
     * Binding flags default to false and change only through their setters; nothing ties them to
     * the login type.
     */
    private boolean mIsBindQQ;
    private boolean mIsBindWeibo;
    private boolean mIsBindWeixin;
    private boolean mIsBindFaceBook;
    private boolean mIsBindTwitter;

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public String getAuthKey() {
        return mAuthKey;
    }

    public void setAuthKey(String authKey) {
        mAuthKey = authKey;
    }

    public String getCorpId() {
        return mCorpId;
    }

    public void setCorpId(String corpId) {
        mCorpId = corpId;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public String getApplyToken() {
        return mApplyToken;
    }

    public void setApplyToken(String applyToken) {
        mApplyToken = applyToken;
    }

    public int getTokenExpiredTime() {
        return mTokenExpiredTime;
    }

    public void setTokenExpiredTime(int tokenExpiredTime) {
        mTokenExpiredTime = tokenExpiredTime;
    }

    public long getTokenTimestamp() {
        return mTokenTimestamp;
    }

    public void setTokenTimestamp(long tokenTimestamp) {
        mTokenTimestamp = tokenTimestamp;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setTags(List<String> tags) {
        mTags = tags;
    }

    public boolean isSetPwd() {
        return mIsSetPwd;
    }

    public void setSetPwd(boolean setPwd) {
        mIsSetPwd = setPwd;
    }

    public boolean isBindQQ() {
        return mIsBindQQ;
    }

    public void setBindQQ(boolean bindQQ) {
        mIsBindQQ = bindQQ;
    }

    public boolean isBindWeibo() {
        return mIsBindWeibo;
    }

    public void setBindWeibo(boolean bindWeibo) {
        mIsBindWeibo = bindWeibo;
    }

    public boolean isBindWeixin() {
        return mIsBindWeixin;
    }

    public void setBindWeixin(boolean bindWeixin) {
        mIsBindWeixin = bindWeixin;
    }

    public boolean isBindFaceBook() {
        return mIsBindFaceBook;
    }

    public void setBindFaceBook(boolean bindFaceBook) {
        mIsBindFaceBook = bindFaceBook;
    }

    public boolean isBindTwitter() {
        return mIsBindTwitter;
    }

    public void setBindTwitter(boolean bindTwitter) {
        mIsBindTwitter = bindTwitter;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getThirdPartyAccessToken() {
        return mThirdPartyAccessToken;
    }

    public void setThirdPartyAccessToken(String thirdPartyAccessToken) {
        mThirdPartyAccessToken = thirdPartyAccessToken;
    }

    public String getThirdPartyRefreshToken() {
        return mThirdPartyRefreshToken;
    }

    public void setThirdPartyRefreshToken(String thirdPartyRefreshToken) {
        mThirdPartyRefreshToken = thirdPartyRefreshToken;
    }

    /**
     * True only for the QQ, Weibo and Weixin login types. A login type of 5 returns true, while 7
     * (Facebook), 8 (Twitter), 1 (web) or the unset default 0 return false.
     */
    public boolean isThirdPartyUser() {
        return getLoginType() == LOGIN_TYPE_QQ || getLoginType() == LOGIN_TYPE_WEIBO || getLoginType() == LOGIN_TYPE_WEIXIN;
    }

    public String getOtherOpenId() {
        return mOtherOpenId;
    }

    public void setOtherOpenId(String otherOpenId) {
        mOtherOpenId = otherOpenId;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    @Override
    public boolean equals(Object o) {
        // Two users with uid 5 but different nicknames are equal, and two users whose uid was
        // never set both hold 0 and also compare equal. The instanceof test makes a null argument
        // return false.
        return this == o || o instanceof User && mUid == ((User) o).mUid;
    }

    @Override
    public int hashCode() {
        // Returns the uid itself, which keeps it consistent with equals. If the uid of a user
        // stored in a hash-based set or map changes, the user stays in its old bucket, so later
        // lookups miss it.
        return mUid;
    }
}
