package com.legendmohe.rappid.util;

/**
 * Replacement for the rappid byte helper: big-endian conversions and hex formatting.
 */
public class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteToHex(byte b) {
        return new String(new char[]{HEX[(b >> 4) & 0x0F], HEX[b & 0x0F]});
    }

    public static String shortToHex(short s) {
        return byteToHex((byte) (s >> 8)) + byteToHex((byte) s);
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }

    /**
     * Hex pairs separated by spaces, e.g. "0A FF 01".
     */
    public static String bytesToHexWithSeperator(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Parses hex digit pairs; separators such as ':' or ' ' are skipped.
     */
    public static byte[] hexToBytes(String hex) {
        StringBuilder digits = new StringBuilder();
        for (char c : hex.toCharArray()) {
            if (Character.digit(c, 16) >= 0) {
                digits.append(c);
            }
        }
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((Character.digit(digits.charAt(2 * i), 16) << 4)
                    | Character.digit(digits.charAt(2 * i + 1), 16));
        }
        return result;
    }

    public static short byteToShort(byte[] bytes) {
        return byteToShort(bytes, 0);
    }

    public static short byteToShort(byte[] bytes, int offset) {
        return (short) (((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
    }

    public static int byteToUnsignedShort(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static long unsigned4BytesToInt(byte[] bytes, int offset) {
        return ((long) (bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    public static byte[] copyByteArray(byte[] src, int start, int len) {
        byte[] result = new byte[len];
        System.arraycopy(src, start, result, 0, len);
        return result;
    }
}
