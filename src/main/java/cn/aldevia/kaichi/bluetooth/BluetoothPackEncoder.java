/*
 * Builds the byte frames sent to the device: each public method allocates a fresh WriteBuffer
 * sized exactly to its frame, fills it from index 0 to capacity, and returns it. Every frame
 * starts with HEADER_BYTE and a command byte, and its third byte always equals the total frame
 * size minus three. The last byte is an XOR over every byte after the header. The fixed frames
 * hard-code that byte, and the firmware frames compute it with calXorCheck. The single instance is
 * created lazily by getInstance or init and holds no state between calls.
 */
package cn.aldevia.kaichi.bluetooth;

import cn.aldevia.kaichi.buffer.WriteBuffer;

/**
 * 包编码器
 */
public class BluetoothPackEncoder {

    private final static byte HEADER_BYTE = (byte) 0xA5;
    /**
     * Created on first use by init; it is not thread-confined, so concurrent first calls may each
     * construct an instance.
     */
    private static BluetoothPackEncoder packEncoder = null;

    public static BluetoothPackEncoder getInstance() {
        if (null == packEncoder) {
            init();
        }
        return packEncoder;
    }

    private BluetoothPackEncoder() {
    }

    public static void init() {
        if (null == packEncoder) {
            packEncoder = new BluetoothPackEncoder();
        }
    }


