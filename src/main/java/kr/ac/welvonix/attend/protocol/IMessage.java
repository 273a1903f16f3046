/*
 * Gives read access to a message's header and body as IMsgData.
 */
package kr.ac.welvonix.attend.protocol;

import kr.ac.welvonix.attend.protocol.vo.IMsgData;

public interface IMessage {
	public IMsgData getBody();
	public IMsgData getHeader();
}
