package com.legendmohe.rappid.helper;

/**
 * Replacement for the rappid byte reader: reads a byte array from an offset, big-endian.
 */
public class BufferReader {

    private final byte[] mData;
    private int mPosition;

    public BufferReader(byte[] data, int offset) {
        mData = data;
        mPosition = offset;
    }

    public boolean hasNext() {
        return mPosition < mData.length;
    }

    public byte readByte() {
        return mData[mPosition++];
    }

    public short readShort() {
        int high = mData[mPosition] & 0xFF;
        int low = mData[mPosition + 1] & 0xFF;
        mPosition += 2;
        return (short) ((high << 8) | low);
    }

    public byte[] readBytes(int len) {
        byte[] result = peekBytes(len);
        if (result.length < len) {
            throw new IndexOutOfBoundsException("only " + result.length + " of " + len + " bytes left");
        }
        mPosition += len;
        return result;
    }

    /**
     * Up to len bytes from the current position, without moving it.
     */
    public byte[] peekBytes(int len) {
        int n = Math.max(0, Math.min(len, mData.length - mPosition));
        byte[] result = new byte[n];
        System.arraycopy(mData, mPosition, result, 0, n);
        return result;
    }
}
