/*
 * PickerWindow calls it just before closing; tag is null unless one was passed.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.pickview;

/**
 * Told which choice the user picked in the picker opened with the given tag.
 */
public interface ISelectedCallBack {
    void setSelectedData(String tag, IDataMapping selectedData);
}
