/*
 * Screen that lists the logged-in user's profile, fetched from the server, and opens the editor
 * for mobile, address or mailbox. The profile request goes out on every onResume. Each successful
 * reply replaces the cached person, and onClick reads that to pass the current value to the
 * editor. Until the first successful reply, taps on the editable rows do nothing.
 */
package cn.com.talvonia.servyouzhuhai.activity.personinfo.imps

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.modifyaddress.imps.ModifyAddressActivity
import cn.com.talvonia.servyouzhuhai.activity.modifymailbox.imps.ModifyMailboxActivity
import cn.com.talvonia.servyouzhuhai.activity.modifymobile.imps.ModifyMobileActivity
import cn.com.talvonia.servyouzhuhai.activity.modifymobile.imps.ModifyMobileOnlyNewActivity
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods
import cn.com.talvonia.servyouzhuhai.comon.net.NetTag
import cn.com.talvonia.servyouzhuhai.comon.net.bean.PersonInfoResponse
import cn.com.talvonia.servyouzhuhai.comon.tools.EncryptUtil
import cn.com.talvonia.servyouzhuhai.comon.tools.StringTools
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager
import cn.com.talvonia.servyouzhuhai.comon.user.bean.PersonRole

import com.app.baseframework.base.plugin.ActivityFinder
import com.app.baseframework.net.NetResponse
import com.app.baseframework.net.bean.NetException
import com.app.baseframework.net.define.INetResultListener
import com.app.baseframework.util.JsonUtil
import com.app.baseframework.util.StringUtil
import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.example.servyouappzhuhai.R

/**
 * 个人信息：已实名用户的姓名、证件号码（脱敏）、手机号码、联系地址与电子邮箱，取自服务端（"我的"页点头像一栏打开）。
 * 点手机号码、联系地址、电子邮箱打开对应的修改页（当前值放在 ACTIVITY_INTENT_TRANS_FIRST）；没有手机号码时只设置新号码。
 * 每次回到本页都重新查询，修改后的值随之显示。
 */
@ActivityFinder(R.layout.activity_person_info)
class PersonInfoActivity : TaxBaseActivity(), INetResultListener {

    /**
     * Null until a reply succeeds. If a later reply fails, it keeps the last good value.
     */
    private var person: PersonRole? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onShowCenterTitle("个人信息")
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
        // Only these three rows are clickable; the name and certificate number are display only.
        for (id in intArrayOf(R.id.tv_person_mobile, R.id.tv_person_address, R.id.tv_person_mailbox)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        NetMethods.doGetPersonInfo(NetTag.PERSON_INFO, UserInfoManager.getInstance().onGetTCG(), this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Ignores taps that arrive before any profile has loaded.
        val person = person ?: return
        val bundle = Bundle()
        val target = when (v.id) {
            R.id.tv_person_mobile -> {
                bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", person.sjhm)
                // An empty or null sjhm picks the new-number-only editor, and that empty value is
                // still put in the bundle.
                if (StringUtil.isEmpty(person.sjhm)) ModifyMobileOnlyNewActivity::class.java else ModifyMobileActivity::class.java
            }
            R.id.tv_person_address -> {
                bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", person.lxdz)
                ModifyAddressActivity::class.java
            }
            R.id.tv_person_mailbox -> {
                bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", person.dzyx)
                ModifyMailboxActivity::class.java
            }
            else -> return
        }
        // Any other view id returned inside the when, so only the three rows reach here, each with
        // its editor class.
        openActivity(AcSwitchBean.obtain().addActivity(target).addBundle(bundle))
    }

    override fun iResultStart(tag: String?) {
    }

    override fun iResultSuccess(resp: NetResponse<*>?, tag: String?) {
        val bean = try {
            // The result is cast to String and decrypted before Gson parses it. A null or
            // non-String result fails in the cast and ends as a null bean, like any decrypt or
            // parse error.
            JsonUtil.getClazzByGson<PersonInfoResponse>(EncryptUtil.decryptHexLogin(resp?.result as String), PersonInfoResponse::class.java)
        } catch (e: Exception) {
            null
        }
        val yhxx = bean?.ssoLoginInfo?.yhxx
        // A missing bean shows the parse-error text. An unsuccessful bean, or one without yhxx,
        // shows the server message and leaves person unchanged.
        if (bean == null || !bean.isSuccess || yhxx == null) {
            iShowDialog(if (bean == null) NetMessage.getMessage(NetMessage.CODE_PARSE_ERROR) else bean.message)
            return
        }
        person = yhxx
        show(R.id.tv_person_name, "姓名", yhxx.xm)
        // The certificate number is shown only through StringTools.encryptCertificates.
        show(R.id.tv_person_id, "证件号码", StringTools.encryptCertificates(yhxx.zjhm))
        show(R.id.tv_person_mobile, "手机号码", yhxx.sjhm)
        show(R.id.tv_person_address, "联系地址", yhxx.lxdz)
        show(R.id.tv_person_mailbox, "电子邮箱", yhxx.dzyx)
    }

    override fun iResultFailure(ex: NetException?, tag: String?) {
        iShowDialog(NetMessage.getMessage(ex?.msgCode))
    }

    private fun show(id: Int, title: String, value: String?) {
        // Each row reads title, a full-width colon, then the value after StringUtil.nullToBlank.
        findViewById<TextView>(id).text = title + "：" + StringUtil.nullToBlank(value)
    }
}
