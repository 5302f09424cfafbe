package cn.aldevia.kaichi.util;

/**
 * Byte helpers for the BLE frame buffers. Multi-byte values are big-endian.
 */
public class XlinkUtils {

    /**
     * Two upper-case hex characters per byte, no separator.
     */
    public static String getHexBinString(byte[] bytes) {
        if (bytes == null) {
            // Null gives an empty string, never null.
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static int bytesToInt(byte[] data) {
        // Reads exactly data[0] to data[3], and any bytes after those are ignored. {0,0,1,2} gives
        // 258. Fewer than four bytes throws.
        return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }

    /**
     * First argument is the high byte.
     */
    public static short byteToShort(byte high, byte low) {
        return (short) (((high & 0xff) << 8) | (low & 0xff));
    }

    /**
     * First argument is the low byte.
     */
    public static short byteToShort2(byte low, byte high) {
        // Same value as byteToShort with the arguments swapped: byteToShort2(0x02, 0x01) is
        // 0x0102.
        return (short) (((high & 0xff) << 8) | (low & 0xff));
    }

    public static byte[] intToByteArray(int value) {
        // Inverse of bytesToInt: 258 gives {0,0,1,2}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] shortToByteArray(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
