/*
 * Frame delimiting rules for the shared CmdBuffer: a frame starts with 0xAA and ends with 0x55,
 * and its five-byte header of head, cmd and len gives the count of bytes that follow.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.common.protocol.CmdBuffer;

import com.legendmohe.rappid.helper.BufferReader;

import io.xlink.wifi.sdk.XDevice;

public class KaercherCmdBuffer extends CmdBuffer {
    public static final int HEADER = 170;
    public static final int TAIL = 85;
    public static final int HEADER_LEN = 5;

    public KaercherCmdBuffer(XDevice xDevice, CmdBufferListener cmdBufferListener) {
        super(xDevice, cmdBufferListener);
    }

    @Override
    public int headerLen() {
        return HEADER_LEN;
    }

    @Override
    public int dataLen(byte[] header) {
        BufferReader bufferReader = new BufferReader(header, 0);
        bufferReader.readByte();
        bufferReader.readBytes(2);
        byte[] lenBuffer = bufferReader.readBytes(2);
        // Reads len as an unsigned big-endian value from header bytes 3 and 4; bytes 0x00 0x0F
        // give 15.
        return (lenBuffer[0] & 255) << 8 | lenBuffer[1] & 255;
    }

    @Override
    public boolean matchHeader(byte[] buffer) {
        // Masking with 255 lets the signed byte compare against 170.
        return buffer != null && buffer.length != 0 && (buffer[0] & 255) == HEADER;
    }

    @Override
    public boolean matchTail(byte[] buffer) {
        return buffer != null && buffer.length != 0 && (buffer[buffer.length - 1] & 255) == TAIL;
    }
}
