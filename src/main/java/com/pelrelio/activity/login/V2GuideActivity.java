/*
 * Shows a swipeable set of full-screen guide images chosen by the device language, then moves on
 * to the login screen. initView builds one ImageView per entry of the chosen array and hands the
 * list to ViewPageAdapter, which adds and removes those same views as the ViewPager asks. Reaching
 * the last page or tapping img_guide calls gotoLoginPage. That clears the first-login flag in
 * shared preferences, so the splash screen sends later launches straight to login.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout.LayoutParams;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class V2GuideActivity extends BaseActivity {

    /**
     * Opened under the same name the splash screen uses, so the flag written here is the one it
     * reads.
     */
    public SharedPreferences prefs;

    //天朝
    public int[] guideImagesZh = new int[] {R.drawable.v2_guide1,
            R.drawable.v2_guide2, 0};
    //英文
    public int[] guideImagesEn = new int[] {R.drawable.v2_guide1_en,
            R.drawable.v2_guide2_en, 0};
    //日文
    public int[] guideImagesJa = new int[] {R.drawable.v2_guide1_jp,
            R.drawable.v2_guide2_jp, 0};
    //葡萄牙
    public int[] guideImagesPt = new int[] {R.drawable.v2_guide1_pt,
            R.drawable.v2_guide2_pt, 0};

    public ImageView guideImage;

    public ViewPager guideViewPager;
    public ViewPageAdapter pageAdapter;
    /**
     * Shared by reference with the adapter, which adds and removes these exact views.
     */
    public List<View> guidePages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal and fullscreen must be requested before setContentView, which is why they
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_v2_guide);
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        guidePages = new ArrayList<>();
        guideImage = (ImageView) findViewById(R.id.img_guide);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoginPage();
            }
        });

        //初始化 ViewPager 的数据，分别为每一页初始化一个ImageView，放入 List 对象中
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Each language array has three entries, so three pages are built; every page stretches
        // its image to fill the pager with FIT_XY.
        int[] iamges = getGuideImages();
        for (int i = 0; i < iamges.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(layoutParams);
            iv.setImageResource(iamges[i]);
            iv.setScaleType(ScaleType.FIT_XY);
            guidePages.add(iv);
        }
        guideViewPager = (ViewPager) findViewById(R.id.guide_viewpage);
        pageAdapter = new ViewPageAdapter(guidePages);
        guideViewPager.setAdapter(pageAdapter);
        guideViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages getCount() - 1 is 2, so selecting the third page leaves for
                // login at once.
                if (position == pageAdapter.getCount() - 1) {
                    gotoLoginPage();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    public final void gotoLoginPage() {
        // commit writes synchronously, so the flag is stored before this screen finishes; the
        // splash screen then skips the guide on later starts.
        prefs.edit().putBoolean("SP_KEY_FIRSTLOGIN", false).commit();
        startActivity(new Intent(this, LoginActivity.class));
        applyEnterTransition();
        finish();
    }

    public final int[] getGuideImages() {
        Locale defaultLocale = getResources().getConfiguration().locale;
        // Only the language part of the locale is compared: zh, en, ja and pt pick their own
        // arrays, and any other language falls back to the English set.
        if (defaultLocale.getLanguage().equals("zh")) {
            return guideImagesZh;
        } else if (defaultLocale.getLanguage().equals("en")) {
            return guideImagesEn;
        } else if (defaultLocale.getLanguage().equals("ja")) {
            return guideImagesJa;
        } else if (defaultLocale.getLanguage().equals("pt")) {
            return guideImagesPt;
        }
        return guideImagesEn;
    }

    /* 定义一个ViewPager适配器 */
    public class ViewPageAdapter extends PagerAdapter {
        /**
         * Held by reference, so it is the same list initView filled.
         */
        public List<View> pages;

        public ViewPageAdapter(List<View> resources) {
            this.pages = resources;
        }

        // 获得当前界面数
        @Override
        public int getCount() {
            // A null list is treated as zero pages.
            if (pages != null) {
                return pages.size();
            }
            return 0;
        }

        // 判断是否有一个界面与key相关
        @Override
        public boolean isViewFromObject(View view, Object key) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == key;
        }

        // 相当于getItem
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position rather than creating one, and returns it as
            // the page key.
            ViewPager mPager = (ViewPager) container;
            mPager.addView(pages.get(position));
            return pages.get(position);
        }

        // 销毁item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager viewPager = (ViewPager) container;
            // Removes the view by position; the view stays in the list so it can be added again
            // when the page comes back.
            viewPager.removeView(pages.get(position));
        }
    }

}
