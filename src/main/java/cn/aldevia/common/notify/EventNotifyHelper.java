/*
 * Decodes binary notification payloads into typed message objects. Each message kind has an int
 * type code and a nested class whose public fields Gson fills by name, so the field names are also
 * the JSON keys. Every public parse method hands its bytes to one shared decoder, which reads a
 * two-byte length prefix, turns that many bytes into a string and deserializes it. The caller
 * chooses which parse method to use; nothing here maps a type code to a class.
 */
package cn.aldevia.common.notify;

import com.google.gson.Gson;

public class EventNotifyHelper {

    /*
     * 数据通知
     */
    public static final int MSG_TYPE_DATA_POINT_CHANGED = 1;
    /**
     * Gson maps the JSON keys index, value and msg onto these fields. A key missing from the JSON
     * leaves its int at 0 and its string at null.
     */
    public static class DataPointChangedNotify {
        public int index;
        public int value;
        public String msg;

        @Override
        public String toString() {
            return "DataPointChangedNotify{" +
                    "index=" + index +
                    ", value=" + value +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

    /*
     * 数据告警通知
     */
    public static final int MSG_TYPE_DATA_POINT_ALERT = 2;
    public static class DataPointAlertNotify {
        public int index;
        public int value;
        public String msg;

        @Override
        public String toString() {
            return "DataPointAlertNotify{" +
                    "index=" + index +
                    ", value=" + value +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

    /*
     * 设备分享通知
     */
    public static final int MSG_TYPE_DEVICE_SHARE = 3;
    public static class DeviceShareNotify {
        public static final int TYPE_RECV_SHARE = 0; // 收到设备分享通知
        public static final int TYPE_ACCEPT_SHARE = 1; // 同意设备分享通知
        public static final int TYPE_DENY_SHARE = 2; // 拒绝设备分享通知
        public static final int TYPE_CANCEL_SHARE = 3; // 取消设备分享通知

        public int device_id;
        public String invite_code;
        public int type;

        @Override
        public String toString() {
            return "DeviceShareNotify{" +
                    "device_id=" + device_id +
                    ", invite_code='" + invite_code + '\'' +
                    ", type=" + type +
                    '}';
        }

        /**
         * Two share notices are equal when their invite codes match, regardless of device_id or
         * type, so an accept and a deny carrying the same code compare equal. invite_code must be
         * non-null on this object, or both equals and hashCode throw NullPointerException.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DeviceShareNotify)) {
                return false;
            }

            DeviceShareNotify that = (DeviceShareNotify) o;

            return invite_code.equals(that.invite_code);

        }

        @Override
        public int hashCode() {
            return invite_code.hashCode();
        }
    }

    /*
     * App 消息推送通知
     */
    public static final int MSG_TYPE_PUSH_MSG = 4;
    /**
     * msg_type and action_type arrive as plain strings and are not checked against the constants
     * here, so an unknown value still parses without error.
     */
    public static class PushMsgNotify {
        /*
         * 消息内容类型
         * 若为 txt，则信息内容就是纯文本，文本内容为 content 参数
         */
        public static final String MSG_TYPE_TXT = "txt";

        public String msg_type;

        public static final String ACTION_TYPE_URL = "url";
        public static final String ACTION_TYPE_CMD = "command";

        /*
         * 动作类型
         * 若为 url，url 参数用于指定跳转链接
         * 若为 command，command 参数用于指定执行命令
         */
        public String action_type;
        public String url;
        public String command;

        /*
         * 通知标题
         */
        public String title;

        /*
         * 通知内容
         */
        public String content;

        @Override
        public String toString() {
            return "PushMsgNotify{" +
                    "msg_type='" + msg_type + '\'' +
                    ", action_type='" + action_type + '\'' +
                    ", url='" + url + '\'' +
                    ", command='" + command + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    /*
     * 设备参数变更通知
     */
    public static final int MSG_TYPE_DEVICE_PROP_CHANGE = 5;
    /**
     * type keeps the raw JSON string. The four TYPE_ constants name the values this class knows.
     */
    public static class DevicePropChangeNotify {
        public static final String TYPE_ON_LINE = "online";
        public static final String TYPE_OFF_LINE = "offline";
        public static final String TYPE_INFO = "info";
        public static final String TYPE_PROP = "prop";
        public String type;
        public int device_id;

        @Override
        public String toString() {
            return "DevicePropChangeNotify{" +
                    "device_id=" + device_id +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    public static final int MSG_TYPE_SUBSCRIPTION_CHANGE = 6;
    /**
     * If sub is missing from the JSON, the field stays 0, which reads as UNSUBSCRIBED.
     */
    public static class SubscriptionChangeNotify {
        public static final int UNSUBSCRIBED = 0;
        public static final int SUBSCRIBED = 1;

        public int device_id;
        public int sub; // 0:取消订阅，1:订阅

        @Override
        public String toString() {
            return "SubscriptionChangeNotify{" +
                    "device_id=" + device_id +
                    ", sub=" + sub +
                    '}';
        }
    }

    public static final int MSG_TYPE_ONLINE_STATE_CHANGE = 7;
    /**
     * A missing state key leaves the field at 0, which equals OFFLINE; the alert class below
     * behaves the same way.
     */
    public static class OnlineStateChangeNotify {
        public static final int OFFLINE = 0;
        public static final int ONLINE = 1;

        public int device_id;
        public int state; // 0:掉线，1:上线
        @Override
        public String toString() {
            return "OnlineStateChangeNotify{" +
                    "device_id=" + device_id +
                    ", state=" + state +
                    '}';
        }
    }

    public static final int MSG_TYPE_ONLINE_STATE_ALERT = 8;
    public static class OnlineStateAlertNotify {
        public static final int OFFLINE = 0;
        public static final int ONLINE = 1;

        public int device_id;
        public int state; // 0:掉线，1:上线

        @Override
        public String toString() {
            return "OnlineStateAlertNotify{" +
                    "device_id=" + device_id +
                    ", state=" + state +
                    '}';
        }
    }

    // 来源标志位，可按位组合
    public static final int FLAG_FROM_SERVER = 0x0001;
    /**
     * For example, FLAG_FROM_DEVICE | FLAG_NEED_REPORT gives 0x000A, and (flags & FLAG_FROM_APP)
     * != 0 tests a single bit.
     */
    public static final int FLAG_FROM_DEVICE = 0x0002;
    public static final int FLAG_FROM_APP = 0x0004;
    public static final int FLAG_NEED_REPORT = 0x0008;

    // 前两个字节为 JSON 长度（高位在前），其后为 JSON 内容
    private static <T> T parseNotifyFromJson(byte[] src, Class<T> clazz) {
        // A null array, or one too short to hold the two header bytes, yields null rather than an
        // exception.
        if (src == null || src.length < 2) {
            return null;
        }
        // Masking with 0xff stops a byte such as 0x80 from sign-extending to -128. For header
        // bytes 0x01 0x02 the length is 1*256 + 2 = 258, and the largest possible length is 65535.
        int len = (0xff & (int)src[0]) << 8 | (0xff & (int)src[1]);
        // A length larger than the bytes after the header returns null, so the 258 example needs
        // an array of at least 260 bytes. Bytes beyond 2 + len are ignored.
        if (len > src.length - 2) {
            return null;
        }
        // No charset is passed, so the platform default charset decodes the bytes.
        String srcString = new String(src, 2, len);
        // A new Gson is built on every call. Malformed JSON makes fromJson throw
        // JsonSyntaxException instead of returning null.
        Gson gson = new Gson();
        return gson.fromJson(srcString, clazz);
    }

    /**
     * The public parsers differ only in the target class and share the decoder's null returns and
     * exceptions.
     */
    public static DataPointChangedNotify parseDataPointChangedNotify(byte[] src) {
        return parseNotifyFromJson(src, DataPointChangedNotify.class);
    }

    public static DataPointAlertNotify parseDataPointAlertNotify(byte[] src) {
        return parseNotifyFromJson(src, DataPointAlertNotify.class);
    }

    public static DeviceShareNotify parseDeviceShareNotify(byte[] src) {
        return parseNotifyFromJson(src, DeviceShareNotify.class);
    }

    public static PushMsgNotify parsePushMsgNotify(byte[] src) {
        return parseNotifyFromJson(src, PushMsgNotify.class);
    }

    public static DevicePropChangeNotify parseDevicePropChangeNotify(byte[] src) {
        return parseNotifyFromJson(src, DevicePropChangeNotify.class);
    }

    public static SubscriptionChangeNotify parseSubscriptionChangeNotify(byte[] src) {
        return parseNotifyFromJson(src, SubscriptionChangeNotify.class);
    }

    public static OnlineStateChangeNotify parseOnlineStateChangeNotify(byte[] src) {
        return parseNotifyFromJson(src, OnlineStateChangeNotify.class);
    }

    public static OnlineStateAlertNotify parseOnlineStateAlertNotify(byte[] src) {
        return parseNotifyFromJson(src, OnlineStateAlertNotify.class);
    }

}
