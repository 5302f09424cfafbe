/*
 * One protocol frame: head byte, a two-byte cmd field holding direction bit, seven-bit type and
 * three-bit address-length code, then two-byte len, two-byte seq, address, payload, XOR checksum
 * and tail. One constructor parses received bytes and, instead of throwing, marks the frame
 * invalid when it is too short, has an unmapped address code, has a len that does not fit, or
 * fails the checksum. The other builds an outgoing frame, taking its sequence number from a shared
 * static counter and computing the checksum last. toBytes then returns the received or built array
 * kept in src.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.common.protocol.Cmd;

import com.legendmohe.rappid.helper.BufferReader;
import com.legendmohe.rappid.helper.BufferWriter;
import com.legendmohe.rappid.util.ByteUtil;

import java.io.Serializable;
import java.util.Random;

import static cn.aldevia.kaichi.protocol.CmdConstant.AddrType.*;
import static cn.aldevia.kaichi.protocol.CmdConstant.D_DATA_END;
import static cn.aldevia.kaichi.protocol.CmdConstant.D_DATA_HEADER;

public class KaercherCmd implements Cmd, Serializable {

    /**
     * Next sequence number handed out by getMsgId; 0 means it has not been seeded yet.
     */
    private static short sMsgId = 0;

    /**
     * Cleared by markMalformed or a checksum mismatch and reported through isValid; the object is
     * still usable with empty or parsed fields.
     */
    boolean vaild = true;

    /**
     * For a parsed frame this is the received array length; for a built frame it is the computed
     * total frame size.
     */
    public int dataLength = -1;

    private byte head;

    private short cmd;

    /**
     * Counts the bytes after the len field: seq, address, payload, checksum and tail.
     */
    private short len;

    private short seq;

    private byte[] addr;

    private byte[] data;

    private byte chk;

    private byte tail;

    private byte[] src;

    public KaercherCmd(byte[] buf) {
        src = buf;

        dataLength = buf.length;

        // Seven bytes are needed just to read head, cmd, len and seq.
        if (buf.length < 1/*head*/ + 2/*cmd*/ + 2/*len*/ + 2/*seq*/) {
            markMalformed();
            return;
        }

        BufferReader bufferReader = new BufferReader(buf, 0);
        head = bufferReader.readByte();
        cmd = bufferReader.readShort();
        len = bufferReader.readShort();
        seq = bufferReader.readShort();

        byte addrType = getAddrType();
        int addrLen = -1;
        switch (addrType) {
            case D_ADDR_TYPE_NONE:
                addrLen = 0;
                break;
            case D_ADDR_TYPE_1BYTE:
                addrLen = 1;
                break;
            case D_ADDR_TYPE_2BYTE:
                addrLen = 2;
                break;
            case D_ADDR_TYPE_4BYTE:
                addrLen = 4;
                break;
            case D_ADDR_TYPE_6BYTE:
                addrLen = 6;
                break;
            case D_ADDR_TYPE_8BYTE:
                addrLen = 8;
                break;
            case D_ADDR_TYPE_16BYTE:
                addrLen = 16;
                break;
        }
        // getAddrType masks to three bits, so only code 7 maps to no length and reaches this
        // branch.
        if (addrLen < 0) {
            markMalformed();
            return;
        }

        // Example: len 10 with a 4-byte address leaves 10-2-4-1-1 = 2 payload bytes, and the whole
        // frame then needs 7+4+2+2 = 15 bytes.
        int dataLen = len - 2 - addrLen - 1 - 1;
        if (dataLen < 0
                || 1/*head*/ + 2/*cmd*/ + 2/*len*/ + 2/*seq*/ + addrLen + dataLen + 1/*chk*/ + 1/*tail*/ > buf.length) {
            markMalformed();
            return;
        }

        addr = bufferReader.readBytes(addrLen);

        data = bufferReader.readBytes(dataLen);

        chk = bufferReader.readByte();

        // A mismatch only marks the frame invalid; parsing continues so the tail is still read.
        if (chk != generateCheckSum()) {
            vaild = false;
        }

        // The tail byte is stored but not compared with D_DATA_END.
        tail = bufferReader.readByte();
    }

    public KaercherCmd(byte direction, byte cmdType, byte[] addr, byte[] data) {
        byte addrType = 0;
        // Any other length, including 0, leaves addrType at the no-address code 0.
        switch (addr.length) {
            case 1:
                addrType = D_ADDR_TYPE_1BYTE;
                break;
            case 2:
                addrType = D_ADDR_TYPE_2BYTE;
                break;
            case 4:
                addrType = D_ADDR_TYPE_4BYTE;
                break;
            case 6:
                addrType = D_ADDR_TYPE_6BYTE;
                break;
            case 8:
                addrType = D_ADDR_TYPE_8BYTE;
                break;
            case 16:
                addrType = D_ADDR_TYPE_16BYTE;
                break;
        }

        head = D_DATA_HEADER;
        cmd = ByteUtil.byteToShort(CmdUtil.buildCmdBuffer(direction, cmdType, addrType));
        // cmd, len, seq, addr and data must all be set before generateCheckSum runs, since it
        // hashes each of them.
        len = (short) (2/*seq*/ + addr.length + data.length + 1/*chk*/ + 1/*tail*/);
        seq = getMsgId();

        this.addr = addr;

        this.data = data;

        chk = generateCheckSum();

        tail = D_DATA_END;

        dataLength = 1/*head*/ + 2/*cmd*/ + 2/*len*/ + 2/*seq*/ + addr.length + data.length + 1/*chk*/ + 1/*tail*/;

        // Set last, because toBytes builds from the fields only while src is null.
        this.src = toBytes();
    }

    private void markMalformed() {
        vaild = false;
        addr = new byte[0];
        data = new byte[0];
    }

    /**
     * XOR over cmd, len, seq, address and payload in wire order, excluding head, chk and tail; it
     * equals CmdUtil.getCheckSum applied to the frame bytes that come before chk.
     */
    private byte generateCheckSum() {
        int i;
        byte result = 0x00;
        BufferWriter bufferWriter = new BufferWriter(6 + addr.length + data.length);
        bufferWriter.writeShort(cmd);
        bufferWriter.writeShort(len);
        bufferWriter.writeShort(seq);
        bufferWriter.writeBytes(addr);
        bufferWriter.writeBytes(data);
        for (i = 0; i < bufferWriter.size(); i++) {
            result = (byte)(bufferWriter.byteAtIndex(i) ^ result);
        }
        return result;
    }

    @Override
    public byte[] toBytes() {
        // Both constructors set src, so the output is the received or first-built array, and
        // setters called afterwards do not change it.
        if (src != null) {
            return src;
        }
        BufferWriter bufferWriter = new BufferWriter(dataLength);
        bufferWriter.writeByte(D_DATA_HEADER);
        bufferWriter.writeShort(cmd);
        bufferWriter.writeShort(len);
        bufferWriter.writeShort(seq);
        bufferWriter.writeBytes(addr);
        bufferWriter.writeBytes(data);
        bufferWriter.writeByte(chk);
        bufferWriter.writeByte(D_DATA_END);
        return bufferWriter.toBytes();
    }

    @Override
    public String toString() {
        return ("valid: [" + isValid() + "]") +
                (" head: [" + ByteUtil.byteToHex(head) + "]") +
                (" cmd: [" + ByteUtil.shortToHex(cmd) + "]") +
                (" len: [" + ByteUtil.shortToHex(len) + "]") +
                (" seq: [" + ByteUtil.shortToHex(seq) + "]") +
                (" addr: [" + ByteUtil.bytesToHexWithSeperator(addr) + "]") +
                (" data: [" + ByteUtil.bytesToHexWithSeperator(data) + "]") +
                (" chk: [" + ByteUtil.byteToHex(chk) + "]") +
                (" tail: [" + ByteUtil.byteToHex(tail) + "]");
    }

    public byte getHead() {
        return head;
    }

    public void setHead(byte head) {
        this.head = head;
    }

    public short getCmd() {
        return cmd;
    }

    public void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public short getLen() {
        return len;
    }

    public void setLen(short len) {
        this.len = len;
    }

    @Override
    public int getSeq() {
        return seq;
    }

    public void setSeq(short seq) {
        this.seq = seq;
    }

    public byte[] getAddr() {
        return addr;
    }

    public void setAddr(byte[] addr) {
        this.addr = addr;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getChk() {
        return chk;
    }

    public void setChk(byte chk) {
        this.chk = chk;
    }

    public byte getTail() {
        return tail;
    }

    public void setTail(byte tail) {
        this.tail = tail;
    }

    public byte[] getSrc() {
        return src;
    }

    public void setSrc(byte[] src) {
        this.src = src;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public byte getAddrType() {
        // Bits 5 to 7 of the low byte; for example cmd 0x0360 gives 3.
        return (byte) ((cmd & 0x00E0) >>> 5);
    }

    public byte getCmdType() {
        // Low seven bits of the high byte; cmd 0x8360 gives 0x03, dropping the direction bit even
        // though the short is negative.
        return (byte) ((cmd >>> 8) & 0x007F);
    }

    @Override
    public boolean isValid() {
        return vaild;
    }

    public static synchronized short getMsgId() {
        // Seeds from a random value the first time or whenever the counter has come back to 0,
        // then hands out consecutive numbers under the class lock.
        if ((sMsgId == 0) || (sMsgId > 0xFFFF)) {
            sMsgId = getRandomSeq();
        }

        return sMsgId++;
    }

    private static synchronized short getRandomSeq() {
        int max = 65535;
        int min = 1;
        Random random = new Random();
        // nextInt(65535) yields 0 to 65534, the modulo leaves it unchanged and adding 1 gives 1 to
        // 65535; the short cast turns values above 32767 negative.
        short s = (short) (random.nextInt(max) % (max - min + 1) + min);
        return s;
    }
}
