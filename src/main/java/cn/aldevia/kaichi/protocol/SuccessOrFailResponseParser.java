/*
 * Success means the data exists and its first byte is 0; a null command or null data gives false.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.common.protocol.Cmd;
import cn.aldevia.common.protocol.ResponseParser;

public class SuccessOrFailResponseParser implements ResponseParser<Boolean> {
	@Override
	public Boolean parse(Cmd cmd) {
		return cmd == null ? false : ((KaercherCmd) cmd).getData() == null ? false : ((KaercherCmd) cmd).getData()[0] == 0;
	}
}
