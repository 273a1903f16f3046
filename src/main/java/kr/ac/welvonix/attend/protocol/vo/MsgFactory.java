/*
 * Turns a transaction id string into a fresh, empty message object: createRequest returns the
 * request class for the id, and createResponse returns the matching response class. Both methods
 * test the same 26 ids with an exact, case-sensitive String.equals chain and build a new instance
 * on every call, with nothing cached or shared between calls. An id outside that set yields null
 * from either method, and a null id throws NullPointerException at the first comparison. Adding a
 * transaction means adding a branch to both methods so that requests and responses stay paired by
 * id.
 */
package kr.ac.welvonix.attend.protocol.vo;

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
import kr.ac.welvonix.attend.protocol.vo.request.ReqRegistAttendReasonForPro;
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
import kr.ac.welvonix.attend.protocol.vo.response.ResRegistAttendReasonForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResRegistPushSettings;
import kr.ac.welvonix.attend.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.welvonix.attend.protocol.vo.response.ResStudentAttendHistoryForStu;
import kr.ac.welvonix.attend.protocol.vo.response.ResTimeTable;
import kr.ac.welvonix.attend.protocol.vo.response.ResUpdateBleData;
import kr.ac.welvonix.attend.protocol.vo.response.ResUpdatePushToken;
import kr.ac.welvonix.attend.protocol.vo.response.ResWeekList;
import kr.ac.welvonix.attend.protocol.vo.response.ResWidgetAttendStatusRefresh;

/**
 * 메세지 객체 팩토리
 */
public class MsgFactory {

    /**
     * 요청 메시지 오브젝트 생성
     */
    public static ReqMsg createRequest(final String trId) {

        // Checks run top to bottom and stop at the first match; for example, createRequest("R004")
        // fails the ten comparisons for A001 through R003 and returns a new ReqLectureDetail on
        // the eleventh.
        if (trId.equals("A001")) {
            return new ReqLogin();
        } else if (trId.equals("A002")) {
            return new ReqAttendCertificateForStu();
        } else if (trId.equals("A003")) {
            return new ReqLogout();
        } else if (trId.equals("C001")) {
            // The ids C001 to C004 sit here, but C005 is tested later, after R016; each id matches
            // at most one branch, so the position changes only how many comparisons run first.
            return new ReqAttendCertificateForPro();
        } else if (trId.equals("C002")) {
            // Each branch calls the no-argument constructor, so the returned object carries only
            // the defaults that class sets itself.
            return new ReqModifyAttendStatusForPro();
        } else if (trId.equals("C003")) {
            return new ReqRegistAttendReasonForPro();
        } else if (trId.equals("C004")) {
            return new ReqRegistPushSettings();
        } else if (trId.equals("R001")) {
            return new ReqInitStatus();
        } else if (trId.equals("R002")) {
            return new ReqAttendStatusRefresh();
        } else if (trId.equals("R003")) {
            return new ReqLectureList();
        } else if (trId.equals("R004")) {
            return new ReqLectureDetail();
        } else if (trId.equals("R005")) {
            return new ReqLectureAttendSummaryForPro();
        } else if (trId.equals("R006")) {
            return new ReqLectureAttendStudentListForPro();
        } else if (trId.equals("R007")) {
            return new ReqStudentAttendHistory();
        } else if (trId.equals("R008")) {
            return new ReqStudentAttendHistoryForStu();
        } else if (trId.equals("R009")) {
            return new ReqPushSettings();
        } else if (trId.equals("R010")) {
            return new ReqPushHistoryList();
        } else if (trId.equals("R011")) {
            return new ReqPushHistoryDetail();
        } else if (trId.equals("R012")) {
            return new ReqDeviceInfo();
        } else if (trId.equals("R013")) {
            return new ReqTimeTable();
        } else if (trId.equals("R014")) {
            return new ReqBleMappingRoom();
        } else if (trId.equals("R015")) {
            return new ReqWeekList();
        } else if (trId.equals("R016")) {
            // R016 is reached only after 22 failed comparisons (three A ids, four C ids and R001
            // to R015), so it matches on the 23rd.
            return new ReqWidgetAttendStatusRefresh();
        } else if (trId.equals("C005")) {
            // C005 is placed after the R ids, and its request is built on the 24th comparison.
            return new ReqUpdatePushToken();
        } else if (trId.equals("U001")) {
            // U001 and U002 close the chain as the 25th and 26th tests.
            return new ReqUpdateBleData();
        } else if (trId.equals("U002")) {
            return new ReqObserving();
        } else {
            // Any other id, including a lowercase form such as "a001" or one with surrounding
            // spaces, falls through to null, so callers must check the result before use.
            return null;
        }

    }

    /**
     * 응답 메시지 오브젝트 생성
     */
    public static ResMsg createResponse(final String trId) {

        // Mirrors createRequest branch for branch: each id here returns the response class paired
        // with the request class built for the same id there, so the two methods agree on which
        // pair of classes an id denotes.
        if (trId.equals("A001")) {
            return new ResLogin();
        } else if (trId.equals("A002")) {
            return new ResAttendCertificateForStu();
        } else if (trId.equals("A003")) {
            // For "A003" the first two comparisons fail and the third returns a new ResLogout.
            return new ResLogout();
        } else if (trId.equals("C001")) {
            // As in createRequest, C001 to C004 come here and C005 only after R016; changing this
            // order would not change any result.
            return new ResAttendCertificateForPro();
        } else if (trId.equals("C002")) {
            return new ResModifyAttendStatusForPro();
        } else if (trId.equals("C003")) {
            return new ResRegistAttendReasonForPro();
        } else if (trId.equals("C004")) {
            return new ResRegistPushSettings();
        } else if (trId.equals("R001")) {
            return new ResInitStatus();
        } else if (trId.equals("R002")) {
            return new ResAttendStatusRefresh();
        } else if (trId.equals("R003")) {
            return new ResLectureList();
        } else if (trId.equals("R004")) {
            return new ResLectureDetail();
        } else if (trId.equals("R005")) {
            return new ResLectureAttendSummaryForPro();
        } else if (trId.equals("R006")) {
            return new ResLectureAttendStudentListForPro();
        } else if (trId.equals("R007")) {
            return new ResStudentAttendHistory();
        } else if (trId.equals("R008")) {
            return new ResStudentAttendHistoryForStu();
        } else if (trId.equals("R009")) {
            return new ResPushSettings();
        } else if (trId.equals("R010")) {
            return new ResPushHistoryList();
        } else if (trId.equals("R011")) {
            return new ResPushHistoryDetail();
        } else if (trId.equals("R012")) {
            return new ResDeviceInfo();
        } else if (trId.equals("R013")) {
            return new ResTimeTable();
        } else if (trId.equals("R014")) {
            return new ResBleMappingRoom();
        } else if (trId.equals("R015")) {
            return new ResWeekList();
        } else if (trId.equals("R016")) {
            return new ResWidgetAttendStatusRefresh();
        } else if (trId.equals("C005")) {
            // C005 yields ResUpdatePushToken, the partner of the ReqUpdatePushToken that
            // createRequest builds.
            return new ResUpdatePushToken();
        } else if (trId.equals("U001")) {
            return new ResUpdateBleData();
        } else if (trId.equals("U002")) {
            // Last match in the chain: U002 succeeds only after 25 failed comparisons.
            return new ResObserving();
        } else {
            // Unknown ids return null here too, so a request lookup and a response lookup for the
            // same unknown id both come back null.
            return null;
        }

    }
}
