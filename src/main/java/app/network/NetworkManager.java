/*
 * Builds and sends the attendance app's server requests, one public method per transaction code
 * such as "A001" or "R013". Each method creates a Message for its code, checks that the request
 * and response bodies have the expected types, and sets a header from the body's trId and trVer.
 * It then copies the arguments into the body, wraps the message in an HttpConnectionTask with the
 * caller's listener, and hands it to executeTask with serverUrl plus the same code. The Message is
 * returned to the caller whether or not a task was started. cancel and isRunning look through the
 * inherited tasks list by listener, so one listener can track or abort the requests it started.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.RequestMessage;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;
import kr.ac.welvonix.attend.protocol.vo.ReqMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.request.ReqAttendCertificateForPro;
import kr.ac.welvonix.attend.protocol.vo.request.ReqAttendCertificateForStu;
import kr.ac.welvonix.attend.protocol.vo.request.ReqAttendStatusRefresh;
import kr.ac.welvonix.attend.protocol.vo.request.ReqBleMappingRoom;
import kr.ac.welvonix.attend.protocol.vo.request.ReqDeviceInfo;
import kr.ac.welvonix.attend.protocol.vo.request.ReqInitStatus;
import kr.ac.welvonix.attend.protocol.vo.request.ReqLectureAttendStudentListForPro;
import kr.ac.welvonix.attend.protocol.vo.request.ReqLectureAttendSummaryForPro;
import kr.ac.welvonix.attend.protocol.vo.request.ReqLectureDetail;
import kr.ac.welvonix.attend.protocol.vo.request.ReqLectureList;
import kr.ac.welvonix.attend.protocol.vo.request.ReqLogin;
import kr.ac.welvonix.attend.protocol.vo.request.ReqLogout;
import kr.ac.welvonix.attend.protocol.vo.request.ReqModifyAttendStatusForPro;
import kr.ac.welvonix.attend.protocol.vo.request.ReqObserving;
import kr.ac.welvonix.attend.protocol.vo.request.ReqPushHistoryDetail;
import kr.ac.welvonix.attend.protocol.vo.request.ReqPushHistoryList;
import kr.ac.welvonix.attend.protocol.vo.request.ReqPushSettings;
import kr.ac.welvonix.attend.protocol.vo.request.ReqRegistPushSettings;
import kr.ac.welvonix.attend.protocol.vo.request.ReqStudentAttendHistory;
import kr.ac.welvonix.attend.protocol.vo.request.ReqStudentAttendHistoryForStu;
import kr.ac.welvonix.attend.protocol.vo.request.ReqTimeTable;
import kr.ac.welvonix.attend.protocol.vo.request.ReqUpdateBleData;
import kr.ac.welvonix.attend.protocol.vo.request.ReqUpdatePushToken;
import kr.ac.welvonix.attend.protocol.vo.request.ReqWeekList;
import kr.ac.welvonix.attend.protocol.vo.request.ReqWidgetAttendStatusRefresh;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.welvonix.attend.protocol.vo.response.ResBleMappingRoom;
import kr.ac.welvonix.attend.protocol.vo.response.ResDeviceInfo;
import kr.ac.welvonix.attend.protocol.vo.response.ResInitStatus;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureAttendStudentListForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureAttendSummaryForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureDetail;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureList;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogout;
import kr.ac.welvonix.attend.protocol.vo.response.ResModifyAttendStatusForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResObserving;
import kr.ac.welvonix.attend.protocol.vo.response.ResPushHistoryDetail;
import kr.ac.welvonix.attend.protocol.vo.response.ResPushHistoryList;
import kr.ac.welvonix.attend.protocol.vo.response.ResPushSettings;
import kr.ac.welvonix.attend.protocol.vo.response.ResRegistPushSettings;
import kr.ac.welvonix.attend.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.welvonix.attend.protocol.vo.response.ResStudentAttendHistoryForStu;
import kr.ac.welvonix.attend.protocol.vo.response.ResTimeTable;
import kr.ac.welvonix.attend.protocol.vo.response.ResUpdateBleData;
import kr.ac.welvonix.attend.protocol.vo.response.ResWeekList;
import kr.ac.welvonix.attend.protocol.vo.response.ResWidgetAttendStatusRefresh;
import kr.ac.welvonix.attend.protocol.vo.response.ResUpdatePushToken;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.service.HttpConnectionTask;

/**
 * Request builder for every transaction; tasks, connectionContext, connectionConfig, serverUrl and
 * context are not declared here, so they are inherited from the superclass.
 */
