/*
 * Data class of eight mutable properties extending NetCertBase, with generated equals, hashCode,
 * copy and toString.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request.bean

import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertBase

data class ETaxDocParserBean(var sfkfdq: String, var xzqhmc: String, var kfrq: String, var xzqhszDm: String,
                             var vailQdqk: Boolean, var downLoadKey: String, var zgswj: String, var jrfs: String) : NetCertBase()
