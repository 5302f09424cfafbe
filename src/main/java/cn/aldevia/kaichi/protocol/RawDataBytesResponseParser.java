/*
 * Returns the reply's data bytes unparsed, or an empty array when there is no command.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.common.protocol.Cmd;
import cn.aldevia.common.protocol.ResponseParser;

public class RawDataBytesResponseParser implements ResponseParser<byte[]> {
	@Override
	public byte[] parse(Cmd cmd) {
		return cmd == null ? new byte[0] : ((KaercherCmd) cmd).getData();
	}
}
