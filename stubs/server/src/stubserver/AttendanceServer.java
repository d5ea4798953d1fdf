// Replacement for the institution's attendance server, used for runs and tests of the app.
// It follows shared/SERVER.md: state is kept in memory, seeded from one JSON file, every reply
// is computed from that state and the request, and every request is recorded for tests.
//
// Start alone:   java -cp <classes> stubserver.AttendanceServer <port> [seed.json]
// In-process:    AttendanceServer s = AttendanceServer.start(0, Path.of("stubs/server/seed.json"));
//
// Codes emitted (the app maps a code a.b.c to the string resource a_b_c):
//   error.api.tokeninvalid         unknown token
//   error.api.incorrect_phone      getInfo: no login of that student on that device
//   error.api.data_not_found       getInfo: unknown student; register: unknown dept;
//                                  saveUserPref: unknown key; notifyDetail (result 2): unknown notice
//   error.api.wrong_password       getToken: unknown id or wrong password
//   error.api.not_approved         getToken: account not yet approved
//   error.api.duplicated_id        checkAccountId / accountRegister: id taken
//   error.api.invalid_param        a missing or malformed field (any endpoint)
//   error.api.attend_info_is_null  attendCheck: no such lecture for the student that day
//   error.api.wrong_auth_code      attendCheck: auth code does not match the lecture's
//   error.api.invalid_memo         attendCheck: memo does not decrypt to id + device + lno + cno
//   error.api.invalid_beacon       attendCheck: no beacon name or MAC of the lecture sent
//   error.api.attendance_not_time  attendCheck: outside the time window
//   error.api.out_check_not_used   attendCheck: end check on a lecture with out_check_yn N
//   error.api.already_processed    attendCheck: that request type is already recorded
//   error.api.middle_check_no_start attendCheck: half/end before attend
//   msg.api.attend_success         attendCheck: attend recorded as present
//   msg.api.attend_late            attendCheck: attend recorded as late
//   msg.api.half_success           attendCheck: half check recorded
//   msg.api.end_success            attendCheck: end check recorded
// Failure replies carry the code in both "value" and "result_msg_cd", as callers read either.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AttendanceServer {
    /** The IV of every memo (the app's IntroInformation gives the same 16 bytes). */
    public static final String MEMO_IV = "attendance-iv-16";

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    public static final class Account {
        public String id, password, name, studentNo, deptCd, carrierCheck, photo = "", photoName = "", gcmId;
        public boolean approved;
        public final Set<Integer> readNotices = new HashSet<>();
        public final Map<String, String> prefs = new HashMap<>();
    }

    public static final class Lecture {
        public int lectureNo, classNo, lectureType, curWeek, totalWeek;
        public int attendSmin, attendEmin, outSmin, outEmin, laterMin;
        public String name, teacher, room, roomCd, apType, authCode, startGyosi, endGyosi;
        public String attendUseYn, autoAttendYn, outCheckYn, batteryDate, batteryLife;
        /** "HH:mm". */
        public String startTime, endTime;
        /** Weekdays as java.util.Calendar numbers, 1 = Sunday .. 7 = Saturday. */
        public Set<Integer> days = new HashSet<>();
        public List<String> localNames = new ArrayList<>(), macs = new ArrayList<>();
        /** Student numbers taking the lecture; null means every student. */
        public List<String> students;
    }

    /** One student's recorded states for one lecture on one day; 0 = not recorded. */
    public static final class Attendance {
        public int attend, middle, leave;
        public String attendTime, middleTime, leaveTime;
        /** When the record last changed at the server (yyyyMMddHHmmss). */
        String changed;
    }

    static final class Notice {
        int no;
        String type, title, contents, date, fileYn;
    }

    private record Session(String accountId, String androidId) {
    }

    private final String memoKey;
    private int essentialVersion, latestVersion;
    private final List<Object> testBeacons, globalNotices = new ArrayList<>();
    private final Map<String, Map<String, Object>> depts = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Lecture> lectures = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Map<String, Object>> prefDefs = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Attendance> records = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    // ---------------------------------------------------------------- start, stop, public API

    public static AttendanceServer start(int port, Path seedJson) throws IOException {
        AttendanceServer s = new AttendanceServer(Files.readString(seedJson, StandardCharsets.UTF_8));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AttendanceServer s = start(port, Path.of(args.length > 1 ? args[1] : "seed.json"));
        System.out.println(s.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live account (tests may read or change its fields, e.g. approved, password, photo, gcmId, prefs). */
    public synchronized Account account(String id) {
        return accounts.get(id);
    }

    /** The live lecture (tests may change its fields, e.g. laterMin, outCheckYn, authCode). */
    public synchronized Lecture lecture(int lectureNo, int classNo) {
        for (Lecture l : lectures) {
            if (l.lectureNo == lectureNo && l.classNo == classNo) return l;
        }
        return null;
    }

    public synchronized void setLectureTimes(int lectureNo, int classNo, String startHm, String endHm) {
        Lecture l = lecture(lectureNo, classNo);
        l.startTime = LocalTime.parse(startHm).format(HM);
        l.endTime = LocalTime.parse(endHm).format(HM);
    }

    public synchronized void setVersions(int essential, int latest) {
        essentialVersion = essential;
        latestVersion = latest;
    }

    public String memoKey() {
        return memoKey;
    }

    /** The token of the account's current login, or null. */
    public synchronized String tokenOf(String accountId) {
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (e.getValue().accountId.equals(accountId)) return e.getKey();
        }
        return null;
    }

    /** Today's recorded attendance, or null when nothing is recorded. */
    public synchronized Attendance attendance(String studentNo, int lectureNo, int classNo) {
        return attendance(studentNo, lectureNo, classNo, LocalDate.now());
    }

    public synchronized Attendance attendance(String studentNo, int lectureNo, int classNo, LocalDate day) {
        return records.get(recordKey(studentNo, lectureNo, classNo, day));
    }

    /**
     * Every request received at an endpoint, oldest first, as its fields. The endpoint is the last
     * path part, e.g. "attendCheck.do", "ackPush.do"; getInfo is "getInfo.json" with named fields.
     */
    public synchronized List<Map<String, String>> requests(String endpoint) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : requests.getOrDefault(endpoint, List.of())) out.add(new LinkedHashMap<>(r));
        return out;
    }

    // ---------------------------------------------------------------- seed

    @SuppressWarnings("unchecked")
    private AttendanceServer(String seedText) {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(seedText);
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        memoKey = str(seed, "memo_key");
        if (memoKey.getBytes(StandardCharsets.UTF_8).length != 16) throw new IllegalArgumentException("memo_key must be 16 bytes");
        Map<String, Object> versions = (Map<String, Object>) seed.get("versions");
        essentialVersion = num(versions, "essential", 1);
        latestVersion = num(versions, "latest", 1);
        testBeacons = list(seed, "test_beacons");
        for (Object o : list(seed, "departments")) {
            Map<String, Object> d = (Map<String, Object>) o;
            depts.put(str(d, "dept_cd"), obj("dept_cd", str(d, "dept_cd"), "dept_nm", str(d, "dept_nm"),
                    "parent_dept_cd", str(d, "parent_dept_cd")));
        }
        for (Object o : list(seed, "push_prefs")) {
            Map<String, Object> p = (Map<String, Object>) o;
            prefDefs.add(obj("key", str(p, "key"), "is_yn", str(p, "is_yn"), "title", str(p, "title"),
                    "description", str(p, "description")));
        }
        for (Object o : list(seed, "notices")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Notice n = new Notice();
            n.no = num(m, "notify_no", 0);
            n.type = str(m, "notify_type");
            n.title = str(m, "title");
            n.contents = str(m, "contents");
            n.date = now.minusDays(num(m, "days_ago", 0)).format(STAMP);
            n.fileYn = str(m, "file_yn");
            notices.add(n);
        }
        for (Object o : list(seed, "accounts")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Account a = new Account();
            a.id = str(m, "id");
            a.password = str(m, "password");
            a.name = str(m, "name");
            a.studentNo = str(m, "student_no");
            a.deptCd = str(m, "dept_cd");
            a.approved = Boolean.TRUE.equals(m.get("approved"));
            a.carrierCheck = str(m, "carrier_check").isEmpty() ? "N" : str(m, "carrier_check");
            a.photo = str(m, "photo");
            for (Object no : list(m, "read_notices")) a.readNotices.add(((Number) no).intValue());
            accounts.put(a.id, a);
        }
        for (Object o : list(seed, "global_notices")) {
            Map<String, Object> m = (Map<String, Object>) o;
            globalNotices.add(obj("global_notify_no", num(m, "global_notify_no", 0),
                    "global_notify_title", str(m, "title"), "global_notify_contents", str(m, "contents"),
                    "global_notify_start_date", now.plusMinutes(num(m, "start_offset_min", 0)).format(STAMP),
                    "global_notify_end_date", now.plusMinutes(num(m, "end_offset_min", 0)).format(STAMP)));
        }
        int nowMin = now.getHour() * 60 + now.getMinute();
        for (Object o : list(seed, "lectures")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Lecture l = new Lecture();
            l.lectureNo = num(m, "lecture_no", 0);
            l.classNo = num(m, "class_no", 1);
            l.lectureType = num(m, "lecture_type", 1);
            l.curWeek = num(m, "cur_week", 1);
            l.totalWeek = num(m, "total_week", 15);
            l.attendSmin = num(m, "attend_smin", 10);
            l.attendEmin = num(m, "attend_emin", 10);
            l.outSmin = num(m, "out_smin", 10);
            l.outEmin = num(m, "out_emin", 10);
            l.laterMin = num(m, "later_min", 10);
            l.name = str(m, "curriculum_nm");
            l.teacher = str(m, "teacher_nm");
            l.room = str(m, "room_nm");
            l.roomCd = str(m, "room_cd");
            l.apType = str(m, "ap_type");
            l.authCode = str(m, "auth_code");
            l.startGyosi = str(m, "start_gyosi");
            l.endGyosi = str(m, "end_gyosi");
            l.attendUseYn = m.containsKey("attend_use_yn") ? str(m, "attend_use_yn") : "Y";
            l.autoAttendYn = m.containsKey("auto_attend_yn") ? str(m, "auto_attend_yn") : "N";
            l.outCheckYn = m.containsKey("out_check_yn") ? str(m, "out_check_yn") : "Y";
            l.batteryDate = str(m, "battery_date");
            l.batteryLife = str(m, "battery_life");
            for (Object n : list(m, "local_name")) l.localNames.add((String) n);
            for (Object n : list(m, "b_maddr")) l.macs.add((String) n);
            if (m.get("students") != null) {
                l.students = new ArrayList<>();
                for (Object n : list(m, "students")) l.students.add((String) n);
            }
            if (m.containsKey("start_offset_min")) {
                // Relative lecture: today, times counted from the server's start, kept inside today.
                // A lecture later in the day that would run past midnight goes as far before now.
                int offset = num(m, "start_offset_min", 0), duration = num(m, "duration_min", 60);
                if (offset > 0 && nowMin + offset + duration > 23 * 60 + 59) offset = -offset;
                int start = clampMinute(nowMin + offset);
                int end = clampMinute(start + duration);
                l.startTime = LocalTime.of(start / 60, start % 60).format(HM);
                l.endTime = LocalTime.of(end / 60, end % 60).format(HM);
                l.days.add(calendarDay(now.toLocalDate()));
            } else {
                l.startTime = str(m, "start_time");
                l.endTime = str(m, "end_time");
                for (Object d : list(m, "days")) l.days.add(((Number) d).intValue());
            }
            lectures.add(l);
        }
    }

    private static int clampMinute(int m) {
        return Math.max(0, Math.min(23 * 60 + 59, m));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> reply;
            synchronized (this) {
                try {
                    reply = route(path, form(body));
                } catch (IllegalArgumentException | java.time.DateTimeException e) {
                    reply = fail("error.api.invalid_param");
                }
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p) {
        if (path.startsWith("/sacApp2/json/") && path.endsWith("@getInfo.json")) {
            return getInfo(path.substring("/sacApp2/json/".length(), path.length() - "@getInfo.json".length()));
        }
        if (!path.startsWith("/sacApp2/") || path.indexOf('/', 9) >= 0) return null;
        String name = path.substring(9);
        switch (name) {
            case "getToken.do": case "attendCheck.do": case "changePhoto.do": case "accountUpdate.do":
            case "selectDept.do": case "checkAccountId.do": case "accountRegister.do": case "reqSchedule.do":
            case "notifyList.do": case "notifyDetail.do": case "viewUserPref.do": case "saveUserPref.do":
            case "setGcmId.do": case "ackPush.do":
                record(name, p);
                break;
            default:
                return null;
        }
        if (name.equals("getToken.do")) return getToken(p);
        if (name.equals("selectDept.do")) return depts.isEmpty() ? obj("result", 2, "value", List.of()) : ok(new ArrayList<>(depts.values()));
        if (name.equals("checkAccountId.do")) {
            String id = p.getOrDefault("account_id", "");
            return id.isEmpty() ? fail("error.api.invalid_param") : accounts.containsKey(id) ? fail("error.api.duplicated_id") : ok(null);
        }
        if (name.equals("accountRegister.do")) return register(p);
        if (name.equals("ackPush.do")) return p.getOrDefault("notify_no", "").isEmpty() ? fail("error.api.invalid_param") : ok(null);

        Session s = sessions.get(p.getOrDefault("token", ""));
        if (s == null) return fail("error.api.tokeninvalid");
        Account a = accounts.get(s.accountId);
        switch (name) {
            case "attendCheck.do": return attendCheck(p, s, a);
            case "changePhoto.do": return changePhoto(p, a);
            case "accountUpdate.do": return changePassword(p, a);
            case "reqSchedule.do": return schedule(p, a);
            case "notifyList.do": return notifyList(a);
            case "notifyDetail.do": return notifyDetail(p, a);
            case "viewUserPref.do": return viewPrefs(a);
            case "saveUserPref.do": return savePref(p, a);
            default: return setGcmId(p, a);
        }
    }

    private void record(String endpoint, Map<String, String> fields) {
        requests.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(new LinkedHashMap<>(fields));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- endpoints

    private Map<String, Object> getToken(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("account_id", ""));
        String androidId = p.getOrDefault("android_id", "");
        if (a == null || !a.password.equals(p.get("account_pwd"))) return fail("error.api.wrong_password");
        if (!a.approved) return fail("error.api.not_approved");
        if (androidId.isEmpty()) return fail("error.api.invalid_param");
        // One login per account: a new login replaces the account's earlier token and device.
        sessions.values().removeIf(s -> s.accountId.equals(a.id));
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String token = HexFormat.of().formatHex(raw);
        sessions.put(token, new Session(a.id, androidId));
        return ok(obj("token", token, "account_id", a.id, "account_nm", a.name, "student_no", a.studentNo,
                "dept_cd", a.deptCd, "dept_nm", deptName(a.deptCd), "carrier_check", a.carrierCheck));
    }

    private Map<String, Object> getInfo(String param) {
        String[] f = param.split("_", -1);
        String[] names = {"student_no", "user_type", "android_id", "blank", "os_version", "model", "version_code",
                "call_name", "last_update_date", "need_db_upgrade", "locale"};
        Map<String, String> fields = new LinkedHashMap<>();
        for (int k = 0; k < f.length && k < names.length; k++) fields.put(names[k], f[k]);
        record("getInfo.json", fields);
        if (f.length != names.length) return fail("error.api.invalid_param");

        Account a = null;
        for (Account x : accounts.values()) {
            if (x.studentNo.equals(f[0])) a = x;
        }
        if (a == null) return fail("error.api.data_not_found");
        String accountId = a.id;
        if (sessions.values().stream().noneMatch(s -> s.accountId.equals(accountId) && s.androidId.equals(f[2]))) {
            return fail("error.api.incorrect_phone");
        }
        LocalDateTime now = LocalDateTime.now();
        String last = f[8];
        // Y also when one of today's records changed at or after the stamp the phone last downloaded at.
        boolean download = last.length() < 8 || !last.substring(0, 8).equals(now.format(DAY)) || "Y".equals(f[9]);

        List<Object> dayData = new ArrayList<>();
        int seq = 1;
        for (Lecture l : lecturesOn(a, now.toLocalDate())) {
            Attendance r = records.get(recordKey(a.studentNo, l.lectureNo, l.classNo, now.toLocalDate()));
            if (r != null && r.changed.compareTo(last) >= 0) download = true;
            dayData.add(obj("lecture_no", l.lectureNo, "class_no", l.classNo, "seq", seq++,
                    "lecture_type", l.lectureType, "cur_week", l.curWeek, "total_week", l.totalWeek,
                    "curriculum_nm", l.name, "day_week", String.valueOf(calendarDay(now.toLocalDate())),
                    "start_time", l.startTime, "end_time", l.endTime, "room_nm", l.room, "room_cd", l.roomCd,
                    "teacher_nm", l.teacher, "ap_type", l.apType, "battery_date", l.batteryDate,
                    "battery_life", l.batteryLife, "start_gyosi", l.startGyosi, "end_gyosi", l.endGyosi,
                    "attend_use_yn", l.attendUseYn, "auto_attend_yn", l.autoAttendYn, "out_check_yn", l.outCheckYn,
                    "attend_smin", String.valueOf(l.attendSmin), "attend_emin", String.valueOf(l.attendEmin),
                    "out_smin", String.valueOf(l.outSmin), "out_emin", String.valueOf(l.outEmin),
                    "later_min", String.valueOf(l.laterMin),
                    "state_cd_attend", state(r == null ? 0 : r.attend), "state_cd_middle", state(r == null ? 0 : r.middle),
                    "state_cd_leave", state(r == null ? 0 : r.leave), "state_cd_cert", "",
                    "student_no", a.studentNo, "local_name", l.localNames, "b_maddr", l.macs));
        }
        Map<String, Object> version = obj("key", memoKey,
                "essential", obj("version", String.valueOf(essentialVersion)),
                "latest", obj("version", String.valueOf(latestVersion)),
                "m_beacon", testBeacons);
        return obj("result", 1, "version", version,
                "daydownyn", List.of(obj("day_download_yn", download ? "Y" : "N", "curr_time", now.format(STAMP))),
                "daydata", dayData,
                "extendsData", obj("global_notify_value", globalNotices),
                "userData", obj("dept_cd", a.deptCd, "dept_nm", deptName(a.deptCd), "account_photo", a.photo));
    }

    private Map<String, Object> attendCheck(Map<String, String> p, Session s, Account a) {
        String errDate = p.getOrDefault("err_date", "");
        LocalDateTime t = errDate.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(errDate, STAMP);
        int lno = Integer.parseInt(p.getOrDefault("lno", ""));
        int cno = Integer.parseInt(p.getOrDefault("cno", ""));
        int type = Integer.parseInt(p.getOrDefault("attend_request_type", ""));
        if (type < 1 || type > 3) return fail("error.api.invalid_param");
        LocalDate day = t.toLocalDate();
        Lecture l = null;
        for (Lecture x : lecturesOn(a, day)) {
            if (x.lectureNo == lno && x.classNo == cno) l = x;
        }
        if (l == null) return fail("error.api.attend_info_is_null");

        String authCode = p.getOrDefault("auth_code", "");
        if (!authCode.isEmpty()) {
            if (!authCode.equals(l.authCode)) return fail("error.api.wrong_auth_code");
        } else {
            String expected = a.id + s.androidId + l.lectureNo + l.classNo;
            if (!expected.equals(decryptMemo(p.getOrDefault("memo", "")))) return fail("error.api.invalid_memo");
            if (!containsIgnoreCase(l.localNames, p.get("local_name")) && !containsIgnoreCase(l.macs, p.get("bc_maddr40"))
                    && !containsIgnoreCase(l.macs, p.get("bc_maddr30"))) {
                return fail("error.api.invalid_beacon");
            }
        }

        // The windows mirror the app's AttendanceCheckingDialog.checkAttendTimeRangeIsOK.
        LocalDateTime start = LocalDateTime.of(day, LocalTime.parse(l.startTime));
        LocalDateTime end = LocalDateTime.of(day, LocalTime.parse(l.endTime));
        LocalDateTime from = type == 3 ? end.minusMinutes(l.outSmin) : start.minusMinutes(l.attendSmin);
        LocalDateTime to = end.plusMinutes(type == 2 ? l.attendEmin : l.outEmin);
        if (t.isBefore(from) || t.isAfter(to)) return fail("error.api.attendance_not_time");
        if (type == 3 && !"Y".equalsIgnoreCase(l.outCheckYn)) return fail("error.api.out_check_not_used");

        String key = recordKey(a.studentNo, lno, cno, day);
        Attendance r = records.getOrDefault(key, new Attendance());
        int done = type == 1 ? r.attend : type == 2 ? r.middle : r.leave;
        if (done != 0) return fail("error.api.already_processed");
        if (type != 1 && r.attend == 0) return fail("error.api.middle_check_no_start");

        String stamp = t.format(STAMP);
        int result = 1;
        String msg;
        if (type == 1) {
            result = t.isAfter(start.plusMinutes(l.laterMin)) ? 2 : 1;
            r.attend = result;
            r.attendTime = stamp;
            msg = result == 1 ? "msg.api.attend_success" : "msg.api.attend_late";
        } else if (type == 2) {
            r.middle = 1;
            r.middleTime = stamp;
            msg = "msg.api.half_success";
        } else {
            r.leave = 1;
            r.leaveTime = stamp;
            msg = "msg.api.end_success";
        }
        r.changed = LocalDateTime.now().format(STAMP);
        records.put(key, r);
        return obj("result", 1, "value", msg, "attend_type", result, "attend_time", stamp,
                "attend_result_list", List.of(obj("class_no", l.classNo, "attend_type", result)));
    }

    private Map<String, Object> changePhoto(Map<String, String> p, Account a) {
        String photo = bareBase64(p.getOrDefault("account_photo", ""));
        if (photo == null || photo.isEmpty()) return fail("error.api.invalid_param");
        a.photo = photo;
        a.photoName = p.getOrDefault("account_photo_name", "");
        return ok(null);
    }

    private Map<String, Object> changePassword(Map<String, String> p, Account a) {
        String pwd = p.getOrDefault("change_password", "");
        if (pwd.isEmpty()) return fail("error.api.invalid_param");
        a.password = pwd;
        return ok(null);
    }

    private Map<String, Object> register(Map<String, String> p) {
        String id = p.getOrDefault("account_id", "");
        String pwd = p.getOrDefault("account_pwd", "");
        String name = p.getOrDefault("account_nm", "");
        String photo = bareBase64(p.getOrDefault("account_photo", ""));
        if (id.isEmpty() || pwd.isEmpty() || name.isEmpty() || photo == null) return fail("error.api.invalid_param");
        if (accounts.containsKey(id)) return fail("error.api.duplicated_id");
        if (!depts.containsKey(p.getOrDefault("dept_cd", ""))) return fail("error.api.data_not_found");
        long next = 1;
        for (Account x : accounts.values()) {
            if (x.studentNo.matches("\\d{1,18}")) next = Math.max(next, Long.parseLong(x.studentNo) + 1);
        }
        Account a = new Account();
        a.id = id;
        a.password = pwd;
        a.name = name;
        a.studentNo = String.valueOf(next);
        a.deptCd = p.get("dept_cd");
        a.carrierCheck = "N";
        a.photo = photo;
        a.photoName = p.getOrDefault("account_photo_name", "");
        accounts.put(id, a);
        return ok(null);
    }

    private Map<String, Object> schedule(Map<String, String> p, Account a) {
        YearMonth ym = YearMonth.of(Integer.parseInt(p.getOrDefault("year", "")), Integer.parseInt(p.getOrDefault("month", "")));
        List<Object> out = new ArrayList<>();
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            LocalDate day = ym.atDay(d);
            for (Lecture l : lecturesOn(a, day)) {
                out.add(obj("lecture_no", l.lectureNo, "student_no", a.studentNo, "lecture_nm", l.name,
                        "teacher_nm", l.teacher, "room_nm", l.room,
                        "start_time", LocalDateTime.of(day, LocalTime.parse(l.startTime)).format(STAMP),
                        "end_time", LocalDateTime.of(day, LocalTime.parse(l.endTime)).format(STAMP),
                        "lecture_type", l.lectureType, "attend_use_yn", l.attendUseYn, "out_check_yn", l.outCheckYn));
            }
        }
        return obj("result", out.isEmpty() ? 2 : 1, "value", out);
    }

    private Map<String, Object> notifyList(Account a) {
        List<Notice> sorted = new ArrayList<>(notices);
        sorted.sort(Comparator.comparing((Notice n) -> n.date).thenComparingInt(n -> n.no).reversed());
        List<Object> out = new ArrayList<>();
        for (Notice n : sorted) {
            out.add(obj("notify_no", n.no, "read_yn", a.readNotices.contains(n.no) ? 1 : 0, "notify_type", n.type,
                    "notify_title", n.title, "notify_date", n.date, "file_yn", n.fileYn));
        }
        return obj("result", out.isEmpty() ? 2 : 1, "value", out);
    }

    private Map<String, Object> notifyDetail(Map<String, String> p, Account a) {
        int no = Integer.parseInt(p.getOrDefault("notify_no", ""));
        for (Notice n : notices) {
            if (n.no == no) {
                a.readNotices.add(no);
                return ok(obj("notify_title", n.title, "notify_contents", n.contents, "notify_date", n.date));
            }
        }
        return obj("result", 2, "value", "error.api.data_not_found", "result_msg_cd", "error.api.data_not_found");
    }

    private Map<String, Object> viewPrefs(Account a) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : prefDefs) {
            Map<String, Object> row = new LinkedHashMap<>(d);
            row.put("is_yn", a.prefs.getOrDefault((String) d.get("key"), (String) d.get("is_yn")));
            out.add(row);
        }
        return ok(out);
    }

    private Map<String, Object> savePref(Map<String, String> p, Account a) {
        String key = p.getOrDefault("key", "");
        String yn = p.getOrDefault("is_yn", "");
        if (prefDefs.stream().noneMatch(d -> key.equals(d.get("key")))) return fail("error.api.data_not_found");
        if (!yn.equals("Y") && !yn.equals("N")) return fail("error.api.invalid_param");
        a.prefs.put(key, yn);
        return ok(null);
    }

    private Map<String, Object> setGcmId(Map<String, String> p, Account a) {
        String id = p.getOrDefault("gcm_id", "");
        if (id.isEmpty()) return fail("error.api.invalid_param");
        a.gcmId = id;
        return ok(null);
    }

    // ---------------------------------------------------------------- helpers

    private List<Lecture> lecturesOn(Account a, LocalDate day) {
        List<Lecture> out = new ArrayList<>();
        for (Lecture l : lectures) {
            if (l.days.contains(calendarDay(day)) && (l.students == null || l.students.contains(a.studentNo))) out.add(l);
        }
        out.sort(Comparator.comparing((Lecture l) -> l.startTime).thenComparingInt(l -> l.lectureNo));
        return out;
    }

    /** java.util.Calendar's weekday number: 1 = Sunday .. 7 = Saturday. */
    static int calendarDay(LocalDate d) {
        return d.getDayOfWeek().getValue() % 7 + 1;
    }

    private static String recordKey(String studentNo, int lno, int cno, LocalDate day) {
        return studentNo + "|" + lno + "|" + cno + "|" + day.format(DAY);
    }

    private static String state(int v) {
        return v == 0 ? "" : String.valueOf(v);
    }

    private String deptName(String code) {
        Map<String, Object> d = depts.get(code);
        return d == null ? "" : (String) d.get("dept_nm");
    }

    /** The memo's plain text, or null when it is not hex or does not decrypt with the key and IV. */
    private String decryptMemo(String memo) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(memoKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(MEMO_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(HexFormat.of().parseHex(memo)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Strips a "data:<mime>\;base64," prefix and whitespace; null when the rest is not base64. */
    private static String bareBase64(String v) {
        int at = v.indexOf("base64,");
        if (v.startsWith("data:") && at >= 0) v = v.substring(at + "base64,".length());
        v = v.replaceAll("\\s", "");
        try {
            Base64.getDecoder().decode(v);
            return v;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean containsIgnoreCase(List<String> list, String v) {
        if (v == null || v.isEmpty()) return false;
        for (String x : list) {
            if (x.equalsIgnoreCase(v)) return true;
        }
        return false;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object value) {
        return value == null ? obj("result", 1) : obj("result", 1, "value", value);
    }

    private static Map<String, Object> fail(String code) {
        return obj("result", 0, "value", code, "result_msg_cd", code);
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static int num(Map<String, Object> m, String key, int def) {
        Object v = m == null ? null : m.get(key);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }
}
