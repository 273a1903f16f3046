/*
 * A request also accepts a header, which must be set before serializing.
 */
package kr.ac.welvonix.attend.protocol;

import kr.ac.welvonix.attend.protocol.vo.ReqMsgHeader;

public interface IRequestMessage extends IMessage {
	public void setHeader(ReqMsgHeader header);
}
