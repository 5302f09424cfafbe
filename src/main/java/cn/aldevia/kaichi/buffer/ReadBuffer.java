/*
 * Reads values sequentially from a byte array, starting at a caller-chosen offset and advancing a
 * shared index after each read. There are no bounds checks: reading past the end throws an index
 * exception. After readEndByte or finsh, the array is released, so further reads throw
 * NullPointerException. Multi-byte values are assembled by XlinkUtils; readInt2 reverses the four
 * bytes first, and readShort and readShort2 pass the later byte first.
 */
package cn.aldevia.kaichi.buffer;

import cn.aldevia.kaichi.util.XlinkUtils;

public class ReadBuffer {
    private int index;
    private byte[] buf;


    public ReadBuffer(byte[] array, int offset) {
        this.buf = array;
        this.index = offset;
    }

    private void addIndex(int length) {
        index += length;
        if (buf.length == index) {

        }
    }

    public byte[] array() {
        return this.buf;
    }

    public void finsh() {
        buf = null;
        index = 0;
    }

    public int getOffset() {
        return index;
    }

    public boolean readBoolean() {
        // Any non-zero byte reads as true.
        byte data = (byte) buf[index];
        addIndex(1);
        return (data != 0);
    }

    public byte readByte() {
        byte data = (byte) buf[index];
        addIndex(1);
        return data;
    }

    public byte[] readBytes(int length) {
        byte[] data = new byte[length];
        // Throws if fewer than length bytes remain after index.
        System.arraycopy(buf, index, data, 0, data.length);
        addIndex(length);
        return data;
    }

    /**
     * 读取剩余数据
     */
    public byte[] readEndByte() {
        // Copies everything from index to the end; when index is at the end, it returns an empty
        // array.
        byte[] data = new byte[buf.length - index];
        System.arraycopy(buf, index, data, 0, data.length);
        index += data.length;
        finsh();
        return data;
    }

    public int readInt() {
        byte[] data = new byte[4];
        System.arraycopy(buf, index, data, 0, data.length);
        addIndex(data.length);
        return XlinkUtils.bytesToInt(data);
    }

    public int readInt2() {
        byte[] data = new byte[4];
        System.arraycopy(buf, index, data, 0, data.length);
        byte[] data1 = new byte[4];
        // Reverses the four bytes before conversion, so readInt2 and readInt give different
        // results for the same input unless the bytes are symmetric.
        data1[0] = data[3];
        data1[1] = data[2];
        data1[2] = data[1];
        data1[3] = data[0];
        addIndex(data.length);
        return XlinkUtils.bytesToInt(data1);
    }


    /**
     * 反转
     */
    public short readShort() {
        // The byte after index is passed first; how the pair is combined is decided by XlinkUtils.
        short a = XlinkUtils.byteToShort(buf[index + 1], buf[index]);
        addIndex(2);
        return a;
    }

    public short readShort2() {
        short a = XlinkUtils.byteToShort2(buf[index + 1], buf[index]);
        addIndex(2);
        return a;
    }

    public String readNumericString(int length) {
        StringBuilder sb = new StringBuilder();
        byte[] data = readBytes(length);
        for (byte b : data) {
            // Each byte is appended as its signed decimal value, e.g. bytes {1, 12, -1} give
            // "112-1".
            sb.append(b);
        }
        return sb.toString();
    }

    public void setIndex(int index) {
        this.index = index;
    }


    @Override
    public String toString() {
        // Concatenating the array prints its type and identity hash, not its contents.
        return "当前索引: " + index + " 数据总长度 ：" + buf.length + " " + buf;
    }


}
