/*
 * Shows an untitled dialog whose message text holds two tappable phrases, each opening a web page
 * screen with a title and address passed in a Bundle. onViewCreated builds a SpannableString from
 * the private_policy string resource. It hands each phrase to setupSpan, which finds the phrase in
 * that same resource text and adds a click span and a colour span to it. The confirm button
 * dismisses the dialog and then calls the listener's iAgree, so a caller must register the
 * listener with setIPrivacyPolicyListener before the user taps confirm.
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity

import com.app.baseframework.util.activityswitch.AcSwitchBean
import com.app.baseframework.util.activityswitch.SwitchController
import com.example.servyouappzhuhai.R

/**
 * PrivacyPolicyDialog privacy policy
 */
class PrivacyPolicyDialog : DialogFragment() {

    /**
     * Stays null until setIPrivacyPolicyListener is called; with no listener, confirming only
     * dismisses the dialog.
     */
    private var iPrivacyPolicyListener: IPrivacyPolicyListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog)
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        dialog?.apply {
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            // Width is 85% of the display width, truncated: a 1080-pixel-wide screen gives 918
            // pixels, and height wraps the content. This is done in onStart because the dialog's
            // window exists by then.
            window.setLayout((dm.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_privacy_policy, container) as LinearLayout
        // The title is removed here, before DialogFragment sets this view as the dialog's content,
        // because requestFeature must be called before content is added.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener { }
        // setupSpan computes its indices on a fresh copy of the same resource string, so they line
        // up with this SpannableString.
        val contentSpan = SpannableString(resources.getString(R.string.private_policy))
        //隐私
        setupSpan(contentSpan, "《广东税务APP隐私政策》", "广东税务APP隐私政策", "https://etaxapp.guangdong.chinatax.gov.cn/gdgs/html/app/privacy_policy.html")
        //协议
        setupSpan(contentSpan, "《广东省电子税务局用户服务协议》", "广东省电子税务局用户服务协议", "https://etaxapp.guangdong.chinatax.gov.cn/gdgs/html/app/yhxy.html")
        // LinkMovementMethod routes taps to the ClickableSpans; without it the phrases would be
        // coloured but would not respond.
        view.findViewById<TextView>(R.id.tv_msg).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.tv_msg).text = contentSpan
        view.findViewById<TextView>(R.id.tv_msg).setHintTextColor(resources.getColor(R.color.translucent_white))

        view.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Dismissal comes before the callback; dismissAllowingStateLoss avoids the exception a
            // plain dismiss raises once the host has saved its state.
            dismissAllowingStateLoss()
            iPrivacyPolicyListener?.iAgree()
        }

    }

    /**
     * Replaces the default show so the add transaction uses commitAllowingStateLoss, which does
     * not throw after state is saved; a null manager means nothing is shown.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        manager?.beginTransaction()?.apply {
            add(this@PrivacyPolicyDialog, tag)
        }?.commitAllowingStateLoss()
    }

    private fun setupSpan(spanString: SpannableString, targetString: String, title: String, url: String) {
        val resourceString = resources.getString(R.string.private_policy)
        // Only the first occurrence of targetString gets a span, and it must be present: indexOf
        // returns -1 otherwise, and setSpan rejects the range. Example: a 14-character phrase at
        // index 10 spans 10 to 24, end exclusive.
        val start = resourceString.indexOf(targetString)
        val end = resourceString.indexOf(targetString) + targetString.length
        spanString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                SwitchController.switchActivity(AcSwitchBean.obtain(context).addActivity(TaxWebActivity::class.java)
                        .addBundle(Bundle().apply {
                            putString("title", title)
                            putString("url", url)
                        }))
            }

            // Not calling super skips the default link styling; the colour comes from the
            // ForegroundColorSpan added next, and the underline is turned off.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false//去除下划线
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spanString.setSpan(ForegroundColorSpan(resources.getColor(cn.com.talvonia.smgpush.R.color.colorAccent)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

    }


    fun setIPrivacyPolicyListener(listener: IPrivacyPolicyListener) {
        this.iPrivacyPolicyListener = listener
    }

    interface IPrivacyPolicyListener {
        fun iAgree()
    }
}
