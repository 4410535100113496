/*
 * Shows a second-level grid of entries passed in the intent extras. The title goes on the header
 * and the back button finishes the screen. The JSON list of entries is parsed and laid out by
 * DynamicUtil using the given layout type and per-row count.
 */
package com.cn.talvonia.taxtemplatebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.com.talvonia.dynamiclayout.DynamicUtil;
import cn.com.talvonia.dynamiclayout.R;
import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutBean;
import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;

import com.app.baseframework.util.JsonUtil;

import java.util.List;

/**
 * 第二层宫格页面：显示一个入口的下级入口（secondGridSecondData），标题为该入口名称，排列方式同所在的布局块。
 */
public class SecondDynamicLayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_dynamic_layout);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes before any view is filled.
        if (bundle == null) {
            finish();
            return;
        }
        String title = bundle.getString("secondGridTitle");
        ((TextView) findViewById(R.id.second_dynamic_title)).setText(title);
        findViewById(R.id.second_dynamic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // secondGridSecondData is a JSON array of DynamicLayoutContentBean. The title, layout type
        // and row count come from sibling extras, and a missing layout type reads as 0.
        List<DynamicLayoutContentBean> items = JsonUtil.getClazzByGson(bundle.getString("secondGridSecondData"), DynamicLayoutContentBean.class);
        DynamicLayoutBean layout = new DynamicLayoutBean(null, title, bundle.getInt("secondGridLayoutType"),
                bundle.getString("secondGridNumberInRow"), items);
        DynamicUtil.setSecondView(this, findViewById(R.id.second_dynamic_container), layout);
    }
}
