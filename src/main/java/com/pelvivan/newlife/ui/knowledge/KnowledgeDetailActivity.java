/*
 * Shows one knowledge item chosen by the id in the starting intent: onCreate sets up the views,
 * asks for page 1 of the detail and records a visit. The page-1 reply fills the title,
 * description, web content, consult tab and the four share fields. Every successful reply, page 1
 * included, appends its consults to consultAdapter and uses the reported count to decide whether
 * load-more stays on. Each load-more raises page and asks again. The send button posts a new
 * consult for the same id, and the toolbar's right image opens a share dialog built from the share
 * fields.
 */
package com.pelvivan.newlife.ui.knowledge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.pelvivan.newlife.LoginActivity;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.model.KnowledgeDetailInfo;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.DialogUtils;
import com.pelvivan.newlife.tools.ToastUtils;
import com.pelvivan.newlife.ui.viewholder.ConsultAdapter;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

public class KnowledgeDetailActivity extends ToolBarActivity {
    /**
     * Intent extra key under which callers, such as KnowledgeListView and KnowledgeSearchActivity,
     * put the id of the item to show.
     */
    public static final String EXTRA_KNOWLEDGE_ID = "knowledgeId";

    private TwinkleRefreshLayout refreshLayout;
    private TextView titleText;
    private TextView describeText;
    private WebView contentWebView;
    private TextView consultTab;
    private RecyclerView consultRecycler;

    private EditText consultInput;
    private TextView sendButton;

    private TextView emptyText;

    /**
     * Holds the consults of every page loaded so far; nothing here clears it, so each successful
     * reply adds to the end.
     */
    private RecyclerArrayAdapter consultAdapter;
    private String knowledgeId;
    /**
     * The consult page to request next. It starts at 1 and has no pull-down reset; a load-more that
     * did not land steps it back.
     */
    private int page = 1;

