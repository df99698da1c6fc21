package com.zalterel.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter that inflates one layout per row and binds it through a ViewHolderBase kept as the
 * row view's tag.
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    private int layoutRes;
    private List<T> listData;

    public BaseArrayAdapter(Context context, int layoutRes, List<T> listData) {
        super(context, layoutRes, listData);
        this.layoutRes = layoutRes;
        this.listData = listData;
    }

    /** The backing list, changed by add, addAll and clear. */
    public List<T> getListData() {
        return listData;
    }

    protected abstract ViewHolderBase getViewHolder();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBase holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            holder = getViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBase) convertView.getTag();
        }
        holder.setData(position);
        return convertView;
    }

    public interface ViewHolderBase {
        void findViews(View view);

        void setData(int position);
    }
}
