// Stand-in for the university attendance server (not the real server): seed data and in-memory state.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Everything the server knows. Loaded from the seed; all times are relative to the load time. */
final class Store {
	static final int PAGE = 5;
	static final String ATTEND = "출석", LATE = "지각", EARLY = "조퇴", ABSENCE = "결석", UNCERTIFIED = "미인증", CANCEL = "휴강";
	static final String BEFORE = "수업전", ING = "수업중", ENDED = "수업종료", CANCEL_FIXED = "휴강확정", NORMAL = "정상", STARTED = "출석시작";
	static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HHmm");
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final int BREAK_MIN = 10;

	static final class User {
		String id, pwHash, name, classNm, phone, inCollegeStatus, pushYN, pushToken = "";
		List<String> roles;
	}

	static final class Term {
		String id, yearTerm, domain, domainCd;
		LocalDate start; // a Monday
		int weeks;

		LocalDate end() { return start.plusDays(weeks * 7L - 1); }
		boolean contains(LocalDate d) { return !d.isBefore(start) && !d.isAfter(end()); }
		int weekOf(LocalDate d) { return (int) ((d.toEpochDay() - start.toEpochDay()) / 7) + 1; }
		LocalDate weekStart(int week) { return start.plusDays((week - 1) * 7L); }
	}

	static final class Room {
		String id, roomNm, buildingNm, campusNm;
		List<Beacon> beacons = new ArrayList<>();
	}

	static final class Beacon {
		String uuid, major, minor, ip;
		LocalDate installed;
		Room room;
		JsonObject telemetry = new JsonObject();

		boolean matches(String u, String ma, String mi) {
			return uuid.equalsIgnoreCase(u.trim()) && major.equals(ma.trim()) && minor.equals(mi.trim());
		}
	}

	static final class Lecture {
		String id, subjectNum, classes, pracClass, name, finishStanWord, holdYn;
		Term term;
		Room room;
		DayOfWeek dow;
		List<String> profs, assistants, students, periodNos;
		List<LocalTime[]> times = new ArrayList<>();
		int attendStart, lateStart, absenceStart, counselAbsences, failAbsences;
		JsonArray attendBase;

		LocalTime start() { return times.get(0)[0]; }
		LocalTime end() { return times.get(times.size() - 1)[1]; }
		boolean meetsOn(LocalDate d) { return d.getDayOfWeek() == dow && term.contains(d); }
		LocalDate dateOfWeek(int week) { return term.weekStart(week).plusDays(dow.getValue() - 1); }

		List<LocalDate> meetings() {
			List<LocalDate> list = new ArrayList<>();
			for (int w = 1; w <= term.weeks; w++) list.add(dateOfWeek(w));
			return list;
		}
	}

	static final class Record {
		final Map<String, String> periods = new LinkedHashMap<>(); // period -> A/S/O/C
		LocalDateTime time, endTime;
		String channel = "";
	}

	static final class Window {
		String lectureId, type, code, failProc;
		LocalDate date;
		LocalDateTime start, end;
		final Set<String> verified = new HashSet<>();
		boolean closed;
	}

	static final class Session {
		String userId, token, deviceUuid, authType;
	}

	static final class Msg {
		String id, to, type, title, lectureId, content;
		LocalDate date;
		boolean read;
	}

