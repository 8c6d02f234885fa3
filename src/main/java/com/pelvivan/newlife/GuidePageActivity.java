/*
 * Shows four full-screen guide images that the user swipes through in a ViewPager; the start
 * button appears when the fourth page is selected. Tapping the button opens MainActivity and
 * closes this screen, passing on the launching intent's action if it has one. The images are built
 * once in initViews and kept in guideImages, which the adapter reads by position. The same views
 * are passed to ImageLoader.recycleImage in onDestroy. Umeng analytics is told about resume and
 * pause.
 */
package com.pelvivan.newlife;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.pelvivan.newlife.tools.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends Activity implements ViewPager.OnPageChangeListener {

    private ViewPager guidePager;
    private Button startButton;
    /**
     * The four image views are kept as fields so onDestroy can hand the same instances to
     * ImageLoader.recycleImage.
     */
    private ImageView guideImageOne;
    private ImageView guideImageTwo;
    private ImageView guideImageThree;
    private ImageView guideImageFour;
    /**
     * Holds the pages in display order; the adapter's count and its lookups by position both come
     * from this list.
     */
    private List<ImageView> guideImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_page_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause in pairs, so each lifecycle method
        // makes the matching MobclickAgent call.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        guidePager = findViewById(R.id.guide_page_layout_viewpager);
        startButton = findViewById(R.id.guide_page_layout_btn);
        // A single MATCH_PARENT params object is shared by all four images, so each page fills the
        // pager.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        guideImageOne = new ImageView(this);
        guideImageTwo = new ImageView(this);
        guideImageThree = new ImageView(this);
        guideImageFour = new ImageView(this);
        guideImageOne.setLayoutParams(lp);
        guideImageTwo.setLayoutParams(lp);
        guideImageThree.setLayoutParams(lp);
        guideImageFour.setLayoutParams(lp);
        // FIT_XY stretches each drawable to fill the page and ignores its aspect ratio.
        guideImageOne.setScaleType(ImageView.ScaleType.FIT_XY);
        guideImageTwo.setScaleType(ImageView.ScaleType.FIT_XY);
        guideImageThree.setScaleType(ImageView.ScaleType.FIT_XY);
        guideImageFour.setScaleType(ImageView.ScaleType.FIT_XY);
        guideImageOne.setImageResource(R.drawable.yindao_iv1);
        guideImageTwo.setImageResource(R.drawable.yindao_iv2);
        guideImageThree.setImageResource(R.drawable.yindao_iv3);
        guideImageFour.setImageResource(R.drawable.yindao_iv4);
        // Each view already has its drawable from setImageResource above, and the same drawable is
        // also passed to ImageLoader.loadResourceImage.
        ImageLoader.loadResourceImage(this, R.drawable.yindao_iv1, guideImageOne);
        ImageLoader.loadResourceImage(this, R.drawable.yindao_iv2, guideImageTwo);
        ImageLoader.loadResourceImage(this, R.drawable.yindao_iv3, guideImageThree);
        ImageLoader.loadResourceImage(this, R.drawable.yindao_iv4, guideImageFour);
        // The order of these adds is the page order, and index 3 ends up as the last page.
        guideImages.add(guideImageOne);
        guideImages.add(guideImageTwo);
        guideImages.add(guideImageThree);
        guideImages.add(guideImageFour);
        // The activity is the page listener, but only onPageSelected does anything.
        guidePager.setOnPageChangeListener(this);
        guidePager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added for this position, so each image
                // view sits in the container at most once.
                container.removeView(guideImages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same prebuilt view is reused on every call, and it is returned as the page
                // key that isViewFromObject compares.
                container.addView(guideImages.get(position));
                return guideImages.get(position);
            }

            @Override
            public int getCount() {
                return guideImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Comparing by identity works because instantiateItem returns the view itself as
                // the key.
                return view == object;
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty action opens MainActivity with a plain intent. If this screen
                // was started with an action, MainActivity gets that same action.
                if (TextUtils.isEmpty(getIntent().getAction())) {
                    startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(GuidePageActivity.this, MainActivity.class)
                            .setAction(getIntent().getAction()));
                }
                // Finishing removes the guide from the back stack, so Back in MainActivity does
                // not return here.
                finish();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The index 3 is a fixed number and is not taken from guideImages.size() - 1. It marks the
     * last page only while the list holds four images; with five pages, the button would appear on
     * the fourth one.
     */
    @Override
    public void onPageSelected(int position) {
        // The start button is only shown on the last guide page
        if (position == 3) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The images are recycled after super.onDestroy(), when the screen is being torn down.
        ImageLoader.recycleImage(guideImageOne);
        ImageLoader.recycleImage(guideImageTwo);
        ImageLoader.recycleImage(guideImageThree);
        ImageLoader.recycleImage(guideImageFour);
    }
}
