package cn.com.talvonia.servyouzhuhai.comon.user.bean

/**
 * The organisation and person the Garnovia signing SDK works for.
 */
data class GarnoviaBean(
        val organizationId: String,
        val individualIdBase64: String,
        val organizationName: String,
        val organizationIdNum: String,
        val individualName: String,
        val individualIdNum: String)
