/*
 * Keeps the app's server data in memory. The constructor reads seed.json into lists of JSON
 * objects, replaces each seeded user's Password with a SHA-256 hex of "phone:password", and grants
 * the new-user coupons. call lowercases the action, runs it in run, and turns an IOException into
 * Fail(-3); other failures come back as Fail codes or as code/msg objects. One counter starting at
 * 2000 numbers registered users, coupons, orders, records and upload files alike. An SMS code
 * passes only if it is the phone's newest of its type, unused and under 30 minutes old. payOrder
 * reuses a matching unpaid order and ties its coupon to it by COID until deleteOrder clears that
 * link.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The replacement server's store: loaded from stubs/data/seed.json at start, kept in memory.
 * Each table is a list of JSON objects; {@link #call} runs one action and returns its "data"
 * (or throws {@link Main.Fail} with the error code the callers expect).
 */
final class Store {

    final File dataDir, uploadDir;
    final List<JsonObject> users, sentences, listening, reading, writing, spoken, plans, banners, packages, courses, dictionary;
    final JsonArray newUserCoupons;
    final List<JsonObject> sms = new ArrayList<>(), records = new ArrayList<>(), essays = new ArrayList<>(), orals = new ArrayList<>(),
            words = new ArrayList<>(), planActs = new ArrayList<>(), coupons = new ArrayList<>(), orders = new ArrayList<>();
    private long nextId = 2000;
    private final SecureRandom random = new SecureRandom();

    Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        uploadDir = Files.createTempDirectory("server-uploads").toFile();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        users = list(seed, "users");
        sentences = list(seed, "sentences");
        listening = list(seed, "listening");
        reading = list(seed, "reading");
        writing = list(seed, "writing");
        spoken = list(seed, "spoken");
        plans = list(seed, "plans");
        banners = list(seed, "banners");
        packages = list(seed, "packages");
        courses = list(seed, "courses");
        dictionary = list(seed, "dictionary");
        newUserCoupons = seed.getAsJsonArray("newUserCoupons");
        for (JsonObject u : users) {
            u.addProperty("Pwd", hash(s(u, "Phone"), s(u, "Password")));
            u.remove("Password");
            giveCoupons(s(u, "Uc_Uid"));
        }
    }

    private static List<JsonObject> list(JsonObject seed, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    // ------------------------------------------------------------------ helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long n(JsonObject o, String k) {
        try {
            return (long) Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON object from key/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v == null ? "" : v.toString()));
        }
        return o;
    }

    static JsonObject find(List<JsonObject> l, String k, Object v) {
        for (JsonObject o : l) if (s(o, k).equals(String.valueOf(v))) return o;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> l, String k, Object v) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) if (v == null || s(o, k).equals(String.valueOf(v))) r.add(o);
        return r;
    }

    /** The first Top rows (Top is cumulative in the app: 10, 20, ...). */
    static JsonArray top(List<JsonObject> rows, Main.Params p) {
        int top = p.getInt("Top", Integer.MAX_VALUE);
        JsonArray a = new JsonArray();
        for (int i = 0; i < rows.size() && i < top; i++) a.add(rows.get(i));
        return a;
    }

    static List<JsonObject> newestFirst(List<JsonObject> l) {
        List<JsonObject> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    long id() {
        return nextId++;
    }

    private static String hash(String phone, String pwd) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((phone + ":" + pwd).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private String save(String prefix, Main.Upload f) throws IOException {
        String ext = f.filename.lastIndexOf('.') >= 0 ? f.filename.substring(f.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String name = prefix + "-" + id() + ext;
        Files.write(new File(uploadDir, name).toPath(), f.bytes);
        return "/files/up/" + name;
    }

    private static Main.Upload upload(Main.Params p) {
        Main.Upload f = p.files.get("loadImg");
        if (f == null && !p.files.isEmpty()) f = p.files.values().iterator().next();
        if (f == null || f.bytes.length == 0) throw new Main.Fail(-1);
        return f;
    }

    private static JsonObject user(List<JsonObject> users, Main.Params p) {
        return find(users, "Uc_Uid", p.getLong("UID", -1));
    }

    private void giveCoupons(String uid) {
        for (JsonElement c : newUserCoupons) {
            JsonObject t = c.getAsJsonObject();
            coupons.add(obj("cpnid", id(), "UID", uid, "name", s(t, "name"), "price", n(t, "price"), "COID", 0, "Used", false));
        }
    }

    static JsonObject userInfo(JsonObject u, Main.Params p) {
        String img = p.url(s(u, "Img"));
        return obj("UID", n(u, "UID"), "Uc_Uid", n(u, "Uc_Uid"), "Phone", s(u, "Phone"), "Name", s(u, "Name"), "UserName", s(u, "Name"),
                "Img", img, "UserPic", img, "TestTime", s(u, "TestTime"), "TargetScore", s(u, "TargetScore"), "Email", "", "isVip", 0, "UIDX", 0);
    }

    // ------------------------------------------------------------------ SMS codes

    String lastSmsCode(String phone) {
        for (JsonObject c : newestFirst(sms)) if (s(c, "Phone").equals(phone)) return s(c, "Code");
        return null;
    }

    /** True when code is the phone's latest unused code of that type (made within 30 min); the code is then used up. */
    private boolean useCode(String phone, int type, String code) {
        for (JsonObject c : newestFirst(sms)) {
            if (s(c, "Phone").equals(phone) && n(c, "SMSType") == type) {
                boolean ok = !c.has("Used") && s(c, "Code").equals(code) && System.currentTimeMillis() - n(c, "Time") < 30 * 60000L;
                if (ok) c.addProperty("Used", true);
                return ok;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ actions

    JsonElement call(String action, Main.Params p) {
        try {
            return run(action.toLowerCase(), p);
        } catch (IOException e) {
            throw new Main.Fail(-3);
        }
    }

    private JsonElement run(String action, Main.Params p) throws IOException {
        JsonObject u, o;
        List<JsonObject> rows;
        switch (action) {
            // ---- accounts (waijiao/User_Base.ashx, TO_IE_Base.ashx)
            case "checkphone":
                if (!isPhone(p.get("Phone"))) throw new Main.Fail(-7);
                if (find(users, "Phone", p.get("Phone")) != null) throw new Main.Fail(-8);
                return null;
            case "gettigsmscode": {
                String phone = Main.decipher(p.get("Phone"), Main.DES_KEY);
                int type = p.getInt("SMSType", 0);
                if (!isPhone(phone)) throw new Main.Fail(-7);
                u = find(users, "Phone", phone);
                if (type == 0 && u != null) throw new Main.Fail(-8);
                if (type == 1 && u == null) throw new Main.Fail(-7);
                int today = 0;
                for (JsonObject c : sms) if (s(c, "Phone").equals(phone) && System.currentTimeMillis() - n(c, "Time") < 86400000L) today++;
                if (today >= 10) return obj("code", "-1", "msg", "今日获取验证码次数过多");
                String code = String.format("%06d", random.nextInt(1000000));
                sms.add(obj("Phone", phone, "Code", code, "SMSType", type, "Time", System.currentTimeMillis()));
                System.out.println("[server] SMS code for " + phone + " (" + (type == 1 ? "reset password" : "register") + "): " + code);
                return obj("code", "0", "msg", "验证码已发送");
            }
            case "tiguserregester": {
                String phone = Main.decipher(p.get("Phone"), "20140101");
                if (!isPhone(phone) || p.get("UserPwd").isEmpty()) throw new Main.Fail(-1);
                if (!useCode(phone, 0, p.get("Code"))) throw new Main.Fail(-7);
                if (find(users, "Phone", phone) != null) throw new Main.Fail(-3);
                long uid = id();
                u = obj("Uc_Uid", uid, "UID", 500000 + uid, "Phone", phone, "Pwd", hash(phone, p.get("UserPwd")),
                        "Name", "用户" + phone.substring(7), "TestTime", "", "TargetScore", "", "Img", "", "Source", p.get("Source"),
                        "RegIP", p.get("UserIP"), "CreateTime", now());
                users.add(u);
                giveCoupons(String.valueOf(uid));
                return userInfo(u, p);
            }
            case "syvotixuserlogin":
                if (p.get("UserPhone").isEmpty() || p.get("UserPwd").isEmpty()) throw new Main.Fail(-1);
                u = find(users, "Phone", p.get("UserPhone"));
                if (u == null) throw new Main.Fail(-4);
                if (!s(u, "Pwd").equals(hash(p.get("UserPhone"), p.get("UserPwd")))) throw new Main.Fail(-6);
                return userInfo(u, p);
            case "resettigpwd": {
                String phone = Main.decipher(p.get("Phone"), "20170407");
                u = phone == null ? null : find(users, "Phone", phone);
                if (u == null) return obj("code", "-1", "msg", "该号码尚未注册");
                if (!useCode(phone, 1, p.get("Code"))) return obj("code", "-1", "msg", "验证码错误");
                u.addProperty("Pwd", hash(phone, p.get("Pwd")));
                return obj("code", "0", "msg", "密码已更新");
            }
            case "getuserinfobyid":
                u = user(users, p);
                return u == null ? null : userInfo(u, p);
            case "updateuserinfo":
                u = user(users, p);
                if (u == null) throw new Main.Fail(-3);
                switch (p.getInt("Type", 0)) {
                    case 1:
                        u.addProperty("Img", save("avatar", upload(p)));
                        break;
                    case 2:
                        if (p.get("Name").isEmpty()) throw new Main.Fail(-1);
                        u.addProperty("Name", p.get("Name"));
                        break;
                    case 3:
                        u.addProperty("TestTime", p.get("TestTime"));
                        break;
                    case 4:
                        u.addProperty("TargetScore", p.get("TargetScore"));
                        break;
                    default:
                        throw new Main.Fail(-1);
                }
                return obj("UID", s(u, "Uc_Uid"), "UserPic", p.url(s(u, "Img")), "UserName", s(u, "Name"), "TestTime", s(u, "TestTime"));
            case "updateappusertype":
                u = user(users, p);
                if (u == null) throw new Main.Fail(-3);
                if (u.has("UserType")) throw new Main.Fail(-10);
                u.addProperty("UserType", p.get("UserType"));
                return null;

            // ---- practice content (TO_IE_Base.ashx)
            case "getdailysentence":
                return sentences.get((int) ((System.currentTimeMillis() / 86400000L) % sentences.size()));
            case "getapplisteninglist":
                return items(where(listening, "SectionType", p.get("SectionType").isEmpty() ? null : p.get("SectionType")), p, records, "LID");
            case "getappreadinglist":
                return items(reading, p, records, "RID");
            case "getieltsoralwriting":
                return items(where(writing, "Classification", p.get("Classification").isEmpty() ? null : p.get("Classification")), p, essays, "WID");
            case "getieltsorallanguage":
                return items(where(spoken, "Classification", p.get("Classification").isEmpty() ? null : p.get("Classification")), p, orals, "OID");
            case "getieltswritingbyid":
                o = find(writing, "ID", p.get("Id"));
                return o == null ? null : obj("ID", s(o, "ID"), "Title", s(o, "Title"), "Classification", n(o, "Classification"),
                        "TitleStem", s(o, "TitleStem"), "ModelEssay", s(o, "ModelEssay"));
            case "getieltsreadingbyid":
                o = find(reading, "ID", p.get("Id"));
                return o == null ? null : obj("ID", s(o, "ID"), "Title", s(o, "Title"), "TitleStem", s(o, "TitleStem"), "Analysis", s(o, "Analysis"));
            case "getieltsreadingquestion": {
                o = find(reading, "ID", p.get("RID"));
                JsonArray a = new JsonArray();
                if (o != null) for (JsonElement e : o.getAsJsonArray("questions")) {
                    JsonObject q = e.getAsJsonObject();
                    a.add(obj("ID", s(q, "ID"), "RID", s(o, "ID"), "Title", s(q, "Title"), "Choice", String.join("|", Pages.strings(q.getAsJsonArray("Choices"))),
                            "Answer", s(q, "Answer"), "Type", q.getAsJsonArray("Choices").size() > 0 ? 1 : 2, "TitleStem", ""));
                }
                return a;
            }
            case "getieltsorallanguagebyid":
                o = find(spoken, "ID", p.get("Id"));
                return o == null ? null : obj("ID", s(o, "ID"), "Title", s(o, "Title"), "Classification", n(o, "Classification"), "TitleStem",
                        s(o, "TitleStem"), "Analysis", s(o, "Analysis"), "Audio", p.url(s(o, "Audio")), "LRCPath", p.url(s(o, "LRCPath")));

            // ---- writing records
            case "createwritingrecord":
                o = find(writing, "ID", p.get("WID"));
                if (o == null) throw new Main.Fail(-9);
                essays.add(essay(obj("ID", id(), "UID", p.get("UID"), "WID", s(o, "ID"), "Title", s(o, "Title")), p));
                return null;
            case "updatewritingrecord":
                o = find(essays, "ID", p.get("WCID"));
                if (o == null) throw new Main.Fail(-9);
                essay(o, p);
                return null;
            case "getieltswritingcorrection": {
                JsonArray a = new JsonArray();
                for (JsonElement e : top(newestFirst(where(essays, "UID", p.get("UID"))), p)) {
                    o = e.getAsJsonObject();
                    a.add(obj("ID", s(o, "ID"), "WID", s(o, "WID"), "Title", s(o, "Title"), "SubmitTime", s(o, "SubmitTime"),
                            "CreateTime", s(o, "SubmitTime"), "CorrectCount", 0, "ErrorCount", 0));
                }
                return a;
            }
            case "getieltswritingcorrectionbyid":
                o = p.get("WCID").isEmpty() ? null : find(essays, "ID", p.get("WCID"));
                if (o == null) {
                    for (JsonObject e : newestFirst(where(essays, "UID", p.get("UID")))) if (s(e, "WID").equals(p.get("WID")) && o == null) o = e;
                }
                if (o == null) throw new Main.Fail(-4);
                return obj("retCode", 0, "retMsg", "", "retData", obj("ID", n(o, "ID"), "Fraction", 0, "UID", n(o, "UID"), "WID", n(o, "WID"),
                        "CorrectionTime", "", "WritingContent", s(o, "WritingContent"), "ImgUrl", p.url(s(o, "ImgUrl")), "CorrectionContent", "", "TeacherName", ""));

            // ---- listening / reading practice records (made by the pages)
            case "getapplisteningpracticelist":
            case "getappreadingpracticelist": {
                String kind = action.contains("listening") ? "LID" : "RID";
                rows = new ArrayList<>();
                for (JsonObject r : newestFirst(where(records, "UID", p.get("UID")))) if (r.has(kind)) rows.add(r);
                return top(rows, p);
            }

            // ---- spoken recordings
            case "getieltsoralrecordingbyid": {
                JsonArray a = new JsonArray();
                for (JsonObject r : where(where(orals, "UID", p.get("UID")), "OID", p.get("OID")))
                    a.add(obj("ID", s(r, "ID"), "TimeLength", s(r, "TimeLength"), "Voice", p.url(s(r, "Voice")), "CreateTime", s(r, "CreateTime")));
                return a;
            }
            case "createoralrecording": {
                if (where(where(orals, "UID", p.get("UID")), "OID", p.get("OID")).size() >= 5) throw new Main.Fail(-7);
                String voice = save("voice", upload(p));
                long id = id();
                orals.add(obj("ID", id, "UID", p.get("UID"), "OID", p.get("OID"), "TimeLength", p.get("TimeLength"), "Voice", voice, "CreateTime", now()));
                return obj("ID", String.valueOf(id));
            }
            case "deleteoralrecordingbyid":
                o = find(orals, "ID", p.get("ID"));
                if (o == null) throw new Main.Fail(-2);
                orals.remove(o);
                new File(uploadDir, s(o, "Voice").substring(s(o, "Voice").lastIndexOf('/') + 1)).delete();
                return null;

            // ---- new words
            case "createnewwords": {
                String title = p.get("Title");
                if (title.isEmpty()) throw new Main.Fail(-1);
                for (JsonObject w : where(words, "UID", p.get("UID"))) if (s(w, "Title").equalsIgnoreCase(title)) throw new Main.Fail(-8);
                long id = id();
                words.add(obj("Id", String.valueOf(id), "UID", p.get("UID"), "Title", title, "Content", p.get("Content"), "State", "0", "CreateTime", now()));
                return new JsonPrimitive(String.valueOf(id));
            }
            case "getnewwordslist": {
                rows = new ArrayList<>();
                for (JsonObject w : where(words, "UID", p.get("UID"))) {
                    JsonObject c = w.deepCopy();
                    c.remove("UID");
                    rows.add(c);
                }
                Comparator<JsonObject> by = p.getInt("OrderBy", 0) == 1 ? Comparator.comparing(w -> s(w, "Title").toLowerCase())
                        : Comparator.comparing(w -> n(w, "Id"));
                rows.sort(p.getInt("IsDesc", 0) == 1 ? by.reversed() : by);
                return top(rows, p);
            }
            case "deletenewwords":
                o = find(words, "Id", p.get("ID"));
                if (o == null) throw new Main.Fail(-4);
                words.remove(o);
                return new JsonPrimitive("1");

            // ---- banner and guide articles
            case "getieltsappbanner": {
                JsonArray a = new JsonArray();
                for (JsonElement e : top(where(banners, "BannerType", p.get("BannerType").isEmpty() ? null : p.get("BannerType")), p)) {
                    o = e.getAsJsonObject();
                    a.add(obj("ImageUrl", p.url(s(o, "ImageUrl")), "LinkUrl", p.url(s(o, "LinkUrl"))));
                }
                return a;
            }
            case "getplanresourcelist": {
                JsonArray a = new JsonArray();
                for (JsonElement e : top(where(plans, "CategoryType", p.get("CategoryType").isEmpty() ? null : p.get("CategoryType")), p)) {
                    o = e.getAsJsonObject();
                    a.add(obj("ID", n(o, "ID"), "Title", s(o, "Title"), "CreateTime", s(o, "CreateTime")));
                }
                return a;
            }
            case "getplanresourcebyid": {
                o = find(plans, "ID", p.get("ID"));
                if (o == null) return null;
                JsonArray related = new JsonArray();
                for (JsonElement id : o.getAsJsonArray("Related")) {
                    JsonObject r = find(plans, "ID", id.getAsString());
                    if (r != null) related.add(obj("ID", n(r, "ID"), "Title", s(r, "Title")));
                }
                return obj("Title", s(o, "Title"), "CreateTime", s(o, "CreateTime"), "Content", s(o, "Content"),
                        "LikedCount", where(where(planActs, "ID", s(o, "ID")), "Kind", "like").size(),
                        "CollectedCount", where(where(planActs, "ID", s(o, "ID")), "Kind", "collect").size(),
                        "IsLiked", planAct(p.get("UID"), s(o, "ID"), "like") != null,
                        "IsCollected", planAct(p.get("UID"), s(o, "ID"), "collect") != null, "RelatedData", related);
            }
            case "doactiontoplanresource": {
                o = find(plans, "ID", p.get("ID"));
                int t = p.getInt("ActionType", 0);
                if (o == null || t < 1 || t > 4) throw new Main.Fail(-9);
                String kind = t <= 2 ? "like" : "collect";
                JsonObject a = planAct(p.get("UID"), s(o, "ID"), kind);
                if (t % 2 == 1 && a == null) planActs.add(obj("UID", p.get("UID"), "ID", s(o, "ID"), "Kind", kind, "Time", now()));
                if (t % 2 == 0 && a != null) planActs.remove(a);
                return null;
            }
            case "getcollectedplanresourcelist": {
                rows = new ArrayList<>();
                for (JsonObject a : newestFirst(where(where(planActs, "UID", p.get("UID")), "Kind", "collect"))) {
                    o = find(plans, "ID", s(a, "ID"));
                    rows.add(obj("ID", n(o, "ID"), "Title", s(o, "Title"), "CategoryType", n(o, "CategoryType"), "CreateTime", s(a, "Time"), "Type", 1));
                }
                return top(rows, p);
            }

            // ---- packages, coupons and orders (Waijiao_Base.ashx, user_pay.ashx, TO_IE_Base.ashx)
            case "gettigpackage": {
                JsonObject g = find(packages, "type", p.get("type"));
                List<JsonObject> cs = where(courses, "type", p.get("type"));
                if (g == null || cs.isEmpty()) return null;
                JsonObject data = obj("Examiner", new JsonArray(), "Professor", new JsonArray(), "Professional", new JsonArray(), "Famous", new JsonArray());
                for (JsonObject c : cs) {
                    JsonObject inf = c.deepCopy();
                    inf.remove("type");
                    inf.addProperty("ID", n(c, "ID"));
                    data.getAsJsonArray(s(c, "TeacherType")).add(inf);
                }
                return obj("title", s(g, "title"), "description", s(g, "description"), "packageData", data);
            }
            case "getappcoursedetail": {
                o = find(courses, "ID", p.get("cid"));
                if (o == null) return null;
                JsonArray cs = new JsonArray();
                for (JsonObject c : where(coupons, "UID", p.get("UID")))
                    if (n(c, "COID") == 0 && !c.get("Used").getAsBoolean()) cs.add(obj("cpnid", n(c, "cpnid"), "name", s(c, "name"), "price", n(c, "price")));
                return obj("cid", n(o, "ID"), "CName", s(o, "CourseTitle"), "CPrice", Double.parseDouble(s(o, "Price")), "balance", "0", "coupon", cs);
            }
            case "getappalipayurl":
            case "getappwxpayurl": {
                JsonObject order = payOrder(p);
                boolean ali = action.equals("getappalipayurl");
                if (order == null) return ali ? obj("NotPay", 1, "EncryptNo", "", "SignEncode", "") : obj("NotPay", 1, "coid", 0);
                String coid = s(order, "COID"), price = String.format("%.2f", n(order, "CoursePrice") - n(order, "CpnPrice") + 0.0);
                if (ali) return obj("NotPay", 0, "EncryptNo", "out_trade_no=" + coid + "&total_amount=" + price + "&subject=" + Main.encode(s(order, "CourseName")),
                        "SignEncode", "sign_type=RSA2&sign=UNSIGNED");
                String nonce = Main.md5(coid + random.nextLong()).substring(0, 16), ts = String.valueOf(System.currentTimeMillis() / 1000);
                return obj("NotPay", 0, "appid", "YOUR_WX_APP_ID", "partnerid", "0000000000", "prepayid", "wx" + coid, "package", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", ts, "PaySign", Main.md5(coid + nonce + ts), "coid", n(order, "COID"));
            }
            case "getmytigorders": {
                rows = new ArrayList<>();
                for (JsonObject r : newestFirst(where(where(orders, "UID", p.get("UID")), "IsPay", "1"))) {
                    JsonObject c = find(courses, "ID", s(r, "cid"));
                    long cpn = n(r, "CpnPrice");
                    rows.add(obj("COID", n(r, "COID"), "CourseName", s(r, "CourseName"), "PayMethod", s(r, "PayMethod"),
                            "CrsPrice", String.valueOf(n(r, "CoursePrice") - cpn), "PaymentTime", s(r, "PaymentTime"),
                            "LeftCrsCount", s(c, "CourseQuantity"), "CrsCpn", cpn > 0 ? "红包抵扣" + cpn + "元" : "无",
                            "CrsValidTime", s(r, "ValidTime"), "CrsShowValidTime", s(r, "ValidTime").substring(0, 10), "IsExpiry", 0));
                }
                return top(rows, p);
            }
            case "getmyunpayorders": {
                JsonArray a = new JsonArray();
                for (JsonObject r : newestFirst(where(where(orders, "UID", p.get("UID")), "IsPay", "0")))
                    a.add(obj("COID", s(r, "COID"), "CourseName", s(r, "CourseName"), "CoursePrice", s(r, "CoursePrice"),
                            "OrderCreateTime", s(r, "OrderCreateTime"), "IsPay", "0", "CpnID", s(r, "CpnID"), "CpnPrice", s(r, "CpnPrice")));
                return a;
            }
            case "deleteorderbyid":
                o = find(orders, "COID", p.get("COID"));
                if (o == null) return obj("retCode", "1", "retMsg", "订单不存在");
                if (n(o, "IsPay") == 1) return obj("retCode", "2", "retMsg", "已支付订单不能删除");
                deleteOrder(o);
                return obj("retCode", "0", "retMsg", "");
            case "deleteallcpnunpayorder": {
                List<JsonObject> unpaid = where(where(orders, "UID", p.get("UID")), "IsPay", "0");
                int deleted = 0;
                for (JsonObject r : unpaid) {
                    if (n(r, "CpnID") > 0) {
                        deleteOrder(r);
                        deleted++;
                    }
                }
                return obj("DeleteSuccessCount", String.valueOf(deleted), "UnPayOrderCount", String.valueOf(unpaid.size()));
            }
            default:
                throw new Main.Fail(-1);
        }
    }

    /** The question list rows: ID, Title and Status 1 when the UID has a record/answer for the item. */
    private static JsonArray items(List<JsonObject> rows, Main.Params p, List<JsonObject> done, String key) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> mine = where(done, "UID", p.get("UID"));
        for (JsonObject o : rows) {
            out.add(obj("ID", s(o, "ID"), "Title", s(o, "Title"), "Status", !p.get("UID").isEmpty() && find(mine, key, s(o, "ID")) != null ? 1 : 0));
        }
        return top(out, p);
    }

    private JsonObject essay(JsonObject e, Main.Params p) throws IOException {
        if (p.getInt("ContentType", 1) == 2) {
            e.addProperty("ImgUrl", save("essay", upload(p)));
            e.addProperty("WritingContent", "");
        } else {
            e.addProperty("WritingContent", p.get("WritingContent"));
            e.addProperty("ImgUrl", "");
        }
        e.addProperty("ContentType", p.getInt("ContentType", 1));
        e.addProperty("SubmitTime", now());
        return e;
    }

    private JsonObject planAct(String uid, String id, String kind) {
        for (JsonObject a : planActs) if (s(a, "UID").equals(uid) && s(a, "ID").equals(id) && s(a, "Kind").equals(kind)) return a;
        return null;
    }

    /** Creates or reuses the unpaid order for (UID, cid, Cpnid) and locks its coupon; null when it cannot be paid. */
    private JsonObject payOrder(Main.Params p) {
        JsonObject course = find(courses, "ID", p.get("cid"));
        JsonObject u = user(users, p);
        long cpnid = p.getLong("Cpnid", 0);
        if (course == null || u == null) return null;
        String cpn = cpnid > 0 ? String.valueOf(cpnid) : "-1";
        for (JsonObject r : where(where(orders, "UID", s(u, "Uc_Uid")), "IsPay", "0"))
            if (s(r, "cid").equals(s(course, "ID")) && s(r, "CpnID").equals(cpn)) return r;
        JsonObject coupon = null;
        if (cpnid > 0) {
            coupon = find(where(coupons, "UID", s(u, "Uc_Uid")), "cpnid", cpnid);
            if (coupon == null || n(coupon, "COID") != 0 || coupon.get("Used").getAsBoolean()) return null;
        }
        long coid = id();
        JsonObject r = obj("COID", coid, "UID", s(u, "Uc_Uid"), "cid", s(course, "ID"), "CourseName", s(course, "CourseTitle"),
                "CoursePrice", s(course, "Price"), "CpnID", cpn, "CpnPrice", coupon == null ? "0" : s(coupon, "price"),
                "OrderCreateTime", now(), "IsPay", "0", "Months", s(course, "EffectiveMonths"));
        orders.add(r);
        if (coupon != null) coupon.addProperty("COID", coid);
        return r;
    }

    private void deleteOrder(JsonObject o) {
        orders.remove(o);
        for (JsonObject c : coupons) if (n(c, "COID") == n(o, "COID")) c.addProperty("COID", 0);
    }

    // ------------------------------------------------------------------ pages and dictionary

    /** Grades the answers picked on a page against the stored ones and stores the practice record. */
    JsonObject submit(String kind, JsonObject item, Main.Params p) {
        List<String> answers = new ArrayList<>();
        int right = 0, wrong = 0;
        for (JsonElement e : item.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String a = p.get("q" + s(q, "ID"));
            answers.add(a.replace(",", " "));
            if (!a.isEmpty() && a.equalsIgnoreCase(s(q, "Answer"))) right++;
            else wrong++;
        }
        String t = now(), start = p.get("StartTime").isEmpty() ? t : p.get("StartTime");
        JsonObject r = obj("ID", String.valueOf(id()), "UID", p.get("UID"), kind, s(item, "ID"), "Title", s(item, "Title"),
                "Answer", String.join(",", answers), "CorrectCount", right, "ErrorCount", wrong,
                "CorrectRate", (right + wrong == 0 ? 0 : Math.round(100.0 * right / (right + wrong))) + "%",
                "StartTime", start, "EndTime", t, "SubmitTime", t, "CreateTime", t);
        records.add(r);
        return r;
    }

    JsonObject translate(String q) {
        for (JsonObject w : dictionary) {
            if (s(w, "query").equalsIgnoreCase(q.trim())) {
                return obj("query", q, "errorCode", 0, "translation", w.get("translation"),
                        "basic", obj("phonetic", s(w, "phonetic"), "explains", w.get("explains")), "web", w.get("web"));
            }
        }
        return obj("query", q, "errorCode", 0); // found, with no meanings
    }
}
