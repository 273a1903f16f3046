package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.Test;

import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.protocol.vo.request.ReqModifyAttendStatusForPro.StudentList;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureAttendStudentListForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.protocol.vo.response.ResModifyAttendStatusForPro;
import model.LoginInfo;

/** The app's NetworkManager against the stand-in: login, and each request that changes state read back. */
public class NetworkManagerTest extends AppTestBase {

	static final class Reply implements HttpBaseConnectionTask.OnStatusListener<Object> {
		ResMsgHeader header;
		Object body;
		Exception error;
		boolean done;

		public void onReceived(ResMsgHeader h, Object b) { header = h; body = b; done = true; }
		public void onFailed(Exception e) { error = e; done = true; }
		public void onSessionError(ResMsgHeader h) { header = h; done = true; }
		public void onCancelled() { done = true; }
	}

	private NetworkManager net() {
		return ((SCampusApplication) app).getNetworkManager();
	}

	private Reply call(Consumer<Reply> send) {
		Reply reply = new Reply();
		send.accept(reply);
		runUntil("a reply", () -> reply.done);
		assertNull(reply.error);
		return reply;
	}

	private Object ok(Consumer<Reply> send) {
		Reply reply = call(send);
		assertEquals(reply.header.resMsg, "000000", reply.header.resCd);
		return reply.body;
	}

	private ResAttendStatusRefresh status() {
		return (ResAttendStatusRefresh) ok(r -> net().getAttendStatusRefresh(PrefStore.getUserId(app), "", null, r));
	}

	/** A001 and what LoginActivity stores after it: the role, the id and the check states. */
	private void switchTo(String id) {
		ResLogin login = (ResLogin) ok(r -> net().login(id, "pass1234", "", null, r));
		PrefStore.setAuthType(app, login.authType);
		LoginInfo info = new LoginInfo(app);
		info.id = id;
		info.password = "pass1234";
		info.saveCheckState(true, false);
	}

	private static ArrayList<BleList> beacon(String major, String minor) {
		BleList b = new BleList();
		b.bleUuid = BEACON_UUID;
		b.bleMajor = major;
		b.bleMinor = minor;
		return new ArrayList<>(java.util.Collections.singletonList(b));
	}

	@Test
	public void loginAcceptsOnlyTheStoredPassword() {
		for (String wrong : new String[] {"pass12345", ""}) {
			Reply refused = call(r -> net().login("student1", wrong, "", null, r));
			assertNotEquals("000000", refused.header.resCd);
			assertTrue(refused.header.resMsg.length() > 0);
		}
		ResLogin login = (ResLogin) ok(r -> net().login("student1", "pass1234", "", null, r));
		assertEquals("0", login.authType);
		assertEquals("L100", login.lectureId);
		assertTrue(login.termList.size() > 0);
		assertTrue(login.todayLectureList.get(0).periodList.size() > 0);
	}

	@Test
	public void beaconOfTheLectureRoomRecordsAttendanceOnce() {
		loginAs("student1", "pass1234");
		String id = PrefStore.getUserId(app), term = status().term;
		Reply otherRoom = call(r -> net().requestAttendCertificateForStu(id, term, null, "", "L100", beacon("1001", "3"), r));
		assertNotEquals("000000", otherRoom.header.resCd);
		assertEquals(app.getString(R.string.attend_status_non_certified), status().attendStatus);

		ok(r -> net().requestAttendCertificateForStu(id, term, null, "", "L100", beacon("1001", "1"), r));
		ResAttendStatusRefresh after = status();
		assertTrue(after.attendStatus, after.attendStatus.equals(app.getString(R.string.attend_status_attend))
				|| after.attendStatus.equals(app.getString(R.string.attend_status_late)));
		assertTrue(after.attendTime.length() == 14);
		// A second check in the room is refused, or near the end taken as presence: the record stays.
		call(r -> net().requestAttendCertificateForStu(id, term, null, "", "L100", beacon("1001", "2"), r));
		assertEquals(after.attendTime, status().attendTime);
	}

	@Test
	public void professorsCodeWindowLetsStudentsVerifyWithThatCode() {
		loginAs("prof1", "pass1234");
		String day = status().day;
		Reply notHis = call(r -> net().requestAttendCertificateForPro("L300", day, "N", "60", "4321", "O", "N", "0", r));
		assertNotEquals("000000", notHis.header.resCd);
		ResAttendCertificateForPro opened = (ResAttendCertificateForPro)
				ok(r -> net().requestAttendCertificateForPro("L100", day, "N", "60", "4321", "O", "N", "0", r));
		assertTrue(opened.lectureTodayList.stream().anyMatch(l -> "L100".equals(l.lectureId)));

		switchTo("student1");
		ResAttendStatusRefresh before = status();
		assertEquals("Y", before.verifyYN);
		assertEquals("N", before.verifyType);
		String id = PrefStore.getUserId(app);
		Reply wrong = call(r -> net().requestAttendCertificateForStu(id, before.term, "1234", "N", "L100", null, r));
		assertNotEquals("000000", wrong.header.resCd);
		ok(r -> net().requestAttendCertificateForStu(id, before.term, "4321", "N", "L100", null, r));
		ResAttendStatusRefresh after = status();
		assertEquals("N", after.verifyYN);
		assertNotEquals(app.getString(R.string.attend_status_non_certified), after.attendStatus);
	}

	@Test
	public void rollBookChangesPerStudentAndForAll() {
		loginAs("prof1", "pass1234");
		ResAttendStatusRefresh now = status();
		StudentList student = new StudentList();
		student.studentId = "student2";
		student.yearTerm = now.term;
		for (String[] p : new String[][] {{"3", "S"}, {"4", "A"}}) {
			StudentList.AttendList a = new StudentList.AttendList();
			a.period = p[0];
			a.attendStatus = p[1];
			student.attendList.add(a);
		}
		ArrayList<StudentList> students = new ArrayList<>();
		students.add(student);
		String late = app.getString(R.string.attend_status_late), attend = app.getString(R.string.attend_status_attend);
		ResModifyAttendStatusForPro changed = (ResModifyAttendStatusForPro)
				ok(r -> net().modifyAttendStatusForPro("L100", "0", "N", now.day, "S", students, r));
		assertEquals(late, changed.studentList.get(0).attendStatus);
		assertEquals(late, rollBookStatus(now, "student2"));
		assertEquals(app.getString(R.string.attend_status_non_certified), rollBookStatus(now, "student1"));

		ok(r -> net().modifyAttendStatusForPro("L100", "0", "Y", now.day, "A", null, r));
		assertEquals(attend, rollBookStatus(now, "student2"));
		assertEquals(attend, rollBookStatus(now, "student1"));
	}

	private String rollBookStatus(ResAttendStatusRefresh now, String studentId) {
		ResLectureAttendStudentListForPro page = (ResLectureAttendStudentListForPro) ok(r -> net().getLectureAttendStudentListForPro(
				"L100", "0", "", now.day, now.term, "0", "1", "CSE2010", "01", "00", "4", studentId, r));
		assertEquals(1, page.studentAttendList.size());
		return page.studentAttendList.get(0).attendStatus;
	}
}
