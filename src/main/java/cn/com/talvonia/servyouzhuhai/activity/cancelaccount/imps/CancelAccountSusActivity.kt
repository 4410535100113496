/*
 * Final screen after the account is cancelled. It sets only the cancellation title and a left
 * return button tagged MENU_CLOSE, shows nothing else and reads no extras.
 */
package cn.com.talvonia.servyouzhuhai.activity.cancelaccount.imps

import android.os.Bundle

import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType

import com.app.baseframework.base.plugin.ActivityFinder
import com.example.servyouappzhuhai.R

/**
 * Shown once the account is cancelled.
 */
@ActivityFinder(R.layout.activity_cancel_account_sus)
class CancelAccountSusActivity : TaxBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onShowCenterTitle(R.string.title_cancel_account)
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")
    }
}
