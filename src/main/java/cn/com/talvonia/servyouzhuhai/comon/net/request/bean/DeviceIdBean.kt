/*
 * Result type of RequestQueryDeviceId. device_id starts as "" until the reply sets it.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request.bean

/**
 * The device id the server holds for the user.
 */
class DeviceIdBean {
    var device_id: String = ""
}
