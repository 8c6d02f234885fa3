/*
 * Robolectric tests that drive the knowledge tab of MainActivity, the knowledge search screen and
 * the article screen against the stub server, which JobTestBase starts. Each test first calls
 * openTab or knowledgeTab. These set the main field, and follow(main) later reads it to open the
 * screen the tab started. The tests check results in three ways: they read rows after forcing a
 * layout pass; they count the URLs that the app logs under the "url=" tag; and they read the
 * stub's private statistics list by reflection. Some tests also seed extra questions or articles
 * into the stub, under the same lock that the reads take.
 */
package com.pelvivan.newlife;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.ui.knowledge.KnowledgeSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J19 knowledge tab, J20 knowledge search, J21 reading an article, and the paging and empty rules they rest on. */
public class KnowledgeJobsTest extends JobTestBase {
    /**
     * Set only by openTab. A test that calls follow(main) before opening the tab would pass null
     * and fail.
     */
    private MainActivity main;

    @Test
    public void j19_knowledgeTabShowsCategoriesPagesArticlesAndOpensOne() {
        View tab = knowledgeTab();
        TabLayout tabs = (TabLayout) tab.findViewById(R.id.tablayout);
        // knowledgeTab has already waited for exactly 3 tabs, so getTabAt(2) is the last one and
        // cannot be null.
        assertEquals("孕产知识", tabs.getTabAt(0).getText());
        assertEquals("育儿百科", tabs.getTabAt(2).getText());
        RecyclerView list = page(tab, 0);
        // The first page holds 10 rows. The load-more below brings exactly one more, so this
        // category has 11 articles in all.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("产后42天检查查什么", rowTitles(list).get(0));

        refresh(list).startLoadMore();
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 11);
        // The prefix baseUrl + "knowledge?" matches only the list route. knowledge/category,
        // knowledge/search and knowledge/detail have a slash after "knowledge", not a question
        // mark.
        int asked = requests("knowledge?");
        refresh(list).startLoadMore();      // all 11 are loaded: a pull up asks nothing more
        settle();
        assertEquals(asked, requests("knowledge?"));
        // A pull down replaces the list rather than appending to it, so the count falls back from
        // 11 to 10.
        refresh(list).startRefresh();
        waitUntil("the reload", () -> list.getAdapter().getItemCount() == 10);
        refresh(list).startLoadMore();      // the reload starts the paging over
        waitUntil("the second page again", () -> list.getAdapter().getItemCount() == 11);

