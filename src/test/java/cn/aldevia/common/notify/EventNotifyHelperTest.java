/*
 * Checks that EventNotifyHelper decodes payloads built by payload() into notify objects. A share
 * notice is read field by field, and a push message whose body is too long for one length byte
 * must decode, then come back null once its last byte is dropped.
 */
package cn.aldevia.common.notify;

import org.junit.Test;

import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Event notify payloads: a 2-byte big-endian JSON length, then the JSON.
 */
public class EventNotifyHelperTest {

    private static byte[] payload(String json) {
        byte[] body = json.getBytes(Charset.forName("UTF-8"));
        byte[] data = new byte[body.length + 2];
        // For the 326-byte push body, 326 >> 8 is 1, so the high byte is 1; the cast on the next
        // line keeps the low byte, 70.
        data[0] = (byte) (body.length >> 8);
        data[1] = (byte) body.length;
        System.arraycopy(body, 0, data, 2, body.length);
        return data;
    }

    @Test
    public void shareNotifyIsParsed() {
        EventNotifyHelper.DeviceShareNotify notify = EventNotifyHelper.parseDeviceShareNotify(
                payload("{\"device_id\":1001,\"invite_code\":\"c0de\",\"type\":0}"));
        assertEquals(1001, notify.device_id);
        assertEquals("c0de", notify.invite_code);
        assertEquals(EventNotifyHelper.DeviceShareNotify.TYPE_RECV_SHARE, notify.type);
    }

    @Test
    public void longPayloadUsesBothLengthBytesAndTruncatedOneIsNull() {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            // Cycling a to z keeps each character one UTF-8 byte, so the body is 326 bytes, more
            // than 255.
            content.append((char) ('a' + i % 26));
        }
        byte[] data = payload("{\"title\":\"t\",\"content\":\"" + content + "\"}");
        assertEquals(content.toString(), EventNotifyHelper.parsePushMsgNotify(data).content);

        // One byte short of the declared 326, so the parser must return null instead of reading
        // past the end.
        byte[] cut = new byte[data.length - 1];
        System.arraycopy(data, 0, cut, 0, cut.length);
        assertNull(EventNotifyHelper.parsePushMsgNotify(cut));
    }
}
