/*
 * A PopupWindow whose content is a ListView of the choices' getMappingInfo() texts, built in the
 * four-argument constructor that every other constructor chains to. A row tap calls onSelected,
 * which passes the tag and the dataList entry at that position to the callback, then dismisses the
 * window. onShow places the window at the bottom of the activity's decor view. Because the window
 * is focusable and outside-touchable, a touch outside closes it without any callback.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.pickview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom picker: lists the choices' texts; a tap hands the choice to the callback under the
 * picker's tag and closes the window.
 */
public class PickerWindow extends PopupWindow {

    private final String tag;
    private final List<IDataMapping> dataList;
    private final Activity activity;
    private final ISelectedCallBack callBack;

    public PickerWindow(List<IDataMapping> dataList, Activity activity, ISelectedCallBack callBack) {
        this(null, dataList, activity, callBack);
    }

    public PickerWindow(List<IDataMapping> dataList, IDataMapping selected, Activity activity, ISelectedCallBack callBack) {
        this(null, dataList, selected, activity, callBack);
    }

    /**
     * The choice whose text equals selected's is shown checked.
     */
    public PickerWindow(String tag, List<IDataMapping> dataList, IDataMapping selected, Activity activity,
                        ISelectedCallBack callBack) {
        this(tag, dataList, activity, callBack);
        // The chained constructor set the ListView as the content view, so this cast holds.
        ListView listView = (ListView) getContentView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Every row whose text equals the selected text is checked. In single choice mode a later
        // match replaces an earlier one, so with duplicate texts the last one stays checked. A
        // null selection, or a selection with null text, checks nothing.
        for (int i = 0; selected != null && i < dataList.size(); i++) {
            if (selected.getMappingInfo() != null && selected.getMappingInfo().equals(dataList.get(i).getMappingInfo())) {
                listView.setItemChecked(i, true);
            }
        }
    }

    public PickerWindow(String tag, List<IDataMapping> dataList, Activity activity, ISelectedCallBack callBack) {
        super(activity);
        this.tag = tag;
        this.dataList = dataList;
        this.activity = activity;
        this.callBack = callBack;

        // Row i shows the text of dataList item i, which lets onSelected map a tapped position
        // straight back to dataList.
        List<String> infos = new ArrayList<>();
        for (IDataMapping data : dataList) {
            infos.add(data.getMappingInfo());
        }
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, infos));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelected(position);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void onSelected(int position) {
        // A position outside dataList skips the callback, but the window is dismissed either way.
        if (callBack != null && position >= 0 && position < dataList.size()) {
            callBack.setSelectedData(tag, dataList.get(position));
        }
        dismiss();
    }

    public void onShow() {
        // Nothing is shown for a finishing activity; otherwise the picker appears full width at
        // the bottom of the screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
