/*
 * Runs a knowledge search screen. On start it fetches suggested keywords and shows each one as a
 * tappable chip; typing hides the chips, and emptying the box brings them back and clears the
 * results. A search from the button, the keyboard action or a chip clears the results, sets page
 * to 1, loads page 1 and posts a statistics record. Load-more then fetches further pages for the
 * same query. keyword and searchCount are shared between loadResults and its replies, so a reply
 * that arrives after a newer search has started is ignored. Rows open KnowledgeDetailActivity.
 */
package com.pelvivan.newlife.ui.knowledge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.base.BaseActivity;
import com.pelvivan.newlife.model.KnowledgeListInfo;
import com.pelvivan.newlife.model.KnowledgeListItemInfo;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.model.SearchKeywordInfo;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.ui.viewholder.KnowledgeViewHolder;
import com.pelvivan.newlife.weight.FlowLayoutTwo;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import java.util.List;

public class KnowledgeSearchActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private EditText searchInput;
    private ImageView clearButton;
    private TextView searchButton;
    private LinearLayout keywordLayout;
    private FlowLayoutTwo keywordFlow;
    private TwinkleRefreshLayout refreshLayout;
    private RecyclerView resultRecycler;
    private RecyclerArrayAdapter resultAdapter;
    /**
     * Shown in place of refreshLayout when a successful search returns no rows; every place that
     * changes one of the two swaps the other with it.
     */
    private RelativeLayout emptyLayout;

    /**
     * The page to request next. Every new search sets it back to 1 before calling loadResults, and
     * that value is how loadResults knows to read the box.
     */
    private int page = 1;
    /**
     * The query of the current search; searchCount tells a reply to an earlier search apart.
     */
    private String keyword = "";
    /**
     * Rises by one on each page-1 load. After two searches it is 2, so a late reply tagged with 1
     * is dropped.
     */
    private int searchCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initViews();
        loadKeywords();
    }

    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.search_back);
        searchInput = (EditText) findViewById(R.id.search_et);
        clearButton = (ImageView) findViewById(R.id.search_close_iv);
        searchButton = (TextView) findViewById(R.id.search_tv);
        keywordLayout = (LinearLayout) findViewById(R.id.search_keyword_ll);
        keywordFlow = (FlowLayoutTwo) findViewById(R.id.search_keyword_layout);
        refreshLayout = (TwinkleRefreshLayout) findViewById(R.id.search_tr);
        resultRecycler = (RecyclerView) findViewById(R.id.search_recycler_view);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including setText from the clear button and from a chip.
                // Any text hides the chips and shows the clear icon. An empty box restores the
                // chips, swaps the empty layout back out and clears the results. resultAdapter is
                // assigned further down in initViews, before any edit can reach this code.
                if (s.length() > 0) {
                    keywordLayout.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    keywordLayout.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);

                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    resultAdapter.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // This handles the keyboard's search action and a hardware Enter. keyEvent is null
                // for IME actions, hence the check. Only ACTION_DOWN counts, so one Enter press
                // (whose key-up also carries IME_ACTION_SEARCH) does not search twice.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (TextUtils.isEmpty(searchInput.getText().toString())) {
                        Toast.makeText(KnowledgeSearchActivity.this, "请输入关键字", Toast.LENGTH_LONG).show();
                    } else {
                        //隐藏键盘
                        AppUtils.hideKeyboard(searchInput);
                        // The results are cleared and page is set to 1 before loadResults runs,
                        // because loadResults reads the box and starts a new searchCount only when
                        // page is 1.
                        resultAdapter.clear();
                        page = 1;
                        loadResults();
                        // The statistics record gets the box text as it is now, which is the same
                        // text loadResults has just taken as keyword.
                        recordSearch(searchInput.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        // Only load-more is handled and there is no pull-down handler, so the list changes only
        // through new searches, load-more and emptying the box.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                page++;
                loadResults();
            }
        });
        resultRecycler.setLayoutManager(new RecyclerLinearLayoutManager(this));
        SpaceDecoration itemDecoration = new SpaceDecoration(20);
        resultRecycler.addItemDecoration(itemDecoration);
        resultRecycler.setAdapter(resultAdapter = new RecyclerArrayAdapter(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new KnowledgeViewHolder(parent);
            }
        });
        resultAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(KnowledgeSearchActivity.this, KnowledgeDetailActivity.class);
                intent.putExtra(KnowledgeDetailActivity.EXTRA_KNOWLEDGE_ID, ((KnowledgeListItemInfo) resultAdapter.getItem(position)).getKnowledgeId());
                startActivity(intent);
            }
        });
    }

    /**
     * Fills keywordFlow once, on start. A null or empty keyword list hides the whole keyword area.
     * A failed reply changes nothing and leaves the area as the layout declared it.
     */
    private void loadKeywords() {
        ApiService.getKnowledgeKeywords(this, UserSession.getAid(), new Converter() {
            @Override
            public <T> T convert(T response) {
                final SearchKeywordInfo info = (SearchKeywordInfo) response;
                if (info != null && info.getCode() == 1) {
                    List<String> keywords = info.getKeywords();
                    if (keywords != null && keywords.size() > 0) {
                        keywordLayout.setVisibility(View.VISIBLE);
                        // One LayoutParams object, with 10dp left and top margins, is shared by
                        // every chip.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(AppUtils.dpToPx(10.0F), AppUtils.dpToPx(10.0F), 0, 0);
                        for (int i = 0; i < keywords.size(); i++) {
                            // Declared final so the click listener below can read this chip's own
                            // text.
                            final TextView keywordView = new TextView(KnowledgeSearchActivity.this);
                            keywordView.setTextSize(13);
                            keywordView.setPadding(AppUtils.dpToPx(10.0F), AppUtils.dpToPx(5.0F), AppUtils.dpToPx(10.0F), AppUtils.dpToPx(5.0F));
                            keywordView.setLayoutParams(lp);
                            keywordView.setBackgroundResource(R.drawable.keyword_bg);
                            keywordView.setText(keywords.get(i));
                            keywordFlow.addView(keywordView, lp);
                            keywordView.setTextColor(Color.parseColor("#333333"));
                            keywordView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Putting the chip's text in the box fires the TextWatcher,
                                    // which hides the chips. The steps after it match a typed
                                    // search, so loadResults picks up this text as the new
                                    // keyword.
                                    searchInput.setText(keywordView.getText().toString());
                                    AppUtils.hideKeyboard(searchInput);
                                    resultAdapter.clear();
                                    page = 1;
                                    loadResults();
                                    recordSearch(searchInput.getText().toString());
                                }
                            });
                        }
                    } else {
                        keywordLayout.setVisibility(View.GONE);
                    }
                }
                return null;
            }
        }, SearchKeywordInfo.class);
    }

    private void loadResults() {
        // The query is read from the box for page 1 only, so load-more keeps the text of the
        // first page even when the box has been edited since.
        if (page == 1) {
            keyword = searchInput.getText().toString();
            searchCount++;
        }
        // The tag is taken after any increment above. A page-1 call tags its request with the new
        // search, and a load-more tags it with the search it extends.
        final int search = searchCount;
        ApiService.searchKnowledges(this, UserSession.getAid(), keyword, page + "", new Converter() {
            @Override
            public <T> T convert(T response) {
                // The cast comes before the staleness check; a dropped reply changes no view and
                // leaves page as it is.
                KnowledgeListInfo info = (KnowledgeListInfo) response;
                // A reply to an earlier search is dropped.
                if (search != searchCount) {
                    return null;
                }
                if (info != null && info.getCode() == 1) {
                    // Rows are appended: a new search has already cleared the adapter, and a
                    // load-more adds to the rows already shown.
                    resultAdapter.addAll(info.getList());
                    refreshLayout.finishLoadmore();
                    // getCount() must parse as an integer, or NumberFormatException is thrown.
                    // Load-more turns off once getCount() reaches that total.
                    if (resultAdapter.getCount() >= Integer.valueOf(info.getCount())) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                    // Zero rows after a successful reply put the empty layout in place of the
                    // list; for example, a page-1 reply with an empty list shows it.
                    if (resultAdapter.getCount() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A load-more that did not land ends its spinner and steps the page back, so
                    // the next pull asks for that page again.
                    refreshLayout.finishLoadmore();
                    // A failed page 1 keeps page at 1 rather than dropping it to 0.
                    if (page > 1)
                        page--;
                }
                return null;
            }
        }, KnowledgeListInfo.class);
    }

    /**
     * The parameter is sent, not the keyword field, along with the fixed values "1" and "1"; the
     * reply is ignored.
     */
    private void recordSearch(String keyword) {
        ApiService.recordStatistics(this, UserSession.getAid(), "1", keyword, "1", new Converter() {
            @Override
            public <T> T convert(T response) {
                return null;
            }
        }, Response.class);
    }

    @Override
    public void onClick(View view) {
        // Dispatches the back button, the clear icon and the search text button by view id; any
        // other id does nothing.
        switch (view.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_close_iv:
                // Emptying the box goes through the TextWatcher, which clears the results and
                // shows the chips again; the keyboard is then reopened for new input.
                searchInput.setText("");
                AppUtils.showKeyboard(searchInput);
                break;
            case R.id.search_tv:
                // Follows the same steps as the keyboard search action: an empty box only shows a
                // toast, and otherwise the results are cleared, page 1 is loaded and the search is
                // recorded.
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    Toast.makeText(KnowledgeSearchActivity.this, "请输入关键字", Toast.LENGTH_LONG).show();
                } else {
                    //隐藏键盘
                    AppUtils.hideKeyboard(searchInput);
                    resultAdapter.clear();
                    page = 1;
                    loadResults();
                    recordSearch(searchInput.getText().toString());
                }
                break;
        }
    }
}
