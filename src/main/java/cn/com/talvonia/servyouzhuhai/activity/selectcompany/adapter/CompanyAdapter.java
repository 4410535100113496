/*
 * Backs a ListView of bound companies with a private copy of the list, which setDataFresh replaces
 * wholesale. getView binds name and id into each row and shows the delete control only when the
 * adapter was built with deletable true. It wires both row clicks to listeners the owner sets
 * afterwards. A click reports the TaxCompanyBean behind the row, not its position.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectcompany.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.example.servyouappzhuhai.R;

/**
 * 绑定企业列表：点一行选择该企业；可删除时每行带“解除绑定”按钮（宽度按屏宽的四分之一）。
 */
public class CompanyAdapter extends BaseAdapter {

    public interface OnSelectCompanyListener {
        void onSelectCompany(TaxCompanyBean company);
    }

    public interface OnDeleteCompanyListener {
        void onDeleteCompany(TaxCompanyBean company);
    }

    private final Context context;
    /**
     * The constructor and setDataFresh copy into this list, so later changes to the caller's list
     * appear only after setDataFresh; a null list leaves it empty.
     */
    private final List<TaxCompanyBean> list = new ArrayList<>();
    private final int itemLayout;
    private final int screenWidth;
    private final boolean deletable;
    private OnSelectCompanyListener onSelectCompanyListener;
    private OnDeleteCompanyListener onDeleteCompanyListener;

    public CompanyAdapter(Context context, List<TaxCompanyBean> list, int itemLayout, int screenWidth) {
        this(context, list, itemLayout, screenWidth, false);
    }

    public CompanyAdapter(Context context, List<TaxCompanyBean> list, int itemLayout, int screenWidth, boolean deletable) {
        this.context = context;
        if (list != null) {
            this.list.addAll(list);
        }
        this.itemLayout = itemLayout;
        this.screenWidth = screenWidth;
        this.deletable = deletable;
    }

    public void setOnSelectCompanyListener(OnSelectCompanyListener listener) {
        this.onSelectCompanyListener = listener;
    }

    public void setOnDeleteCompanyListener(OnDeleteCompanyListener listener) {
        this.onDeleteCompanyListener = listener;
    }

    public void setDataFresh(List<TaxCompanyBean> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TaxCompanyBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setDataFresh reorders or replaces the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused, so everything below is rebound on every call; a recycled row then
            // never keeps an earlier company's text, visibility or click target.
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        final TaxCompanyBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_company_name)).setText(bean.getCompanyName());
        ((TextView) convertView.findViewById(R.id.tv_company_code)).setText(bean.getCompanyId());
        View delete = convertView.findViewById(R.id.tv_company_delete);
        delete.setVisibility(deletable ? View.VISIBLE : View.GONE);
        if (screenWidth > 0) {
            // Integer division of the screen width, e.g. 1080 / 4 = 270; with a width of 0 or less
            // the layout's own width stays.
            delete.getLayoutParams().width = screenWidth / 4;
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the rows are
                // shown still gets clicks, and with none set the tap does nothing.
                if (onDeleteCompanyListener != null) {
                    onDeleteCompanyListener.onDeleteCompany(bean);
                }
            }
        });
        convertView.findViewById(R.id.ll_company_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectCompanyListener != null) {
                    onSelectCompanyListener.onSelectCompany(bean);
                }
            }
        });
        return convertView;
    }
}
