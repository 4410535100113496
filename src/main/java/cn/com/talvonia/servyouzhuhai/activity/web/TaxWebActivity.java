/*
 * Adds buttons to the title bar of the X5 web screen. Once the base screen is built, the list
 * passed under ACTIVITY_INTENT_TRANS_FIRST becomes one centred text view per entry in the right
 * bar. Each button opens a new TaxWebActivity for its own address, so pages can chain from screen
 * to screen.
 */
package cn.com.talvonia.servyouzhuhai.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.baseframework.R;
import com.app.baseframework.web.x5web.X5WebActivity;

import java.io.Serializable;
import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.interceptor.bean.TitleButtonBean;

/**
 * 应用内网页：extras "url"、"title"、"isAutoFillTitle"，以及 "ACTIVITY_INTENT_TRANS_FIRST"（标题栏右侧按钮
 * List&lt;TitleButtonBean&gt;，点击在新的网页界面打开按钮的地址）
 */
public class TaxWebActivity extends X5WebActivity {
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The base class has to finish first so that the layout holding right_bar_btn exists for
        // findViewById.
        super.onPostCreate(savedInstanceState);
        Serializable buttons = getIntent().getSerializableExtra("ACTIVITY_INTENT_TRANS_FIRST");
        LinearLayout rightBar = findViewById(R.id.right_bar_btn);
        // If the extra is not a List, or the layout has no bar, the bar is left untouched.
        if (!(buttons instanceof List) || rightBar == null) {
            return;
        }
        for (Object item : (List<?>) buttons) {
            // Every entry is cast to TitleButtonBean, so the extra must hold only those.
            final TitleButtonBean button = (TitleButtonBean) item;
            TextView view = new TextView(this);
            view.setText(button.getName());
            view.setGravity(Gravity.CENTER);
            view.setPadding(16, 0, 16, 0);
            view.setTextColor(getResources().getColor(R.color.web_title_text));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new screen gets only url and title, so it shows no extra buttons of its
                    // own.
                    startActivity(new Intent(TaxWebActivity.this, TaxWebActivity.class)
                            .putExtra("url", button.getUrl()).putExtra("title", button.getName()));
                }
            });
            rightBar.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The bar is shown even for an empty list, which gives a visible bar with no buttons.
        rightBar.setVisibility(View.VISIBLE);
    }
}