public class NetworkManager extends BaseNetworkManager {

    /**
     * 생성자
     */
    public NetworkManager(Context context) {
        // Passes the context straight to the superclass; this class keeps no state of its own.
        super(context);
    }

    /**
     * 리스너에 묶인 미완료 요청 취소
     */
    public void cancel(HttpBaseConnectionTask.OnStatusListener listener) {
        // Holds the lock on tasks for the whole loop, so other code that also locks this list
        // cannot change it mid-iteration.
        synchronized (tasks) {
            for (HttpBaseConnectionTask task : tasks) {
                // Every unfinished task with this listener is cancelled, not just the first.
                // Finished tasks are skipped, so calling this twice or with no matching task does
                // nothing. cancel is called with true.
                if (task.isSameListener(listener) && !task.isFinished()) task.cancel(true);
            }
        }
    }

    /**
     * 리스너에 묶인 미완료 요청 여부
     */
    public boolean isRunning(HttpBaseConnectionTask.OnStatusListener listener) {
        // Same lock as cancel, so the answer reflects a consistent view of tasks at the moment of
        // the check.
        synchronized (tasks) {
            for (HttpBaseConnectionTask task : tasks) {
                // Returns on the first matching unfinished task; a listener whose tasks have all
                // finished counts as not running.
                if (task.isSameListener(listener) && !task.isFinished()) return true;
            }
        }
        // Reached when tasks holds no unfinished task for this listener, including when the list
        // is empty.
        return false;
    }

    /**
     * 푸시 설정 내역 조회
     */
    public Message getPushSettings(HttpBaseConnectionTask.OnStatusListener listener) {

        // The code given here selects the request and response body types. The same string is
        // appended to serverUrl below, so both must be changed together.
        Message msg = new Message("R009");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // If the created body is not the expected type, no header is set and no request is sent,
        // yet msg is still returned. Callers get a Message that was never sent.
        if (body instanceof ReqPushSettings) {
            // The header takes its transaction id and version from the body itself, so header and
            // body always name the same transaction.
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            // Guards the response side too. A task is started only when the response body can hold
            // this transaction's result type.
            if (msg.getResMessage().getBody() instanceof ResPushSettings) {
                // The task carries the message and the caller's listener together. This binding is
                // what cancel and isRunning later match against.
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                // For example, "R009" yields serverUrl + "R009" as the endpoint. This request body
                // carries no arguments.
                executeTask(task, serverUrl + "R009");
            }
        }

        // Returned immediately after scheduling; the server's answer arrives through the task and
        // listener, not through this return value.
        return msg;
    }

