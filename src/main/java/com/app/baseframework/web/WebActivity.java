/*
 * Base activity for web pages that shows or hides a loading view by id, doing nothing when the
 * current layout has no R.id.rl_loading.
 */
package com.app.baseframework.web;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.baseframework.R;

/**
 * 网页界面的基类
 */
public class WebActivity extends AppCompatActivity {

    /**
     * 显示或隐藏网页上的等待界面（R.id.rl_loading）
     */
    public void onShowWaitingView(boolean isShow) {
        View loading = findViewById(R.id.rl_loading);
        if (loading != null) {
            loading.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
