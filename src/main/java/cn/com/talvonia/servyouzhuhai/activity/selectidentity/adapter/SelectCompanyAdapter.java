/*
 * Feeds a RecyclerView from data, the rows now shown, while allList keeps the full set that
 * screenData filters into a fresh data list. When data is empty and an empty layout was given, the
 * adapter reports one row of a separate view type inflated from that layout. Row clicks reach
 * OnItemClickListener with the row's adapter position at click time, and getItem turns an
 * out-of-range position into null.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectidentity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.example.servyouappzhuhai.R;

/**
 * 办税身份（企业）列表：每行显示企业名称、税号与选中标记；screenData 按名称或税号筛选，
 * 列表为空时显示 setEmptyView 给出的布局。
 */
public class SelectCompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(SelectCompanyAdapter adapter, View view, int position);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 1;

    private List<TaxCompanyBean> data;
    /**
     * Filled only by setAllList, which does not redraw; screenData finds nothing to show until
     * setAllList has been called.
     */
    private final List<TaxCompanyBean> allList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private int emptyLayout = 0;

    /**
     * Keeps the caller's list itself, whereas setNewData and screenData install a new list.
     */
    public SelectCompanyAdapter(LinkedList<TaxCompanyBean> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setAllList(List<TaxCompanyBean> list) {
        allList.clear();
        allList.addAll(list);
    }

    public void setNewData(List<TaxCompanyBean> list) {
        this.data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutRes, ViewGroup parent) {
        this.emptyLayout = layoutRes;
        notifyDataSetChanged();
    }

    public List<TaxCompanyBean> getData() {
        return data;
    }

    public TaxCompanyBean getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    /**
     * Keeps the companies whose name or tax number contains the text; an empty text shows all.
     */
    public void screenData(String text) {
        List<TaxCompanyBean> screened = new ArrayList<>();
        // Matching is a case-sensitive substring test on name or id, and a null field never
        // matches: "9144" keeps a company whose id contains it, whatever its name.
        for (TaxCompanyBean bean : allList) {
            if (text == null || text.length() == 0
                    || (bean.getCompanyName() != null && bean.getCompanyName().contains(text))
                    || (bean.getCompanyId() != null && bean.getCompanyId().contains(text))) {
                screened.add(bean);
            }
        }
        this.data = screened;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list being empty, not on position, and getItemCount
        // applies the same test: empty data with a layout set gives count 1 and type TYPE_EMPTY.
        return data.isEmpty() && emptyLayout != 0 ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return data.isEmpty() && emptyLayout != 0 ? 1 : data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == TYPE_EMPTY ? emptyLayout : R.layout.item_select_identity, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            // The placeholder row binds nothing and gets no click listener.
            return;
        }
        TaxCompanyBean bean = data.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_identity_name)).setText(bean.getCompanyName());
        ((TextView) holder.itemView.findViewById(R.id.tv_identity_code)).setText(bean.getCompanyId());
        ((CheckBox) holder.itemView.findViewById(R.id.cb_identity_checked)).setChecked(bean.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read on click, so it follows later inserts and moves; it can
                    // be RecyclerView.NO_POSITION (-1), which getItem maps to null.
                    onItemClickListener.onItemClick(SelectCompanyAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
    }
}
