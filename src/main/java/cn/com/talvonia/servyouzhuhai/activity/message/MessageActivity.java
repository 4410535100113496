package cn.com.talvonia.servyouzhuhai.activity.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.example.servyouappzhuhai.R;

/**
 * The message centre: shows the pushed message passed as extra "data", or that there is none.
 */
public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        String data = getIntent().getStringExtra("data");
        ((TextView) findViewById(R.id.tv_message_content)).setText(TextUtils.isEmpty(data) ? "暂无消息" : data);
    }
}
