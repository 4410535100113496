package cn.com.talvonia.servyouzhuhai.comon.view.popupwindow

/**
 * 标题栏下拉菜单的一项：名称、标识（按它分派）、图标资源和链接。
 */
class PopupDataBean(val name: String, val id: String, val iconRes: Int, val link: String)
