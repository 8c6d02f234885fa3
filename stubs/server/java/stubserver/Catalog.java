/*
 * Replacement for the app's backend, which is out of reach: the read-only catalogue. It loads the class-path resource
 * "seed.json" (courses with their videos, knowledge articles, topics with their posts, home modules, options), turns
 * its relative paths (static/..., page/..., download/...) into absolute URLs on the server's base URL, indexes the
 * items by id and builds the web pages that content and share URLs point at.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {
    final JSONObject seed;
    final Map<String, JSONObject> courseTypes = new LinkedHashMap<>();
    final Map<String, JSONObject> courses = new LinkedHashMap<>();
    final Map<String, JSONObject> videos = new LinkedHashMap<>();       // each also carries its "courseId"
    final Map<String, JSONObject> knowledgeTypes = new LinkedHashMap<>();
    final Map<String, JSONObject> knowledge = new LinkedHashMap<>();
    final Map<String, JSONObject> topics = new LinkedHashMap<>();
    final Map<String, JSONObject> posts = new LinkedHashMap<>();        // topic posts (subject/detail)

    Catalog(String baseUrl) throws IOException {
        byte[] bytes = resource("seed.json");
        if (bytes == null)
            throw new IOException("seed.json is not on the class path");
        seed = (JSONObject) absolute(JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField), baseUrl);
        index(courseTypes, seed.getJSONArray("courseTypes"), "typeId");
        index(courses, seed.getJSONArray("courses"), "courseId");
        for (JSONObject course : courses.values())
            for (JSONObject video : list(course.getJSONArray("videos"))) {
                video.put("courseId", course.getString("courseId"));
                videos.put(video.getString("videoId"), video);
            }
        index(knowledgeTypes, seed.getJSONArray("knowledgeTypes"), "typeId");
        index(knowledge, seed.getJSONArray("knowledge"), "knowledgeId");
        index(topics, seed.getJSONArray("topics"), "topicId");
        for (JSONObject topic : topics.values())
            if (topic.getJSONObject("posts") != null)
                index(posts, topic.getJSONObject("posts").getJSONArray("list"), "id");
    }

    /** The catalogue's text as a small HTML page: kind "knowledge", "subject" (topic post) or "video"; null if unknown. */
    String page(String kind, String id) {
        if (kind.equals("knowledge") && knowledge.containsKey(id)) {
            JSONObject k = knowledge.get(id);
            return html(k.getString("title"), k.getString("date"), k.getString("desc") + "|" + k.getString("body"), k.getString("pic"));
        }
        if (kind.equals("subject") && posts.containsKey(id)) {
            JSONObject p = posts.get(id);
            return html(p.getString("title"), p.getString("date"), p.getString("describe") + "|" + p.getString("body"), p.getString("pic"));
        }
        if (kind.equals("video") && videos.containsKey(id)) {
            JSONObject v = videos.get(id);
            JSONObject c = courses.get(v.getString("courseId"));
            return html(v.getString("title"), c.getString("title") + " · " + v.getString("duration"),
                    v.getString("describe") + "|" + c.getString("describe"), v.getString("pic"));
        }
        return null;
    }

    /** A page with a title, a grey sub line, one paragraph per '|'-separated piece of text and an optional picture. */
    static String html(String title, String sub, String text, String pic) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + "<h2>" + esc(title) + "</h2><p style=\"color:#999\">" + esc(sub) + "</p>");
        if (pic != null && !pic.isEmpty())
            sb.append("<img src=\"").append(esc(pic)).append("\" style=\"width:100%\">");
        for (String line : text.split("\\|"))
            sb.append("<p>").append(esc(line)).append("</p>");
        return sb.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        if (array != null)
            for (int i = 0; i < array.size(); i++)
                out.add(array.getJSONObject(i));
        return out;
    }

    static byte[] resource(String name) throws IOException {
        InputStream in = Catalog.class.getClassLoader().getResourceAsStream(name);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void index(Map<String, JSONObject> map, JSONArray array, String idKey) {
        for (JSONObject o : list(array))
            map.put(o.getString(idKey), o);
    }

    private static Object absolute(Object value, String baseUrl) {
        if (value instanceof JSONObject)
            for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet())
                e.setValue(absolute(e.getValue(), baseUrl));
        else if (value instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) value).size(); i++)
                ((JSONArray) value).set(i, absolute(((JSONArray) value).get(i), baseUrl));
        else if (value instanceof String && ((String) value).matches("(static|page|download)/.*"))
            return baseUrl + value;
        return value;
    }
}
