package com.legendmohe.rappid.helper;

/**
 * Replacement for the rappid byte writer: fills a buffer of fixed size, big-endian.
 */
public class BufferWriter {

    private final byte[] mBuffer;
    private int mPosition;

    public BufferWriter(int size) {
        mBuffer = new byte[size];
    }

    public void writeByte(byte b) {
        mBuffer[mPosition++] = b;
    }

    public void writeByte(int b) {
        writeByte((byte) b);
    }

    public void writeShort(short s) {
        writeByte((byte) (s >> 8));
        writeByte((byte) s);
    }

    public void writeShort(int s) {
        writeShort((short) s);
    }

    public void writeBytes(byte[] bytes) {
        System.arraycopy(bytes, 0, mBuffer, mPosition, bytes.length);
        mPosition += bytes.length;
    }

    /**
     * The number of bytes written so far.
     */
    public int size() {
        return mPosition;
    }

    public byte byteAtIndex(int index) {
        return mBuffer[index];
    }

    public boolean reachEnd() {
        return mPosition >= mBuffer.length;
    }

    public byte[] toBytes() {
        return mBuffer.clone();
    }
}
