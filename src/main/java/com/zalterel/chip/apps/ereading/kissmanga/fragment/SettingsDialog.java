/*
 * Check-list dialog. Subclasses decide which rows appear by overriding choices() and what OK does
 * by overriding choose(). This class builds the list, wires the three buttons and dismisses the
 * dialog. Rows are built once, in onCreateView. A row starts checked when its id matches, ignoring
 * case, an id in the list passed to setSelectList, so that list must be set before the view is
 * created. CheckedAdapter in SINGLE mode holds the checks, and OK reads them from its selected
 * list.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.zalterel.base.listener.DialogListener;
import com.zalterel.chip.apps.ereading.kissmanga.adapter.CheckedAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.ob.TagItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single choice of the reading direction, "LTR" or "RTL". The entries of setSelectList start
 * checked; OK passes the checked list (List of TagItem) to the listener.
 */
public class SettingsDialog extends DialogFragment implements View.OnClickListener {
    DialogListener listenner;
    /**
     * Preselected entries; only their ids are compared, by choice().
     */
    List<TagItem> basselectList;
    CheckedAdapter mAdapter;

    public void setSelectList(List<TagItem> selectList) {
        // Stored as given and read only while rows are built in onCreateView.
        this.basselectList = selectList;
    }

    public void setDialogListen(DialogListener list) {
        listenner = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.city_name_dialog, container, false);
        // Calling choices() here lets an override, such as ReportDialog's reason list, replace the
        // rows.
        mAdapter = new CheckedAdapter(getActivity(), R.layout.date_row, choices(), CheckedAdapter.SINGLE);
        ((ListView) v.findViewById(R.id.lvDateChooser)).setAdapter(mAdapter);
        v.findViewById(R.id.btnActive).setOnClickListener(this);
        v.findViewById(R.id.btnDeactive).setOnClickListener(this);
        v.findViewById(R.id.imClearAll).setOnClickListener(this);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    /**
     * The choices shown; ReportDialog lists its own.
     */
    List<TagItem> choices() {
        List<TagItem> list = new ArrayList<>();
        list.add(choice("LTR", "Left To Right"));
        list.add(choice("RTL", "Right To Left"));
        return list;
    }

    /**
     * Hands the checked list to the listener; false keeps the dialog open.
     */
    boolean choose(List<TagItem> selected, int viewId) {
        if (listenner != null) {
            listenner.onListen(selected, viewId);
        }
        return true;
    }

    TagItem choice(String id, String name) {
        TagItem t = new TagItem();
        t.id = id;
        t.name = name;
        if (basselectList != null) {
            for (TagItem s : basselectList) {
                // Example: a stored entry with id "ltr" checks the "LTR" row. An entry whose id is
                // null never matches, because equalsIgnoreCase(null) is false.
                if (id.equalsIgnoreCase(s.id)) t.isCheck = true;
            }
        }
        return t;
    }

    @Override
    public void onClick(View v) {
        // btnDeactive matches no case, so it falls through to the dismissal below.
        switch (v.getId()) {
            case R.id.imClearAll:
                // The adapter is told to redraw so the cleared checks show. Returning keeps the
                // dialog open.
                mAdapter.unCheckAll();
                mAdapter.notifyDataSetChanged();
                return;
            case R.id.btnActive:
                // A false result, for example from ReportDialog when nothing is checked, leaves
                // the dialog open.
                if (!choose(mAdapter.getSelectedList(), v.getId())) return;
                break;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        // Full width, with the height wrapping the list and buttons.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }
}
