package kr.ac.welvonix.attend.protocol.vo;

/**
 * 메시지 데이터에 대한 인터페이스
 */
public interface IMsgData {


}
