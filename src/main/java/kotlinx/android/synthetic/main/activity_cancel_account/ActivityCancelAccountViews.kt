/*
 * Provides extension properties that find each view of the cancel-account layout by id on the
 * activity. They hold no state: every read calls findViewById again. The views therefore exist
 * only after that layout is the activity's content view.
 */
package kotlinx.android.synthetic.main.activity_cancel_account

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import cn.com.talvonia.servyouzhuhai.comon.view.MenuItemView

import com.example.servyouappzhuhai.R

/**
 * Views of layout activity_cancel_account, read from the activity (the form the Kotlin synthetic import of that
 * layout gives).
 */
val Activity.btn_submit: Button
    get() = findViewById(R.id.btn_submit)

val Activity.et_smsconfirm_sms: EditText
    get() = findViewById(R.id.et_smsconfirm_sms)

val Activity.btn_smsconfirm_sms: Button
    get() = findViewById(R.id.btn_smsconfirm_sms)

val Activity.tv_phone: TextView
    get() = findViewById(R.id.tv_phone)

val Activity.tv_peopledetail_name: TextView
    get() = findViewById(R.id.tv_peopledetail_name)

/**
 * Typed as the app's MenuItemView, so the layout must declare this id as that view class for the
 * cast to hold.
 */
val Activity.div_account_info: MenuItemView
    get() = findViewById(R.id.div_account_info)

val Activity.tv_smsconfirm_principle: TextView
    get() = findViewById(R.id.tv_smsconfirm_principle)

val Activity.cb_smsconfirm_confirm: CheckBox
    get() = findViewById(R.id.cb_smsconfirm_confirm)
