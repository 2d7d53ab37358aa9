// Stands in for the app's backend: the endpoints of the stub server, working on the Store.
package com.eltelix.stub;

import com.eltelix.stub.StubServer.Req;
import com.eltelix.stub.StubServer.Res;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes.register builds one Routes over a Store, and all() binds its endpoints to the StubServer
 * with on(method, path pattern, handler). Handlers read path groups through r.g and query values
 * through r.q. Handlers look up, add to and remove from the Store's named lists, so later requests
 * see what earlier ones wrote. The ok and fail helpers build the envelope with code, msg, data and
 * total, sns builds the social-service envelope without total, and bytes serves stored files as
 * raw content. A file upload goes through check by md5, then save, which registers or reuses an
 * entry, then one upload call per chunk, whose length must equal the expected chunk size.
 */
final class Routes {
    private static final Pattern RSQL = Pattern.compile("([\\w.]+)(==|!=|=ge=|=le=)(.*)");
    private static final String FS = "/dfs/webservice/api/v1/splittersvc/", MSG = "/edu/api/v1/shortmsgsvc/";
    private final Store st;

    private Routes(Store st) { this.st = st; }

    static void register(StubServer s, Store st) { new Routes(st).all(s); }

    // ---- envelopes and list helpers ----
    static JsonObject ok(JsonArray data, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "ok");
        o.add("data", data);
        o.addProperty("total", total);
        return o;
    }

    static JsonObject ok(JsonArray data) { return ok(data, data.size()); }

    static JsonObject ok1(JsonElement item) { return ok(arr(item)); }

    static JsonObject fail(int code, String msg) {
        JsonObject o = ok(new JsonArray(), 0);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject sns(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonArray arr(JsonElement... es) {
        JsonArray a = new JsonArray();
        for (JsonElement e : es) a.add(e);
        return a;
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, o.has(k) ? o.get(k) : JsonNull.INSTANCE);
        return r;
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** Items whose fields equal each non-empty query parameter of the given names (fields the item lacks are not compared). */
    static List<JsonObject> filter(List<JsonObject> in, Req r, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        next:
        for (JsonObject o : in) {
            for (String k : keys) {
                String v = r.q(k);
                if (v != null && !v.isEmpty() && o.has(k) && !v.equals(s(o, k))) continue next;
            }
            out.add(o);
        }
        return out;
    }

    /** Page of a list: offset is the 1-based page number, limit the page size (default all). */
    static JsonObject paged(List<JsonObject> all, Req r) {
        int limit = Math.max(1, r.qi("limit", Math.max(1, all.size()))), page = Math.max(1, r.qi("offset", 1));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) a.add(all.get(i));
        JsonObject o = ok(a, all.size());
        o.addProperty("offset", page);
        o.addProperty("limit", limit);
        return o;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String date(String f) { return new SimpleDateFormat(f).format(new Date()); }

    JsonObject body(Req r) { return r.json().getAsJsonObject(); }

    JsonObject cls(String id) { return st.find("classes", "classId", id); }

    static Res bytes(Store.FileEntry f) {
        if (f == null) return Res.text(404, "no such file");
        String t = URLConnection.guessContentTypeFromName(f.name);
        return new Res(200, t != null ? t : f.type, f.bytes());
    }

    /** Every value at a dotted path, looking into arrays on the way. */
    static List<String> values(JsonElement e, String[] path, int i, List<String> out) {
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) values(x, path, i, out);
        else if (i == path.length) { if (e.isJsonPrimitive()) out.add(e.getAsString()); }
        else if (e.isJsonObject()) values(e.getAsJsonObject().get(path[i]), path, i + 1, out);
        return out;
    }

    /** The "_s" search filter: terms a==b, a!=b, a=ge=b, a=le=b joined by ';'. */
    static boolean matches(JsonObject o, String filter) {
        if (filter == null) return true;
        for (String term : filter.split(";")) {
            Matcher m = RSQL.matcher(term.trim());
            if (!m.matches()) continue;
            String op = m.group(2), want = m.group(3).trim();
            boolean hit = false;
            for (String v : values(o, m.group(1).split("\\."), 0, new ArrayList<>())) {
                int c = v.compareTo(want);
                hit |= op.equals("==") ? v.equals(want) : op.equals("!=") ? !v.equals(want) : op.equals("=ge=") ? c >= 0 : c <= 0;
            }
            if (!hit) return false;
        }
        return true;
    }

    // ---- users ----
    JsonObject login(String account, String pw) {
        JsonObject u = st.user(account), o = new JsonObject();
        if (u == null || !s(u, "password").equals(pw)) {
            o.addProperty("status", "fail");
            o.addProperty("msg", "wrong account or password");
            return o;
        }
        JsonObject info = u.deepCopy();
        info.remove("password");
        o.addProperty("status", "1");
        o.add("userInfo", info);
        return o;
    }

    JsonObject member(JsonObject u, String nick) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", s(u, "ID"));
        m.addProperty("uname", s(u, "DisplayName"));
        m.addProperty("account", s(u, "Account"));
        m.addProperty("avatar_small", "{base}uc/avatar?uid=" + s(u, "ID") + "&show=1");
        m.addProperty("name", s(u, "RealName"));
        m.addProperty("realname", s(u, "RealName"));
        m.addProperty("qm_uname", nick == null ? "" : nick);
        m.addProperty("sex", s(u, "sex"));
        m.addProperty("user_guid", s(u, "ID"));
        m.addProperty("location", s(u, "location"));
        m.addProperty("email", s(u, "Email"));
        return m;
    }

    JsonObject addressee(String id) {
        JsonObject u = st.userById(id), a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("avatarUrl", "{base}uc/avatar?uid=" + id + "&show=1");
        a.addProperty("realName", u == null ? id : s(u, "RealName"));
        a.addProperty("nickName", u == null ? id : s(u, "DisplayName"));
        a.addProperty("hasService", u != null && u.has("hasService") && u.get("hasService").getAsBoolean());
        return a;
    }

    boolean oauth(Req r) {
        JsonObject o = st.object("oauth");
        return s(o, "token").equals(r.q("oauth_token")) && s(o, "secret").equals(r.q("oauth_token_secret"));
    }

    List<JsonObject> myGroups(String account, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : objs(st.list("snsGroups")))
            if ((type == null || type.isEmpty() || type.equals(s(g, "type"))) && nick(g, account) != null) out.add(g);
        return out;
    }

    /** The member entry of account in group g, or null. */
    static JsonObject nick(JsonObject g, String account) {
        for (JsonObject m : objs(g.getAsJsonArray("members"))) if (s(m, "account").equals(account)) return m;
        return null;
    }

    JsonObject checkinData(JsonObject c) {
        JsonObject d = new JsonObject(), credit = new JsonObject(), sc = new JsonObject(), ex = new JsonObject();
        d.addProperty("ischeck", LocalDate.now().toString().equals(s(c, "lastDate")) ? 1 : 0);
        d.addProperty("con_num", c.get("con_num").getAsInt());
        d.addProperty("total_num", c.get("total_num").getAsInt());
        sc.addProperty("value", c.get("score").getAsInt());
        sc.addProperty("alias", "Wealth");
        ex.addProperty("value", c.get("experience").getAsInt());
        ex.addProperty("alias", "Experience");
        credit.add("score", sc);
        credit.add("experience", ex);
        d.add("credit", credit);
        return d;
    }

    JsonObject saveRes(Req r, String category) {
        JsonObject b = body(r), res = b.deepCopy();
        String id = st.nextId("r");
        res.addProperty("id", id);
        res.addProperty("createDate", date("yyyy-MM-dd HH:mm:ss"));
        res.addProperty("ctime", now());
        res.addProperty("resStatus", "AUDITPASS");
        res.addProperty("viewCount", 0);
        res.addProperty("downloadCount", 0);
        if (!res.has("bigThumbId")) res.addProperty("bigThumbId", s(b, "srcFileId"));
        if (!res.has("createUserName")) res.addProperty("createUserName", s(st.userById(s(b, "createUserId")), "DisplayName"));
        if (category != null && !res.has("resCategorys")) res.add("resCategorys", arr(obj("category", category)));
        st.add("resources", res);
        return ok1(new JsonPrimitive(id));
    }

    static JsonObject obj(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    private void all(StubServer s) {
        // login, user, avatar
        s.on("POST", "/edu/api/v1/mianyang/login/mobile", r -> login(s(body(r), "userId"), s(body(r), "userPw")));
        s.on("GET", "/profile/user/login/(?:mobile/)?([^/]+)/(.*)", r -> login(r.g(1), r.g(2)));
        s.on("GET", "/uc/classandschool/([^/]+)", r -> {
            JsonObject u = st.user(r.g(1)), inner = new JsonObject();
            JsonArray rows = new JsonArray();
            if (u == null) return sns(0, "no such user", inner);
            for (JsonObject c : objs(st.list("classes"))) {
                JsonArray codes = c.getAsJsonObject("teachers").getAsJsonArray(r.g(1));
                if (codes == null) continue;
                JsonObject row = new JsonObject(), school = st.find("schools", "schoolId", s(c, "schoolId"));
                JsonArray subj = new JsonArray();
                for (JsonElement code : codes) {
                    JsonObject x = new JsonObject();
                    x.addProperty("subject_code", code.getAsString());
                    x.addProperty("subject_name", s(st.find("subjects", "subjectCode", code.getAsString()), "subjectName"));
                    subj.add(x);
                }
                row.addProperty("class_id", s(c, "classId"));
                row.addProperty("school_id", s(c, "schoolId"));
                row.addProperty("school_name", s(school, "schoolName"));
                row.addProperty("name", s(c, "name"));
                row.addProperty("class_grade", s(c, "grade"));
                row.addProperty("class_phase", s(c, "phase"));
                row.add("teach_subject", subj);
                row.addProperty("uid", s(u, "ID"));
                rows.add(row);
            }
            inner.add("data", rows);
            return sns(1, "ok", inner);
        });
        s.on("GET", "/uc/person/([^/]+)", r -> {
            JsonObject u = st.user(r.g(1)), o = new JsonObject();
            if (u == null) return Res.text(404, "no such user");
            o.add("getUserByResult", pick(u, "ID", "Account", "Email", "DisplayName", "Mobile", "Platform"));
            return o;
        });
        s.on("GET", "/uc/avatar/default.png", r -> bytes(st.file("default-avatar")));
        s.on("GET", "/uc/avatar", r -> {
            JsonObject u = r.q("uid") != null ? st.userById(r.q("uid")) : st.user(r.q("account"));
            if (u == null) return Res.text(404, "no such user");
            if ("1".equals(r.q("show"))) return bytes(st.file(u.has("avatarFileId") ? s(u, "avatarFileId") : "default-avatar"));
            return r.base + "uc/avatar?uid=" + s(u, "ID") + "&show=1";
        });
        s.on("POST", "/edu/api/v1/uploadres/saveuseravatar/([^/]+)/([^/]+)", r -> {
            JsonObject u = st.userById(r.g(1));
            if (u == null || st.file(r.g(2)) == null) return fail(404, u == null ? "no such user" : "no such file");
            u.addProperty("avatarFileId", r.g(2));
            return ok(new JsonArray());
        });
        s.on("GET", "/sns/api/CheckIn/(getCheckInfo|setCheckInfo)", r -> {
            if (!oauth(r)) return sns(0, "invalid oauth token", null);
            String acct = r.q("account");
            if (st.user(acct) == null) return sns(0, "no such user", null);
            JsonObject c = st.find("checkins", "account", acct);
            if (c == null) {
                c = st.add("checkins", obj("account", acct));
                for (String k : new String[] {"con_num", "total_num", "score", "experience"}) c.addProperty(k, 0);
            }
            if (r.g(1).equals("setCheckInfo")) {
                String today = LocalDate.now().toString();
                if (today.equals(s(c, "lastDate"))) return sns(0, "already checked in today", null);
                boolean streak = LocalDate.now().minusDays(1).toString().equals(s(c, "lastDate"));
                c.addProperty("con_num", streak ? c.get("con_num").getAsInt() + 1 : 1);
                c.addProperty("total_num", c.get("total_num").getAsInt() + 1);
                c.addProperty("score", c.get("score").getAsInt() + 5);
                c.addProperty("experience", c.get("experience").getAsInt() + 10);
                c.addProperty("lastDate", today);
            }
            return sns(1, "ok", checkinData(c));
        });
        s.on("GET", "/edu/api/v1/servicesvc/buy", r -> ok(toArr(filter(objs(st.list("services")), r, "userId", "studentId"))));
        s.on("GET", "/edu/api/v1/modulesvc/config/([^/]+)", r -> {
            JsonObject school = st.find("schools", "schoolId", r.g(1)), cfg = st.object("moduleConfig");
            if (school == null) return fail(404, "no such school");
            List<JsonObject> mods = new ArrayList<>();
            for (JsonObject m : objs(cfg.getAsJsonArray("modules")))
                if (s(m, "schoolId").equals(r.g(1)) || s(m, "schoolId").isEmpty() && s(m, "city").equals(s(school, "city"))) mods.add(m);
            JsonObject o = ok(toArr(mods));
            o.addProperty("offset", 1);
            o.addProperty("limit", mods.size());
            o.addProperty("applicationCode", cfg.get("applicationCode").getAsInt());
            return o;
        });
        s.on("GET", "/edu/api/v1/modulesvc/icon/(.+)", r -> bytes(st.file(r.g(1))));

        // classes, subjects, catalogs, group nickname
        s.on("GET", "/edu/api/v1/classsvc/classes/members/([^/]+)", r -> {
            JsonObject c = cls(r.g(1));
            return c == null ? fail(404, "no such class") : ok(c.getAsJsonArray("students"));
        });
        s.on("GET", "/edu/api/v1/subjectsvc/subjects/byteacher/([^/]+)", r -> {
            String acct = s(st.userById(r.g(1)), "Account");
            Map<String, JsonObject> bySubject = new LinkedHashMap<>();
            for (JsonObject c : objs(st.list("classes"))) {
                JsonArray codes = c.getAsJsonObject("teachers").getAsJsonArray(acct);
                if (codes != null) for (JsonElement code : codes) {
                    JsonObject sub = st.find("subjects", "subjectCode", code.getAsString());
                    JsonObject hs = bySubject.computeIfAbsent(code.getAsString(), k -> {
                        JsonObject x = pick(sub, "subjectId", "subjectName", "subjectCode");
                        x.add("classList", new JsonArray());
                        return x;
                    });
                    JsonObject ci = obj("classId", s(c, "classId"));
                    ci.addProperty("className", s(c, "name"));
                    hs.getAsJsonArray("classList").add(ci);
                }
            }
            return ok(toArr(new ArrayList<>(bySubject.values())));
        });
        s.on("GET", "/edu/api/v1/syncressvc/mobile/catalogs/([^/]+)/([^/]+)", r -> {
            JsonObject c = cls(r.g(1));
            if (c == null) return fail(404, "no such class");
            JsonArray out = new JsonArray();
            for (JsonElement bid : c.getAsJsonArray("bookIds")) {
                JsonObject b = st.find("books", "id", bid.getAsString());
                JsonObject x = obj("bookName", s(b, "name")), sched = new JsonObject();
                x.addProperty("bookId", s(b, "id"));
                JsonArray cats = new JsonArray();
                for (JsonObject u : objs(b.getAsJsonArray("catalogs"))) {
                    JsonObject cu = catalog(u, s(b, "id"));
                    JsonArray ch = new JsonArray();
                    for (JsonObject l : objs(u.getAsJsonArray("children"))) ch.add(catalog(l, s(b, "id")));
                    cu.add("children", ch);
                    cats.add(cu);
                    if (!sched.has("unit")) {
                        sched.addProperty("unit", s(u, "id"));
                        sched.addProperty("lesson", ch.size() > 0 ? s(ch.get(0).getAsJsonObject(), "unitLessonId") : "");
                    }
                }
                x.add("classSchedule", c.has("schedule") ? c.get("schedule") : sched);
                x.add("catalogs", cats);
                out.add(x);
            }
            return ok(out);
        });
        s.on("PUT", "/edu/api/v1/quansvc/quan/name", r -> {
            JsonObject b = body(r), g = st.find("snsGroups", "id", s(b, "gid"));
            JsonObject m = g == null ? null : nick(g, s(st.userById(s(b, "uid")), "Account"));
            if (m == null) return fail(404, "not a member of this group");
            m.addProperty("nick", s(b, "name"));
            return fail(200, "nickname changed");
        });

        // attendance
        s.on("GET", "/edu/api/v2/attendtimesvc/times/school/([^/]+)", r ->
                ok(toArr(filter(objs(st.list("attendTimes")), withQ(r, "schoolId", r.g(1)), "schoolId"))));
        s.on("GET", "/edu/api/v1/attendrecordsvc/records/mobilestudents", r -> {
            JsonObject c = cls(r.q("classId"));
            if (c == null) return fail(404, "no such class");
            JsonArray out = new JsonArray();
            boolean taken = false; // a day on which no attendance was taken for the class has no rows
            for (JsonObject rec : objs(st.list("attendRecords")))
                taken |= s(rec, "classId").equals(r.q("classId")) && s(rec, "attendanceDate").equals(r.q("startDate"));
            if (taken) for (JsonObject stu : objs(c.getAsJsonArray("students"))) {
                JsonObject x = obj("studentName", s(stu, "realname"));
                x.addProperty("uid", s(stu, "uid"));
                JsonArray res = new JsonArray();
                for (JsonObject t : objs(st.list("attendTimes"))) {
                    if (!s(t, "schoolId").equals(s(c, "schoolId"))) continue;
                    JsonObject rec = record(s(stu, "uid"), r.q("startDate"), s(t, "id"));
                    JsonObject a = new JsonObject();
                    a.addProperty("result", rec == null ? 4 : rec.get("result").getAsInt());
                    a.addProperty("punctualTime", rec == null ? "" : s(rec, "punctualTime"));
                    a.addProperty("attendanceTimeId", s(t, "id"));
                    a.addProperty("inOutFlag", t.get("inOutFlag").getAsInt());
                    res.add(a);
                }
                x.add("attendanceResult", res);
                out.add(x);
            }
            return ok(out);
        });
        s.on("GET", "/edu/api/v1/attendrecordsvc/mobile/class/statistics", r -> {
            int[] n = new int[5];
            for (JsonObject rec : objs(st.list("attendRecords")))
                if (s(rec, "classId").equals(r.q("classId")) && s(rec, "attendanceDate").equals(r.q("date"))) n[rec.get("result").getAsInt()]++;
            JsonObject x = new JsonObject();
            x.addProperty("normalCount", n[0]);
            x.addProperty("arriveLateCount", n[1]);
            x.addProperty("leaveEarlyCount", n[2]);
            return ok1(x);
        });
        s.on("POST", "/edu/api/v1/attendrecordsvc/records/manual", r -> {
            JsonArray in = r.json().getAsJsonArray();
            for (JsonObject a : objs(in)) {
                JsonObject old = record(s(a, "uid"), s(a, "attendanceDate"), s(a, "attendanceTimeId"));
                if (old != null) st.list("attendRecords").remove(old);
                JsonObject rec = a.deepCopy();
                rec.addProperty("punctualTime", "");
                rec.addProperty("manual", true);
                st.add("attendRecords", rec);
            }
            return ok(new JsonArray(), in.size());
        });

        // homework
        s.on("POST", "/edu/api/v1/homeworksvc/homework", r -> {
            JsonObject hw = body(r).deepCopy();
            if (s(hw, "classId").isEmpty() || s(hw, "uid").isEmpty()) return fail(400, "classId and uid are required");
            hw.addProperty("id", st.nextId("hw"));
            hw.addProperty("ctime", now());
            st.add("homeworks", hw);
            return ok1(hw.get("id"));
        });
        s.on("GET", "/edu/api/v1/hwfeedbacksvc/feedback/byteacher", r ->
                ok(toArr(filter(objs(st.list("feedbacks")), r, "homeworkId", "studentUid"))));
        s.on("POST", "/edu/api/v1/hwfeedbacksvc/feedback/comment/([^/]+)/([^/]+)", r -> {
            JsonObject fb = st.find("feedbacks", "id", r.g(1));
            if (fb == null) return fail(404, "no such feedback");
            fb.addProperty("comment", r.q("comment", ""));
            fb.addProperty("score", r.qi("score", 0));
            fb.addProperty("commentUid", r.g(2));
            fb.addProperty("lastModifyAt", now());
            return ok1(fb);
        });

        // scores
        s.on("GET", "/edu/api/v1/scorequerysvc/mobile/class/statistic", r -> {
            JsonObject e = exam(r.q("examId"), r.q("classId"));
            if (e == null) return fail(404, "no such exam");
            JsonObject x = pick(e, "examName", "beginDate");
            x.addProperty("className", s(cls(s(e, "classId")), "name"));
            List<JsonObject> sc = objs(e.getAsJsonArray("scores"));
            x.addProperty("totalNum", sc.size());
            x.addProperty("avg", round(sc.stream().mapToDouble(this::total).average().orElse(0)));
            JsonArray list = new JsonArray();
            for (String sub : subjects(sc)) {
                double[] v = sc.stream().filter(o -> o.has(sub)).mapToDouble(o -> o.get(sub).getAsDouble()).toArray();
                JsonObject y = obj("subjectName", sub);
                y.addProperty("num", v.length);
                y.addProperty("max", java.util.Arrays.stream(v).max().orElse(0));
                y.addProperty("min", java.util.Arrays.stream(v).min().orElse(0));
                y.addProperty("avg", round(java.util.Arrays.stream(v).average().orElse(0)));
                y.addProperty("excellentScale", round(java.util.Arrays.stream(v).filter(d -> d >= 85).count() / (double) v.length));
                y.addProperty("passScale", round(java.util.Arrays.stream(v).filter(d -> d >= 60).count() / (double) v.length));
                list.add(y);
            }
            x.add("list", list);
            return ok1(x);
        });
        s.on("GET", "/edu/api/v1/scorequerysvc/mobile/class/totalscores/statistic", r -> {
            JsonObject e = exam(r.q("examId"), r.q("classId"));
            if (e == null) return fail(404, "no such exam");
            List<JsonObject> sc = objs(e.getAsJsonArray("scores"));
            int full = 100 * subjects(sc).size(), step = full / 5;
            JsonArray list = new JsonArray();
            for (int lo = 0; lo < full; lo += step) {
                final int a = lo, b = lo + step;
                JsonObject y = obj("interval", a + "-" + b);
                y.addProperty("count", sc.stream().filter(o -> total(o) >= a && (total(o) < b || b >= full)).count());
                list.add(y);
            }
            return ok1(objEl("list", list));
        });
        s.on("GET", "/edu/api/v1/scorequerysvc/mobile/class/growup/statistic", r -> {
            List<JsonObject> exams = filter(objs(st.list("exams")), r, "classId");
            exams.sort(Comparator.comparing(o -> s(o, "beginDate")));
            JsonArray list = new JsonArray();
            double prev = Double.NaN;
            for (JsonObject e : exams) {
                double avg = objs(e.getAsJsonArray("scores")).stream().mapToDouble(this::total).average().orElse(0);
                JsonObject y = obj("examName", s(e, "examName"));
                y.addProperty("diff", Double.isNaN(prev) ? 0 : (int) Math.round(avg - prev));
                list.add(y);
                prev = avg;
            }
            return ok1(objEl("list", list));
        });
        s.on("GET", "/edu/api/v1/scorequerysvc/class/score/([^/]+)/([^/]+)", r -> {
            JsonObject e = exam(r.g(1), r.g(2));
            if (e == null) return fail(404, "no such exam");
            List<JsonObject> sc = objs(e.getAsJsonArray("scores"));
            JsonArray tables = new JsonArray();
            for (JsonObject o : sc) {
                JsonObject y = obj("student_name", s(o, "student_name"));
                y.addProperty("total", total(o));
                JsonArray subs = new JsonArray();
                for (String sub : subjects(sc)) {
                    JsonObject z = obj("subjectName", sub);
                    z.add("subjectScore", o.has(sub) ? o.get(sub) : JsonNull.INSTANCE);
                    subs.add(z);
                }
                y.add("subjectScores", subs);
                tables.add(y);
            }
            return ok1(objEl("examScoreTables", tables));
        });

        // notices, weibo, attachments, votes, photos
        s.on("POST", "/edu/api/v1/noticesvc/class/send", r -> store(r, "notices", "n", "uid", "classId", "content"));
        s.on("GET", "/sns/api/weibo/publish", r -> {
            if (!oauth(r)) return sns(0, "invalid oauth token", null);
            if (st.user(r.q("account")) == null || r.q("content", "").isEmpty()) return sns(0, "account and content are required", null);
            JsonObject w = new JsonObject();
            w.addProperty("id", st.nextId("w"));
            for (String k : new String[] {"account", "content", "type", "attach_id", "from"}) w.addProperty(k, r.q(k, ""));
            w.addProperty("ctime", now());
            st.add("weibos", w);
            return sns(1, "ok", w);
        });
        s.on("POST", "/edu/api/v1/uploadres/saveattach", r -> {
            if (st.file(r.q("fileId")) == null) return fail(404, "no such file");
            JsonObject a = obj("attach_id", st.nextId("a"));
            a.addProperty("fileId", r.q("fileId"));
            a.addProperty("account", r.q("account", ""));
            st.add("attaches", a);
            return ok1(a);
        });
        s.on("POST", "/edu/api/v2/votesvc/votes", r -> store(r, "votes", "v", "uid", "title", "voteOpts"));
        s.on("POST", "/edu/api/v1/photosvc/photos", r -> {
            JsonArray in = r.json().getAsJsonArray();
            for (JsonObject p : objs(in)) {
                if (st.find("albums", "albumId", s(p, "albumId")) == null) return fail(404, "no such album " + s(p, "albumId"));
                if (st.file(s(p, "mongodbId")) == null) return fail(404, "no such file " + s(p, "mongodbId"));
                st.add("photos", p.deepCopy());
            }
            return ok(new JsonArray(), in.size());
        });

        // resources, books, lesson plans
        s.on("POST", "/reslib/api/v1/ressvc/reses/saveres", r -> saveRes(r, null));
        s.on("POST", "/reslib/api/v1/ressvc/reses/savefeedbackres", r -> saveRes(r, "FEEDBACK"));
        s.on("POST", "/reslib/api/v1/ressvc/reses/saveweike", r -> saveRes(r, "SMALLCLASS"));
        s.on("GET", "/reslib/api/v1/search/resources", r -> {
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject o : objs(st.list("resources"))) if (matches(o, r.q("_s"))) hits.add(o);
            hits.sort(Comparator.comparing((JsonObject o) -> s(o, "createDate")).reversed());
            return paged(hits, r);
        });
        s.on("GET", "/reslib/api/down/v1/downloadres/(?:bigthumb|file)/(.+)", r -> bytes(st.file(r.g(1))));
        s.on("GET", FS + "download/(.+)", r -> bytes(st.file(r.g(1))));
        s.on("GET", "/reslib/api/v1/syncresbooksvc/books/pages/(.+)", r -> {
            JsonObject b = st.find("books", "id", r.g(1));
            if (b == null) return fail(404, "no such book");
            JsonArray out = new JsonArray();
            for (JsonElement p : b.getAsJsonArray("pages")) out.add(obj("srcFileId", p.getAsString()));
            return ok(out);
        });
        s.on("GET", "/reslib/api/v2/syncbooksvc/books/search", r -> {
            JsonObject o = paged(filter(objs(st.list("books")), r, "status", "phase", "grade", "term", "subjectCode", "bookVersion"), r);
            if (o.get("total").getAsInt() == 0) { o.addProperty("code", 404); o.addProperty("msg", "no books"); }
            return o;
        });
        s.on("GET", "/reslib/api/v2/syncbooksvc/mobile/books/search", r -> paged(objs(st.list("books")), r));
        s.on("GET", "/reslib/api/v2/bookversionsvc/bookversions", r -> paged(objs(st.list("bookVersions")), r));
        s.on("GET", "/reslib/api/v1/syncresbooksvc/books/categorys", r -> {
            JsonObject b = st.find("books", "id", r.q("bookId"));
            if (b == null) return fail(404, "no such book");
            JsonArray out = new JsonArray();
            for (JsonObject u : objs(b.getAsJsonArray("catalogs"))) {
                JsonObject x = pick(u, "id", "name");
                x.addProperty("bookId", s(b, "id"));
                JsonArray ch = new JsonArray();
                for (JsonObject l : objs(u.getAsJsonArray("children"))) {
                    JsonObject y = pick(l, "id", "name");
                    y.addProperty("bookId", s(b, "id"));
                    ch.add(y);
                }
                x.add("children", ch);
                out.add(x);
            }
            return ok(out);
        });
        s.on("GET", "/edu/api/v1/beikesvc/mobile/beikes", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : filter(objs(st.list("lessonPlans")), r, "uid"))
                out.add(pick(b, "id", "lessonPeriodName", "unitName", "lessonName", "gradeName", "subjectName", "ctime"));
            return paged(out, r);
        });
        s.on("GET", "/edu/api/v1/beikesvc/mobile/beike/detail/(.+)", r -> {
            JsonObject b = st.find("lessonPlans", "id", r.g(1));
            return b == null ? fail(404, "no such lesson plan") : ok1(pick(b, "etextbookList", "coursewareList", "exercisesList", "smallclassList"));
        });

        // open courses and comments
        s.on("GET", "/reslib/api/v1/course/opencourses/today", r -> {
            List<JsonObject> today = new ArrayList<>();
            for (JsonObject c : filter(objs(st.list("liveCourses")), r, "isLive", "phase", "subjectCode", "grade", "term", "bookVersion"))
                if (Instant.ofEpochSecond(c.get("startTime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now())) today.add(c);
            return paged(today, r);
        });
        s.on("GET", "/reslib/api/v1/course/unicastcourses", r ->
                paged(filter(objs(st.list("unicastCourses")), r, "phase", "subjectCode", "grade", "term", "bookVersion"), r));
        s.on("GET", "/reslib/api/v1/course/prevuecourse", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : filter(objs(st.list("prevueCourses")), r, "phase", "subjectCode", "grade", "term", "bookVersion")) {
                if (c.get("startTime").getAsLong() <= now()) continue; // started: no longer upcoming
                JsonObject x = c.deepCopy();
                JsonObject app = application(s(c, "id"), r.q("applyUid"));
                x.add("applyCourseId", app == null ? JsonNull.INSTANCE : app.get("id"));
                out.add(x);
            }
            return paged(out, r);
        });
        s.on("POST", "/reslib/api/v1/course/applycourse", r -> {
            JsonObject b = body(r);
            if (st.find("prevueCourses", "id", s(b, "courseId")) == null) return fail(404, "no such course");
            if (application(s(b, "courseId"), s(b, "applyUid")) != null) return fail(400, "already applied");
            JsonObject app = pick(b, "courseId", "applyUid", "applyDesc");
            app.addProperty("id", st.nextId("ap"));
            app.addProperty("ctime", now());
            st.add("applications", app);
            return ok1(obj("id", s(app, "id")));
        });
        s.on("POST", "/reslib/api/v1/course/revokecourse/([^/]+)", r -> {
            JsonObject app = st.find("applications", "id", r.g(1));
            if (app == null) return fail(404, "no such application");
            st.list("applications").remove(app);
            return fail(200, "revoked");
        });
        s.on("GET", "/reslib/api/v1/course/schools", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject sc : filter(objs(st.list("schools")), r, "province", "city", "area")) out.add(pick(sc, "schoolName", "schoolId"));
            return ok(out);
        });
        s.on("GET", "/reslib/api/v1/course/course/([^/]+)", r -> course("liveCourses", r.g(1)));
        s.on("GET", "/reslib/api/v1/course/unicastcourses/([^/]+)", r -> course("unicastCourses", r.g(1)));
        s.on("GET", "/reslib/api/v1/ressvc/reses/([^/]+)/([^/]+)", r -> {
            JsonObject res = st.find("resources", "id", r.g(1));
            if (res == null) return fail(404, "no such resource");
            res.addProperty("viewCount", res.has("viewCount") ? res.get("viewCount").getAsInt() + 1 : 1);
            return ok1(res);
        });
        s.on("POST", "/reslib/api/down/v1/downloadres/coursecomment/upload", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("success", r.body.length > 0);
            if (r.body.length == 0) return o;
            String id = r.q("commentId", st.nextId("cm")), type = r.q("type", "content");
            JsonObject media = st.find("commentMedia", "id", id);
            if (media == null) media = st.add("commentMedia", obj("id", id));
            Store.FileEntry f = st.putFile(null, id + "-" + type, r.body);
            media.addProperty(type, f.id);
            o.addProperty("commentId", id);
            o.addProperty("fileId", f.id);
            return o;
        });
        s.on("POST", "/reslib/api/v2/coursecommentsvc/save", r -> {
            JsonObject c = body(r).deepCopy(), media = st.find("commentMedia", "id", s(c, "id"));
            if (s(c, "id").isEmpty()) c.addProperty("id", st.nextId("cm"));
            if (media != null && media.has("content")) c.addProperty("mediaURL", "{base}" + FS.substring(1) + "download/" + s(media, "content"));
            if (media != null && media.has("thumb")) c.addProperty("thumbURL", "{base}" + FS.substring(1) + "download/" + s(media, "thumb"));
            c.addProperty("addTime", System.currentTimeMillis());
            c.addProperty("replyCount", 0);
            st.add("comments", c);
            return ok1(c.get("id"));
        });
        s.on("GET", "/reslib/api/v2/coursecommentsvc/comments", r -> paged(filter(objs(st.list("comments")), r, "courseId"), r));

        // social service
        s.on("GET", "/sns/api/group/(myGroup|getMyQun)", r -> {
            if (!oauth(r)) return sns(0, "invalid oauth token", null);
            JsonArray out = new JsonArray();
            for (JsonObject g : myGroups(r.q("account"), r.q("type"))) {
                if (!s(g, "name").contains(r.q("k", ""))) continue;
                JsonObject x = pick(g, "id", "name", "logo", "type");
                x.add("title", g.get("name"));
                out.add(x);
            }
            return sns(1, "ok", r.g(1).equals("myGroup") ? objEl("data", out) : out);
        });
        s.on("GET", "/sns/api/group/myGroupMember", r -> {
            if (!oauth(r)) return sns(0, "invalid oauth token", null);
            JsonObject g = st.find("snsGroups", "id", r.q("gid"));
            if (g == null || nick(g, r.q("account")) == null) return sns(0, "not a member of this group", null);
            JsonArray parent = new JsonArray(), teacher = new JsonArray(), all = new JsonArray(), child = new JsonArray();
            for (JsonObject m : objs(g.getAsJsonArray("members"))) {
                JsonObject x = member(st.user(s(m, "account")), s(m, "nick"));
                all.add(x);
                ("parent".equals(s(m, "role")) ? parent : teacher).add(x);
            }
            JsonObject c = cls(s(g, "classId"));
            if (c != null) for (JsonObject stu : objs(c.getAsJsonArray("students"))) {
                JsonObject x = obj("uid", s(stu, "uid"));
                for (String k : new String[] {"uname", "name"}) x.addProperty(k, s(stu, "realname"));
                for (String k : new String[] {"account", "user_guid"}) x.addProperty(k, s(stu, "uid"));
                for (String k : new String[] {"avatar_small", "qm_uname", "sex"}) x.addProperty(k, "");
                child.add(x);
            }
            JsonObject d = new JsonObject();
            d.addProperty("type", g.get("type").getAsInt());
            d.add("parent", parent);
            d.add("teacher", teacher);
            d.add("data", all);
            d.add("child", child);
            JsonObject o = sns(1, "ok", d);
            o.add("child", child);
            return o;
        });
        s.on("GET", "/sns/api/search/user", r -> {
            if (!oauth(r)) return sns(0, "invalid oauth token", null);
            String k = r.q("keyword", "").toLowerCase();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject u : objs(st.list("users")))
                if ((s(u, "Account") + " " + s(u, "DisplayName") + " " + s(u, "RealName")).toLowerCase().contains(k)) hits.add(member(u, null));
            int limit = Math.max(1, r.qi("limit", 20)), page = Math.max(1, r.qi("page", 1));
            JsonObject d = objEl("data", paged(hits, withQ(withQ(r, "offset", "" + page), "limit", "" + limit)).get("data"));
            d.addProperty("totalPages", (hits.size() + limit - 1) / limit);
            d.addProperty("nowPage", page);
            return sns(1, "ok", d);
        });
        s.on("GET", "/sns/api/user/(visitors|followers|followings)", r -> {
            if (!oauth(r)) return sns(0, "invalid oauth token", null);
            String acct = r.q("account"), kind = r.g(1);
            if (st.user(acct) == null) return sns(0, "no such user", null);
            JsonArray out = new JsonArray();
            for (JsonObject f : objs(st.list(kind.equals("visitors") ? "visitors" : "follows"))) {
                String other = kind.equals("visitors") ? (s(f, "account").equals(acct) ? s(f, "visitor") : null)
                        : kind.equals("followers") ? (s(f, "to").equals(acct) ? s(f, "from") : null)
                        : (s(f, "from").equals(acct) ? s(f, "to") : null);
                JsonObject u = other == null ? null : st.user(other);
                if (u == null) continue;
                JsonObject m = member(u, null);
                m.add("ctime", f.has("time") ? f.get("time") : new JsonPrimitive(0));
                out.add(m);
            }
            return sns(1, "ok", out);
        });

        // short messages
        s.on("GET", MSG + "(teacher|parent)groups", r -> {
            String acct = s(st.userById(r.q("uid")), "Account");
            JsonArray out = new JsonArray();
            for (JsonObject g : filter(objs(st.list("msgGroups")), withQ(r, "type", r.g(1)), "schoolId", "type")) {
                JsonObject c = cls(s(g, "classId"));
                if (c != null && !c.getAsJsonObject("teachers").has(acct)) continue;
                out.add(c == null ? pick(g, "id", "name") : classGroup(g));
            }
            return ok(out);
        });
        s.on("GET", MSG + "teachers", r -> members(st.find("msgGroups", "id", r.q("groupId"))));
        s.on("GET", MSG + "parents/([^/]+)", r -> members(st.find("msgGroups", "id", r.g(1))));
        s.on("GET", MSG + "grades", r -> ok(toArr(filter(objs(st.list("grades")), r, "schoolId"))));
        s.on("POST", MSG + "send", r -> {
            JsonObject m = body(r).deepCopy();
            if (s(m, "content").isEmpty() || s(m, "receiver").isEmpty()) return fail(400, "content and receiver are required");
            StringBuilder names = new StringBuilder();
            for (String id : s(m, "receiver").split(",")) {
                JsonObject u = st.userById(id), g = st.find("grades", "id", id);
                names.append(names.length() > 0 ? "," : "").append(u != null ? s(u, "RealName") : g != null ? s(g, "realName") : id);
            }
            m.addProperty("id", st.nextId("m"));
            m.addProperty("createTime", now());
            m.addProperty("fullReceiver", names.toString());
            st.add("shortMsgs", m);
            JsonObject o = ok1(m.get("id"));
            o.addProperty("msg", "message sent");
            return o;
        });
        s.on("GET", MSG + "msgs", r -> {
            List<JsonObject> l = filter(objs(st.list("shortMsgs")), r, "createUser");
            java.util.Collections.reverse(l); // newest first within the same second
            l.sort(Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong()).reversed());
            return paged(l, r);
        });
        s.on("GET", MSG + "msgs/([^/]+)", r -> {
            JsonObject m = st.find("shortMsgs", "id", r.g(1));
            return m == null ? fail(404, "no such message") : ok1(m);
        });

        // push registration
        s.on("POST", "/push/device/(register|unregister)", r -> {
            JsonObject b = body(r);
            for (JsonObject d : objs(st.list("devices")))
                if (s(d, "userId").equals(s(b, "userId")) && s(d, "channelId").equals(s(b, "channelId"))) st.list("devices").remove(d);
            if (r.g(1).equals("register")) st.add("devices", b.deepCopy());
            return fail(200, r.g(1) + "ed");
        });

        // chunked file service
        s.on("GET", FS + "check/([^/]+)", r -> {
            Store.FileEntry f = st.fileByMd5(r.g(1));
            JsonObject o = new JsonObject();
            o.addProperty("success", f != null);
            o.addProperty("finished", f != null && f.finished());
            o.addProperty("fileId", f == null ? "" : f.id);
            o.addProperty("chunkSize", f == null ? st.chunkSize : f.chunkSize);
            o.add("chunkNoList", f == null ? new JsonArray() : f.chunkNos());
            return o;
        });
        s.on("POST", FS + "save", r -> {
            JsonObject o = new JsonObject();
            long size;
            try { size = Long.parseLong(r.q("fileSize", "-1")); } catch (NumberFormatException e) { size = -1; }
            boolean good = size >= 0 && !r.q("md5", "").isEmpty() && !r.q("fileName", "").isEmpty();
            o.addProperty("success", good);
            if (good) {
                Store.FileEntry f = st.fileByMd5(r.q("md5"));
                o.addProperty("fileId", (f != null && f.size == size ? f : st.register(r.q("fileName"), r.q("md5"), size)).id);
            }
            return o;
        });
        s.on("*", FS + "upload/([^/]+)/(\\d+)", r -> {
            Store.FileEntry f = st.file(r.g(1));
            int i = Integer.parseInt(r.g(2));
            JsonObject o = new JsonObject();
            long expect = f == null ? -1 : Math.min(f.chunkSize, f.size - (long) i * f.chunkSize);
            boolean good = f != null && i < f.chunkCount() && r.body.length == expect;
            if (good) synchronized (f) { f.chunks.put(i, r.body); }
            o.addProperty("success", good);
            o.addProperty("fileId", f == null ? r.g(1) : f.id);
            o.addProperty("finished", f != null && f.finished());
            if (!good) o.addProperty("msg", f == null ? "no such file" : "bad chunk " + i);
            return o;
        });
    }

    // ---- small helpers used by the routes ----
    static JsonArray toArr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonObject objEl(String k, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(k, v);
        return o;
    }

    static Req withQ(Req r, String k, String v) {
        Req c = new Req();
        c.q.putAll(r.q);
        c.q.put(k, v);
        return c;
    }

    static JsonObject catalog(JsonObject u, String bookId) {
        JsonObject x = obj("unitLessonName", s(u, "name"));
        x.addProperty("unitLessonId", s(u, "id"));
        x.addProperty("bookId", bookId);
        return x;
    }

    JsonObject classGroup(JsonObject g) {
        JsonObject x = obj("classId", s(g, "id"));
        x.addProperty("groupName", s(g, "name"));
        return x;
    }

    JsonObject exam(String examId, String classId) {
        JsonObject e = st.find("exams", "examId", examId);
        return e != null && s(e, "classId").equals(classId) ? e : null;
    }

    /** Subject names of an exam: the score fields other than uid and student_name. */
    static List<String> subjects(List<JsonObject> scores) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : scores) for (String k : o.keySet()) if (!k.equals("uid") && !k.equals("student_name") && !out.contains(k)) out.add(k);
        return out;
    }

    double total(JsonObject score) {
        double t = 0;
        for (String k : subjects(List.of(score))) t += score.get(k).getAsDouble();
        return t;
    }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    JsonObject record(String uid, String date, String timeId) {
        for (JsonObject r : objs(st.list("attendRecords")))
            if (s(r, "uid").equals(uid) && s(r, "attendanceDate").equals(date) && s(r, "attendanceTimeId").equals(timeId)) return r;
        return null;
    }

    JsonObject application(String courseId, String uid) {
        for (JsonObject a : objs(st.list("applications")))
            if (s(a, "courseId").equals(courseId) && s(a, "applyUid").equals(uid)) return a;
        return null;
    }

    JsonObject course(String list, String id) {
        JsonObject c = st.find(list, "id", id);
        return c == null ? fail(404, "no such course") : ok1(c);
    }

    JsonObject members(JsonObject g) {
        if (g == null) return fail(404, "no such group");
        JsonArray out = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("members")) out.add(addressee(id.getAsString()));
        return ok(out);
    }

    JsonObject store(Req r, String list, String prefix, String... required) {
        JsonObject o = body(r).deepCopy();
        for (String k : required) if (!o.has(k) || s(o, k).isEmpty() && !o.get(k).isJsonArray()) return fail(400, k + " is required");
        o.addProperty("id", st.nextId(prefix));
        o.addProperty("ctime", now());
        st.add(list, o);
        return ok1(o.get("id"));
    }
}
