/*
 * Marker type for responses, adding nothing to IMessage.
 */
package kr.ac.welvonix.attend.protocol;

public interface IResponseMessage extends IMessage {

}