	final LocalDateTime t0;
	final JsonObject app;
	final Map<String, User> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, Term> terms = new LinkedHashMap<>();
	final Map<String, Room> rooms = new LinkedHashMap<>();
	final Map<String, Lecture> lectures = new TreeMap<>();
	final Set<String> cancelled = new HashSet<>();            // lecture|date
	final Map<String, Record> records = new HashMap<>();      // lecture|date|user
	final Map<String, String> reasons = new HashMap<>();      // lecture|date|user
	final Map<String, String[]> profStatus = new HashMap<>(); // lecture|date -> {N/S/C/E, time}
	final Map<String, Window> windows = new HashMap<>();      // lecture -> latest window
	final Map<String, Session> sessions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); // user -> session
	final List<Msg> messages = new ArrayList<>();
	final List<JsonObject> observations = new ArrayList<>();

	Store(Path seedFile, LocalDateTime t0) throws IOException {
		this.t0 = t0.withSecond(0).withNano(0);
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
		app = seed.getAsJsonObject("app");
		LocalDate today = this.t0.toLocalDate();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = s(o, "id");
			u.pwHash = sha256(s(o, "password"));
			u.name = s(o, "name");
			u.classNm = s(o, "classNm");
			u.phone = s(o, "phone");
			u.inCollegeStatus = s(o, "inCollegeStatus");
			u.pushYN = s(o, "pushYN").isEmpty() ? "Y" : s(o, "pushYN");
			u.roles = strings(o.getAsJsonArray("roles"));
			users.put(u.id, u);
		}
		for (JsonElement e : seed.getAsJsonArray("terms")) {
			JsonObject o = e.getAsJsonObject();
			Term t = new Term();
			t.id = s(o, "id");
			t.domain = s(o, "domain");
			t.domainCd = s(o, "domainCd");
			t.start = today.with(DayOfWeek.MONDAY).minusWeeks(o.get("weeksBefore").getAsInt());
			t.weeks = o.get("weeks").getAsInt();
			t.yearTerm = t.start.getYear() + (t.start.getMonthValue() <= 6 ? "1" : "2");
			terms.put(t.id, t);
		}
		for (JsonElement e : seed.getAsJsonArray("rooms")) {
			JsonObject o = e.getAsJsonObject();
			Room r = new Room();
			r.id = s(o, "id");
			r.roomNm = s(o, "roomNm");
			r.buildingNm = s(o, "buildingNm");
			r.campusNm = s(o, "campusNm");
			for (JsonElement be : o.getAsJsonArray("beacons")) {
				JsonObject b = be.getAsJsonObject();
				Beacon beacon = new Beacon();
				beacon.uuid = s(b, "uuid");
				beacon.major = s(b, "major");
				beacon.minor = s(b, "minor");
				beacon.ip = s(b, "ip");
				beacon.installed = today.minusDays(b.get("installedDaysAgo").getAsInt());
				beacon.room = r;
				if (b.has("telemetry")) beacon.telemetry = b.getAsJsonObject("telemetry");
				r.beacons.add(beacon);
			}
			rooms.put(r.id, r);
		}
		// Lecture times are minutes from the load time. Near midnight the offsets on each side are
		// squeezed so that every lecture stays in today, in the same order.
		int base = this.t0.getHour() * 60 + this.t0.getMinute(), after = 1, before = 1;
		for (JsonElement e : seed.getAsJsonArray("lectures")) {
			JsonObject o = e.getAsJsonObject();
			int start = o.get("startMin").getAsInt(), n = o.getAsJsonArray("periods").size(), len = o.get("periodMin").getAsInt();
			after = Math.max(after, start + n * (len + BREAK_MIN) - BREAK_MIN);
			before = Math.max(before, -start);
		}
		double fa = Math.min(1.0, (24 * 60 - 1 - base) / (double) after), fb = Math.min(1.0, base / (double) before);
		for (JsonElement e : seed.getAsJsonArray("lectures")) {
			JsonObject o = e.getAsJsonObject();
			Lecture l = new Lecture();
			l.id = s(o, "id");
			l.term = terms.get(s(o, "term"));
			l.room = rooms.get(s(o, "room"));
			l.subjectNum = s(o, "subjectNum");
			l.classes = s(o, "classes");
			l.pracClass = s(o, "pracClass");
			l.name = s(o, "lectureNm");
			l.finishStanWord = s(o, "finishStanWord");
			l.holdYn = s(o, "attendHoldYn").isEmpty() ? "N" : s(o, "attendHoldYn");
			l.profs = strings(o.getAsJsonArray("profs"));
			l.assistants = strings(o.getAsJsonArray("assistants"));
			l.students = strings(o.getAsJsonArray("students"));
			l.periodNos = strings(o.getAsJsonArray("periods"));
			l.attendStart = o.get("attendStartTime").getAsInt();
			l.lateStart = o.get("lateStartTime").getAsInt();
			l.absenceStart = o.get("absenceStartTime").getAsInt();
			l.counselAbsences = o.get("counselAbsences").getAsInt();
			l.failAbsences = o.get("failAbsences").getAsInt();
			l.attendBase = o.has("attendBase") ? o.getAsJsonArray("attendBase") : new JsonArray();
			l.dow = today.plusDays(o.has("dayShift") ? o.get("dayShift").getAsInt() : 0).getDayOfWeek();
			int start = o.get("startMin").getAsInt(), len = o.get("periodMin").getAsInt();
			for (int i = 0; i < l.periodNos.size(); i++) {
				int from = start + i * (len + BREAK_MIN);
				l.times.add(new LocalTime[] {minute(base, from, fa, fb), minute(base, from + len, fa, fb)});
			}
			lectures.put(l.id, l);
		}
		for (JsonElement e : seed.getAsJsonArray("cancellations")) {
			JsonObject o = e.getAsJsonObject();
			cancelled.add(key(lectures.get(s(o, "lecture")), today.minusWeeks(o.get("weeksAgo").getAsInt())));
		}
		for (JsonElement e : seed.getAsJsonArray("records")) {
			JsonObject o = e.getAsJsonObject();
			Lecture l = lectures.get(s(o, "lecture"));
			LocalDate d = today.minusWeeks(o.get("weeksAgo").getAsInt());
			if (!l.meetsOn(d) || isCancelled(l, d)) continue;
			JsonObject except = o.has("except") ? o.getAsJsonObject("except") : new JsonObject();
			for (String student : l.students) {
				String code = except.has(student) ? s(except, student) : s(o, "status");
				setCode(l, record(l, d, student), code, d.atTime(l.start().plusMinutes(3)), "2");
			}
		}
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject o = e.getAsJsonObject();
			Msg m = new Msg();
			m.id = s(o, "id");
			m.to = s(o, "to");
			m.type = s(o, "type");
			m.title = s(o, "title");
			m.lectureId = s(o, "lecture");
			m.content = s(o, "content");
			m.date = today.minusDays(o.get("daysAgo").getAsInt());
			messages.add(m);
		}
	}

	private static LocalTime minute(int base, int offset, double fa, double fb) {
		int m = Math.max(0, Math.min(24 * 60 - 1, base + (int) Math.floor(offset * (offset > 0 ? fa : fb))));
		return LocalTime.of(m / 60, m % 60);
	}

	// ---- look-ups -------------------------------------------------------------------------

	static String key(Lecture l, LocalDate d) { return l.id + "|" + d.format(YMD); }
	static String key(Lecture l, LocalDate d, String user) { return key(l, d) + "|" + user; }

	boolean isCancelled(Lecture l, LocalDate d) { return cancelled.contains(key(l, d)); }
	Record rec(Lecture l, LocalDate d, String user) { return records.get(key(l, d, user)); }
	Record record(Lecture l, LocalDate d, String user) { return records.computeIfAbsent(key(l, d, user), k -> new Record()); }

	User auth(String id, String pwd) {
		User u = users.get(id);
		return u != null && !pwd.isEmpty() && u.pwHash.equals(pwd.toLowerCase()) ? u : null;
	}

	Beacon beacon(String uuid, String major, String minor) {
		for (Room r : rooms.values()) for (Beacon b : r.beacons) if (b.matches(uuid, major, minor)) return b;
		return null;
	}

	Term currentTerm(LocalDate d) {
		for (Term t : terms.values()) if (t.contains(d)) return t;
		return terms.values().iterator().next();
	}

	Term term(String yearTerm, LocalDate d) {
		for (Term t : terms.values()) if (t.yearTerm.equals(yearTerm)) return t;
		return currentTerm(d);
	}

	boolean teaches(User u, Lecture l) { return l.profs.contains(u.id) || l.assistants.contains(u.id); }

	/** Lectures of a user in a role: enrolled (student), all (manager) or taught/assisted (others). */
	List<Lecture> lecturesOf(User u, String role) {
		List<Lecture> list = new ArrayList<>();
		for (Lecture l : lectures.values()) {
			if ("0".equals(role) ? l.students.contains(u.id) : "3".equals(role) || teaches(u, l)) list.add(l);
		}
		return list;
	}

	List<Lecture> todayOf(User u, String role, LocalDate d) {
		List<Lecture> list = new ArrayList<>();
		for (Lecture l : lecturesOf(u, role)) if (l.meetsOn(d)) list.add(l);
		list.sort((a, b) -> a.start().compareTo(b.start()));
		return list;
	}

	// ---- status ----------------------------------------------------------------------------

	static String label(String code) {
		switch (code) {
			case "A": return ATTEND;
			case "S": return LATE;
			case "O": return EARLY;
			case "C": return ABSENCE;
			default: return UNCERTIFIED;
		}
	}

	/** Day status of a record: any absent period makes it absence, then early leave, then late. */
	static String dayLabel(Record r) {
		for (String c : new String[] {"C", "O", "S"}) if (r.periods.containsValue(c)) return label(c);
		return r.periods.isEmpty() ? UNCERTIFIED : ATTEND;
	}

	String attendLabel(Lecture l, LocalDate d, String user, LocalDateTime now) {
		if (isCancelled(l, d)) return CANCEL;
		Record r = rec(l, d, user);
		if (r != null && !r.periods.isEmpty()) return dayLabel(r);
		if (!now.isBefore(d.atTime(l.end()))) return ABSENCE;
		return d.isAfter(now.toLocalDate()) ? BEFORE : UNCERTIFIED;
	}

	String procLabel(Lecture l, LocalDate d, LocalDateTime now) {
		if (isCancelled(l, d)) return CANCEL_FIXED;
		if (now.isBefore(d.atTime(l.start()))) return BEFORE;
		return now.isBefore(d.atTime(l.end())) ? ING : ENDED;
	}

	/** Status word of a meeting in history lists and the week list. */
	String lectureStatus(Lecture l, LocalDate d, LocalDateTime now) {
		if (isCancelled(l, d)) return CANCEL;
		if (d.isAfter(now.toLocalDate())) return BEFORE;
		String[] prof = profStatus.get(key(l, d));
		return prof != null && "S".equals(prof[0]) ? STARTED : NORMAL;
	}

	/** {attend, late, early, absence, unknown} over the meetings that have started. */
	int[] counts(List<Lecture> list, String user, LocalDateTime now) {
		int[] c = new int[5];
		List<String> order = Arrays.asList(ATTEND, LATE, EARLY, ABSENCE, UNCERTIFIED);
		for (Lecture l : list) {
			for (LocalDate d : l.meetings()) {
				if (now.isBefore(d.atTime(l.start()))) break;
				int i = order.indexOf(attendLabel(l, d, user, now));
				if (i >= 0) c[i]++;
			}
		}
		return c;
	}

	/** Writes a status code the way the roll book means it: S on the first period, O on the last. */
	static void setCode(Lecture l, Record r, String code, LocalDateTime time, String channel) {
		int last = l.periodNos.size() - 1;
		for (int i = 0; i <= last; i++) {
			boolean partial = ("S".equals(code) && i != 0) || ("O".equals(code) && i != last);
			r.periods.put(l.periodNos.get(i), partial ? "A" : code);
		}
		r.time = time;
		r.channel = channel;
	}

	/** Attend, late or absent from the minutes since the first period started. */
	static String codeByTime(Lecture l, LocalDate d, LocalDateTime now) {
		long minutes = java.time.Duration.between(d.atTime(l.start()), now).toMinutes();
		return minutes < l.lateStart ? "A" : minutes < l.absenceStart ? "S" : "C";
	}

	Window openWindow(Lecture l, LocalDate d, LocalDateTime now) {
		Window w = windows.get(l.id);
		return w != null && !w.closed && w.date.equals(d) && now.isBefore(w.end) ? w : null;
	}

	/** Closes expired re-certification windows and applies their failProc to who did not verify. */
	void tick(LocalDateTime now) {
		for (Window w : windows.values()) {
			if (w.closed || now.isBefore(w.end)) continue;
			w.closed = true;
			Lecture l = lectures.get(w.lectureId);
			for (String student : l.students) {
				if (w.verified.contains(student)) continue;
				Record r = rec(l, w.date, student);
				if ("C".equals(w.failProc)) setCode(l, record(l, w.date, student), "C", now, "4");
				else if ("O".equals(w.failProc) && r != null && !r.periods.isEmpty()) setCode(l, r, "O", now, "4");
			}
		}
	}

	// ---- helpers ---------------------------------------------------------------------------

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static List<String> strings(JsonArray a) {
		List<String> list = new ArrayList<>();
		if (a != null) for (JsonElement e : a) list.add(e.getAsString());
		return list;
	}

	static String sha256(String text) {
		return text.isEmpty() ? "" : hexDigest("SHA-256", text);
	}

	/** Lower-case hex of the digest of the UTF-8 text. */
	static String hexDigest(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
