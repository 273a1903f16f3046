/*
 * Ties one message id to a request message and a response message, and both can be replaced.
 */
package kr.ac.welvonix.attend.protocol;

public interface IProtocol {
	public String getMsgId();
	public IRequestMessage getReqMessage();
	public IResponseMessage getResMessage();
	public void setReqMessage(IRequestMessage message);
	public void setResMessage(IResponseMessage message);

}
