/*
 * Replacement for the app's backend, which is out of reach: the app's API routes and the state they keep in memory
 * (accounts and profiles, SMS codes, orders, questions, browse records, statistics, video progress, uploaded head
 * photos). StubServer parses and signs-checks a request and hands it here; every call runs under this object's lock.
 * Reply field names and types follow the app's model beans (ids and counts are Strings, homepage's count is an int).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Catalog.list;

final class Routes {
    private static final int PAGE_SIZE = 10;
    private static final long SMS_TTL_MS = 5 * 60 * 1000L;
    /** The 22 profile fields, as updateUserInfo posts them. */
    private static final List<String> PROFILE = Arrays.asList("realName", "nickName", "sex", "email", "birthday", "wxnumber",
            "constellation", "idCardNum", "education", "graduationSchool", "major", "workunit", "workNature", "jobPosition",
            "censusRegister", "oftenInCity", "contactTime", "otherKnowledge", "professor", "provideService",
            "languageAbility", "learnLive");
    private static final List<String> OPTION_FIELDS = Arrays.asList("constellation", "education", "censusRegister", "oftenInCity");

    interface Handler {
        JSONObject handle(Call c);
    }

    static final class Route {
        final Handler handler;
        final boolean login;

        Route(Handler handler, boolean login) {
            this.handler = handler;
            this.login = login;
        }
    }

    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    static final class Call {
        final Map<String, String> params;
        final Map<String, Upload> files;
        Account me;

        Call(Map<String, String> params, Map<String, Upload> files) {
            this.params = params;
            this.files = files;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    static final class Account {
        String aid, phone, unionId = "", wxNickname = "", iconUrl = "", userPic = "", progress = "";
        final Map<String, String> profile = new HashMap<>();
        final Map<String, Long> videoRecords = new LinkedHashMap<>();       // id -> time, oldest first
        final Map<String, Long> knowledgeRecords = new LinkedHashMap<>();
    }

    static final class Order {
        String orderId, aid, courseId, price, time;
        boolean paid;
    }

    static final class Consult {
        String aid, targetType, targetId, question, answer, time, userName, userPic;
    }

    static final class Sms {
        final String code;
        final long issued;

        Sms(String code, long issued) {
            this.code = code;
            this.issued = issued;
        }
    }

    private final Catalog cat;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Consult> consults = new ArrayList<>();          // newest first
    private final Map<String, Sms> smsCodes = new HashMap<>();         // phone + "/" + type
    private final Map<String, String> lastSms = new HashMap<>();       // phone -> last code sent
    private final List<JSONObject> statistics = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int orderSeq, uploadSeq;

    Routes(Catalog cat, String base) {
        this.cat = cat;
        this.base = base;
        for (JSONObject s : list(cat.seed.getJSONArray("consults"))) {
            Consult c = new Consult();
            c.targetType = s.getString("targetType");
            c.targetId = s.getString("targetId");
            c.userName = s.getString("userName");
            c.userPic = s.getString("userPic");
            c.question = s.getString("question");
            c.answer = s.getString("answer");
            c.time = s.getString("time");
            consults.add(c);
        }
        Collections.sort(consults, (a, b) -> b.time.compareTo(a.time));

        add("GET", "homepage", false, this::homepage);
        add("GET", "subject", false, this::subject);
        add("GET", "subject/detail", false, this::subjectDetail);
        add("GET", "userPage", false, this::userPage);
        add("GET", "userInfo", true, this::getUserInfo);
        add("POST", "userInfo", true, this::postUserInfo);
        add("POST", "headphoto", true, this::headPhoto);
        add("GET", "order", true, this::orderList);
        add("POST", "order/delOrder", true, this::deleteOrder);
        add("GET", "myConsult", true, this::myConsult);
        add("GET", "browseRecords", true, this::browseRecords);
        add("GET", "myCourse/category", true, this::myCourseCategories);
        add("GET", "myCourse", true, this::myCourses);
        add("POST", "getAlipayOrder", true, this::alipayOrder);
        add("POST", "getWechatOrder", true, this::wechatOrder);
        add("GET", "course/category", false, c -> types(cat.seed.getJSONArray("courseTypes")));
        add("GET", "course", false, this::courses);
        add("GET", "course/keywords", false, c -> keywords("course"));
        add("GET", "course/search", false, this::searchCourses);
        add("GET", "course/detail", false, this::courseDetail);
        add("GET", "video", false, this::video);
        add("GET", "video/config", false, this::videoConfig);
        add("POST", "course/consult", true, c -> consult(c, "video", c.p("vid")));
        add("GET", "knowledge/category", false, c -> types(cat.seed.getJSONArray("knowledgeTypes")));
        add("GET", "knowledge", false, this::knowledgeList);
        add("GET", "knowledge/keywords", false, c -> keywords("knowledge"));
        add("GET", "knowledge/search", false, this::searchKnowledge);
        add("GET", "knowledge/detail", false, this::knowledgeDetail);
        add("POST", "knowledge/consult", true, c -> consult(c, "knowledge", c.p("knowledgeId")));
        add("GET", "getCode", false, this::getCode);
        add("POST", "checkCode", false, this::checkCode);
        add("GET", "getUserInfoByWechat", false, this::userByWechat);
        add("POST", "bindWechat", false, this::bindWechat);
        add("POST", "uploadProgress", true, this::uploadProgress);
        add("POST", "syncProgress", true, this::syncProgress);
        add("POST", "trade", true, this::trade);
        add("POST", "statistics", false, this::statistics);
        add("GET", "version", false, this::version);
    }

    private void add(String method, String path, boolean login, Handler handler) {
        routes.put(method + " " + path, new Route(handler, login));
    }

    Route find(String method, String path) {
        return routes.get(method + " " + path);
    }

    boolean exists(String path) {
        return routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
    }

    /** Resolves the account (-100 for an aid it does not know, -1 where a login is needed) and runs the route. */
    synchronized JSONObject call(Route route, Map<String, String> params, Map<String, Upload> files) {
        Call c = new Call(params, files);
        String aid = c.p("aid");
        if (!aid.isEmpty() && !aid.equals("null")) {
            c.me = accounts.get(aid);
            if (c.me == null)
                return reply(-100, "账号异常，请联系系统管理员");
        }
        if (route.login && c.me == null)
            return reply(-1, "请先登录");
        return route.handler.handle(c);
    }

    synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /**
     * Nothing from Alipay or WeChat Pay reaches this code: an order becomes paid only when
     * settleOrder is called, and until then bought() reports its course as not bought.
     */
    synchronized void settleOrder(String orderId) {
        Order o = orders.get(orderId);
        if (o == null)
            throw new IllegalArgumentException("no such order: " + orderId);
        o.paid = true;
    }

    synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    /** The page a user's QR code points at. */
    synchronized String userPage(String aid) {
        Account a = accounts.get(aid);
        return a == null ? null : Catalog.html(nickname(a), mask(a.phone), "新生活用户", userPic(a));
    }

    // ---------------------------------------------------------------- home and topics

    private JSONObject homepage(Call c) {
        List<JSONObject> modules = new ArrayList<>();
        for (JSONObject m : list(cat.seed.getJSONArray("home")))
            modules.add(module(m, c.me));
        int paging = parseInt(c.p("paging"), 0);
        return ok("count", modules.size(), "list", paging <= 0 ? modules : page(modules, paging));   // paging 0: every module at once
    }

    private JSONObject module(JSONObject m, Account me) {
        int type = m.getIntValue("type");
        List<JSONObject> items = list(m.getJSONArray("items"));
        JSONObject out = obj("type", type);
        if (type == 1) {
            out.put("adData", ads(items, me));
        } else if (type == 2) {
            List<JSONObject> icons = new ArrayList<>();
            for (JSONObject i : items)
                icons.add(pick(resolve(i, me), "type", "id", "courseId", "pic", "title", "url"));
            out.put("iconData", obj("iconInfo", icons));
        } else if (type == 3) {
            out.put("trendsData", obj("trendsInfo", items));
        } else {
            out.put("tutorialData", tutorials(m.getString("title"), items, me));
        }
        return out;
    }

    private JSONObject ads(List<JSONObject> items, Account me) {
        List<JSONObject> ads = new ArrayList<>();
        for (JSONObject i : items) {
            JSONObject ad = pick(resolve(i, me), "type", "id", "courseId", "pic", "title", "url");
            ad.put("type", String.valueOf(ad.get("type")));
            ads.add(ad);
        }
        return obj("adInfo", ads);
    }

    private JSONObject tutorials(String title, List<JSONObject> items, Account me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : items)
            out.add(pick(resolve(i, me), "type", "id", "courseId", "pic", "title", "isAlreadyBuy", "webTitle", "webUrl"));
        return obj("tutorialTitle", title, "tutorialCount", String.valueOf(items.size()), "tutorialInfo", out);
    }

    /** A linked item (1 web page, 2 course, 3 knowledge, 4 video, 5 topic, 6 course type, 7 knowledge type) filled from the catalogue. */
    private JSONObject resolve(JSONObject item, Account me) {
        int type = item.getIntValue("type");
        String id = str(item.getString("id"));
        JSONObject t = type == 2 ? cat.courses.get(id) : type == 3 ? cat.knowledge.get(id) : type == 4 ? cat.videos.get(id)
                : type == 5 ? cat.topics.get(id) : type == 6 ? cat.courseTypes.get(id) : type == 7 ? cat.knowledgeTypes.get(id) : null;
        String courseId = type == 4 && t != null ? t.getString("courseId") : "";
        String title = first(item.getString("title"), t == null ? "" : first(t.getString("title"), t.getString("typeName")));
        String pic = first(item.getString("pic"), t == null ? "" : t.getString("pic"));
        String url = str(item.getString("url"));
        String bought = type == 2 ? flag(bought(me, id)) : type == 4 ? flag(bought(me, courseId)) : "0";
        return obj("type", type, "id", id, "courseId", courseId, "pic", pic, "title", title, "url", url,
                "isAlreadyBuy", bought, "webTitle", type == 1 ? title : "", "webUrl", url);
    }

    private JSONObject subject(Call c) {
        JSONObject t = cat.topics.get(c.p("topicId"));
        if (t == null)
            return fail("专题不存在");
        JSONObject r = ok();
        r.put("title", t.getString("title"));
        if (t.containsKey("ads"))
            r.put("adData", ads(list(t.getJSONArray("ads")), c.me));
        JSONObject tutorial = t.getJSONObject("tutorial");
        if (tutorial != null)
            r.put("tutorialData", tutorials(tutorial.getString("title"), list(tutorial.getJSONArray("items")), c.me));
        JSONObject posts = t.getJSONObject("posts");
        if (posts != null) {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject p : list(posts.getJSONArray("list")))
                items.add(pick(p, "id", "pic", "title", "describe", "date"));
            r.put("topicData", obj("topicTitle", posts.getString("title"), "topicList", items));
        }
        return r;
    }

    private JSONObject subjectDetail(Call c) {
        JSONObject p = cat.posts.get(c.p("id"));
        if (p == null)
            return fail("内容不存在");
        String url = base + "page/subject/" + p.getString("id");
        return ok("title", p.getString("title"), "describe", p.getString("describe"), "content", url,
                "shareTitle", p.getString("title"), "shareDesc", p.getString("describe"), "shareUrl", url,
                "sharePic", p.getString("pic"), "count", "0", "consultList", new JSONArray());
    }

    // ---------------------------------------------------------------- person

    private JSONObject userPage(Call c) {
        JSONObject person = cat.seed.getJSONObject("person");
        Account a = c.me;
        JSONObject r = a == null ? reply(-1, "请先登录") : ok();
        r.put("about", person.getString("about"));
        r.put("underActive", person.getString("underActive"));
        if (a == null)
            return r;
        int unpaid = 0, bought = 0, answered = 0, waiting = 0;
        for (Order o : orders.values())
            if (o.aid.equals(a.aid)) {
                if (o.paid)
                    bought++;
                else
                    unpaid++;
            }
        for (Consult q : consults)
            if (a.aid.equals(q.aid)) {
                if (q.answer != null)
                    answered++;
                else
                    waiting++;
            }
        r.putAll(obj("userPic", userPic(a), "nickname", nickname(a), "phone", mask(a.phone),
                "consultDesc", answered > 0 ? answered + "条已回复" : waiting > 0 ? waiting + "条待回复" : "",
                "orderDesc", unpaid > 0 ? unpaid + "个待支付" : "", "courseCount", String.valueOf(bought),
                "browsingNum", String.valueOf(a.videoRecords.size() + a.knowledgeRecords.size()),
                "rqCode", base + "page/user/" + a.aid));
        return r;
    }

    private JSONObject getUserInfo(Call c) {
        Account a = c.me;
        JSONObject options = cat.seed.getJSONObject("profileOptions");
        JSONObject r = ok();
        r.put("userPic", userPic(a));
        for (String key : PROFILE) {
            String value = a.profile.get(key);
            if (OPTION_FIELDS.contains(key)) {
                List<String> marked = new ArrayList<>();
                for (String option : options.getJSONArray(key).toJavaList(String.class))
                    marked.add(option.equals(value) ? option + "-1" : option);
                r.put(key, marked);
            } else if (key.equals("provideService")) {
                r.put(key, services(value, options));
            } else {
                r.put(key, key.equals("nickName") ? first(value, a.wxNickname) : value);
            }
        }
        return r;
    }

    /** "A-1,B-1,C-2" (checked presets, custom text) as the app's list: presets marked "-1", then "<label>-<custom>" or "". */
    private static List<String> services(String posted, JSONObject options) {
        List<String> checked = new ArrayList<>();
        String custom = "";
        for (String s : posted.split(",")) {
            int dash = s.lastIndexOf('-');
            if (dash > 0 && s.endsWith("-1"))
                checked.add(s.substring(0, dash));
            else if (dash > 0 && s.endsWith("-2"))
                custom = s.substring(0, dash);
        }
        List<String> out = new ArrayList<>();
        for (String preset : options.getJSONArray("provideService").toJavaList(String.class))
            out.add(checked.contains(preset) ? preset + "-1" : preset);
        out.add(custom.isEmpty() ? "" : options.getString("otherServiceLabel") + "-" + custom);
        return out;
    }

    private JSONObject postUserInfo(Call c) {
        JSONObject options = cat.seed.getJSONObject("profileOptions");
        if (!c.p("sex").matches("[12]?") || !c.p("workNature").matches("[12]?"))
            return fail("资料填写有误");
        for (String key : OPTION_FIELDS)
            if (!c.p(key).isEmpty() && !options.getJSONArray(key).contains(c.p(key)))
                return fail("资料填写有误");
        for (String key : PROFILE)
            c.me.profile.put(key, c.p(key));
        return reply(1, "保存成功");
    }

    private JSONObject headPhoto(Call c) {
        Upload file = c.files.get("file");
        if (file == null || file.data.length == 0)
            return fail("请选择图片");
        String ext = file.fileName.replaceAll("^.*\\.", "").toLowerCase();
        String name = "head-" + c.me.aid + "-" + (++uploadSeq) + "." + (ext.matches("png|jpe?g|gif|webp") ? ext : "jpg");
        uploads.put(name, file);
        c.me.userPic = base + "files/" + name;
        return reply(1, "上传成功");
    }

    private JSONObject orderList(Call c) {
        String type = c.p("orderType");
        if (!type.matches("[12]"))
            return fail("订单类型错误");
        List<Order> unpaid = new ArrayList<>(), paid = new ArrayList<>();
        for (Order o : orders.values())
            if (o.aid.equals(c.me.aid))
                (o.paid ? paid : unpaid).add(0, o);
        List<JSONObject> items = new ArrayList<>();
        for (Order o : page(type.equals("1") ? unpaid : paid, parseInt(c.p("page"), 1))) {
            JSONObject course = cat.courses.get(o.courseId);
            items.add(obj("orderId", o.orderId, "courseId", o.courseId, "pic", course.getString("pic"),
                    "title", course.getString("title"), "price", o.price, "isPay", o.paid ? "2" : "1"));
        }
        return ok("unOrderCnt", String.valueOf(unpaid.size()), "alreadyOrderCnt", String.valueOf(paid.size()), "orderList", items);
    }

    private JSONObject deleteOrder(Call c) {
        Order o = orders.get(c.p("orderId"));
        if (o == null || !o.aid.equals(c.me.aid))
            return fail("订单不存在");
        if (o.paid)
            return fail("已支付订单不能删除");
        orders.remove(o.orderId);
        return reply(1, "删除成功");
    }

    private JSONObject myConsult(Call c) {
        String type = c.p("consultType");
        if (!type.matches("[12]"))
            return fail("咨询类型错误");
        List<Consult> answered = new ArrayList<>(), waiting = new ArrayList<>();
        for (Consult q : consults)
            if (c.me.aid.equals(q.aid))
                (q.answer != null ? answered : waiting).add(q);
        List<JSONObject> items = new ArrayList<>();
        for (Consult q : page(type.equals("1") ? answered : waiting, parseInt(c.p("page"), 1))) {
            JSONObject target = q.targetType.equals("video") ? cat.videos.get(q.targetId) : cat.knowledge.get(q.targetId);
            items.add(obj("title", target.getString("title"), "time", q.time, "question", q.question,
                    "answer", str(q.answer), "isAnswered", q.answer != null ? "1" : "2"));
        }
        return ok("alreadyAnswerCnt", String.valueOf(answered.size()), "unAnswerCnt", String.valueOf(waiting.size()), "consultList", items);
    }

    private JSONObject browseRecords(Call c) {
        String type = c.p("type");
        if (!type.matches("[12]"))
            return fail("记录类型错误");
        int page = parseInt(c.p("page"), 1);
        List<JSONObject> videos = new ArrayList<>(), knowledge = new ArrayList<>();
        if (type.equals("1"))
            for (Map.Entry<String, Long> e : page(newestFirst(c.me.videoRecords), page)) {
                JSONObject v = cat.videos.get(e.getKey());
                videos.add(obj("videoId", e.getKey(), "courseId", v.getString("courseId"), "videoTitle", v.getString("title"),
                        "videoPic", v.getString("pic"), "courseTitle", cat.courses.get(v.getString("courseId")).getString("title"),
                        "browseTime", time(e.getValue())));
            }
        else
            for (Map.Entry<String, Long> e : page(newestFirst(c.me.knowledgeRecords), page))
                knowledge.add(knowledgeItem(cat.knowledge.get(e.getKey())));
        return ok("alreadyAnswerCnt", String.valueOf(c.me.videoRecords.size()), "unAnswerCnt", String.valueOf(c.me.knowledgeRecords.size()),
                "videoList", videos, "knowledgeList", knowledge);
    }

    private JSONObject myCourseCategories(Call c) {
        List<JSONObject> types = new ArrayList<>();
        for (JSONObject t : list(cat.seed.getJSONArray("courseTypes")))
            for (JSONObject course : cat.courses.values())
                if (course.getString("typeId").equals(t.getString("typeId")) && bought(c.me, course.getString("courseId"))) {
                    types.add(t);
                    break;
                }
        return ok("list", types);
    }

    private JSONObject myCourses(Call c) {
        String typeId = c.p("courseTypeId");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject course : cat.courses.values())
            if ((typeId.isEmpty() || course.getString("typeId").equals(typeId)) && bought(c.me, course.getString("courseId")))
                mine.add(course);
        return courseList(mine, "", "", new ArrayList<>(), parseInt(c.p("page"), 1), c.me);
    }

    // ---------------------------------------------------------------- orders and payment

    private JSONObject trade(Call c) {
        String orderId = c.p("orderId"), courseId = c.p("courseId");
        Order o = orders.get(orderId);
        if (!orderId.isEmpty()) {
            if (o == null || !o.aid.equals(c.me.aid) || !courseId.isEmpty() && !courseId.equals(o.courseId))
                return fail("订单不存在");
            if (o.paid)
                return fail("订单已支付");
        } else {
            JSONObject course = cat.courses.get(courseId);
            if (course == null)
                return fail("课程不存在");
            if (free(course))
                return fail("免费课程无需购买");
            if (bought(c.me, courseId))
                return fail("您已购买该课程");
            for (Order old : orders.values())
                if (old.aid.equals(c.me.aid) && old.courseId.equals(courseId) && !old.paid)
                    o = old;
            if (o == null) {
                o = new Order();
                o.orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++orderSeq % 1000);
                o.aid = c.me.aid;
                o.courseId = courseId;
                o.price = course.getString("price");
                o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                orders.put(o.orderId, o);
            }
        }
        return ok("orderId", o.orderId, "courseName", cat.courses.get(o.courseId).getString("title"), "orderTime", o.time,
                "coursePrice", o.price, "realPrice", o.price);
    }

    /** The caller's unpaid orders named in orderIds (comma separated), or null after putting an error into {@code error}. */
    private List<Order> payable(Call c, JSONObject[] error) {
        List<Order> out = new ArrayList<>();
        for (String id : c.p("orderIds").split(",")) {
            if (id.trim().isEmpty())
                continue;
            Order o = orders.get(id.trim());
            if (o == null || !o.aid.equals(c.me.aid))
                error[0] = fail("订单不存在");
            else if (o.paid)
                error[0] = fail("订单已支付");
            else
                out.add(o);
        }
        if (out.isEmpty() && error[0] == null)
            error[0] = fail("订单不存在");
        return error[0] == null ? out : null;
    }

    private JSONObject alipayOrder(Call c) {
        JSONObject[] error = new JSONObject[1];
        List<Order> os = payable(c, error);
        if (os == null)
            return error[0];
        BigDecimal total = BigDecimal.ZERO;
        List<String> ids = new ArrayList<>();
        for (Order o : os) {
            total = total.add(new BigDecimal(o.price));
            ids.add(o.orderId);
        }
        JSONObject pay = cat.seed.getJSONObject("pay");
        String subject = os.size() == 1 ? cat.courses.get(os.get(0).courseId).getString("title") : "新生活课程";
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", pay.getString("alipayAppId"));
        fields.put("biz_content", obj("out_trade_no", String.join(",", ids), "total_amount", total.setScale(2).toPlainString(),
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toJSONString());
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        fields.put("version", "1.0");
        StringBuilder plain = new StringBuilder(), data = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
            data.append(e.getKey()).append('=').append(urlEncode(e.getValue())).append('&');
        }
        // With sign_type RSA2, Alipay expects an RSA signature made with SHA-256 and the
        // merchant's private key. Here, sign is StubServer.md5 of the sorted plain fields joined
        // with "key=" and the seed's key.
        String sign = StubServer.md5(plain + "key=" + pay.getString("key"));
        return ok("data", data + "sign=" + sign);
    }

    private JSONObject wechatOrder(Call c) {
        JSONObject[] error = new JSONObject[1];
        if (payable(c, error) == null)
            return error[0];
        JSONObject pay = cat.seed.getJSONObject("pay");
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", pay.getString("wechatAppId"));
        fields.put("noncestr", hex(16));
        fields.put("package", "Sign=WXPay");
        fields.put("partnerid", pay.getString("wechatPartnerId"));
        // WeChat Pay issues prepay ids from its own order service. This one is made up locally
        // from the current time and random hex instead.
        fields.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet())
            plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return ok("data", obj("appid", fields.get("appid"), "partnerid", fields.get("partnerid"), "prepayid", fields.get("prepayid"),
                "packageValue", fields.get("package"), "noncestr", fields.get("noncestr"), "timestamp", fields.get("timestamp"),
                "sign", StubServer.md5(plain + "key=" + pay.getString("key"))));
    }

    // ---------------------------------------------------------------- courses and videos

    private JSONObject types(JSONArray types) {
        return ok("list", types);
    }

    private JSONObject keywords(String kind) {
        return ok("keywords", cat.seed.getJSONObject("keywords").getJSONArray(kind));
    }

    private JSONObject courses(Call c) {
        String typeId = c.p("courseTypeId");
        if (!cat.courseTypes.containsKey(typeId))
            return fail("分类不存在");
        List<JSONObject> all = new ArrayList<>(), hot = new ArrayList<>();
        for (JSONObject course : cat.courses.values())
            if (course.getString("typeId").equals(typeId)) {
                all.add(course);
                if (course.getBooleanValue("hot"))
                    hot.add(course);
            }
        int page = parseInt(c.p("page"), 1);
        return courseList(all, "热门课程", "全部课程", page <= 1 ? hot : new ArrayList<>(), page, c.me);
    }

    private JSONObject searchCourses(Call c) {
        String keyword = c.p("keywords").trim();
        if (keyword.isEmpty())
            return fail("请输入关键字");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject course : cat.courses.values())
            if (matches(keyword, course.getString("title"), course.getString("describe")))
                found.add(course);
        return courseList(found, "", "", new ArrayList<>(), parseInt(c.p("page"), 1), c.me);
    }

    private JSONObject courseList(List<JSONObject> all, String hotTitle, String title, List<JSONObject> hot, int page, Account me) {
        List<JSONObject> hotItems = new ArrayList<>(), items = new ArrayList<>();
        for (JSONObject course : hot)
            hotItems.add(courseItem(course, me));
        for (JSONObject course : page(all, page))
            items.add(courseItem(course, me));
        return ok("count", String.valueOf(all.size()), "hotCourseTitle", hotTitle, "courseTitle", title,
                "hotCourseList", hotItems, "courseList", items);
    }

    private JSONObject courseItem(JSONObject course, Account me) {
        return obj("courseId", course.getString("courseId"), "coursePic", course.getString("pic"), "courseTitle", course.getString("title"),
                "isAlreadyBuy", flag(bought(me, course.getString("courseId"))), "type", course.getString("type"));
    }

    private JSONObject courseDetail(Call c) {
        JSONObject course = cat.courses.get(c.p("courseId"));
        if (course == null)
            return fail("课程不存在");
        boolean bought = bought(c.me, course.getString("courseId"));
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject v : list(course.getJSONArray("videos")))
            videos.add(obj("videoId", v.getString("videoId"), "courseId", course.getString("courseId"), "videoTitle", v.getString("title"),
                    "videoPic", v.getString("pic"), "videoTime", v.getString("duration"), "isFree", flag(free(v)),
                    "tryPlayTime", v.getString("tryPlayTime"), "courseTitle", course.getString("title")));
        return ok("coursePic", course.getString("pic"), "isAlreadyBuy", flag(bought), "courseTitle", course.getString("title"),
                "courseDescribe", course.getString("describe"), "price", course.getString("price"), "courseTime", "共" + videos.size() + "节",
                "priceDescribe", bought ? "已购买" : free(course) ? "免费" : "￥" + course.getString("price") + " 立即购买",
                "videoList", videos);
    }

    private JSONObject video(Call c) {
        JSONObject v = cat.videos.get(c.p("vid"));
        if (v == null || !c.p("courseId").isEmpty() && !c.p("courseId").equals(v.getString("courseId")))
            return fail("视频不存在");
        JSONObject player = cat.seed.getJSONObject("player");
        return withConsults(ok("videoTitle", v.getString("title"), "videoDescribe", v.getString("describe"),
                "videoIntroduce", base + "page/video/" + v.getString("videoId"), "aliVideoId", v.getString("aliVideoId"),
                "isFree", flag(free(v)), "isAlreadyBuy", flag(bought(c.me, v.getString("courseId"))), "tryPlayTime", v.getString("tryPlayTime"),
                "isAutoPlay", player.getString("isAutoPlay"), "isBackendPlay", player.getString("isBackendPlay"),
                "isCirclePlay", player.getString("isCirclePlay")), "video", v.getString("videoId"), parseInt(c.p("page"), 1));
    }

    private JSONObject videoConfig(Call c) {
        JSONObject v = cat.videos.get(c.p("vid"));
        if (v == null)
            return fail("视频不存在");
        if (!free(v) && !bought(c.me, v.getString("courseId")) && parseInt(v.getString("tryPlayTime"), 0) <= 0)
            return fail("请先购买课程");
        JSONObject vod = cat.seed.getJSONObject("vod");
        return ok("akId", vod.getString("akId"), "akSecret", vod.getString("akSecret"), "scuToken", "token-" + hex(16));
    }

    // ---------------------------------------------------------------- knowledge and questions

    private JSONObject knowledgeList(Call c) {
        String typeId = c.p("knowledgeTypeId");
        if (!cat.knowledgeTypes.containsKey(typeId))
            return fail("分类不存在");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject k : cat.knowledge.values())
            if (k.getString("typeId").equals(typeId))
                all.add(k);
        return knowledgePage(all, parseInt(c.p("page"), 1));
    }

    private JSONObject searchKnowledge(Call c) {
        String keyword = c.p("keywords").trim();
        if (keyword.isEmpty())
            return fail("请输入关键字");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject k : cat.knowledge.values())
            if (matches(keyword, k.getString("title"), k.getString("desc")))
                found.add(k);
        return knowledgePage(found, parseInt(c.p("page"), 1));
    }

    private JSONObject knowledgePage(List<JSONObject> all, int page) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject k : page(all, page))
            items.add(knowledgeItem(k));
        return ok("count", String.valueOf(all.size()), "list", items);
    }

    private static JSONObject knowledgeItem(JSONObject k) {
        return obj("knowledgeId", k.getString("knowledgeId"), "knowledgePic", k.getString("pic"), "knowledgeTitle", k.getString("title"),
                "knowledgeDesc", k.getString("desc"), "knowledgeDate", k.getString("date"));
    }

    private JSONObject knowledgeDetail(Call c) {
        JSONObject k = cat.knowledge.get(c.p("knowledgeId"));
        if (k == null)
            return fail("内容不存在");
        String url = base + "page/knowledge/" + k.getString("knowledgeId");
        return withConsults(ok("title", k.getString("title"), "describe", k.getString("desc"), "content", url, "shareTitle", k.getString("title"),
                "shareDesc", k.getString("desc"), "shareUrl", url, "sharePic", k.getString("pic")), "knowledge", k.getString("knowledgeId"),
                parseInt(c.p("page"), 1));
    }

    /** Adds the answered questions about one video or article, newest first: "count" (all of them) and one page of "consultList". */
    private JSONObject withConsults(JSONObject r, String targetType, String targetId, int page) {
        List<Consult> answered = new ArrayList<>();
        for (Consult q : consults)
            if (q.targetType.equals(targetType) && q.targetId.equals(targetId) && q.answer != null)
                answered.add(q);
        List<JSONObject> items = new ArrayList<>();
        for (Consult q : page(answered, page))
            items.add(obj("userPic", q.userPic, "userName", q.userName, "consultTime", q.time,
                    "consultQuestion", q.question, "consultAnswer", q.answer));
        r.put("count", String.valueOf(answered.size()));
        r.put("consultList", items);
        return r;
    }

    private JSONObject consult(Call c, String targetType, String targetId) {
        if (!(targetType.equals("video") ? cat.videos : cat.knowledge).containsKey(targetId))
            return fail("内容不存在");
        String question = c.p("content").trim();
        if (question.isEmpty() || question.length() > 500)
            return fail("请填写咨询信息");
        Consult q = new Consult();
        q.aid = c.me.aid;
        q.targetType = targetType;
        q.targetId = targetId;
        q.question = question;
        q.time = time(System.currentTimeMillis());
        q.userName = nickname(c.me);
        q.userPic = userPic(c.me);
        consults.add(0, q);
        return reply(1, "提交成功，请等待老师回复");
    }

    // ---------------------------------------------------------------- login

    private JSONObject getCode(Call c) {
        String phone = c.p("aphone"), type = c.p("type");
        if (!phone.matches("1\\d{10}"))
            return fail("手机号格式不正确");
        if (!type.matches("[123]"))
            return fail("验证码类型错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "/" + type, new Sms(code, System.currentTimeMillis()));
        lastSms.put(phone, code);
        // No SMS is sent. The code is only printed to standard output and kept in lastSms, where
        // lastSmsCode hands it out.
        System.out.println("SMS to " + phone + ": " + code);
        return reply(1, "验证码已发送");
    }

    /** Type 1 logs in by phone (creating the account), type 2 binds the WeChat identity sent to the phone's account, type 3 sets the caller's phone. */
    private JSONObject checkCode(Call c) {
        String phone = c.p("aphone"), type = c.p("type");
        if (!type.matches("[123]"))
            return fail("验证码类型错误");
        if (type.equals("3") && c.me == null)
            return reply(-1, "请先登录");
        Sms sms = smsCodes.get(phone + "/" + type);
        if (sms == null)
            return fail("请先获取验证码");
        if (System.currentTimeMillis() - sms.issued > SMS_TTL_MS) {
            smsCodes.remove(phone + "/" + type);
            return fail("验证码已过期");
        }
        if (!sms.code.equals(c.p("code")))
            return fail("验证码错误");
        Account a = byPhone(phone);
        String error = type.equals("2") ? bindError(a, c.p("unionId")) : type.equals("3") && a != null && a != c.me ? "该手机号已被其他账号使用" : null;
        if (error != null)
            return fail(error);
        smsCodes.remove(phone + "/" + type);
        boolean created = a == null && !type.equals("3");
        if (created)
            a = createAccount(phone);
        if (type.equals("2"))
            bind(a, c);
        if (type.equals("3"))
            (a = c.me).phone = phone;
        return login(type.equals("1") ? "登录成功" : type.equals("2") ? "绑定成功" : "验证成功", a, type.equals("1") && created ? "1" : "0");
    }

    private JSONObject userByWechat(Call c) {
        String unionId = c.p("unionId");
        if (unionId.isEmpty())
            return fail("微信授权信息缺失");
        Account a = byUnionId(unionId);
        return a != null ? login("登录成功", a, "0") : login("请绑定手机号", null, "1");
    }

    private JSONObject bindWechat(Call c) {
        Account a = byPhone(c.p("phone"));
        if (a == null)
            return fail("请先验证手机号");
        String error = bindError(a, c.p("unionId"));
        if (error != null)
            return fail(error);
        bind(a, c);
        return login("绑定成功", a, "0");
    }

    private String bindError(Account a, String unionId) {
        if (unionId.isEmpty() || unionId.equals("null"))
            return "微信授权信息缺失";
        if (a != null && !a.unionId.isEmpty() && !a.unionId.equals(unionId))
            return "该手机号已绑定其他微信";
        Account other = byUnionId(unionId);
        return other != null && other != a ? "该微信已绑定其他手机号" : null;
    }

    private static void bind(Account a, Call c) {
        a.unionId = c.p("unionId");
        a.wxNickname = c.p("nickName");
        a.iconUrl = c.p("iconUrl");
    }

    private static JSONObject login(String msg, Account a, String isNewPer) {
        JSONObject r = reply(1, msg);
        r.put("aid", a == null ? "" : a.aid);
        r.put("isNewPer", isNewPer);
        return r;
    }

    private Account createAccount(String phone) {
        Account a = new Account();
        a.aid = hex(8);
        a.phone = phone;
        for (String key : PROFILE)
            a.profile.put(key, "");
        accounts.put(a.aid, a);
        return a;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values())
            if (a.phone.equals(phone))
                return a;
        return null;
    }

    private Account byUnionId(String unionId) {
        for (Account a : accounts.values())
            if (a.unionId.equals(unionId))
                return a;
        return null;
    }

    // ---------------------------------------------------------------- progress, statistics, version

    private JSONObject uploadProgress(Call c) {
        c.me.progress = c.p("progress");
        return reply(1, "ok");
    }

    private JSONObject syncProgress(Call c) {
        if (c.me.progress.isEmpty())
            return fail("暂无进度");
        return ok("progress", c.me.progress);
    }

    /** Types: 1 search keyword, 2 course, 3 knowledge, 4 video, 5 topic, 6 topic post; 3 and 4 become the caller's browse records. */
    private JSONObject statistics(Call c) {
        String type = c.p("type"), id = c.p("keywords");
        if (!type.matches("[1-6]"))
            return fail("统计类型错误");
        statistics.add(obj("time", time(System.currentTimeMillis()), "aid", c.me == null ? "" : c.me.aid, "deviceId", c.p("deviceId"),
                "type", type, "keywords", id, "platform", c.p("platform")));
        Map<String, Long> records = c.me == null ? null : type.equals("3") && cat.knowledge.containsKey(id) ? c.me.knowledgeRecords
                : type.equals("4") && cat.videos.containsKey(id) ? c.me.videoRecords : null;
        if (records != null) {
            records.remove(id);
            records.put(id, System.currentTimeMillis());
        }
        return reply(1, "ok");
    }

    private JSONObject version(Call c) {
        JSONObject v = cat.seed.getJSONObject("version");
        boolean older = compareVersions(c.p("currentVersion"), v.getString("latestVersion")) < 0;
        JSONObject r = older ? reply(1, "发现新版本") : reply(0, "已是最新版本");
        r.put("url", older ? base + "download/" + v.getString("file") : "");
        r.put("content", older ? v.getString("content") : "");
        r.put("state", !older ? "0" : compareVersions(c.p("currentVersion"), v.getString("minVersion")) < 0 ? "1" : v.getString("state"));   // below minVersion: forced
        return r;
    }

    String updateFile() {
        return cat.seed.getJSONObject("version").getString("file");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = parseInt(i < x.length ? x[i] : "0", 0) - parseInt(i < y.length ? y[i] : "0", 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    // ---------------------------------------------------------------- helpers

    private boolean bought(Account me, String courseId) {
        if (me != null)
            for (Order o : orders.values())
                if (o.paid && o.aid.equals(me.aid) && o.courseId.equals(courseId))
                    return true;
        return false;
    }

    /** A course whose price is 0, or a video marked free or belonging to such a course. */
    private boolean free(JSONObject item) {
        if (item.containsKey("videoId"))
            return "1".equals(item.getString("free")) || free(cat.courses.get(item.getString("courseId")));
        return new BigDecimal(item.getString("price")).signum() == 0;
    }

    private String nickname(Account a) {
        return first(a.profile.get("nickName"), first(a.wxNickname, mask(a.phone)));
    }

    private String userPic(Account a) {
        return first(a.userPic, first(a.iconUrl, cat.seed.getString("avatar")));
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static boolean matches(String keyword, String... texts) {
        for (String t : texts)
            if (t != null && t.toLowerCase().contains(keyword.toLowerCase()))
                return true;
        return false;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static List<Map.Entry<String, Long>> newestFirst(Map<String, Long> records) {
        List<Map.Entry<String, Long>> out = new ArrayList<>(records.entrySet());
        Collections.reverse(out);
        return out;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String first(String a, String b) {
        return a == null || a.isEmpty() ? str(b) : a;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject out = new JSONObject(true);
        for (String k : keys)
            out.put(k, from.get(k));
        return out;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static JSONObject reply(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    /** code 1, msg "ok" and the given fields. */
    private static JSONObject ok(Object... keysAndValues) {
        JSONObject r = reply(1, "ok");
        r.putAll(obj(keysAndValues));
        return r;
    }

    static JSONObject fail(String msg) {
        return reply(0, msg);
    }
}