    /**
     * The share fields are set only by a page-1 reply; a share tapped before that reply uses these
     * starting values.
     */
    private String shareTitle = "";
    private String shareDesc = "";
    private String sharePic = "";
    private String shareUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.knowledge_detail_layout);
        setTitleText("知识详情");
        // The id is read once and reused by loadDetail, the consult submit and recordVisit; an
        // intent without the extra leaves it null.
        knowledgeId = getIntent().getStringExtra(EXTRA_KNOWLEDGE_ID);
        showRightImageView();
        // initViews must run before loadDetail, because it finds the views and creates
        // consultAdapter, and the reply callback writes to all of them.
        initViews();
        loadDetail();
        recordVisit();
    }

    private void loadDetail() {
        // The page goes out as a string, so page 2 is sent as "2". The Converter gets the reply
        // cast to KnowledgeDetailInfo, and a null reply or a code other than 1 counts as failure.
        ApiService.getKnowledgeDetail(this, UserSession.getAid(), knowledgeId, page + "", new Converter() {
            @Override
            public <T> T convert(T response) {
                KnowledgeDetailInfo info = (KnowledgeDetailInfo) response;
                if (info != null && info.getCode() == 1) {
                    if (page == 1) {
                        // The tab shows the count only when it is neither empty nor "0": a count
                        // of "5" gives the consult label followed by (5), and "0" gives the bare
                        // label.
                        if (!TextUtils.isEmpty(info.getCount()) && !info.getCount().equals("0")) {
                            consultTab.setText("咨询" + "(" + info.getCount() + ")");
                        } else {
                            consultTab.setText("咨询");
                        }
                        titleText.setText(info.getTitle());
                        describeText.setText(info.getDescribe());
                        // getContent() is handed to loadUrl, so the WebView loads it as a URL
                        // rather than as markup.
                        contentWebView.loadUrl(info.getContent());
                        shareTitle = info.getShareTitle();
                        shareDesc = info.getShareDesc();
                        shareUrl = info.getShareUrl();
                        sharePic = info.getSharePic();
                    }
                    // Consults are appended on every successful page, not only page 1, which is
                    // what lets load-more grow the list.
                    consultAdapter.addAll(info.getConsultList());
                    refreshLayout.finishLoadmore();
                    // An empty count counts as 0, as for the tab text; any other count must parse
                    // as an integer, or NumberFormatException is thrown. Load-more stays on until
                    // getCount() reaches that total, so getCount() of 10 against a count of 25
                    // keeps it on.
                    if (consultAdapter.getCount() >= (TextUtils.isEmpty(info.getCount()) ? 0 : Integer.valueOf(info.getCount()))) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                    // The empty hint shows when getCount() is zero or less.
                    if (consultAdapter.getCount() <= 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                } else if (page > 1) {
                    // A load-more that did not land ends its spinner and steps the page back, so
                    // the next pull asks for that page again.
                    refreshLayout.finishLoadmore();
                    page--;
                }
                return null;
            }
        }, KnowledgeDetailInfo.class);
    }

    private void initViews() {
        refreshLayout = (TwinkleRefreshLayout) findViewById(R.id.knowledge_detail_tr);
        titleText = (TextView) findViewById(R.id.knowledge_detail_title_tv);
        describeText = (TextView) findViewById(R.id.knowledge_detail_describe_tv);
        contentWebView = (WebView) findViewById(R.id.knowledge_detail_webview);
        consultTab = (TextView) findViewById(R.id.knowledge_detail_consult_tv);
        consultRecycler = (RecyclerView) findViewById(R.id.knowledge_detail_recycler_view);
        emptyText = (TextView) findViewById(R.id.consult_empty);
        consultInput = (EditText) findViewById(R.id.knowledge_detail_consult_et);
        sendButton = (TextView) findViewById(R.id.knowledge_detail_consult_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to LoginActivity and nothing is posted; the
                // typed text stays in the box.
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(KnowledgeDetailActivity.this, LoginActivity.class));
                    return;
                }
                String content = consultInput.getText().toString();
                // Only zero-length text is refused; text made only of spaces goes on to the
                // request.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showLongToast("请填写咨询信息");
                    return;
                }
                // On code 1 the server's own message is shown, the box is emptied and the keyboard
                // hidden. Any other reply, or a null one, shows a fixed failure toast and keeps
                // the text. The consult list is left as it is.
                ApiService.submitKnowledgeConsult(KnowledgeDetailActivity.this, UserSession.getAid(), knowledgeId, content, new Converter() {
                    @Override
                    public <T> T convert(T response) {
                        Response resp = (Response) response;
                        if (resp != null && resp.getCode() == 1) {
                            ToastUtils.showShortToast(resp.getMsg());
                            consultInput.setText("");
                            AppUtils.hideKeyboard(consultInput);
                        } else {
                            ToastUtils.showShortToast("提交失败");
                        }
                        return null;
                    }
                }, Response.class);
            }
        });

        // Only load-more is handled and there is no pull-down handler, so page only rises here and
        // drops back on a failed load-more.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                page++;
                loadDetail();
            }
        });

        WebSettings webSettings = contentWebView.getSettings();
        // JavaScript is on for the loaded content. The client loads each link the page follows
        // itself and returns true, so the link stays inside this same WebView instead of being
        // handed to another app.
        webSettings.setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Vertical scrolling is turned off here and nested scrolling is turned off below. The
        // consult list therefore lays out at full height and moves with the enclosing refresh
        // layout instead of scrolling on its own.
        consultRecycler.setLayoutManager(new RecyclerLinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter is assigned to consultAdapter in the same statement, and each row is a
        // ConsultAdapter view holder.
        consultRecycler.setAdapter(consultAdapter = new RecyclerArrayAdapter(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new ConsultAdapter(parent);
            }
        });
        consultRecycler.setNestedScrollingEnabled(false);

        // The right image shown by showRightImageView in onCreate serves as the share button.
        getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });
    }

    /**
     * Inflates share_layout into a dialog from DialogUtils and wires its two options. Each option
     * dismisses the dialog first, then builds the same UMWeb from shareUrl, shareTitle, shareDesc
     * and a sharePic thumbnail. The two differ only in the target, WEIXIN or WEIXIN_CIRCLE. Each
     * outcome of the share shows a toast, and onStart does nothing.
     */
    private void showShareDialog() {
        View view = View.inflate(this, R.layout.share_layout, null);
        final Dialog dialog = DialogUtils.showViewDialog(this, view);
        LinearLayout wchatLayout = (LinearLayout) view.findViewById(R.id.w_chat);
        LinearLayout pyqLayout = (LinearLayout) view.findViewById(R.id.pyq);

        wchatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The thumbnail is built from the sharePic string exactly as the page-1 reply gave
                // it.
                UMImage thumb = new UMImage(KnowledgeDetailActivity.this, sharePic);
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(shareTitle);
                web.setThumb(thumb);
                web.setDescription(shareDesc);
                new ShareAction(KnowledgeDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                        .withMedia(web)//分享内容
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtils.showShortToast("分享成功");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtils.showShortToast("分享失败");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtils.showShortToast("取消分享");
                            }
                        })//回调监听器
                        .share();
            }
        });

        pyqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                UMImage thumb = new UMImage(KnowledgeDetailActivity.this, sharePic);
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(shareTitle);
                web.setThumb(thumb);
                web.setDescription(shareDesc);
                new ShareAction(KnowledgeDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//传入平台
                        .withMedia(web)//分享内容
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtils.showShortToast("分享成功");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtils.showShortToast("分享失败");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtils.showShortToast("取消分享");
                            }
                        })//回调监听器
                        .share();
            }
        });
    }

    /**
     * Posts a statistics record with the fixed values "3" and "1" around knowledgeId; the reply is
     * ignored, so a failure shows nothing.
     */
    private void recordVisit() {
        ApiService.recordStatistics(this, UserSession.getAid(), "3", knowledgeId, "1", new Converter() {
            @Override
            public <T> T convert(T response) {
                return null;
            }
        }, Response.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share library's state held for this activity once the activity is
        // destroyed.
        UMShareAPI.get(this).release();
    }
}
