// Stand-in for the university attendance server (not the real server): one method per transaction.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import standin.server.Store.Beacon;
import standin.server.Store.Lecture;
import standin.server.Store.Msg;
import standin.server.Store.Record;
import standin.server.Store.Session;
import standin.server.Store.Term;
import standin.server.Store.User;
import standin.server.Store.Window;

import static standin.server.Store.HM;
import static standin.server.Store.PAGE;
import static standin.server.Store.TS;
import static standin.server.Store.YMD;
import static standin.server.Store.s;

/** Does the work of each trId against the store. Errors are thrown as {@link Fail}. */
final class Api {
	static final String OK = "000000", LOGIN_FAILED = "000001", NO_SCHEDULE = "000002", DENIED = "000003",
			NOT_FOUND = "000004", REJECTED = "000005", BAD_REQUEST = "000009",
			NO_SESSION = "000014", OTHER_SESSION = "000015", INVALID = "000016", SERVER_ERROR = "000099";

	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;
		final transient JsonObject body;

		Fail(String code, String msg) { this(code, msg, null); }
		Fail(String code, String msg, JsonObject body) {
			super(msg);
			this.code = code;
			this.body = body;
		}
	}

	/** Result of one call: body plus the session token to echo. */
	static final class Reply {
		JsonObject body;
		String token = "";
	}

	private final Store st;
	private LocalDateTime now;
	private LocalDate today;
	private JsonObject header, req;
	private Session session;
	private User user;

	Api(Store store) { this.st = store; }

	Reply handle(String trId, JsonObject header, JsonObject req, LocalDateTime now) {
		this.now = now;
		this.today = now.toLocalDate();
		this.header = header;
		this.req = req;
		this.session = null;
		this.user = null;
		if (!trId.matches("A00[1-3]|C00[1-5]|R0(0[1-9]|1[0-6])|U00[12]")) throw new Fail(BAD_REQUEST, "지원하지 않는 요청입니다.");
		st.tick(now);
		Reply reply = new Reply();
		if (!trId.matches("A001|A003|R001|R016")) {
			openSession();
			reply.token = session.token;
		}
		switch (trId) {
			case "A001": reply.body = login(reply); break;
			case "A002": reply.body = attend(); break;
			case "A003": reply.body = logout(); break;
			case "C001": reply.body = openWindow(); break;
			case "C002": reply.body = modify(); break;
			case "C003": reply.body = reason(); break;
			case "C004": reply.body = pushSetting(); break;
			case "C005": user.pushToken = s(req, "pushToken"); reply.body = new JsonObject(); break;
			case "R001": reply.body = init(); break;
			case "R002": reply.body = status(user, session.authType, false); break;
			case "R003": reply.body = lectureList(); break;
			case "R004": reply.body = lectureDetail(); break;
			case "R005": reply.body = summary(); break;
			case "R006": reply.body = rollBook(); break;
			case "R007": reply.body = studentHistory(); break;
			case "R008": reply.body = weekHistory(); break;
			case "R009": reply.body = pushSettings(); break;
			case "R010": reply.body = pushList(); break;
			case "R011": reply.body = pushDetail(); break;
			case "R012": reply.body = deviceInfo(); break;
			case "R013": reply.body = timeTable(); break;
			case "R014": reply.body = bleMapping(); break;
			case "R015": reply.body = weekList(); break;
			case "R016": reply.body = widget(); break;
			case "U001": reply.body = updateBle(); break;
			default: reply.body = observe(); break;
		}
		return reply;
	}

	/** Sessions are per user; the client sends its login id (it does not keep the token). */
	private void openSession() {
		session = st.sessions.get(s(header, "loginId"));
		if (session == null) throw new Fail(NO_SESSION, "로그인이 필요합니다.");
		String token = s(header, "ssoToken"), device = s(header, "deviceUuid");
		if ((!token.isEmpty() && !token.equals(session.token))
				|| (!device.isEmpty() && !session.deviceUuid.isEmpty() && !device.equals(session.deviceUuid))) {
			throw new Fail(OTHER_SESSION, "다른 기기에서 로그인되어 세션이 종료되었습니다.");
		}
		user = st.users.get(session.userId);
	}

	// ---- A: login, attendance, logout ---------------------------------------------------

	private JsonObject login(Reply reply) {
		User u = st.auth(s(req, "userId"), s(req, "userPwd"));
		if (u == null) throw new Fail(LOGIN_FAILED, "아이디 또는 비밀번호가 올바르지 않습니다.");
		String role = roleOf(u);
		Session ses = new Session();
		ses.userId = u.id;
		ses.token = UUID.randomUUID().toString().replace("-", "");
		ses.deviceUuid = s(header, "deviceUuid");
		ses.authType = role;
		st.sessions.put(u.id, ses);
		if (!s(req, "pushToken").isEmpty()) u.pushToken = s(req, "pushToken");
		reply.token = ses.token;
		if ("0".equals(role) && hasBeacon(req)) {
			Lecture l = current(u, role);
			if (l != null && st.rec(l, today, u.id) == null) {
				try {
					attendStudent(u, l, "B", "", req.getAsJsonArray("bleList"));
				} catch (Fail ignored) {
					// a login never fails because of the optional beacon
				}
			}
		}
		JsonObject body = status(u, role, false);
		body.addProperty("authType", role);
		JsonArray termList = new JsonArray();
		for (Term t : st.terms.values()) {
			if (!t.contains(today)) continue;
			termList.add(o("yearTerm", t.yearTerm, "domain", t.domain, "domainCd", t.domainCd,
					"currentPeriod", t.weekOf(today), "totalPeriod", t.weeks));
		}
		body.add("termList", termList);
		JsonArray notices = new JsonArray();
		for (JsonElement e : st.app.getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject();
			notices.add(o("noticeId", s(n, "noticeId"), "noticeTitle", s(n, "noticeTitle"),
					"noticeDate", today.minusDays(n.get("daysAgo").getAsInt()).atTime(9, 0).format(TS)));
		}
		body.add("noticeList", notices);
		return body;
	}

	/** The header's authType if the user holds it, else the user's first role. */
	private String roleOf(User u) {
		String asked = s(header, "authType");
		return u.roles.contains(asked) ? asked : u.roles.get(0);
	}

	private JsonObject logout() {
		String id = s(req, "userId").isEmpty() ? s(header, "loginId") : s(req, "userId");
		st.sessions.remove(id);
		User u = st.users.get(id);
		if (u != null) u.pushToken = "";
		return new JsonObject();
	}

	private JsonObject attend() {
		Lecture l = lecture(s(req, "lectureId"));
		Term t = l.term;
		if (!"0".equals(session.authType)) {
			String[] prof = profAttend(l);
			return o("lectureId", l.id, "lectureNm", l.name, "roomNm", l.room.roomNm, "profNm", profNames(l),
					"attendStatus", Store.ATTEND, "attendTime", prof[1], "currentPeriod", t.weekOf(today),
					"totalPeriod", t.weeks, "cntAttend", 0, "cntLate", 0, "cntAbsence", 0, "cntEarly", 0);
		}
		attendStudent(user, l, s(req, "verifyType"), s(req, "verifyNum"), req.getAsJsonArray("bleList"));
		Record r = st.rec(l, today, user.id);
		List<Lecture> mine = st.lecturesOf(user, "0");
		mine.removeIf(x -> x.term != t);
		int[] c = st.counts(mine, user.id, now);
		return o("lectureId", l.id, "lectureNm", l.name, "roomNm", l.room.roomNm, "profNm", profNames(l),
				"attendStatus", st.attendLabel(l, today, user.id, now), "attendTime", r == null ? "" : r.time.format(TS),
				"currentPeriod", t.weekOf(today), "totalPeriod", t.weeks,
				"cntAttend", c[0], "cntLate", c[1], "cntAbsence", c[3], "cntEarly", c[2]);
	}

	/** Professor's own check: N -> S (start), S -> E (end) while the lecture runs. */
	private String[] profAttend(Lecture l) {
		if (!st.teaches(user, l)) throw new Fail(DENIED, "담당 강의가 아닙니다.");
		if (!l.meetsOn(today) || st.isCancelled(l, today)) throw new Fail(REJECTED, "오늘 진행하는 수업이 아닙니다.");
		String[] prof = st.profStatus.computeIfAbsent(Store.key(l, today), k -> new String[] {"N", ""});
		boolean open = !now.isBefore(today.atTime(l.start()).minusMinutes(l.attendStart));
		boolean running = now.isBefore(today.atTime(l.end()));
		if ("N".equals(prof[0]) && open && running) {
			prof[0] = "S";
			prof[1] = now.format(TS);
		} else if ("S".equals(prof[0]) && running) {
			prof[0] = "E";
		} else {
			throw new Fail(REJECTED, "출석 처리를 할 수 없는 시간이거나 이미 종료된 수업입니다.");
		}
		return prof;
	}

	/** Student attendance by code ("N") or beacon ("B" / ""); throws when refused. */
	private void attendStudent(User u, Lecture l, String type, String code, JsonArray ble) {
		if (!l.students.contains(u.id)) throw new Fail(DENIED, "수강 중인 강의가 아닙니다.");
		if (!l.meetsOn(today)) throw new Fail(REJECTED, "오늘 진행하는 수업이 아닙니다.");
		if (st.isCancelled(l, today)) throw new Fail(REJECTED, "휴강된 수업입니다.");
		Window w = st.openWindow(l, today, now);
		Record r = st.rec(l, today, u.id);
		boolean recorded = r != null && !r.periods.isEmpty();
		if ("N".equals(type)) {
			if (w == null || !"N".equals(w.type)) throw new Fail(REJECTED, "진행 중인 인증번호 확인이 없습니다.");
			if (!w.code.equals(code.trim())) throw new Fail(REJECTED, "인증번호가 일치하지 않습니다.");
			w.verified.add(u.id);
			if (!recorded) Store.setCode(l, st.record(l, today, u.id), Store.codeByTime(l, today, now), now, "4");
			return;
		}
		if (!inRoom(l, ble)) throw new Fail(REJECTED, "강의실 비콘이 확인되지 않습니다.");
		if (w != null && "B".equals(w.type) && !w.verified.contains(u.id)) {
			w.verified.add(u.id);
			if (!recorded) Store.setCode(l, st.record(l, today, u.id), Store.codeByTime(l, today, now), now, "2");
			return;
		}
		LocalDateTime end = today.atTime(l.end());
		if (recorded) {
			// A second check in the room during the last period confirms presence (end-of-lecture service).
			if (!now.isBefore(today.atTime(l.times.get(l.times.size() - 1)[0])) && now.isBefore(end.plusMinutes(10))) {
				r.endTime = now;
				return;
			}
			throw new Fail(REJECTED, "이미 출석 처리되었습니다.");
		}
		if (now.isBefore(today.atTime(l.start()).minusMinutes(l.attendStart)) || !now.isBefore(end)) {
			throw new Fail(REJECTED, "출석 가능한 시간이 아닙니다.");
		}
		Store.setCode(l, st.record(l, today, u.id), Store.codeByTime(l, today, now), now, "2");
	}

	private boolean inRoom(Lecture l, JsonArray ble) {
		if (ble == null) return false;
		for (JsonElement e : ble) {
			JsonObject b = e.getAsJsonObject();
			for (Beacon beacon : l.room.beacons) {
				if (beacon.matches(s(b, "bleUuid"), s(b, "bleMajor"), s(b, "bleMinor"))) return true;
			}
		}
		return false;
	}

	private static boolean hasBeacon(JsonObject o) {
		return o.has("bleList") && o.get("bleList").isJsonArray() && o.getAsJsonArray("bleList").size() > 0;
	}

	// ---- C: professor actions and settings ---------------------------------------------

	private JsonObject openWindow() {
		Lecture l = taught(s(req, "lectureId"));
		LocalDate d = date(s(req, "day"), today);
		if (!d.equals(today) || !l.meetsOn(d) || st.isCancelled(l, d)) throw new Fail(REJECTED, "오늘 진행하는 수업이 아닙니다.");
		if (!now.isBefore(d.atTime(l.end()))) throw new Fail(REJECTED, "이미 종료된 수업입니다.");
		String type = s(req, "verifyType");
		int seconds = number(s(req, "verifyTime"));
		if (!type.matches("[NB]") || seconds <= 0 || ("N".equals(type) && !s(req, "verifyNum").matches("\\d{4}"))) {
			throw new Fail(BAD_REQUEST, "인증 요청 값이 올바르지 않습니다.");
		}
		Window w = new Window();
		w.lectureId = l.id;
		w.date = d;
		w.type = type;
		w.code = s(req, "verifyNum");
		w.failProc = s(req, "failProc");
		w.start = now;
		w.end = now.plusSeconds(seconds);
		st.windows.put(l.id, w);
		for (String student : l.students) {
			Msg m = new Msg();
			m.id = "M" + (st.messages.size() + 1);
			m.to = student;
			m.type = "2";
			m.title = "[" + l.name + "] 출석 재인증 요청";
			m.lectureId = l.id;
			m.content = profNames(l) + " 교수님이 출석 재인증을 요청했습니다. "
					+ w.end.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss")) + "까지 인증하세요.";
			m.date = today;
			st.messages.add(m);
		}
		JsonArray list = new JsonArray();
		for (Lecture x : st.todayOf(user, session.authType, today)) {
			list.add(o("lectureId", x.id, "subjectNm", x.name, "roomNm", x.room.roomNm,
					"subjectStatus", st.procLabel(x, today, now), "week", x.term.weekOf(today),
					"dayOfweek", dayName(x), "periodList", periods(x), "profList", profs(x, false)));
		}
		return o("lectureTodayList", list);
	}

	private JsonObject modify() {
		Lecture l = taught(s(req, "lectureId"));
		LocalDate d = date(s(req, "lectureDate"), today);
		if (!l.meetsOn(d) || st.isCancelled(l, d)) throw new Fail(REJECTED, "수업이 없는 날짜입니다.");
		if ("Y".equals(l.holdYn)) throw new Fail(REJECTED, "출결이 확정되어 수정할 수 없습니다.");
		JsonArray changed = new JsonArray();
		if ("Y".equals(s(req, "totalAttendYN"))) {
			String code = s(req, "attendSimbol");
			if (!code.matches("[ASOC]")) throw new Fail(BAD_REQUEST, "출결 코드가 올바르지 않습니다.");
			for (String student : l.students) {
				if (classOf(l, student) == 3) continue; // not a target (attendTargetYn N)
				Store.setCode(l, st.record(l, d, student), code, now, "5");
				changed.add(modified(l, d, student));
			}
		} else {
			JsonArray students = req.has("studentList") ? req.getAsJsonArray("studentList") : new JsonArray();
			for (JsonElement e : students) {
				JsonObject so = e.getAsJsonObject();
				String student = s(so, "studentId");
				if (!l.students.contains(student)) throw new Fail(NOT_FOUND, "수강생이 아닙니다: " + student);
				Record r = st.record(l, d, student);
				for (JsonElement pe : so.getAsJsonArray("attendList")) {
					JsonObject p = pe.getAsJsonObject();
					String period = s(p, "period"), code = s(p, "attendStatus");
					if (!l.periodNos.contains(period) || !code.matches("[ASOC]")) {
						throw new Fail(BAD_REQUEST, "교시 또는 출결 코드가 올바르지 않습니다.");
					}
					if (r.periods.isEmpty()) Store.setCode(l, r, "A", now, "5");
					r.periods.put(period, code);
				}
				r.time = now;
				r.channel = "5";
				changed.add(modified(l, d, student));
			}
		}
		return o("totalAttendYN", s(req, "totalAttendYN"), "studentList", changed);
	}

	private JsonObject modified(Lecture l, LocalDate d, String student) {
		return o("studentId", student, "attendStatus", st.attendLabel(l, d, student, now), "attendList", detail(l, d, student, "attendStatus"));
	}

	private JsonObject reason() {
		Lecture l = taught(s(req, "lectureId"));
		LocalDate d = date(s(req, "lectureDate"), today);
		if (!l.students.contains(s(req, "studentId"))) throw new Fail(NOT_FOUND, "수강생이 아닙니다.");
		st.reasons.put(Store.key(l, d, s(req, "studentId")), s(req, "reason"));
		return new JsonObject();
	}

	private JsonObject pushSetting() {
		String yn = s(req, "setPushYN");
		if (!yn.matches("[YN]")) throw new Fail(BAD_REQUEST, "설정 값이 올바르지 않습니다.");
		user.pushYN = yn;
		return o("pushYN", yn);
	}

	// ---- R: reads ------------------------------------------------------------------------

	private JsonObject init() {
		JsonObject a = st.app;
		return o("appVer", s(a, "appVer"), "appUrl", s(a, "appUrl"), "bleScanPeriod", s(a, "bleScanPeriod"),
				"noticTitle", s(a, "noticTitle"), "noticeMsg", s(a, "noticeMsg"), "pushAuthkey", s(a, "pushAuthkey"),
				"isForceUpdate", s(a, "isForceUpdate"), "domainList", a.getAsJsonArray("domainList"),
				"quickLinkList", a.getAsJsonArray("quickLinkList"));
	}

	/** R002 / A001 / R016 status of the user now. */
	private JsonObject status(User u, String role, boolean widget) {
		List<Lecture> todays = st.todayOf(u, role, today);
		Lecture cur = current(u, role);
		Lecture next = null;
		if (cur != null && todays.indexOf(cur) + 1 < todays.size()) next = todays.get(todays.indexOf(cur) + 1);
		boolean student = "0".equals(role);
		Term term = cur != null ? cur.term : st.currentTerm(today);
		Record r = cur == null ? null : st.rec(cur, today, u.id);
		Window w = cur == null ? null : st.openWindow(cur, today, now);
		boolean verify = w != null && (!student || !w.verified.contains(u.id));
		String[] prof = cur == null ? null : st.profStatus.get(Store.key(cur, today));
		List<Lecture> mine = st.lecturesOf(u, role);
		mine.removeIf(x -> x.term != term);
		int[] c = student ? st.counts(mine, u.id, now) : new int[5];
		boolean bleOpen = student && cur != null && !st.isCancelled(cur, today) && (r == null || r.periods.isEmpty())
				&& !now.isBefore(today.atTime(cur.start()).minusMinutes(cur.attendStart)) && !cur.room.beacons.isEmpty();
		JsonArray lectures = new JsonArray();
		for (Lecture l : todays) lectures.add(lectureItem(l, today));
		JsonArray authNums = new JsonArray();
		for (JsonElement e : st.app.getAsJsonArray("authNumList")) authNums.add(o("authNum", e.getAsString()));
		JsonObject body = o("day", today.format(YMD), "lectureId", cur == null ? "" : cur.id, "term", term.yearTerm,
				"inCollegeStatus", u.inCollegeStatus,
				"attendStatus", student && cur != null ? st.attendLabel(cur, today, u.id, now) : "",
				"attendTime", r == null || r.time == null ? "" : r.time.format(TS), "bleAttendYN", bleOpen ? "Y" : "N",
				"cntAttend", c[0], "cntLate", c[1], "cntAbsence", c[3], "cntUnknown", c[4], "cntEarly", c[2],
				"verifyType", verify ? w.type : "", "verifyYN", verify ? "Y" : "N", "verifyTime", verify ? w.end.format(TS) : "",
				"attendStatusProf", prof == null ? "N" : prof[0], "attendTimeProf", prof == null ? "" : prof[1],
				"nextLectureId", next == null ? "" : next.id,
				"campusNm", cur == null ? s(st.app, "campusNm") : cur.room.campusNm, "profNm", cur == null ? "" : profNames(cur),
				"todayLectureList", lectures, "authNumList", authNums);
		if (widget) {
			body.remove("verifyType");
			body.addProperty("authType", role);
		}
		return body;
	}

	/** The lecture in progress, else the next one today; null when the day is over. */
	private Lecture current(User u, String role) {
		for (Lecture l : st.todayOf(u, role, today)) if (now.isBefore(today.atTime(l.end()))) return l;
		return null;
	}

	private JsonObject lectureList() {
		JsonArray asked = req.has("termList") && req.get("termList").isJsonArray() ? req.getAsJsonArray("termList") : new JsonArray();
		List<JsonObject> rows = new ArrayList<>();
		for (Lecture l : st.lecturesOf(user, session.authType)) {
			int week = l.term.contains(today) ? l.term.weekOf(today) : 1;
			boolean wanted = asked.size() == 0;
			for (JsonElement e : asked) {
				JsonObject t = e.getAsJsonObject();
				if (!l.term.yearTerm.equals(s(t, "yearTerm"))) continue;
				wanted = true;
				if (number(s(t, "week")) > 0) week = Math.min(number(s(t, "week")), l.term.weeks);
			}
			if (wanted) rows.add(lectureItem(l, l.dateOfWeek(week)));
		}
		JsonObject body = page(rows, "lectureList");
		body.addProperty("day", today.format(YMD));
		return body;
	}

	private JsonObject lectureDetail() {
		Lecture l = lecture(s(req, "lectureId"));
		JsonArray days = new JsonArray();
		days.add(o("dayOfweek", dayName(l), "startTime", l.start().format(HM), "endTime", l.end().format(HM),
				"roomNm", l.room.roomNm, "buildingNm", l.room.buildingNm));
		JsonArray base = new JsonArray();
		for (JsonElement e : l.attendBase) {
			JsonObject b = e.getAsJsonObject();
			base.add(o("grade", s(b, "grade"), "baseMinAttend", s(b, "baseMinAttend"), "baseMinAbsence", s(b, "baseMinAbsence"), "week", s(b, "week")));
		}
		JsonArray assistants = new JsonArray();
		for (String id : l.assistants) assistants.add(o("college", st.users.get(id).classNm, "name", st.users.get(id).name));
		return o("lectureNm", l.name, "finishStanWord", l.finishStanWord, "profList", profs(l, true), "dayList", days,
				"attendStartTime", l.attendStart, "lateStartTime", l.lateStart, "absenceStartTime", l.absenceStart,
				"attendBaseList", base, "asistanceList", assistants);
	}

	private JsonObject summary() {
		Lecture l = taught(s(req, "lectureId"));
		int[] c = new int[4]; // normal, counseling, fail, break
		for (String student : l.students) c[classOf(l, student)]++;
		return o("totalAttendee", l.students.size(), "cntNormal", c[0], "cntCounseling", c[1], "cntFail", c[2],
				"cntBreak", c[3], "finishStanWord", l.finishStanWord);
	}

	/** 0 normal, 1 counseling, 2 fail, 3 on leave. */
	private int classOf(Lecture l, String student) {
		if (!"재학".equals(st.users.get(student).inCollegeStatus)) return 3;
		int absences = st.counts(Collections.singletonList(l), student, now)[3];
		return absences >= l.failAbsences ? 2 : absences >= l.counselAbsences ? 1 : 0;
	}

	private JsonObject rollBook() {
		Lecture l = taught(s(req, "lectureId"));
		int week = number(s(req, "week"));
		LocalDate d = date(s(req, "day"), week > 0 && week <= l.term.weeks ? l.dateOfWeek(week) : today);
		String type = s(req, "searchType").isEmpty() ? "0" : s(req, "searchType");
		List<JsonObject> rows = new ArrayList<>();
		for (String id : l.students) {
			User u = st.users.get(id);
			int cls = classOf(l, id);
			boolean match = "0".equals(type) || ("1".equals(type) && cls == 0) || ("2".equals(type) && cls == 2)
					|| ("3".equals(type) && cls == 3) || ("5".equals(type) && cls == 1)
					|| ("4".equals(type) && (id.equals(s(req, "stdInfo")) || u.name.equals(s(req, "stdInfo"))));
			if (!match) continue;
			int[] c = st.counts(Collections.singletonList(l), id, now);
			boolean observed = false;
			for (JsonObject ob : st.observations) observed |= id.equals(s(ob, "loginId")) && s(ob, "time").startsWith(d.format(YMD));
			String reason = st.reasons.get(Store.key(l, d, id));
			rows.add(o("stdId", id, "classNm", u.classNm, "stdNm", u.name, "attendStatus", st.attendLabel(l, d, id, now),
					"reason", reason == null ? "" : reason, "signFailAttend", cls == 2 ? "Y" : "N",
					"signAlertAttend", cls == 1 || cls == 2 ? "Y" : "N", "signAlertBleLoc", observed ? "Y" : "N",
					"attendCnt", c[0], "lateCnt", c[1], "earlyCnt", c[2], "absenceCnt", c[3], "stdImgUrl", "http://127.0.0.1:18080/web/photo/" + id + ".jpg",
					"inCollegeStatus", u.inCollegeStatus, "bigo", "", "attendTargetYn", cls == 3 ? "N" : "Y", "hbChk", "N",
					"signCounseling", cls == 1 ? "Y" : "N", "attendHoldYn", l.holdYn));
		}
		JsonObject body = page(rows, "studentAttendList");
		body.addProperty("lectureId", l.id);
		body.addProperty("lectureProcStatus", st.procLabel(l, d, now));
		body.addProperty("finishStanWord", l.finishStanWord);
		body.addProperty("attendHoldYn", l.holdYn);
		return body;
	}

	private JsonObject studentHistory() {
		Lecture l = lecture(s(req, "lectureId"));
		String student = idOf(s(req, "studentId"));
		if (!(st.teaches(user, l) || "3".equals(session.authType) || user.id.equals(student))) throw new Fail(DENIED, "조회 권한이 없습니다.");
		if (!l.students.contains(student)) throw new Fail(NOT_FOUND, "수강생이 아닙니다.");
		List<JsonObject> rows = new ArrayList<>();
		List<LocalDate> dates = l.meetings();
		for (int i = dates.size() - 1; i >= 0; i--) {
			LocalDate d = dates.get(i);
			if (d.isAfter(today)) continue;
			JsonObject row = history(l, d, student);
			row.addProperty("week", String.valueOf(i + 1));
			row.remove("lectureId");
			row.remove("lectureName");
			rows.add(row);
		}
		int[] c = st.counts(Collections.singletonList(l), student, now);
		JsonArray days = new JsonArray();
		days.add(o("dayOfweek", dayName(l), "startTime", l.start().format(HM), "endTime", l.end().format(HM),
				"roomNm", l.room.roomNm, "buildingNm", l.room.buildingNm));
		JsonObject body = page(rows, "studentList");
		body.addProperty("lectureId", l.id);
		body.addProperty("lectureNm", l.name);
		body.addProperty("attendCnt", String.valueOf(c[0]));
		body.addProperty("lateCnt", String.valueOf(c[1]));
		body.addProperty("earlyCnt", String.valueOf(c[2]));
		body.addProperty("absenceCnt", String.valueOf(c[3]));
		body.add("profList", profs(l, true));
		body.add("dayList", days);
		return body;
	}

	private JsonObject weekHistory() {
		String student = s(req, "studentId").isEmpty() ? user.id : idOf(s(req, "studentId"));
		if (!student.equals(user.id)) throw new Fail(DENIED, "본인의 출결만 조회할 수 있습니다.");
		Term t = st.term(s(req, "yearTerm"), today);
		int week = number(s(req, "weekType"));
		if (week <= 0 || week > t.weeks) week = t.contains(today) ? t.weekOf(today) : 1;
		List<Lecture> list = new ArrayList<>();
		for (Lecture l : st.lecturesOf(user, "0")) if (l.term == t) list.add(l);
		int w = week;
		list.sort((a, b) -> a.dateOfWeek(w).atTime(a.start()).compareTo(b.dateOfWeek(w).atTime(b.start())));
		List<JsonObject> rows = new ArrayList<>();
		for (Lecture l : list) rows.add(history(l, l.dateOfWeek(week), student));
		JsonObject body = page(rows, "attendList");
		body.addProperty("studentId", student);
		body.addProperty("currentPeriod", String.valueOf(week));
		body.addProperty("totalPeriod", String.valueOf(t.weeks));
		body.addProperty("currentPeriodStart", t.weekStart(week).format(YMD));
		return body;
	}

	/** One meeting of one student, as in R007 and R008 rows. */
	private JsonObject history(Lecture l, LocalDate d, String student) {
		Record r = st.rec(l, d, student);
		String channel = r == null ? "" : r.channel;
		return o("lectureId", l.id, "lectureName", l.name, "lectureDate", d.format(YMD),
				"lectureStatus", st.lectureStatus(l, d, now), "attendStatus", st.attendLabel(l, d, student, now),
				"attendStartDate", r == null || r.time == null ? "" : r.time.format(TS),
				"attendEndData", r == null || r.endTime == null ? "" : r.endTime.format(TS),
				"attendChannel", "2".equals(channel) ? "블루투스" : "4".equals(channel) ? "인증번호" : "5".equals(channel) ? "교수 수정" : "",
				"attendDetail", detail(l, d, student, "periodStatus"));
	}

	private JsonObject pushSettings() {
		JsonArray roles = new JsonArray();
		for (String role : user.roles) roles.add(o("authType", role));
		return o("pushYN", user.pushYN, "appVer", s(st.app, "appVer"), "appUrl", s(st.app, "appUrl"), "authList", roles);
	}

	private JsonObject pushList() {
		String type = s(req, "pushMsgType").isEmpty() ? "0" : s(req, "pushMsgType");
		List<JsonObject> rows = new ArrayList<>();
		for (int i = st.messages.size() - 1; i >= 0; i--) {
			Msg m = st.messages.get(i);
			if (!m.to.equals(user.id) || !("0".equals(type) || type.equals(m.type))) continue;
			Lecture l = st.lectures.get(m.lectureId);
			rows.add(o("msgId", m.id, "msgDate", m.date.format(YMD), "msgTitle", m.title, "lectureNm", l == null ? "" : l.name));
		}
		rows.sort((a, b) -> s(b, "msgDate").compareTo(s(a, "msgDate")));
		JsonObject body = page(rows, "msgList");
		body.addProperty("pushMsgType", type);
		return body;
	}

	private JsonObject pushDetail() {
		for (Msg m : st.messages) {
			if (m.id.equals(s(req, "msgId")) && m.to.equals(user.id)) {
				m.read = true;
				return o("msgContent", m.content);
			}
		}
		throw new Fail(NOT_FOUND, "메시지를 찾을 수 없습니다.");
	}

	private JsonObject deviceInfo() {
		Beacon b = st.beacon(s(req, "deviceId"), s(req, "bleMajor"), s(req, "bleMinor"));
		if (b == null) throw new Fail(NOT_FOUND, "등록되지 않은 비콘입니다.");
		JsonObject t = b.telemetry;
		return o("deviceType", "B", "deviceId", b.uuid, "deviceCampus", b.room.campusNm,
				"devciePlace", b.room.buildingNm + " " + b.room.roomNm, "deviceDate", b.installed.format(YMD), "deviceIp", b.ip,
				"bleMajor", b.major, "bleMinor", b.minor, "bleTxPower", s(t, "bleTxPower"), "bleRssi", s(t, "bleRssi"),
				"bleSignalPeriod", s(t, "bleSignalPeriod"), "bleWorkStartTime", s(t, "bleWorkStartTime"),
				"bleWorkEndTime", s(t, "bleWorkEndTime"), "bleBattery", s(t, "bleBattery"));
	}

	private JsonObject timeTable() {
		LocalDate d = date(s(req, "currentDate"), today);
		Term t = st.terms.values().stream().filter(x -> x.contains(d)).findFirst().orElse(null);
		List<Lecture> mine = st.lecturesOf(user, session.authType);
		mine.removeIf(l -> l.term != t);
		mine.sort((a, b) -> a.start().compareTo(b.start()));
		if (t == null || mine.isEmpty()) throw new Fail(NO_SCHEDULE, "수업 일정이 없습니다.");
		JsonArray list = new JsonArray();
		String nextDay = "";
		for (LocalDate x = d; !x.isAfter(t.end()) && nextDay.isEmpty(); x = x.plusDays(1)) {
			for (Lecture l : mine) {
				if (!l.meetsOn(x) || st.isCancelled(l, x)) continue;
				if (x.equals(d)) list.add(timeTableItem(l, x));
				else nextDay = x.format(YMD);
			}
		}
		return o("yearTerm", t.yearTerm, "yearTermStart", t.start.format(YMD), "yearTermEnd", t.end().format(YMD),
				"nextDayStart", nextDay, "lectureList", list);
	}

	private JsonObject timeTableItem(Lecture l, LocalDate d) {
		JsonArray ble = new JsonArray();
		for (Beacon b : l.room.beacons) ble.add(o("bleUuid", b.uuid, "bleMajor", b.major, "bleMinor", b.minor));
		return o("lectureId", l.id, "day", d.format(YMD), "attendStartTime", l.attendStart, "lateStartTime", l.lateStart,
				"absenceStartTime", l.absenceStart, "periodList", periods(l), "roomBleList", ble);
	}

	private JsonObject bleMapping() {
		JsonArray ble = req.has("bleList") && req.get("bleList").isJsonArray() ? req.getAsJsonArray("bleList") : new JsonArray();
		boolean exist = false, attended = false;
		for (Lecture l : st.todayOf(user, session.authType, today)) {
			boolean now0 = !now.isBefore(today.atTime(l.start()).minusMinutes(l.attendStart)) && now.isBefore(today.atTime(l.end()));
			if (now0 && !st.isCancelled(l, today) && inRoom(l, ble)) {
				exist = true;
				Record r = st.rec(l, today, user.id);
				attended = r != null && !r.periods.isEmpty();
			}
		}
		return o("existYN", exist ? "Y" : "N", "attendStatusYN", attended ? "Y" : "N");
	}

	private JsonObject weekList() {
		Lecture l = lecture(s(req, "lectureId"));
		JsonArray list = new JsonArray();
		List<LocalDate> dates = l.meetings();
		for (int i = 0; i < dates.size(); i++) {
			LocalDate d = dates.get(i);
			list.add(o("yearTerm", l.term.yearTerm, "day", d.format(YMD), "currentWeek", i + 1, "cancelSeq", "0",
					"lectureStatus", st.lectureStatus(l, d, now), "periodList", periods(l)));
		}
		return o("termList", list);
	}

	private JsonObject widget() {
		User u = st.auth(s(req, "userId"), s(req, "userPwd"));
		if (u == null) throw new Fail(LOGIN_FAILED, "아이디 또는 비밀번호가 올바르지 않습니다.");
		String role = roleOf(u);
		if ("0".equals(role) && hasBeacon(req)) {
			Lecture l = current(u, role);
			if (l == null) throw new Fail(REJECTED, "출석할 수업이 없습니다.", status(u, role, true));
			try {
				attendStudent(u, l, "B", "", req.getAsJsonArray("bleList"));
			} catch (Fail f) {
				throw new Fail(f.code, f.getMessage(), status(u, role, true));
			}
		}
		return status(u, role, true);
	}

	/** Body sent with an error: the lists that the client's classes leave null are present and empty. */
	static JsonObject emptyBody(String trId) {
		switch (trId) {
			case "A001": case "R002": case "R016": return o("todayLectureList", new JsonArray(), "authNumList", new JsonArray());
			case "C001": return o("lectureTodayList", new JsonArray());
			case "R013": return o("lectureList", new JsonArray());
			case "R015": return o("termList", new JsonArray());
			default: return new JsonObject();
		}
	}

	// ---- U: uploads ----------------------------------------------------------------------

	private JsonObject updateBle() {
		JsonArray ble = req.has("bleList") && req.get("bleList").isJsonArray() ? req.getAsJsonArray("bleList") : new JsonArray();
		for (JsonElement e : ble) {
			JsonObject o = e.getAsJsonObject();
			Beacon b = st.beacon(s(o, "bleUuid"), s(o, "bleMajor"), s(o, "bleMinor"));
			// A value the upload leaves empty keeps the stored one (the scan list sends no working hours).
			if (b != null) o.entrySet().forEach(f -> { if (!s(o, f.getKey()).isEmpty()) b.telemetry.add(f.getKey(), f.getValue()); });
		}
		return new JsonObject();
	}

	private JsonObject observe() {
		JsonObject ob = req.deepCopy();
		ob.addProperty("loginId", user.id);
		ob.addProperty("time", now.format(TS));
		st.observations.add(ob);
		return new JsonObject();
	}

	// ---- building blocks -----------------------------------------------------------------

	/** The stored spelling of a user id; the app sends ids upper-cased. */
	private String idOf(String id) {
		User u = st.users.get(id);
		return u == null ? id : u.id;
	}

	private Lecture lecture(String id) {
		Lecture l = st.lectures.get(id);
		if (l == null) throw new Fail(NOT_FOUND, "강의를 찾을 수 없습니다.");
		return l;
	}

	/** A lecture the session user may manage: taught, assisted, or any for a manager. */
	private Lecture taught(String id) {
		Lecture l = lecture(id);
		if ("0".equals(session.authType) || !(st.teaches(user, l) || "3".equals(session.authType))) {
			throw new Fail(DENIED, "담당 강의가 아닙니다.");
		}
		return l;
	}

	private JsonObject lectureItem(Lecture l, LocalDate d) {
		Term t = l.term;
		int week = t.weekOf(d);
		return o("lectureId", l.id, "term", t.yearTerm, "domain", t.domain, "domainCd", t.domainCd,
				"subjectNum", l.subjectNum, "classes", l.classes, "pracClass", l.pracClass, "campusNm", l.room.campusNm,
				"lectureNm", l.name, "roomNm", l.room.roomNm, "buildingNm", l.room.buildingNm,
				"currentPeriod", week, "currentPeriodStart", t.weekStart(week).format(YMD), "totalPeriod", t.weeks,
				"startDate", d.format(YMD), "lectureProcStatus", st.procLabel(l, d, now), "makeupYN", "N", "cancelSeq", "0",
				"attendStartTime", l.attendStart, "lateStartTime", l.lateStart, "absenceStartTime", l.absenceStart,
				"profList", profs(l, false), "periodList", periods(l));
	}

	private JsonArray profs(Lecture l, boolean phone) {
		JsonArray list = new JsonArray();
		for (String id : l.profs) {
			JsonObject p = o("profId", id, "profNm", st.users.get(id).name);
			if (phone) p.addProperty("phoneNum", st.users.get(id).phone);
			list.add(p);
		}
		return list;
	}

	private String profNames(Lecture l) {
		List<String> names = new ArrayList<>();
		for (String id : l.profs) names.add(st.users.get(id).name);
		return String.join(",", names);
	}

	private static JsonArray periods(Lecture l) {
		JsonArray list = new JsonArray();
		for (int i = 0; i < l.periodNos.size(); i++) {
			LocalTime[] t = l.times.get(i);
			list.add(o("period", l.periodNos.get(i), "startTime", t[0].format(HM), "endTime", t[1].format(HM)));
		}
		return list;
	}

	/** Per-period labels of a student's meeting, under the given status field name. */
	private JsonArray detail(Lecture l, LocalDate d, String student, String field) {
		Record r = st.rec(l, d, student);
		String day = st.attendLabel(l, d, student, now);
		JsonArray list = new JsonArray();
		for (String p : l.periodNos) {
			String code = r == null ? null : r.periods.get(p);
			list.add(o("period", p, field, code == null ? day : Store.label(code)));
		}
		return list;
	}

	private static String dayName(Lecture l) { return l.dow.getDisplayName(TextStyle.SHORT, Locale.KOREAN); }

	/** One page of rows under the given list name; pageNum "0" is the first, "E" marks the end. */
	private JsonObject page(List<JsonObject> rows, String name) {
		String asked = s(req, "pageNum");
		int from = "E".equals(asked) ? rows.size() : Math.max(0, number(asked)) * PAGE;
		JsonArray list = new JsonArray();
		for (int i = from; i < Math.min(rows.size(), from + PAGE); i++) list.add(rows.get(i));
		boolean more = from + PAGE < rows.size();
		return o("nextPageNum", more ? String.valueOf(from / PAGE + 1) : "E", name, list);
	}

	private static LocalDate date(String ymd, LocalDate fallback) {
		try {
			return ymd.isEmpty() ? fallback : LocalDate.parse(ymd.substring(0, 8), YMD);
		} catch (RuntimeException e) {
			throw new Fail(BAD_REQUEST, "날짜 형식이 올바르지 않습니다.");
		}
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** JSON object from name/value pairs; every scalar is written as a string. */
	static JsonObject o(Object... pairs) {
		JsonObject obj = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof JsonElement) obj.add((String) pairs[i], (JsonElement) v);
			else obj.addProperty((String) pairs[i], v == null ? "" : String.valueOf(v));
		}
		return obj;
	}
}
