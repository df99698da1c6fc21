/*
 * Shows TagItems as checkboxes through BaseArrayAdapter's holder pattern, keeping the checked
 * state in each item rather than in the view, so a reused row shows its new item's state. A tap
 * flips the item, in SINGLE mode clearing the others first, then redraws the whole list.
 */
package com.zalterel.chip.apps.ereading.kissmanga.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.zalterel.base.adapter.BaseArrayAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.ob.TagItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag list with a checkbox per row, kept in TagItem.isCheck. Mode MULTI lets any number be
 * checked; mode SINGLE unchecks the others when one is checked.
 */
public class CheckedAdapter extends BaseArrayAdapter<TagItem> {
    public static final int MULTI = 0, SINGLE = 1;
    private int mode;

    public CheckedAdapter(Activity context, int resId, List<TagItem> list, int mode) {
        super(context, resId, list);
        this.mode = mode;
    }

    public List<TagItem> getSelectedList() {
        List<TagItem> selected = new ArrayList<>();
        for (TagItem t : getListData()) {
            if (t.isCheck) selected.add(t);
        }
        return selected;
    }

    public void unCheckAll() {
        for (TagItem t : getListData()) {
            t.isCheck = false;
        }
    }

    @Override
    protected ViewHolderBase getViewHolder() {
        return new ViewHolder();
    }

    private class ViewHolder implements ViewHolderBase, View.OnClickListener {
        CheckBox cbItem;
        TagItem item;

        @Override
        public void findViews(View v) {
            cbItem = (CheckBox) v.findViewById(R.id.cbItem);
            cbItem.setOnClickListener(this);
        }

        @Override
        public void setData(int position) {
            // The row's current item is kept so the click handler acts on the item this reused
            // view shows now.
            item = getItem(position);
            cbItem.setText(item.name);
            cbItem.setChecked(item.isCheck);
        }

        @Override
        public void onClick(View v) {
            boolean check = !item.isCheck;
            // Other items are cleared only when checking, so in SINGLE mode a tap on the checked
            // row unchecks it and leaves none checked; with A checked, a tap on B clears A, then
            // checks B.
            if (check && mode == SINGLE) unCheckAll();
            item.isCheck = check;
            notifyDataSetChanged();
        }
    }
}
