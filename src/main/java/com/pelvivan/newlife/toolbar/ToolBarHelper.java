/*
 * Builds a full-size FrameLayout that holds the caller's layout with a top margin, plus a toolbar
 * inflated into the same frame, and hands both back. The constructor order matters: the container
 * must exist before anything is added to it, and the toolbar is added last so it is drawn above
 * the content.
 */
package com.pelvivan.newlife.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.tools.AppUtils;

/**动态加入Toolbar到contentView中
 */

public class ToolBarHelper {
    private Context context;//上下文
    private FrameLayout container;//包含toolbar和contentView的布局
    private View content;//内容布局
    private Toolbar toolbar;//toolbar对象
    private LayoutInflater inflater;
    private static int[] styleAttrs = {
            R.attr.windowActionBarOverlay,
            R.attr.actionBarSize};

    public ToolBarHelper(Context context, int layoutId) {
        this.context = context;
        inflater=LayoutInflater.from(context);
        initContainer();//初始化总容器对象
        inflateContent(layoutId);//动态装配内容布局
        initToolbar();//初始化toolbar对象
    }

    private void initContainer() {
        container = new FrameLayout(context);
        ViewGroup.LayoutParams contentParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(contentParams);
    }

    private void initToolbar() {
        // Inflating with container as root attaches the toolbar layout and returns the container,
        // so the id lookup searches inside it.
        toolbar=(Toolbar)inflater.inflate(R.layout.toolbar,container).findViewById(R.id.id_tool_bar);
    }
    private void inflateContent(int layoutId)
    {
        // Inflated without a parent, so the FrameLayout params built below are the ones it gets.
        content=inflater.inflate(layoutId,null);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TypedArray a=context.getTheme().obtainStyledAttributes(styleAttrs);
        a.getBoolean(0,false);//读取theme的配置
        a.recycle();
        //为toolbar留出顶部空间
        params.topMargin=AppUtils.dpToPx(44f);
        container.addView(content,params);
    }
    public FrameLayout getContainer()
    {
        return container;
    }
    public Toolbar getToolbar()
    {
        return toolbar;
    }


}
