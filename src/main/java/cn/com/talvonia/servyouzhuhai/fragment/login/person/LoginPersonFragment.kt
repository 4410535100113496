/*
 * Lets the user pick one of three personal login modes and swaps the matching child fragment into
 * a container. initView fills the mode list, selects its first entry, shows that entry's label and
 * calls showChild. Tapping the type row opens a PickerWindow over the same list, and its callback
 * setSelectedData repeats the label-and-swap step. The three child fragments are created once per
 * instance and reused on each swap.
 */
package cn.com.talvonia.servyouzhuhai.fragment.login.person

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseFragment
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.IDataMapping
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.ISelectedCallBack
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.PickerWindow
import cn.com.talvonia.servyouzhuhai.comon.view.tabwidget.bean.TabItemBean
import cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginIdentityFragment
import cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginPhoneFragment
import cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment

import com.example.servyouappzhuhai.R

class LoginPersonFragment : TaxBaseFragment(), ISelectedCallBack {
    var rootView: View? = null
    var username: String? = ""
    var password: String? = ""
    private val cacheTgc = ""
    private var tabList: MutableList<TabItemBean> = ArrayList()
    private var childFragmentList: MutableList<Fragment> = ArrayList()
    // 用户名登录
    private val loginUserFragment = LoginUserFragment()
    // 手机号码登录
    private val loginPhoneFragment = LoginPhoneFragment()
    // 身份证件登录
    private val loginIdentityFragment = LoginIdentityFragment()
    private var selectedCertificate: IDataMapping? = null
    /**
     * Passed to PickerWindow as its options; cleared before refilling so a recreated view does not
     * add the three entries again.
     */
    private val certificateTypeList: MutableList<IDataMapping> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes this fragment's layout to the base class overload.
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_login_person)
    }

    override fun betweenCreateView(rootView: View) {
        super.betweenCreateView(rootView)
        this.rootView = rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView uses view!!, which is only set after onCreateView has returned a view, so it
        // runs here.
        initView()
    }

    private fun initView() {
        view!!.findViewById<RelativeLayout>(R.id.layout_login_identity_type).setOnClickListener(this)

        certificateTypeList.clear()
        certificateTypeList.add(LoginPersonTypeBean("USER", "用户名登录"))
        certificateTypeList.add(LoginPersonTypeBean("PHONE", "手机号码登录"))
        certificateTypeList.add(LoginPersonTypeBean("IDENTITY", "身份证件登录"))
        // The user name mode, index 0, is the default on every view creation.
        selectedCertificate = certificateTypeList[0]
        selectedCertificate?.let {
            view!!.findViewById<TextView>(R.id.tv_login_id_type_value).text = it.mappingInfo
            // For example, "USER" puts loginUserFragment into fl_login_person_container.
            this.showChild(it.mappingCode)
        }
    }

    private fun showChild(certificateType: String) {
        // A code matching no branch leaves the container unchanged.
        when (certificateType) {
            "USER" -> {
                // commitAllowingStateLoss lets the swap go through even after state is saved, at
                // the risk of losing it on restore.
                childFragmentManager.beginTransaction().apply {
                    replace(R.id.fl_login_person_container, loginUserFragment)
                }.commitAllowingStateLoss()
            }
            "PHONE" -> {
                childFragmentManager.beginTransaction().apply {
                    replace(R.id.fl_login_person_container, loginPhoneFragment)
                }.commitAllowingStateLoss()
            }
            "IDENTITY" -> {
                childFragmentManager.beginTransaction().apply {
                    replace(R.id.fl_login_person_container, loginIdentityFragment)
                }.commitAllowingStateLoss()
            }

        }
    }

    fun initUserEdit(username: String?, password: String?) {
        // Forwards to the same user name child instance that showChild reuses.
        loginUserFragment.initUserEdit(username, password)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // 证件类型选择
            R.id.layout_login_identity_type -> {
                // The "CERTIFICATE_TYPE" tag comes back in setSelectedData, which does not check
                // it.
                PickerWindow("CERTIFICATE_TYPE", certificateTypeList, activity, this).onShow()
            }
            else -> {
            }
        }
    }

    override fun setSelectedData(tag: String?, selectedData: IDataMapping?) {
        // A null selection clears the field but skips the let, so the label and child stay as they
        // were.
        selectedCertificate = selectedData
        selectedCertificate?.let {
            view!!.findViewById<TextView>(R.id.tv_login_id_type_value).text = it.mappingInfo
            this.showChild(it.mappingCode)
        }
    }

}
