package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Store.find;
import static server.Store.s;

/**
 * The pages the app opens in web views (/App/Assess/*.htm): plain HTML made from the seed.
 * AppListening shows a listening item with its questions, AppReading a reading passage and
 * AppReadSubject its questions. The questions are a form that posts back to the same URL;
 * the post is graded against the stored answers, stored as a practice record and shown as the
 * record. The check pages show a record by RecordID. A tapped English word goes to
 * window.translation.translate(word) where the app has put that bridge.
 */
final class Pages {

    private static final Pattern WORD = Pattern.compile("[A-Za-z][A-Za-z'-]*[A-Za-z]|[A-Za-z]");

    static String page(Store st, String name, boolean post, Main.Params p) {
        switch (name) {
            case "applistening.htm": {
                JsonObject l = find(st.listening, "ID", p.get("LID"));
                if (l == null) return html("听力", "<p>题目不存在</p>");
                if (post) return record(st, st.submit("LID", l, p));
                return html(s(l, "Title"), "<h3>" + esc(s(l, "Title")) + "</h3><audio controls preload=\"none\" src=\"" + esc(p.url(s(l, "Audio")))
                        + "\"></audio>" + para(s(l, "TitleStem")) + form(l));
            }
            case "appreading.htm":
            case "appreadsubject.htm": {
                JsonObject r = find(st.reading, "ID", p.get("RID"));
                if (r == null) return html("阅读", "<p>题目不存在</p>");
                if (post) return record(st, st.submit("RID", r, p));
                if (name.equals("appreading.htm")) {
                    return html(s(r, "Title"), "<h3>" + words(s(r, "Title")) + "</h3>" + para(s(r, "TitleStem")) + "<p><a href=\"AppReadSubject.htm?&UID="
                            + esc(p.get("UID")) + "&RID=" + esc(s(r, "ID")) + "\">做题</a></p>");
                }
                return html(s(r, "Title"), "<h3>" + words(s(r, "Title")) + "</h3>" + form(r));
            }
            case "checklisteninganswer.htm":
            case "checkreadinganswer.htm": {
                JsonObject rec = find(st.records, "ID", p.get("RecordID"));
                return rec == null ? html("答案", "<p>记录不存在</p>") : record(st, rec);
            }
            default:
                return null;
        }
    }

    /** The questions as a form; the post goes back to the page's own URL (which carries UID and LID/RID). */
    private static String form(JsonObject item) {
        StringBuilder sb = new StringBuilder("<form method=\"post\"><input type=\"hidden\" name=\"StartTime\" value=\"" + Store.now() + "\">");
        int i = 1;
        for (JsonElement e : item.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String name = "q" + s(q, "ID");
            sb.append("<div class=\"q\"><b>").append(i++).append(".</b> ").append(words(s(q, "Title"))).append("<br>");
            List<String> choices = strings(q.getAsJsonArray("Choices"));
            if (choices.isEmpty()) sb.append("<input type=\"text\" name=\"").append(name).append("\" autocomplete=\"off\">");
            for (String c : choices) {
                sb.append("<label><input type=\"radio\" name=\"").append(name).append("\" value=\"").append(esc(letter(c))).append("\"> ")
                        .append(esc(c)).append("</label><br>");
            }
            sb.append("</div>");
        }
        return sb.append("<button type=\"submit\">提交答案</button></form>").toString();
    }

    /** A practice record: score, each question with the answer picked and the right one, and the analysis. */
    private static String record(Store st, JsonObject rec) {
        boolean listening = rec.has("LID");
        JsonObject item = listening ? find(st.listening, "ID", s(rec, "LID")) : find(st.reading, "ID", s(rec, "RID"));
        StringBuilder sb = new StringBuilder("<h3>" + esc(s(rec, "Title")) + "</h3><p>正确 " + s(rec, "CorrectCount") + " 题，错误 "
                + s(rec, "ErrorCount") + " 题，正确率 " + s(rec, "CorrectRate") + "</p><p class=\"t\">提交时间 " + s(rec, "SubmitTime").replace('T', ' ') + "</p>");
        String[] picked = s(rec, "Answer").split(",", -1);
        int i = 0;
        if (item != null) {
            for (JsonElement e : item.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                String a = i < picked.length ? picked[i] : "";
                boolean ok = !a.isEmpty() && a.equalsIgnoreCase(s(q, "Answer"));
                sb.append("<div class=\"q\"><b>").append(++i).append(".</b> ").append(words(s(q, "Title"))).append("<br>");
                for (String c : strings(q.getAsJsonArray("Choices"))) sb.append(esc(c)).append("<br>");
                sb.append("<span class=\"").append(ok ? "ok\">✔ " : "no\">✘ ").append("你的答案：").append(a.isEmpty() ? "未作答" : esc(a))
                        .append("</span>　正确答案：").append(esc(s(q, "Answer"))).append("</div>");
            }
            sb.append("<h4>解析</h4>").append(para(s(item, "Analysis")));
            sb.append("<p><a href=\"").append(listening ? "AppListening.htm?&UID=" + esc(s(rec, "UID")) + "&LID=" : "AppReadSubject.htm?&UID="
                    + esc(s(rec, "UID")) + "&RID=").append(esc(s(item, "ID"))).append("\">再做一次</a></p>");
        }
        return html(s(rec, "Title"), sb.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#222;line-height:1.5}"
                + ".q{margin:14px 0;padding:8px;background:#f4f6f8}.ok{color:#2e7d32}.no{color:#c62828}.t{color:#666}"
                + "audio{width:100%}button{width:100%;padding:10px;background:#1e63c0;color:#fff;border:0;font-size:16px}</style></head><body>"
                + body + "<script>document.addEventListener('click',function(e){var t=e.target;"
                + "if(t.className=='w'&&window.translation){window.translation.translate(t.textContent);}});</script></body></html>";
    }

    /** Plain text as paragraphs of tappable words. */
    private static String para(String text) {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) sb.append("<p>").append(words(line)).append("</p>");
        return sb.toString();
    }

    /** Escapes the text and wraps each English word in a span the page script hands to the translation bridge. */
    private static String words(String text) {
        StringBuilder sb = new StringBuilder();
        Matcher m = WORD.matcher(text);
        int last = 0;
        while (m.find()) {
            sb.append(esc(text.substring(last, m.start()))).append("<span class=\"w\">").append(m.group()).append("</span>");
            last = m.end();
        }
        return sb.append(esc(text.substring(last))).toString();
    }

    private static String letter(String choice) {
        int dot = choice.indexOf('.');
        return dot > 0 ? choice.substring(0, dot).trim() : choice.trim();
    }

    static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsString());
        return l;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
