/*
 * Writes values into a fixed-size byte array at a cursor that starts at 0. Writes never grow the
 * array: writing past capacity throws, and only addSize enlarges it, keeping the contents and the
 * cursor. size reports capacity and getIndex reports bytes written, so a buffer is full when the
 * two are equal.
 */
package cn.aldevia.kaichi.buffer;

import cn.aldevia.kaichi.util.XlinkUtils;

public class WriteBuffer {
    private int index;
    private byte[] buf;


    public WriteBuffer(int capacity) {
        this.buf = new byte[capacity];
        this.index = 0;
    }


    public int size() {
        return buf == null ? 0 : buf.length;
    }

    /**
     * Allocates a larger array, copies every existing byte, and leaves index unchanged, so the
     * next write continues where it stopped.
     */
    public void addSize(int size) {
        byte[] temp = new byte[buf.length + size];
        System.arraycopy(buf, 0, temp, 0, buf.length);
        buf = temp;
    }


    public byte[] array() {
        return this.buf;
    }

    public int getIndex() {
        return index;
    }

    public byte getIndex(int index) {
        // Indices at or past capacity read as 0; a negative index still throws.
        if (null != buf && index < buf.length) {
            return buf[index];
        } else {
            return 0;
        }

    }

    public void writeBoolean(boolean data) {
        byte tempByte = (byte) (data ? 1 : 0);
        writeByte(tempByte);
    }

    public void writeByte(byte data) {
        this.buf[index] = data;
        index++;
    }

    public void writeByte(int data) {
        // Only the low 8 bits are kept, e.g. 0x1A5 is written as 0xA5.
        writeByte((byte) data);
    }

    public void writeBytes(byte[] data) {
        int src_len = data.length;
        System.arraycopy(data, 0, buf, index, src_len);
        index += src_len;
    }

    public void writeBytes(WriteBuffer bf) {
        if (null != bf) {
            // Copies bf's whole backing array, including any slots it has not written yet, not
            // just its first getIndex bytes.
            byte[] data = bf.array();
            int src_len = data.length;
            System.arraycopy(data, 0, buf, index, src_len);
            index += src_len;
        }
    }

    public void writeInt(int data) {
        writeBytes(XlinkUtils.intToByteArray(data));

    }


    public void writeShort(int data) {
        writeShort((short) data);
    }

    public void writeShort(short data) {
        writeBytes(XlinkUtils.shortToByteArray(data));
    }


}
