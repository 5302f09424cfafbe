/*
 * Helpers that pack the two-byte cmd field and compute an XOR checksum.
 */
package cn.aldevia.kaichi.protocol;

import com.legendmohe.rappid.helper.BufferWriter;

public class CmdUtil {
    public static byte[] buildCmdBuffer(byte direction, byte cmd, byte addrType) {
        BufferWriter bufferWriter = new BufferWriter(2);
        // Example: direction 1, type 0x03 and addrType 0x03 give bytes 0x83 and 0x60.
        bufferWriter.writeByte((byte)((direction & 1) << 7 | cmd));
        bufferWriter.writeByte((byte)(addrType << 5));
        return bufferWriter.toBytes();
    }

    /**
     * Starts at index 1 to skip the header; arrays shorter than two give 0.
     */
    public static byte getCheckSum(byte[] source) {
        byte result = 0x00;
        for (int i = 1; i < source.length; i++) {
            result = (byte) (source[i] ^ result);
        }
        return result;
    }
}
