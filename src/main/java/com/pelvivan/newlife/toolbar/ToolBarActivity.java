/*
 * Wraps each subclass layout in a frame with a toolbar on top, makes that toolbar the support
 * action bar, and exposes a custom title and a right image. setContentView(int) must run before
 * setTitleText, getRightImageView or showRightImageView, because it is what finds those views. The
 * home item goes to the listener from setBackListener, or finishes the activity if none is set.
 */
package com.pelvivan.newlife.toolbar;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.base.BaseActivity;

/**
 * ToolBar的基类
 * 在用户配置的布局中加入toolbar的布局
 */
public abstract class ToolBarActivity extends BaseActivity {
    public Toolbar toolbar;
    private ToolBarHelper helper;
    private TextView titleView;
    private ImageView rightImageView;
    private BackClickListener backListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setContentView(int layoutResID) {
        helper = new ToolBarHelper(this, layoutResID);
        toolbar = helper.getToolbar();
        // Calls the View overload, so this does not recurse. The lookups below only work once the
        // container is the content view.
        setContentView(helper.getContainer());
        // Blanks the built-in title so only the custom title view shows text.
        toolbar.setTitle("");
        titleView = (TextView) findViewById(R.id.toolbar_title);
        rightImageView = (ImageView) findViewById(R.id.toolbar_right_tv);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
    }

    /**
     * Runs last in setContentView, so an override sees a fully installed toolbar.
     */
    public void setupToolbar(Toolbar toolbar) {
        toolbar.setContentInsetsRelative(0, 0);
    }
    public void setTitleText(String title)
    {
        titleView.setText(title);
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }
    public void showRightImageView()
    {
        rightImageView.setVisibility(View.VISIBLE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (backListener != null)
                backListener.onBackClick();
            else
                finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //设置返回键的自定义监听，未设置时直接关闭页面
    public void setBackListener(BackClickListener backListener) {
        this.backListener = backListener;
    }

    public interface BackClickListener {
        void onBackClick();
    }


}
