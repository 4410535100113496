/*
 * Screen for binding an authorised company. It shows the list a caller left in CacheListManager
 * only when KEY_CACHE_LIST is passed, and otherwise starts empty. Tapping a row asks for
 * confirmation, then posts the user id and the row's shxydm; the loading indicator stays up until
 * the success or failure callback. A reply with success true closes the screen at once. Any other
 * reply, an unparsable one or a network error shows an error dialog and keeps the screen open.
 */
package cn.com.talvonia.servyouzhuhai.activity.authorize.operation.imps;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.manager.CacheListManager;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeBean;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.example.servyouappzhuhai.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业授权：列出授权给本人的企业（KEY_CACHE_LIST 时取自 CacheListManager），点一行确认后绑定该企业；
 * 有绑定成功时以 10004 返回，调用方据此刷新企业列表。
 */
@ActivityFinder(R.layout.activity_authorize)
public class AuthorizeActivity extends TaxBaseActivity implements INetResultListener {

    /**
     * Tag of the bind request; the callbacks here do not check it, since this is the only request
     * the screen makes.
     */
    private static final String TAG_BIND = "AUTHORIZE_BIND";

    @ViewFinder(R.id.lv_authorize)
    ListView lv_authorize;

    private final List<AuthorizeBean> list = new ArrayList<>();
    /**
     * User to bind for: the KEY_YHID extra, or the current user id from UserInfoManager when that
     * extra is missing or empty.
     */
    private String yhid;
    /**
     * Set once a bind succeeds; it decides whether leaving the screen reports result code 10004.
     */
    private boolean bound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onShowCenterTitle(R.string.title_authorize);
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT,
                TitleType.IMG, "MENU_CLOSE");
        Bundle bundle = getIntent().getExtras();
        yhid = bundle == null ? null : bundle.getString("KEY_YHID");
        if (StringUtil.isEmpty(yhid)) {
            yhid = UserInfoManager.getInstance().getUserID();
        }
        // The cached entries are copied into this screen's own list, so later changes to the
        // cached list do not alter the rows.
        if (bundle != null && bundle.getBoolean("KEY_CACHE_LIST")
                && CacheListManager.getInstance().getAuthorizeList() != null) {
            list.addAll(CacheListManager.getInstance().getAuthorizeList());
        }
        // Rows are built in list order, so a clicked position indexes the same AuthorizeBean in
        // list.
        List<String> rows = new ArrayList<>();
        for (AuthorizeBean bean : list) {
            rows.add(bean.nsrmc + "\n" + bean.shxydm);
        }
        lv_authorize.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lv_authorize.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmBind(list.get(position));
            }
        });
    }

    private void confirmBind(final AuthorizeBean bean) {
        // The confirmation text comes from confirm_to_select with its {0} placeholder replaced by
        // nsrmc; only the positive button sends the request.
        new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                .setContent(getResources().getString(R.string.confirm_to_select).replace("{0}", bean.nsrmc))
                .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                    @Override
                    public void onClickPositive() {
                        // The body holds yhid and the chosen bean's shxydm.
                        JSONObject body = new JSONObject();
                        try {
                            body.put("yhid", yhid);
                            body.put("shxydm", bean.shxydm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        iShowLoading(true);
                        NetMethods.doBindAuthorizedCompany(TAG_BIND, body.toString(), AuthorizeActivity.this);
                    }
                }).show();
    }

    @Override
    public void onMenuClick(String menu) {
        if ("MENU_CLOSE".equals(menu)) {
            onBackPressed();
        } else {
            super.onMenuClick(menu);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports result code 10004 only after a successful bind; otherwise the screen finishes
        // with a plain AcFinishBean.
        finishActivity(bound ? AcFinishBean.obtain().addResultCode(10004) : AcFinishBean.obtain());
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void iResultStart(String tag) {

    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        iShowLoading(false);
        String message = "";
        try {
            // The result is read through String.valueOf, so a null result becomes the text null,
            // fails to parse and ends in the generic failure message.
            JSONObject json = new JSONObject(String.valueOf(netResponse.getResult()));
            // optBoolean treats a missing or non-boolean success as false. The message may then be
            // empty, in which case showFailure uses its default text.
            if (json.optBoolean("success")) {
                bound = true;
                finishActivity(AcFinishBean.obtain().addResultCode(10004));
                return;
            }
            message = json.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showFailure(message);
    }

    @Override
    public void iResultFailure(NetException exception, String tag) {
        iShowLoading(false);
        // Network errors are turned into text from their message code by NetMessage.
        showFailure(NetMessage.getMessage(exception.getMsgCode()));
    }

    private void showFailure(String message) {
        // No dialog is shown for an activity that is already finishing.
        if (!isFinishing()) {
            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR)
                    .setContent(StringUtil.isEmpty(message) ? "绑定失败，请稍后再试" : message).show();
        }
    }
}
