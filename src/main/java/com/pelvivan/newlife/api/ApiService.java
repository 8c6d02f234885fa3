/*
 * Wraps each backend endpoint in a static method. The method fills a fresh string-keyed parameter
 * map, picks a verb, a path under BASE_URL and one of two message strings, and hands all of it to
 * RequestHelper.request; the head photo goes to XUtilsHelper's upload instead. No method returns
 * data: each returns null as soon as the request is handed off. The response, typed by
 * responseDataClass, reaches the caller only through the Converter it passed in, which every
 * method wraps in an anonymous Converter that forwards the data and drops its return value. The
 * only state is the two message constants and the mutable BASE_URL, read on every call. The user
 * id comes either from UserAccount.getAid() at call time or from an explicit aid argument.
 */
package com.pelvivan.newlife.api;

import android.content.Context;

import com.android.volley.Request;
import com.pelvivan.newlife.app.UserAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so callers use it without an instance and choose an endpoint by
 * method name, supplying the callback and response class themselves.
 */
public class ApiService {

    /**
     * 加载中
     */
    private static final String loadingMessage = "加载中";

    /**
     * 处理中
     */
    private static final String processingMessage = "处理中";

    /**
     * Public and not final, so any code can reassign it, and each request method reads it when
     * called. A change therefore affects only requests made afterwards. uploadHeadPhoto joins it
     * directly with "headphoto", so there the trailing slash is what separates host from path.
     */
    public static String BASE_URL = "http://api.service.example/";