    /**
     * The last byte of a fixed frame is the precomputed XOR of bytes 1 to 3 (or 1 to 4), e.g. 0x00
     * ^ 0x02 ^ 0x00 = 0x02 here; if an earlier byte changes, update it the same way.
     */
    public WriteBuffer getDeviceState() {
        WriteBuffer buffer = new WriteBuffer(5);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x00);
        buffer.writeByte(0x02);
        buffer.writeByte(0x00);
        buffer.writeByte(0x02);
        return buffer;
    }

    public WriteBuffer openDevice() {
        WriteBuffer buffer = new WriteBuffer(6);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x01);
        buffer.writeByte(0x03);
        buffer.writeByte(0x00);
        buffer.writeByte(0x01);
        buffer.writeByte(0x03);
        return buffer;
    }

    public WriteBuffer closeDevice() {
        // Differs from openDevice only in byte 4 (0x00 instead of 0x01), so the check byte drops
        // from 0x03 to 0x02.
        WriteBuffer buffer = new WriteBuffer(6);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x01);
        buffer.writeByte(0x03);
        buffer.writeByte(0x00);
        buffer.writeByte(0x00);
        buffer.writeByte(0x02);
        return buffer;
    }

    public WriteBuffer setHighLevel() {
        WriteBuffer buffer = new WriteBuffer(6);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x02);
        buffer.writeByte(0x03);
        buffer.writeByte(0x00);
        buffer.writeByte(0x02);
        buffer.writeByte(0x03);
        return buffer;
    }

    public WriteBuffer setMiddleLevel() {
        // Check byte 0x02 ^ 0x03 ^ 0x00 ^ 0x01 = 0x00, which is why this frame ends in zero.
        WriteBuffer buffer = new WriteBuffer(6);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x02);
        buffer.writeByte(0x03);
        buffer.writeByte(0x00);
        buffer.writeByte(0x01);
        buffer.writeByte(0x00);
        return buffer;
    }

    public WriteBuffer setLowLevel() {
        WriteBuffer buffer = new WriteBuffer(6);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x02);
        buffer.writeByte(0x03);
        buffer.writeByte(0x00);
        buffer.writeByte(0x00);
        buffer.writeByte(0x01);
        return buffer;
    }

    /**
     * 设置工作模式:
     * 自动
     * 睡眠
     * 手动
     */
    public WriteBuffer setManualMode() {
        WriteBuffer buffer = new WriteBuffer(6);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x03);
        buffer.writeByte(0x03);
        buffer.writeByte(0x00);
        buffer.writeByte(0x01);
        buffer.writeByte(0x01);
        return buffer;
    }

    public WriteBuffer setAutoMode() {
        WriteBuffer buffer = new WriteBuffer(6);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x03);
        buffer.writeByte(0x03);
        buffer.writeByte(0x00);
        buffer.writeByte(0x02);
        buffer.writeByte(0x02);
        return buffer;
    }

    public WriteBuffer setSleepMode() {
        WriteBuffer buffer = new WriteBuffer(6);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x03);
        buffer.writeByte(0x03);
        buffer.writeByte(0x00);
        buffer.writeByte(0x03);
        buffer.writeByte(0x03);
        return buffer;
    }

    public WriteBuffer getAirTotal() {
        WriteBuffer buffer = new WriteBuffer(5);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x06);
        buffer.writeByte(0x02);
        buffer.writeByte(0x00);
        buffer.writeByte(0x04);
        return buffer;
    }

    public WriteBuffer getRuntime() {
        WriteBuffer buffer = new WriteBuffer(5);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x08);
        buffer.writeByte(0x02);
        buffer.writeByte(0x00);
        buffer.writeByte(0x0A);
        return buffer;
    }

    public WriteBuffer query10MinAqi() {
        WriteBuffer buffer = new WriteBuffer(5);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x10);
        buffer.writeByte(0x02);
        buffer.writeByte(0x00);
        buffer.writeByte(0x12);
        return buffer;
    }

    public WriteBuffer queryFirmwareVersion() {
        WriteBuffer buffer = new WriteBuffer(5);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x0C);
        buffer.writeByte(0x02);
        buffer.writeByte(0x00);
        buffer.writeByte(0x0E);
        return buffer;
    }

    /**
     * 通知设备开始更新固件
     *
     * @param version 高低两字节写入
     * @param size    高低两字节写入
     */
    public WriteBuffer startUpdateFirmware(int version, int size) {
        // Layout: header, command, 0x06, 0x00, version high and low byte, size high and low byte,
        // then a check byte at index 8. Only the low 16 bits of each argument are sent,
        // big-endian.
        WriteBuffer buffer = new WriteBuffer(9);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x0D);
        buffer.writeByte(0x06);
        buffer.writeByte(0x00);
        buffer.writeByte((version >> 8) & 0xFF);
        buffer.writeByte(version & 0xFF);
        buffer.writeByte((size >> 8) & 0xFF);
        buffer.writeByte(size & 0xFF);
        // XOR of indices 1 to 7, e.g. version 0x0102 and size 0x0300 give 0x0D ^ 0x06 ^ 0x00 ^
        // 0x01 ^ 0x02 ^ 0x03 ^ 0x00 = 0x0B.
        int checkByte = calXorCheck(buffer, 1, 7);
        buffer.writeByte(checkByte);
        return buffer;
    }

    /**
     * 发送固件数据
     *
     * @param serialNum 数据帧的序列号
     * @param data      需要发送的byte数组
     */
    public WriteBuffer firmwareData(int serialNum, byte[] data) {
        // Frame is header, command, length, serial, the data, then the check byte, so it needs
        // data.length + 5 bytes; a null data throws NullPointerException.
        WriteBuffer buffer = new WriteBuffer(data.length + 5);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x0E);
        // Masked to one byte, so for data longer than 253 bytes only the low 8 bits of data.length
        // + 2 are sent.
        buffer.writeByte((data.length + 2) & 0xFF);
        // The serial wraps every 256 frames, because only its low byte is written.
        buffer.writeByte(serialNum & 0xFF);
        buffer.writeBytes(data);
        // Covers command through the last data byte (indices 1 to data.length + 3); the check byte
        // then lands at index data.length + 4, the last slot.
        int checkByte = calXorCheck(buffer, 1, data.length + 3);
        buffer.writeByte(checkByte);
        return buffer;
    }

    /**
     * 通知设备固件数据传输结束
     *
     * @param crc32 全部固件数据的校验值
     */
    public WriteBuffer endUpdateFirmware(int crc32) {
        WriteBuffer buffer = new WriteBuffer(9);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x0F);
        buffer.writeByte(0x06);
        buffer.writeByte(0x00);
        // The CRC is sent as four bytes, most significant first, at indices 4 to 7, ahead of the
        // check byte at index 8.
        buffer.writeByte((crc32 >> 24) & 0xFF);
        buffer.writeByte((crc32 >> 16) & 0xFF);
        buffer.writeByte((crc32 >> 8) & 0xFF);
        buffer.writeByte(crc32 & 0xFF);
        int checkByte = calXorCheck(buffer, 1, 7);
        buffer.writeByte(checkByte);
        return buffer;
    }

    /**
     * 重置滤网里程。
     */
    public WriteBuffer resetFilterMargin() {
        WriteBuffer buffer = new WriteBuffer(6);
        buffer.writeByte(HEADER_BYTE);
        buffer.writeByte(0x09);
        buffer.writeByte(0x03);
        buffer.writeByte(0x00);
        buffer.writeByte(0x00);
        buffer.writeByte(0x0A);
        return buffer;
    }


    /**
     * 计算异或校验的值
     */
    private int calXorCheck(WriteBuffer buffer, int start, int end) {
        // Null marks that no byte has been folded in yet; the first pass seeds it with the byte at
        // start and later passes XOR in the rest. The range is inclusive at both ends.
        Integer checkByte = null;
        for (int i = start; i <= end; i++) {
            if (null != checkByte) {
                // getIndex returns 0 past the end of the array, so an end beyond capacity adds
                // nothing to the XOR.
                checkByte = checkByte ^ (buffer.getIndex(i) & 0xFF);
            } else {
                checkByte = buffer.getIndex(start) & 0xFF;
            }
        }
        // Reached only when start > end, so an empty range yields 0.
        if (null == checkByte) {
            checkByte = 0;
        }
        return checkByte;
    }
}
