/*
 * Grid adapter that shows one cell per photo plus a trailing add cell. getCount is therefore
 * always one more than the list size, and getItem returns null for that last position. getView
 * uses that null as the add-cell marker to choose the visible child and the listener. The list is
 * kept by reference, so a changed list needs onResetData or notifyDataSetChanged to redraw.
 */
package cn.com.talvonia.servyouzhuhai.activity.scansubmit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import cn.com.talvonia.servyouzhuhai.activity.scansubmit.bean.PhotoBean;

import com.app.baseframework.manager.ImageCacheManager;
import com.example.servyouappzhuhai.R;

/**
 * 图片九宫格：每张图片一格，最后一格为添加图片。点添加格回调 ISumbitPhotoClickListener，长按图片格回调
 * ISumbitPhotoLongClickListener。
 */
public class PhotoSubmitAdapter extends BaseAdapter {

    public interface ISumbitPhotoClickListener {
        void onSubmitPhotoClick();
    }

    public interface ISumbitPhotoLongClickListener {
        void onSubmitPhotoLongClick(PhotoBean bean);
    }

    private final Context context;
    private final int layoutRes;
    private List<PhotoBean> list;
    private ISumbitPhotoClickListener clickListener;
    private ISumbitPhotoLongClickListener longClickListener;

    public PhotoSubmitAdapter(Context context, List<PhotoBean> list, int layoutRes) {
        this.context = context;
        this.list = list;
        this.layoutRes = layoutRes;
    }

    public void onSetSumbitPhotoClickListener(ISumbitPhotoClickListener listener) {
        clickListener = listener;
    }

    public void onSetSumbitPhotoLongClickListener(ISumbitPhotoLongClickListener listener) {
        longClickListener = listener;
    }

    public void onResetData(List<PhotoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list still gives one cell: the add cell.
        return list.size() + 1;
    }

    @Override
    public PhotoBean getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell can come back as either kind, so every path resets both visibilities and
        // both listeners.
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        ImageView photo = cell.findViewById(R.id.iv_submit_photo);
        final PhotoBean bean = getItem(position);
        cell.findViewById(R.id.tv_submit_add).setVisibility(bean == null ? View.VISIBLE : View.GONE);
        photo.setVisibility(bean == null ? View.GONE : View.VISIBLE);
        if (bean == null) {
            // Clearing this stops a recycled photo cell from reporting its old bean.
            cell.setOnLongClickListener(null);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onSubmitPhotoClick();
                    }
                }
            });
        } else {
            ImageCacheManager.getInstance().loadImageUrl(photo, bean.path, 0);
            // Cleared so that a recycled add cell does not open the picker from a photo cell.
            cell.setOnClickListener(null);
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener is read when the press happens, so one set after the grid is
                    // drawn still works.
                    if (longClickListener != null) {
                        longClickListener.onSubmitPhotoLongClick(bean);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
        return cell;
    }
}