    /**
     * Requests "homepage" with GET and loadingMessage, with the aid read from UserAccount at call
     * time. paging is turned into text with ""+paging, so a null paging is sent as the four-letter
     * string "null". Every other method puts its strings into the map unchanged, null included.
     */
    public static <T> T getHomePage(final Context context, String paging, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        parameters.put("paging",""+paging);
        // The first flag is true in every call in this class. The second is false for the course
        // list, keywords, search and detail, both video calls, course consult, the knowledge list,
        // keywords and search, both progress calls, statistics and version, and true everywhere
        // else.
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "homepage", loadingMessage, parameters, true, true, responseDataClass, new Converter() {
            // This convert declares its own type variable T, which shadows the enclosing method's
            // T, so inside the wrapper the data is not typed by responseDataClass.
            @Override
            public <T> T convert(T responseData) {
                // The caller's converter receives the data unchanged. Its return value is ignored,
                // so a converter has effect only through what it does, not what it returns.
                converter.convert(responseData);
                // The wrapper always yields null, so whatever invokes it gets no converted object
                // back.
                return null;
            }
        });
        // Returns null right after handing the request to RequestHelper, here and in every method
        // below; callers must not read a result from the return value.
        return null;
    }

    /**
     * Loads "subject" for one topic with GET, passing topicId through unchanged and taking the aid
     * from UserAccount.
     */
    public static <T> T getTopicSubject(final Context context, String topicId, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        parameters.put("topicId",topicId);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "subject", loadingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Fetches "userPage" with GET but passes processingMessage rather than loadingMessage. The
     * only parameter is the current aid.
     */
    public static <T> T getUserPage(Context context, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "userPage", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Sends the whole profile in one POST to "userInfo", the same path getUserInfo reads with GET,
     * so the verb alone selects read or write. All 22 profile fields plus aid go into the map. A
     * field passed as null is stored as a null value, since HashMap accepts nulls, and is not
     * skipped here.
     */
    public static <T> T updateUserInfo(Context context, String realName, String nickName, String sex, String email, String birthday, String wxnumber, String constellation, String idCardNum, String education, String graduationSchool, String major, String workunit, String workNature, String jobPosition, String censusRegister, String oftenInCity, String contactTime, String otherKnowledge, String professor, String provideService, String languageAbility, String learnLive, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        parameters.put("realName",realName);
        parameters.put("nickName",nickName);
        parameters.put("sex",sex);
        parameters.put("email",email);
        parameters.put("birthday",birthday);
        parameters.put("wxnumber",wxnumber);
        parameters.put("constellation",constellation);
        parameters.put("idCardNum",idCardNum);
        parameters.put("education",education);
        parameters.put("graduationSchool",graduationSchool);
        parameters.put("major",major);
        parameters.put("workunit",workunit);
        parameters.put("workNature",workNature);
        parameters.put("jobPosition",jobPosition);
        parameters.put("censusRegister",censusRegister);
        parameters.put("oftenInCity",oftenInCity);
        parameters.put("contactTime",contactTime);
        parameters.put("otherKnowledge",otherKnowledge);
        parameters.put("professor",professor);
        parameters.put("provideService",provideService);
        parameters.put("languageAbility",languageAbility);
        parameters.put("learnLive",learnLive);
        // The map keys match the Java parameter names exactly, including the all-lowercase
        // wxnumber and workunit. It is the key strings, not the parameter names, that
        // RequestHelper receives.
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "userInfo", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads the profile from "userInfo" with GET. It pairs with updateUserInfo, which posts to the
     * same path.
     */
    public static <T> T getUserInfo(Context context, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "userInfo", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Uploads through XUtilsHelper's singleton rather than RequestHelper, so it passes no message
     * string, no flags and no verb. It builds the full URL itself by concatenating BASE_URL and
     * "headphoto", while the other methods hand over BASE_URL and the path separately.
     */
    public static <T> T uploadHeadPhoto(Context context, String filePath, final Converter converter, Class<T> responseDataClass) {
        String url =BASE_URL + "headphoto";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        List<String> params = new ArrayList<>();
        // Each file entry is one string of the form "file@" plus the path, e.g. "/sdcard/a.jpg"
        // becomes "file@/sdcard/a.jpg"; a null filePath becomes "file@null". Only one file is
        // added.
        params.add("file@"+filePath);
        // "headphoto" is passed again as its own argument, besides being part of url.
        XUtilsHelper.getInstance().uploadFiles(context, url, parameters, "headphoto", params, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Lists orders of one orderType with GET on "order". pageCount is sent under the key "page",
     * as in the other paged lists.
     */
    public static <T> T getOrders(Context context, String orderType, String pageCount, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        parameters.put("orderType",orderType);
        parameters.put("page",pageCount);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "order", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Lists the user's consultations of one consultType from "myConsult", paged by page, with the
     * aid from UserAccount.
     */
    public static <T> T getMyConsults(Context context, String consultType, String page, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        parameters.put("consultType",consultType);
        parameters.put("page",page);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "myConsult", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Lists browse history from "browseRecords". type and pageCount go out as "type" and "page",
     * with the aid from UserAccount.
     */
    public static <T> T getBrowseRecords(Context context, String type, String pageCount, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        parameters.put("type",type);
        parameters.put("page",pageCount);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "browseRecords", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads "myCourse/category" with only the current aid. Its sibling getMyCourses takes a
     * courseTypeId under the same myCourse prefix.
     */
    public static <T> T getMyCourseCategories(Context context, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "myCourse/category", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Lists the user's courses under "myCourse" for one courseTypeId and page. Unlike getCourses,
     * it reads the aid from UserAccount rather than taking it as an argument.
     */
    public static <T> T getMyCourses(Context context, String courseTypeId, String pageCount, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        parameters.put("courseTypeId",courseTypeId);
        parameters.put("page",pageCount);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "myCourse", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs to "getAlipayOrder" with orderIds as a single string, so any joining of several ids is
     * done by the caller. The order in which keys are put into a HashMap carries no meaning.
     */
    public static <T> T getAlipayOrder(Context context, String orderIds, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("orderIds",orderIds);
        parameters.put("aid", UserAccount.getAid());
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "getAlipayOrder", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Mirrors getAlipayOrder, with the same orderIds string and current aid, but posts to
     * "getWechatOrder".
     */
    public static <T> T getWechatOrder(Context context, String orderIds, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("orderIds",orderIds);
        parameters.put("aid", UserAccount.getAid());
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "getWechatOrder", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * From here on most methods take aid as an argument instead of reading UserAccount, so the
     * caller decides which id, or a null, is sent. This one reads "course/category" with GET and
     * loadingMessage.
     */
    public static <T> T getCourseCategories(Context context, String aid, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "course/category", loadingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Lists courses for one courseTypeId and page from "course". It is the first method here to
     * pass false as the second flag.
     */
    public static <T> T getCourses(Context context, String aid, String courseTypeId, String pageCount, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("courseTypeId",courseTypeId);
        parameters.put("page",pageCount);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "course", loadingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads "course/keywords" with only the aid. searchCourses sends its search text under the
     * same key name "keywords".
     */
    public static <T> T getCourseKeywords(Context context, String aid, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "course/keywords", loadingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Searches "course/search" with GET. keywords is put into the map as given and is not encoded
     * in this method.
     */
    public static <T> T searchCourses(Context context, String aid, String keywords, String page, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("keywords",keywords);
        parameters.put("page",page);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "course/search", loadingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads one course by courseId from "course/detail", with aid supplied by the caller.
     */
    public static <T> T getCourseDetail(Context context, String aid, String courseId, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("courseId",courseId);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "course/detail", loadingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads "video" for a vid within a courseId, paged by page. All four values are passed
     * straight through.
     */
    public static <T> T getVideo(Context context, String aid, String vid, String courseId, String page, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("courseId",courseId);
        parameters.put("vid",vid);
        parameters.put("page",page);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "video", loadingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads "video/config" for one vid. Unlike getVideo, it sends no courseId or page.
     */
    public static <T> T getVideoConfig(Context context, String aid, String vid, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("vid",vid);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "video/config", loadingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs consultation text about a video to "course/consult". It is keyed by vid, not courseId,
     * and passes false as the second flag, unlike submitKnowledgeConsult, which passes true.
     */
    public static <T> T submitCourseConsult(Context context, String aid, String vid, String content, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("vid",vid);
        parameters.put("content",content);
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "course/consult", processingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads "knowledge/category" with both flags true. The knowledge list, keywords and search
     * calls below pass false as the second flag, while getKnowledgeDetail again passes true.
     */
    public static <T> T getKnowledgeCategories(Context context, String aid, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "knowledge/category", loadingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Lists knowledge entries for one knowledgeTypeId and page from "knowledge".
     */
    public static <T> T getKnowledges(Context context, String aid, String knowledgeTypeId, String pageCount, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("knowledgeTypeId",knowledgeTypeId);
        parameters.put("page",pageCount);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "knowledge", loadingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads "knowledge/keywords" with only the aid, parallel to getCourseKeywords.
     */
    public static <T> T getKnowledgeKeywords(Context context, String aid, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "knowledge/keywords", loadingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Searches "knowledge/search". The title argument is sent under the key "keywords", the same
     * key name searchCourses uses.
     */
    public static <T> T searchKnowledges(Context context, String aid, String title, String pageCount, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("keywords",title);
        parameters.put("page",pageCount);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "knowledge/search", loadingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads one knowledge entry by knowledgeId from "knowledge/detail". It also sends pageCount as
     * page, which the other detail calls here do not.
     */
    public static <T> T getKnowledgeDetail(Context context, String aid, String knowledgeId, String pageCount, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("knowledgeId",knowledgeId);
        parameters.put("page",pageCount);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "knowledge/detail", loadingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Reads "subject/detail" under a generic id key, whereas getTopicSubject queries "subject" by
     * topicId.
     */
    public static <T> T getSubjectDetail(Context context, String aid, String id, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("id",id);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "subject/detail", loadingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs consultation text about a knowledge entry to "knowledge/consult", keyed by
     * knowledgeId.
     */
    public static <T> T submitKnowledgeConsult(Context context, String aid, String knowledgeId, String content, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("knowledgeId",knowledgeId);
        parameters.put("content",content);
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "knowledge/consult", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Requests a code for a phone number from "getCode" with GET. It sends no aid and never
     * touches UserAccount, so it does not depend on a stored account; type is passed through as
     * given.
     */
    public static <T> T getVerificationCode(Context context, String aphone, String type, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aphone",aphone);
        parameters.put("type",type);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "getCode", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs to "checkCode" with the phone, the code and the third-party identity fields. Any of
     * unionId, openId, nickName or iconUrl passed as null is still stored as a null value. type is
     * passed through.
     */
    public static <T> T loginByPhone(Context context, String aphone, String aid, String unionId, String openId, String nickName, String iconUrl, String code, String type, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aphone",aphone);
        parameters.put("aid",aid);
        parameters.put("unionId",unionId);
        parameters.put("openId",openId);
        parameters.put("nickName",nickName);
        parameters.put("iconUrl",iconUrl);
        parameters.put("code",code);
        // source is the fixed literal "1" here and in bindWechat, so changing one without the
        // other makes the two calls send different values.
        parameters.put("source","1");
        parameters.put("type",type);
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "checkCode", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Looks up a user by unionId on "getUserInfoByWechat" with GET. No aid is sent.
     */
    public static <T> T getUserInfoByWechat(Context context, String unionId, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("unionId",unionId);
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "getUserInfoByWechat", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs the third-party identity and a phone to "bindWechat". The phone goes under the key
     * "phone", whereas getVerificationCode and loginByPhone use "aphone".
     */
    public static <T> T bindWechat(Context context, String unionId, String openId, String nickName, String iconUrl, String phone, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("unionId",unionId);
        parameters.put("openId",openId);
        parameters.put("nickName",nickName);
        parameters.put("iconUrl",iconUrl);
        parameters.put("phone",phone);
        parameters.put("source","1");
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "bindWechat", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs a progress string to "uploadProgress". The string is sent as given, so any structure
     * inside it is built by the caller.
     */
    public static <T> T uploadProgress(Context context, String aid, String progress, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("progress",progress);
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "uploadProgress", processingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs only the aid to "syncProgress", with no other payload.
     */
    public static <T> T syncProgress(Context context, String aid, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "syncProgress", processingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs to "trade" with the aid and the two ids from orderId and mid, using processingMessage
     * and both flags true.
     */
    public static <T> T createTrade(Context context, String aid, String orderId, String mid, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("courseId",orderId);
        parameters.put("orderId",mid);
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "trade", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs to "statistics" with false as the second flag. id is sent under "keywords" and
     * osAndroid under "platform", so the caller supplies the platform text.
     */
    public static <T> T recordStatistics(Context context, String aid, String type, String id, String osAndroid, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",aid);
        parameters.put("type",type);
        parameters.put("keywords",id);
        parameters.put("platform",osAndroid);
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "statistics", processingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * Sends device details to "version" with GET and no aid. systemType is fixed at "0", while the
     * other four values come from the caller.
     */
    public static <T> T checkVersion(Context context, String currentVersion, String deviceBrand, String systemModel, String systemVersion, final Converter converter, Class<T> responseDataClass) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("currentVersion",currentVersion);
        parameters.put("deviceBrand",deviceBrand);
        parameters.put("systemModel",systemModel);
        parameters.put("systemVersion",systemVersion);
        parameters.put("systemType","0");
        RequestHelper.request(context, Request.Method.GET, BASE_URL, "version", processingMessage, parameters, true, false, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }

    /**
     * POSTs orderId to "order/delOrder" with the current aid from UserAccount, under the same
     * "order" prefix that getOrders reads.
     */
    public static <T> T deleteOrder(Context context,String orderId,final Converter converter,Class<T> responseDataClass){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("aid",UserAccount.getAid());
        parameters.put("orderId",orderId);
        RequestHelper.request(context, Request.Method.POST, BASE_URL, "order/delOrder", processingMessage, parameters, true, true, responseDataClass, new Converter() {
            @Override
            public <T> T convert(T responseData) {
                converter.convert(responseData);
                return null;
            }
        });
        return null;
    }
}
