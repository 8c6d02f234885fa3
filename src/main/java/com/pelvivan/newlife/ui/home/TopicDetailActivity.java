/*
 * Shows one topic detail entry and lets a logged-in user share it. onCreate sets the title, shows
 * the toolbar's right image, reads the id from the intent, wires the views and requests the detail
 * with the session user id. A successful reply fills the title, the description and the WebView,
 * and stores four share fields that both share targets read later. Tapping the right image sends a
 * logged-out user to login; otherwise it opens a dialog with two share targets, each building the
 * same web card from those fields.
 */
package com.pelvivan.newlife.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.pelvivan.newlife.LoginActivity;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.model.KnowledgeDetailInfo;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.tools.DialogUtils;
import com.pelvivan.newlife.tools.ToastUtils;

public class TopicDetailActivity extends ToolBarActivity {
    //专题详情名称
    private TextView titleView;
    //专题详情描述
    private TextView describeView;
    //专题详情内容
    private WebView webView;

    /**
     * Extra key the launching intent must set to the detail id. If the extra is missing,
     * topicDetailId is null and is passed to the request as it is.
     */
    public static final String TOPIC_DETAIL_ID_KEY = "topic_detail_id";

    private String topicDetailId;

    //分享的标题
    private String shareTitle = "";
    //分享的链接
    private String shareUrl = "";
    //分享的图片链接
    private String sharePic = "";
    //分享的描述
    private String shareDesc = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_layout);

        // A fixed title; unlike TopicActivity, it is not taken from the reply.
        setTitleText("专题详情");
        showRightImageView();

        topicDetailId = getIntent().getStringExtra(TOPIC_DETAIL_ID_KEY);

        initViews();

        loadDetail();
    }

    private void loadDetail() {
        ApiService.getSubjectDetail(this, UserSession.getAid(), topicDetailId, new Converter() {
            @Override
            public <T> T convert(T t) {
                KnowledgeDetailInfo knowledgeDetailInfo = (KnowledgeDetailInfo) t;
                // Any other reply leaves the views blank and the share fields empty.
                if (knowledgeDetailInfo != null && knowledgeDetailInfo.getCode() == 1) {
                    titleView.setText(knowledgeDetailInfo.getTitle());
                    describeView.setText(knowledgeDetailInfo.getDescribe());
                    // getContent() is loaded as a URL, not as inline HTML.
                    webView.loadUrl(knowledgeDetailInfo.getContent());

                    shareTitle = knowledgeDetailInfo.getShareTitle();
                    shareDesc = knowledgeDetailInfo.getShareDesc();
                    shareUrl = knowledgeDetailInfo.getShareUrl();
                    sharePic = knowledgeDetailInfo.getSharePic();
                }
                return null;
            }
        }, KnowledgeDetailInfo.class);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.knowledge_detail_title_tv);
        describeView = (TextView) findViewById(R.id.knowledge_detail_describe_tv);
        webView = (WebView) findViewById(R.id.knowledge_detail_webview);

        // JavaScript is enabled so the loaded content page can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // 在这里特殊处理，不跳转到浏览器，直接显示
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked on each tap, so a user who logs in and comes back can
                // share without reopening the screen.
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(TopicDetailActivity.this, LoginActivity.class));
                } else {
                    showShareDialog();
                }
            }
        });

    }

    private void showShareDialog() {
        View view = View.inflate(TopicDetailActivity.this, R.layout.share_layout, null);

        // Each tap builds a new dialog from a freshly inflated layout. Both buttons dismiss the
        // dialog before starting the share.
        final Dialog dialog = DialogUtils.showViewDialog(TopicDetailActivity.this, view);

        LinearLayout wchat = (LinearLayout) view.findViewById(R.id.w_chat);
        LinearLayout pyq = (LinearLayout) view.findViewById(R.id.pyq);

        wchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The thumbnail is built from the sharePic string and the link card from shareUrl,
                // both as last set by loadDetail.
                UMImage image = new UMImage(TopicDetailActivity.this, sharePic);
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(shareTitle);
                web.setThumb(image);
                web.setDescription(shareDesc);
                // WEIXIN targets a single chat. The outcome is reported only through the toasts
                // below; onStart does nothing.
                new ShareAction(TopicDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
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
                        }).share();
            }
        });

        pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UMImage image = new UMImage(TopicDetailActivity.this, sharePic);
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(shareTitle);
                web.setThumb(image);
                web.setDescription(shareDesc);
                // Same card as the chat button, sent to WEIXIN_CIRCLE instead.
                new ShareAction(TopicDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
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
                        }).share();
            }
        });
    }

}