    /**
     * 푸시 설정 내역 등록
     */
    public Message registPushSettings(String setPushYN, HttpBaseConnectionTask.OnStatusListener listener) {

        // Same build-and-send pattern as getPushSettings, under code "C004".
        Message msg = new Message("C004");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // The only argument, setPushYN, is copied unchanged into the body after the header is set.
        if (body instanceof ReqRegistPushSettings) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));
            ((ReqRegistPushSettings) body).setPushYN = setPushYN;

            // Sent to serverUrl + "C004" only when the response body is the registration result
            // type.
            if (msg.getResMessage().getBody() instanceof ResRegistPushSettings) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "C004");
            }
        }

        return msg;
    }

    /**
     * 교강사용 개인별학습진도(학생출석) 조회, 교직원 - 학생별강의조회에 필요한 정보
     *
     * @param pageNum       페이지 번호
     * @param studentId     학번
     * @param lectureId     강의ID
     * @param yearTerm      년도/학기 (차수에도 사용)
     * @param domainCd      도메인코드
     * @param subjectNum    교과목번호
     * @param classes       분반
     * @param pracClass     실습분반
     * @param listener      이벤트 리스너
     */
    public Message getStudentAttendHistory(String pageNum, String studentId, String lectureId, String yearTerm,
                                           String domainCd, String subjectNum, String classes, String pracClass,
                                           HttpBaseConnectionTask.OnStatusListener listener) {

        // Sent under code "R007". Of the nine arguments, only the listener is not copied into the
        // body.
        Message msg = new Message("R007");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // All eight string arguments are stored without checks, so null or empty values go to the
        // server as given.
        if (body instanceof ReqStudentAttendHistory) {
            // yearTerm fills both the yearTerm and the term fields of the body, matching the
            // parameter notes above.
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqStudentAttendHistory) body).pageNum = pageNum;
            ((ReqStudentAttendHistory) body).yearTerm = yearTerm;
            ((ReqStudentAttendHistory) body).studentId = studentId;
            ((ReqStudentAttendHistory) body).lectureId = lectureId;
            ((ReqStudentAttendHistory) body).term = yearTerm;
            ((ReqStudentAttendHistory) body).domainCd = domainCd;
            ((ReqStudentAttendHistory) body).subjectNum = subjectNum;
            ((ReqStudentAttendHistory) body).classes = classes;
            ((ReqStudentAttendHistory) body).pracClass = pracClass;

            // Sent to serverUrl + "R007" once the response body type is confirmed.
            if (msg.getResMessage().getBody() instanceof ResStudentAttendHistory) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R007");
            }
        }

        return msg;
    }

    /**
     * 학생 개별학습진도(출석) 조회
     *
     * @param pageNum   페이지 번호
     * @param studentId 학번
     * @param yearTerm  년도/학기
     * @param weekType  주구분명
     * @param listener  이벤트 리스너
     */
    public Message getStudentAttendHistoryForStu(String pageNum, String studentId, String yearTerm, String weekType,
                                                 HttpBaseConnectionTask.OnStatusListener listener) {

        // Student-side history lookup under code "R008". It takes fewer filters than
        // getStudentAttendHistory and adds weekType.
        Message msg = new Message("R008");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // pageNum, studentId, yearTerm and weekType are each copied into the field of the same
        // name.
        if (body instanceof ReqStudentAttendHistoryForStu) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqStudentAttendHistoryForStu) body).pageNum = pageNum;
            ((ReqStudentAttendHistoryForStu) body).studentId = studentId;
            ((ReqStudentAttendHistoryForStu) body).yearTerm = yearTerm;
            ((ReqStudentAttendHistoryForStu) body).weekType = weekType;

            if (msg.getResMessage().getBody() instanceof ResStudentAttendHistoryForStu) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R008");
            }
        }

        return msg;
    }

    /**
     * 시간표 전체 조회
     *
     * @param userId      회원ID
     * @param currentDate 현재일자
     * @param listener    이벤트 리스너
     */
    public Message getTimeTable(String userId, String currentDate, HttpBaseConnectionTask.OnStatusListener listener) {

        // Timetable lookup under code "R013", keyed by user and the date the caller passes in.
        Message msg = new Message("R013");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // currentDate is forwarded as a string exactly as given; no date format is applied or
        // checked here.
        if (body instanceof ReqTimeTable) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqTimeTable) body).userId = userId;
            ((ReqTimeTable) body).currentDate = currentDate;

            if (msg.getResMessage().getBody() instanceof ResTimeTable) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R013");
            }
        }

        return msg;
    }

    /**
     * BLE 정보 갱신
     *
     * @param bleList  블루투스 Ble 정보 리스트
     * @param listener 이벤트 리스너
     */
    public Message updateBleData(ArrayList bleList, HttpBaseConnectionTask.OnStatusListener listener) {

        // BLE update under code "U001". The raw ArrayList is placed in the body as the same
        // reference, not a copy.
        Message msg = new Message("U001");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // Only bleList is set; any later change the caller makes to that list is visible through
        // the body.
        if (body instanceof ReqUpdateBleData) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqUpdateBleData) body).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResUpdateBleData) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "U001");
            }
        }

        return msg;
    }

    /**
     * 과목별 주 개설 정보 조회
     *
     * @param lectureId 강의ID
     * @param listener  이벤트 리스너
     */
    public Message getWeekList(String lectureId, HttpBaseConnectionTask.OnStatusListener listener) {

        // Week list lookup under code "R015" for one lectureId.
        Message msg = new Message("R015");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqWeekList) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqWeekList) body).lectureId = lectureId;

            if (msg.getResMessage().getBody() instanceof ResWeekList) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R015");
            }
        }

        return msg;
    }

    /**
     * 회원이 Enrol한 과목의 주별출석현황 조회
     *
     * @param loginId  로그인ID
     * @param bleList  블루투스 Ble 정보 리스트
     * @param listener 이벤트 리스너
     */
    public Message getWidgetAttendStatusRefresh(String loginId, String password, ArrayList bleList,
                                                HttpBaseConnectionTask.OnStatusListener listener) {

        // Both id and password must be non-null and non-empty, since TextUtils.isEmpty treats null
        // and "" alike. For example, loginId "abc" with password "" skips the request and goes to
        // the else branch.
        if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(password)) {
            Message msg = new Message("R016");

            RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
            ReqMsg body = reqMsg.getBody();

            if (body instanceof ReqWidgetAttendStatusRefresh) {
                reqMsg.setHeader(createHeader(body.trId, body.trVer));

                // Must come after setHeader on the line above, because it edits the header object
                // that is now attached. Setting it earlier on a header not yet attached would
                // leave the sent header without this loginId.
                reqMsg.getHeader().loginId = loginId;
                ((ReqWidgetAttendStatusRefresh) body).userId = loginId;
                ((ReqWidgetAttendStatusRefresh) body).userPwd = encodePassword(password);

                ((ReqWidgetAttendStatusRefresh) body).bleList = bleList;

                if (msg.getResMessage().getBody() instanceof ResWidgetAttendStatusRefresh) {
                    HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                    executeTask(task, serverUrl + "R016");
                }
            }

            return msg;
        } else {
            // The log records the id and only whether the password was empty, never the password
            // value.
            SLog.error("NetworkManager", "invalid user data, id=" + loginId + ", pw empty="
                    + TextUtils.isEmpty(password));
            // Unlike most methods here, this one can return null, so callers must check before
            // using the result.
            return null;
        }
    }

    /**
     * Push token registration
     *
     * @param listener OnStatusListener
     * @return Message
     */
    public Message registerPushToken(HttpBaseConnectionTask.OnStatusListener listener) {
        // Takes no data arguments; both values it needs are read from PrefStore using the
        // inherited context.
        SLog.debug("NetworkManager", "sendRegistrationToServer >>");

        // The stored user id is used only to decide whether to send; the body below receives only
        // the push token.
        String loginId = PrefStore.getUserId(context);
        String pushToken = PrefStore.getPushToken(context);

        // Nothing is sent unless both the stored user id and the stored token are non-empty.
        if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(pushToken)) {
            Message msg = new Message("C005");

            RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
            ReqMsg body = reqMsg.getBody();

            if (body instanceof ReqUpdatePushToken) {
                // The header is built the same way as elsewhere, with no loginId override.
                reqMsg.setHeader(createHeader(body.trId, body.trVer));

                ((ReqUpdatePushToken) body).pushToken = PrefStore.getPushToken(context);

                if (msg.getResMessage().getBody() instanceof ResUpdatePushToken) {
                    HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                    executeTask(task, serverUrl + "C005");
                }
            }

            SLog.debug("NetworkManager", "sendRegistrationToServer <<");
            return msg;
        } else {
            // Logs both stored values when either is missing, then returns null without creating a
            // Message.
            SLog.debug("NetworkManager", "sendRegistrationToServer ++ empty key id=" + loginId + ", token=" + pushToken);
            return null;
        }
    }

    /**
     * 교강사용 출석결과 등록
     *
     * @param lectureId        강의ID
     * @param day              요일
     * @param verifyType       검증수단
     * @param verifyTime       인진진단시간
     * @param verifyNum        인증번호
     * @param failProc         실패처리
     * @param makeupYN         보강여부
     * @param cancelSeq        휴강차수
     * @param listener         이벤트 리스너
     */
    public Message requestAttendCertificateForPro(String lectureId, String day, String verifyType, String verifyTime,
                                                  String verifyNum, String failProc, String makeupYN, String cancelSeq
            , HttpBaseConnectionTask.OnStatusListener listener) {

        // Instructor attendance registration under code "C001". All eight string arguments go
        // unchanged into fields of the same name.
        Message msg = new Message("C001");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // No argument is validated here; verifyNum, makeupYN and the rest reach the server exactly
        // as passed.
        if (body instanceof ReqAttendCertificateForPro) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqAttendCertificateForPro) body).lectureId = lectureId;
            ((ReqAttendCertificateForPro) body).day = day;
            ((ReqAttendCertificateForPro) body).verifyType = verifyType;
            ((ReqAttendCertificateForPro) body).verifyTime = verifyTime;
            ((ReqAttendCertificateForPro) body).verifyNum = verifyNum;
            ((ReqAttendCertificateForPro) body).failProc = failProc;
            ((ReqAttendCertificateForPro) body).makeupYN = makeupYN;
            ((ReqAttendCertificateForPro) body).cancelSeq = cancelSeq;

            if (msg.getResMessage().getBody() instanceof ResAttendCertificateForPro) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "C001");
            }
        }

        return msg;
    }

    /**
     * 학생 출석결과 등록
     *
     * @param loginId   로그인ID
     * @param yearTerm  년도/학기
     * @param verifyNum 인증번호
     * @param verifyType 인진진단유형
     *
     * @param lectureId 강의ID
     * @param bleList  블루투스 Ble 정보 리스트
     * @param listener 이벤트 리스너
     */
    public Message requestAttendCertificateForStu(String loginId, String yearTerm, String verifyNum, String verifyType,
                                                  String lectureId, ArrayList bleList,
                                                  HttpBaseConnectionTask.OnStatusListener listener) {

        // Student attendance registration under code "A002". The caller's loginId is written into
        // the body field userId.
        Message msg = new Message("A002");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // Unlike the widget and login calls, the header's loginId is left as createHeader set it.
        // Only the body carries the id.
        if (body instanceof ReqAttendCertificateForStu) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqAttendCertificateForStu) body).userId = loginId;
            ((ReqAttendCertificateForStu) body).yearTerm = yearTerm;
            ((ReqAttendCertificateForStu) body).verifyNum = verifyNum;
            ((ReqAttendCertificateForStu) body).verifyType = verifyType;
            ((ReqAttendCertificateForStu) body).lectureId = lectureId;

            ((ReqAttendCertificateForStu) body).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResAttendCertificateForStu) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "A002");
            }
        }

        return msg;
    }

    /**
     * 출석 현황 불러오기
     *
     * @param userId    회원ID
     * @param term      년도/학기
     *
     * @param bleList  블루투스 Ble 정보 리스트
     * @param listener 이벤트 리스너
     */
    public Message getAttendStatusRefresh(String userId, String term, ArrayList bleList,
                                          HttpBaseConnectionTask.OnStatusListener listener) {

        // Attendance status refresh under code "R002". The parameter term is stored in the body
        // field yearTerm.
        Message msg = new Message("R002");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // userId, yearTerm and bleList are the only body fields set before the type check on the
        // response.
        if (body instanceof ReqAttendStatusRefresh) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqAttendStatusRefresh) body).userId = userId;
            ((ReqAttendStatusRefresh) body).yearTerm = term;

            ((ReqAttendStatusRefresh) body).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResAttendStatusRefresh) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R002");
            }
        }

        return msg;
    }

    /**
     * BLE 히스토리 정보 업데이트
     *
     * @param userId    회원ID
     * @param yearTerm  년도/학기
     * @param bleList  블루투스 Ble 정보 리스트
     * @param listener 이벤트 리스너
     */
    public Message getBleMappingRoom(String userId, String yearTerm, ArrayList bleList,
                                          HttpBaseConnectionTask.OnStatusListener listener) {

        // Code "R014". It takes the same userId, yearTerm and bleList trio as
        // getAttendStatusRefresh, but with a different body type and endpoint.
        Message msg = new Message("R014");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqBleMappingRoom) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqBleMappingRoom) body).userId = userId;
            ((ReqBleMappingRoom) body).yearTerm = yearTerm;

            ((ReqBleMappingRoom) body).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResBleMappingRoom) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R014");
            }
        }

        return msg;
    }

    /**
     * 디바이스 히스토리 정보 업데이트
     *
     * @param deviceType    디바이스 유형
     * @param deviceId      디바이스 ID
     * @param bleMajor      BLE Major
     * @param bleMinor      BLE Minor
     * @param listener      이벤트 리스너
     */
    public Message getDeviceInfo(String deviceType, String deviceId, String bleMajor, String bleMinor,
                                          HttpBaseConnectionTask.OnStatusListener listener) {

        // Device lookup under code "R012". The four string arguments map one-to-one onto body
        // fields.
        Message msg = new Message("R012");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqDeviceInfo) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqDeviceInfo) body).deviceType = deviceType;
            ((ReqDeviceInfo) body).deviceId = deviceId;
            ((ReqDeviceInfo) body).bleMajor = bleMajor;
            ((ReqDeviceInfo) body).bleMinor = bleMinor;

            if (msg.getResMessage().getBody() instanceof ResDeviceInfo) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R012");
            }
        }

        return msg;
    }

    /**
     * 응용프로그램 시작
     *
     * @param listener 이벤트 리스너
     */
    public Message getInitStatus(HttpBaseConnectionTask.OnStatusListener listener) {

        // Code "R001" has no request arguments; only the header distinguishes the call.
        Message msg = new Message("R001");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // Sends a body holding only its header-derived transaction id and version.
        if (body instanceof ReqInitStatus) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            if (msg.getResMessage().getBody() instanceof ResInitStatus) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R001");
            }
        }

        return msg;
    }

    /**
     * 교강사용 강의별 개별 학습진도(출석) 조회
     *
     * @param lectureId 강의ID
     * @param domainCd  도메인코드
     * @param listener  이벤트 리스너
     */
    public Message getLectureAttendStudentListForPro(String lectureId, String pageNum, String week, String day,
                                                     String term, String cancelSeq, String domainCd, String subjectNum,
                                                     String classes, String pracClass, String searchType, String stdInfo,
                                                     HttpBaseConnectionTask.OnStatusListener listener) {

        // Instructor student-list query under code "R006". Of the thirteen parameters, all but the
        // listener are copied into the body.
        Message msg = new Message("R006");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqLectureAttendStudentListForPro) {
            // Every argument goes into the field of the same name.
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqLectureAttendStudentListForPro) body).lectureId = lectureId;
            ((ReqLectureAttendStudentListForPro) body).pageNum = pageNum;
            ((ReqLectureAttendStudentListForPro) body).week = week;
            ((ReqLectureAttendStudentListForPro) body).day = day;
            ((ReqLectureAttendStudentListForPro) body).term = term;
            ((ReqLectureAttendStudentListForPro) body).cancelSeq = cancelSeq;
            ((ReqLectureAttendStudentListForPro) body).domainCd = domainCd;
            ((ReqLectureAttendStudentListForPro) body).subjectNum = subjectNum;
            ((ReqLectureAttendStudentListForPro) body).classes = classes;
            ((ReqLectureAttendStudentListForPro) body).pracClass = pracClass;
            ((ReqLectureAttendStudentListForPro) body).stdInfo = stdInfo;
            ((ReqLectureAttendStudentListForPro) body).searchType = searchType;

            if (msg.getResMessage().getBody() instanceof ResLectureAttendStudentListForPro) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R006");
            }
        }

        return msg;
    }

    /**
     * 교강사용 강의별 출결현황 상세조회
     *
     * @param lectureId 강의ID
     * @param listener  이벤트 리스너
     */
    public Message getLectureAttendSummaryForPro(String lectureId, HttpBaseConnectionTask.OnStatusListener listener) {

        // Summary query under code "R005", with lectureId as its single argument.
        Message msg = new Message("R005");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqLectureAttendSummaryForPro) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqLectureAttendSummaryForPro) body).lectureId = lectureId;

            if (msg.getResMessage().getBody() instanceof ResLectureAttendSummaryForPro) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R005");
            }
        }

        return msg;
    }

    /**
     * 강의 상세조회
     *
     * @param lectureId     강의ID
     * @param listener      이벤트 리스너
     */
    public Message getLectureDetail(String lectureId, HttpBaseConnectionTask.OnStatusListener listener) {

        // Lecture detail under code "R004". It is shaped like getLectureAttendSummaryForPro, but
        // with a different body type and endpoint.
        Message msg = new Message("R004");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqLectureDetail) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqLectureDetail) body).lectureId = lectureId;

            if (msg.getResMessage().getBody() instanceof ResLectureDetail) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R004");
            }
        }

        return msg;
    }

    /**
     * 강의 전체 조회
     *
     * @param userId    회원ID
     * @param pageNum   페이지 번호
     * @param termList  년도/학기
     * @param bleList  블루투스 Ble 정보 리스트
     * @param listener 이벤트 리스너
     */
    public Message getLectureList(String userId, String pageNum, ArrayList termList,
                                  ArrayList bleList, HttpBaseConnectionTask.OnStatusListener listener) {

        // Lecture list under code "R003". termList and bleList are stored as the caller's list
        // references.
        Message msg = new Message("R003");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqLectureList) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqLectureList) body).userId = userId;
            ((ReqLectureList) body).pageNum = pageNum;
            ((ReqLectureList) body).termList = termList;

            ((ReqLectureList) body).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResLectureList) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R003");
            }
        }

        return msg;
    }

    /**
     * 로그인
     *
     * @param userId   회원ID
     * @param password 회원비밀번호
     * @param pushToken 사용하지 않음 (저장된 토큰을 사용)
     * @param bleList  블루투스 Ble 정보 리스트
     * @param listener 이벤트 리스너
     */
    public Message login(String userId, String password,
                         String pushToken, ArrayList bleList,
                         HttpBaseConnectionTask.OnStatusListener listener) {

        // Login under code "A001". The password is passed through encodePassword, so the raw value
        // is not placed in the body.
        Message msg = new Message("A001");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqLogin) {
            // The header is built as a separate local here so its loginId can be cleared before it
            // is attached.
            ReqMsgHeader header = createHeader(body.trId, body.trVer);
            // Login sends an empty loginId in the header; the user id travels only in the body's
            // userId field.
            header.loginId = "";
            reqMsg.setHeader(header);

            ((ReqLogin) body).userId = userId;
            ((ReqLogin) body).userPwd = encodePassword(password);
            ((ReqLogin) body).pushToken = PrefStore.getPushToken(context);

            ((ReqLogin) body).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResLogin) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "A001");
            }
        }

        return msg;
    }

    /**
     * 로그아웃
     *
     * @param loginId  로그인ID
     * @param listener 이벤트 리스너
     */

    public Message logout(String loginId, HttpBaseConnectionTask.OnStatusListener listener) {

        // Logout under code "A003". The same loginId goes into both the header and the body.
        Message msg = new Message("A003");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqLogout) {
            // Built into a local first, so loginId is set before setHeader attaches the header.
            ReqMsgHeader header = createHeader(body.trId, body.trVer);
            // For example, logout("u1", l) sends "u1" as both the header loginId and the body
            // userId.
            header.loginId = loginId;
            reqMsg.setHeader(header);
            ((ReqLogout) body).userId = loginId;

            if (msg.getResMessage().getBody() instanceof ResLogout) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "A003");
            }
        }

        return msg;
    }

    /**
     * 교강사용 출석결과 수정
     * @param lectureId         강의ID
     * @param cancelSeq         휴강차수
     * @param totalAttendYN     전체학생출석처리
     * @param lectureDate       강의일자
     * @param attendSymbol      출석여부부호
     * @param studentList          교과목
     */
    public Message modifyAttendStatusForPro(String lectureId, String cancelSeq, String totalAttendYN,
                                            String lectureDate, String attendSymbol, ArrayList studentList,
                                            HttpBaseConnectionTask.OnStatusListener listener) {

        // Attendance correction under code "C002". attendSymbol is written to the body field named
        // attendSimbol.
        Message msg = new Message("C002");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // studentList is stored by reference along with five strings, then the usual response type
        // check follows.
        if (body instanceof ReqModifyAttendStatusForPro) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqModifyAttendStatusForPro) body).lectureId = lectureId;
            ((ReqModifyAttendStatusForPro) body).cancelSeq = cancelSeq;
            ((ReqModifyAttendStatusForPro) body).totalAttendYN = totalAttendYN;
            ((ReqModifyAttendStatusForPro) body).lectureDate = lectureDate;
            ((ReqModifyAttendStatusForPro) body).attendSimbol = attendSymbol;

            ((ReqModifyAttendStatusForPro) body).studentList = studentList;

            if (msg.getResMessage().getBody() instanceof ResModifyAttendStatusForPro) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "C002");
            }
        }

        return msg;
    }

    /**
     * BLE 정보 업데이트
     *
     * @param bleList   블루투스 Ble 정보 리스트
     * @param listener  이벤트 리스너
     */
    public Message sendBleObserving(BleList bleList, HttpBaseConnectionTask.OnStatusListener listener) {

        // Observation report under code "U002". Eight values are copied one by one from a single
        // BleList into flat body fields.
        Message msg = new Message("U002");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        // bleList is dereferenced only inside this branch, so a null bleList throws
        // NullPointerException here and only when the body has the expected type.
        if (body instanceof ReqObserving) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqObserving) body).bleUuid = bleList.bleUuid;
            ((ReqObserving) body).bleMajor = bleList.bleMajor;
            ((ReqObserving) body).bleMinor = bleList.bleMinor;
            ((ReqObserving) body).bleMacAddress = bleList.bleMacAddress;
            ((ReqObserving) body).bleTxPower = bleList.bleTxPower;
            ((ReqObserving) body).bleRssi = bleList.bleRssi;
            ((ReqObserving) body).bleSignalPeriod = bleList.bleSignalPeriod;
            ((ReqObserving) body).bleBattery = bleList.bleBattery;

            if (msg.getResMessage().getBody() instanceof ResObserving) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "U002");
            }
        }

        return msg;
    }

    /**
     * Push 내역 상세 조회
     *
     * @param msgId    메시지ID
     * @param listener 이벤트 리스너
     */
    public Message getPushHistoryDetail(String msgId, HttpBaseConnectionTask.OnStatusListener listener) {

        // Push message detail under code "R011", looked up by msgId.
        Message msg = new Message("R011");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqPushHistoryDetail) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqPushHistoryDetail) body).msgId = msgId;

            if (msg.getResMessage().getBody() instanceof ResPushHistoryDetail) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R011");
            }
        }

        return msg;
    }

    /**
     * Push 내역 목록 조회
     *
     * @param pushMsgType 메시지 타입
     * @param pageNum     페이지 번호
     * @param listener    이벤트 리스너
     */
    public Message getPushHistoryList(String pushMsgType, String pageNum, HttpBaseConnectionTask.OnStatusListener listener) {

        // Push history page under code "R010". pushMsgType and pageNum are sent as given, with no
        // default for empty values.
        Message msg = new Message("R010");

        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg body = reqMsg.getBody();

        if (body instanceof ReqPushHistoryList) {
            reqMsg.setHeader(createHeader(body.trId, body.trVer));

            ((ReqPushHistoryList) body).pushMsgType = pushMsgType;
            ((ReqPushHistoryList) body).pageNum = pageNum;

            if (msg.getResMessage().getBody() instanceof ResPushHistoryList) {
                HttpConnectionTask task = new HttpConnectionTask<>(connectionContext, connectionConfig, msg, listener);

                executeTask(task, serverUrl + "R010");
            }
        }

        // Like every method except the two null-returning ones, this returns the Message whether
        // or not a task was started.
        return msg;
    }

}
