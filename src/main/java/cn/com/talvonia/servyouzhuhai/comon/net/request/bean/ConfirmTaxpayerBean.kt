/*
 * Result type of RequestConfirmTaxpayer. needConfirm starts as "" until the reply sets it.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request.bean

/**
 * needConfirm "Y": the taxpayer registration data waits for the user's confirmation.
 */
class ConfirmTaxpayerBean {
    var needConfirm: String = ""
}
