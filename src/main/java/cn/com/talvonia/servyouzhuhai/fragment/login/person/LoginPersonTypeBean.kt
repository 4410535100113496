/*
 * Keeps the code apart from the shown text: the picker shows and matches by text, while
 * getMappingCode returns the code.
 */
package cn.com.talvonia.servyouzhuhai.fragment.login.person

import cn.com.talvonia.servyouzhuhai.comon.view.pickview.IDataMapping

/**
 * One login way of the personal tab (code USER / PHONE / IDENTITY and its text), a picker choice.
 */
class LoginPersonTypeBean(private val code: String, private val info: String) : IDataMapping {
    override fun getMappingCode(): String = code

    override fun getMappingInfo(): String = info
}
