/*
 * Splits reply data into records of one-byte code, one-byte length and that many value bytes,
 * keyed by code.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.common.protocol.Cmd;
import cn.aldevia.common.protocol.ResponseParser;

import com.legendmohe.rappid.helper.BufferReader;

import java.util.HashMap;
import java.util.Map;

public class KeyValueDataResponseParser implements ResponseParser<Map<Byte, byte[]>> {
    @Override
    public Map<Byte, byte[]> parse(Cmd cmd) {
        Map<Byte, byte[]> result = new HashMap<>();

        BufferReader bufferReader = new BufferReader(((KaercherCmd) cmd).getData(), 0);
        // Data 00 01 01 03 01 02 gives {0: [01], 3: [02]}; a repeated code keeps the later value,
        // and empty data gives an empty map.
        while (bufferReader.hasNext()) {
            byte featureCode = bufferReader.readByte();
            byte len = bufferReader.readByte();
            result.put(featureCode, bufferReader.readBytes(len));
        }
        return result;
    }
}