        // Row 2 is the third article of the first page. The tab starts the article screen through
        // MainActivity, which is why follow reads main.
        row(list, 2).performClick();
        Activity detail = follow(main);
        waitUntil("the article", () -> "恶露多久能干净".equals(text(detail, R.id.knowledge_detail_title_tv)));
    }

    /**
     * Empties the seeded knowledgeTypes array in place before the screen is launched, so the first
     * category reply carries no categories.
     */
    @Test
    public void j19_noCategoriesShowsTheEmptyLayout() {
        ((JSONObject) field(field(field(server, "routes"), "cat"), "seed")).getJSONArray("knowledgeTypes").clear();
        // Uses openTab rather than knowledgeTab: with no categories the tab count never reaches 3,
        // and knowledgeTab would time out.
        View tab = openTab();
        waitUntil("the empty layout", () -> tab.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.tablayout).getVisibility());
    }

    @Test
    public void j19_aLogOffWhoseReloadFailsTakesTheOldTabsAway() {
        // Logs in before MainActivity is launched, so the first category load is made as a
        // logged-in user.
        login("13800000012");
        View tab = knowledgeTab();
        // The server is taken down before logging out, so the category reload that logging out
        // starts fails.
        serverDown(true);
        main.findViewById(R.id.tab_person).performClick();
        waitUntil("the Me tab", () -> main.findViewById(R.id.person_fragment_loginout) != null);
        main.findViewById(R.id.person_fragment_loginout).performClick();
        // The confirm button of the log-out dialog. The test relies on tapping the Me tab having
        // put person_fragment_loginout in the view tree.
        latestDialog().findViewById(R.id.dialog_layout_btn).performClick();
        main.findViewById(R.id.tab_knowledge).performClick();
        waitUntil("the empty layout", () -> tab.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        // Gives the tab a full measure and layout pass before its tab count is read.
        layOut(tab);
        assertEquals(0, ((TabLayout) tab.findViewById(R.id.tablayout)).getTabCount());
    }

    @Test
    public void j20_searchByChipAndTypedKeywordShowsArticlesAndRecordsTheSearch() {
        View tab = knowledgeTab();
        tab.findViewById(R.id.search_ll).performClick();
        KnowledgeSearchActivity search = (KnowledgeSearchActivity) follow(main);
        ViewGroup chips = (ViewGroup) search.findViewById(R.id.search_keyword_layout);
        // The chips arrive with their own request, so the test waits until all 4 are added before
        // it reads the first one.
        waitUntil("the keyword chips", () -> chips.getChildCount() == 4);
        assertEquals("盆底", ((TextView) chips.getChildAt(0)).getText().toString());
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_recycler_view);

        chips.getChildAt(0).performClick();
        waitUntil("the 盆底 articles", () -> results.getAdapter().getItemCount() == 2);
        // The chip area is hidden once results are on screen. Tapping the close icon brings it
        // back, as the empty-search test checks.
        assertEquals(View.GONE, search.findViewById(R.id.search_keyword_ll).getVisibility());
        assertEquals("为什么产后容易漏尿", rowTitles(results).get(0));
        assertEquals("盆底训练的常见误区", rowTitles(results).get(1));
        // Search records carry type "1" and the keyword. Article views are recorded as type "3"
        // with the article id (see j21).
        waitUntil("the search record", () -> recorded("1", "盆底"));

        EditText box = (EditText) search.findViewById(R.id.search_et);
        box.setText("睡眠");
        // onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key, which runs a
        // search on the typed text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the 睡眠 article", () -> results.getAdapter().getItemCount() == 1);
        assertEquals("产后睡眠不足的影响", rowTitles(results).get(0));
        waitUntil("the typed search record", () -> recorded("1", "睡眠"));

        row(results, 0).performClick();
        Activity detail = follow(search);
        waitUntil("the article", () -> "产后睡眠不足的影响".equals(text(detail, R.id.knowledge_detail_title_tv)));

        // With an empty box the search button only shows a toast, with no request. That is why the
        // toast is checked at once, without waiting.
        box.setText("");
        search.findViewById(R.id.search_tv).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j21_articleShowsContentAndQuestionsAndRecordsTheView() {
        View tab = knowledgeTab();
        RecyclerView list = page(tab, 0);
        waitUntil("the list", () -> list.getAdapter().getItemCount() == 10);
        row(list, 0).performClick();
        Activity detail = follow(main);
        waitUntil("the article", () -> "产后42天检查查什么".equals(text(detail, R.id.knowledge_detail_title_tv)));
        assertEquals("知识详情", text(detail, R.id.toolbar_title));
        assertEquals("产后复查的项目与意义。", text(detail, R.id.knowledge_detail_describe_tv));
        // The body is loaded into the WebView from baseUrl + "page/knowledge/" + the article id,
        // so the first row is article 201.
        assertEquals(server.baseUrl() + "page/knowledge/201",
                shadowOf((WebView) detail.findViewById(R.id.knowledge_detail_webview)).getLastLoadedUrl());
        assertEquals("咨询(2)", text(detail, R.id.knowledge_detail_consult_tv));
        RecyclerView questions = (RecyclerView) detail.findViewById(R.id.knowledge_detail_recycler_view);
        assertEquals(2, questions.getAdapter().getItemCount());
        assertEquals("复查可以带宝宝一起吗？", text(row(questions, 0), R.id.consult_item_question_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.consult_empty).getVisibility());
        waitUntil("the view record", () -> recorded("3", "201"));

        // The tab's list stays alive in Robolectric while the article screen is open, so its rows
        // can still be tapped here.
        row(list, 1).performClick();    // no one has asked about 202 yet
        Activity empty = follow(main);
        waitUntil("the second article", () -> "为什么产后容易漏尿".equals(text(empty, R.id.knowledge_detail_title_tv)));
        assertEquals("咨询", text(empty, R.id.knowledge_detail_consult_tv));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.consult_empty).getVisibility());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void questionsPageUntilTheServerCountThenLoadMoreStops() throws Exception {
        // Adds 10 questions to the 2 already seeded for article 201. That makes 12: a first page
        // of 10, then a second page of 2.
        answeredQuestions("201", 10);
        View tab = knowledgeTab();
        RecyclerView list = page(tab, 0);
        waitUntil("the list", () -> list.getAdapter().getItemCount() == 10);
        row(list, 0).performClick();
        Activity detail = follow(main);
        waitUntil("the article", () -> "咨询(12)".equals(text(detail, R.id.knowledge_detail_consult_tv)));
        RecyclerView questions = (RecyclerView) detail.findViewById(R.id.knowledge_detail_recycler_view);
        assertEquals(10, questions.getAdapter().getItemCount());
        TwinklingRefreshLayout more = (TwinklingRefreshLayout) detail.findViewById(R.id.knowledge_detail_tr);
        serverDown(true);
        // The toast appears when the failed request ends.
        more.startLoadMore();       // fails: the spinner ends, so the next pull asks for page 2 again
        waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        serverDown(false);
        more.startLoadMore();
        waitUntil("the second page of questions", () -> questions.getAdapter().getItemCount() == 12);
        assertEquals("咨询(12)", text(detail, R.id.knowledge_detail_consult_tv));
        // Question pages come through the knowledge/detail route. An unchanged count after one
        // more pull shows that paging stops at the server's total.
        int asked = requests("knowledge/detail");
        more.startLoadMore();
        settle();
        assertEquals(asked, requests("knowledge/detail"));
    }

    @Test
    public void searchPagesUntilTheServerCountAndNoMatchShowsTheEmptyLayout() throws Exception {
        // Ten articles with ids 290 to 299, all with 盆底 in their titles. Together with the 2
        // seeded matches, a 盆底 search finds 12: a page of 10, then 2.
        for (int i = 0; i < 10; i++)
            article("29" + i, "盆底康复第" + i + "课");
        KnowledgeSearchActivity search = launch(KnowledgeSearchActivity.class);
        ViewGroup chips = (ViewGroup) search.findViewById(R.id.search_keyword_layout);
        waitUntil("the keyword chips", () -> chips.getChildCount() == 4);
        chips.getChildAt(0).performClick();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_recycler_view);
        waitUntil("the first page", () -> results.getAdapter().getItemCount() == 10);
        ((EditText) search.findViewById(R.id.search_et)).setText("睡眠");     // edited, not searched: load-more keeps 盆底
        // Loading more with the box edited but not submitted still asks for 盆底. That is why the
        // count goes to 12, not to the 睡眠 match.
        TwinklingRefreshLayout more = (TwinklingRefreshLayout) search.findViewById(R.id.search_tr);
        more.startLoadMore();
        waitUntil("the second page", () -> results.getAdapter().getItemCount() == 12);
        int asked = requests("knowledge/search");
        more.startLoadMore();
        settle();
        assertEquals(asked, requests("knowledge/search"));

        EditText box = (EditText) search.findViewById(R.id.search_et);
        // A keyword with no match shows the empty layout and hides the refresh layout, list and
        // all.
        box.setText("无此内容");
        search.findViewById(R.id.search_tv).performClick();
        waitUntil("the empty layout", () -> search.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, more.getVisibility());
        // The close icon brings the chips back and hides the empty layout again.
        search.findViewById(R.id.search_close_iv).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_keyword_ll).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void loggingInReloadsTheCategoriesWithoutDoublingThem() {
        View tab = knowledgeTab();
        login("13800000012");
        TabLayout tabs = (TabLayout) tab.findViewById(R.id.tablayout);
        // Logging in makes the tab ask for categories a second time. settle then lets that reply
        // land before the tabs are counted.
        waitUntil("the second category load", () -> requests("knowledge/category") == 2);
        settle();
        // Three tabs, not six: the reload replaces the first set of categories instead of adding
        // to it.
        assertEquals(3, tabs.getTabCount());
        RecyclerView list = page(tab, 0);
        waitUntil("the list", () -> list.getAdapter().getItemCount() == 10);
    }

    // ---------------------------------------------------------------- helpers

    /** MainActivity from the start, its Knowledge tab tapped and its categories in. */
    private View knowledgeTab() {
        // Waits for exactly 3 categories, the number seeded in the stub.
        View tab = openTab();
        waitUntil("the categories", () -> ((TabLayout) tab.findViewById(R.id.tablayout)).getTabCount() == 3);
        return tab;
    }

    private View openTab() {
        main = launch(MainActivity.class);
        main.findViewById(R.id.tab_knowledge).performClick();
        // Looks the fragment up by its tag on the platform FragmentManager (not the support one),
        // which returns null until the tab tap has been processed.
        waitUntil("the Knowledge tab", () -> main.getFragmentManager().findFragmentByTag("knowledgeFragment") != null);
        return main.getFragmentManager().findFragmentByTag("knowledgeFragment").getView();
    }

    /** The list of the category page at this position (the pager adds the current page first). */
    private static RecyclerView page(View tab, int i) {
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
        // Waits until the pager has added at least i + 1 page views, so getChildAt(i) is not null.
        waitUntil("the pages", () -> pager.getChildCount() > i);
        return (RecyclerView) pager.getChildAt(i).findViewById(R.id.view_recycler);
    }

    private static TwinklingRefreshLayout refresh(View content) {
        // Relies on the page layout placing the list directly inside a TwinklingRefreshLayout; any
        // other parent makes this cast fail.
        return (TwinklingRefreshLayout) content.getParent();
    }

    private static void layOut(View v) {
        // A fixed 1080 x 4000 pass gives the RecyclerView room to bind its rows, so getChildAt
        // finds them. Rows that would fall below 4000 pixels are not bound.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    private static View row(RecyclerView list, int i) {
        layOut(list);
        // The index counts child views, so it equals the adapter position only while the list is
        // scrolled to the top.
        return list.getChildAt(i);
    }

    private static List<String> rowTitles(RecyclerView list) {
        layOut(list);
        List<String> titles = new ArrayList<>();
        // Collects titles only for the rows that are bound after layout, in order from the top.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(text(list.getChildAt(i), R.id.knowledge_view_title_tv));
        return titles;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Requests the app has sent to this route (RequestHelper logs each URL under "url="). */
    private int requests(String route) {
        // Each matching log entry counts once. The entries hold every URL logged since the test
        // began, so tests compare the count before and after an action.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url="))
            if (item.msg.startsWith(server.baseUrl() + route))
                n++;
        return n;
    }

    // The server replacement's state, read and seeded the way its own data would be.

    private boolean recorded(String type, String keywords) {
        // Holds the routes object's lock while walking its statistics list; the seeding helpers
        // below take the same lock.
        Object routes = field(server, "routes");
        synchronized (routes) {
            // Each record is a JSONObject. A match needs both its type string and its keywords
            // string to be equal, and a missing field never matches.
            for (Object o : (List<?>) field(routes, "statistics"))
                if (type.equals(((JSONObject) o).getString("type")) && keywords.equals(((JSONObject) o).getString("keywords")))
                    return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void answeredQuestions(String knowledgeId, int n) throws Exception {
        Object routes = field(server, "routes");
        // Builds each question through the no-argument constructor of the stub's nested Consult
        // class, then sets its fields by name.
        Constructor<?> make = Class.forName("stubserver.Routes$Consult").getDeclaredConstructor();
        make.setAccessible(true);
        synchronized (routes) {
            for (int i = 0; i < n; i++) {
                Object q = make.newInstance();
                // Pairs of field name and value. The loop below steps by 2, so the array must stay
                // even in length.
                String[] values = {"targetType", "knowledge", "targetId", knowledgeId, "userName", "妈妈" + i, "userPic", "",
                        "question", "问题" + i, "answer", "回复" + i, "time", "2018-04-0" + i + " 09:00"};
                for (int k = 0; k < values.length; k += 2) {
                    Field f = q.getClass().getDeclaredField(values[k]);
                    f.setAccessible(true);
                    f.set(q, values[k + 1]);
                }
                ((List<Object>) field(routes, "consults")).add(q);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void article(String id, String title) {
        Object routes = field(server, "routes");
        synchronized (routes) {
            // An article in the shape the stub keeps. typeId "29" puts it in category 29, which
            // the search test's ids also use.
            JSONObject k = new JSONObject();
            k.put("knowledgeId", id);
            k.put("typeId", "29");
            k.put("pic", server.baseUrl() + "static/avatar.png");
            k.put("title", title);
            k.put("desc", title);
            k.put("date", "2018-04-01");
            ((Map<String, JSONObject>) field(field(routes, "cat"), "knowledge")).put(id, k);
        }
    }

}
