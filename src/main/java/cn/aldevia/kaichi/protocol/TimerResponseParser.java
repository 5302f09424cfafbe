/*
 * Builds a Timer from the reply's entire data; the command must be a non-null KaercherCmd.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.common.protocol.Cmd;
import cn.aldevia.common.protocol.ResponseParser;
import cn.aldevia.kaichi.model.Timer;

public class TimerResponseParser implements ResponseParser<Timer> {
	@Override
	public Timer parse(Cmd cmd) {
		return new Timer(((KaercherCmd) cmd).getData());
	}
}
