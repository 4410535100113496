package cn.com.talvonia.servyouzhuhai.activity.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.NetTag;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.example.servyouappzhuhai.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre: lists the logged-in user's messages from the server. Opened from a push (extra "data", the
 * message's id), it shows that message above the list; with no message it says so.
 */
public class MessageActivity extends AppCompatActivity implements INetResultListener {

    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mContent = findViewById(R.id.tv_message_content);
        NetMethods.doQueryMessage(NetTag.CHECK_NOTICE, UserInfoManager.getInstance().onGetTCG(), this);
    }

    @Override
    public void iResultStart(String tag) {
    }

    @Override
    public void iResultSuccess(NetResponse resp, String tag) {
        List<String> rows = new ArrayList<>();
        String shown = null;
        try {
            JSONObject json = new JSONObject(String.valueOf(resp.getResult()));
            if (!json.optBoolean("success")) {
                showContent(json.optString("message"));
                return;
            }
            JSONArray list = json.optJSONArray("body");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject message = list.getJSONObject(i);
                String row = message.optString("title") + "  " + message.optString("time") + "\n" + message.optString("content");
                rows.add(row);
                if (message.optString("xxid").equals(getIntent().getStringExtra("data"))) {
                    shown = row;
                }
            }
        } catch (Exception e) {
            showContent(NetMessage.getMessage(NetMessage.CODE_PARSE_ERROR));
            return;
        }
        ((ListView) findViewById(R.id.lv_message)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        showContent(rows.isEmpty() ? "暂无消息" : shown);
    }

    @Override
    public void iResultFailure(NetException ex, String tag) {
        showContent(NetMessage.getMessage(ex.getMsgCode()));
    }

    private void showContent(String text) {
        mContent.setText(text);
        mContent.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
