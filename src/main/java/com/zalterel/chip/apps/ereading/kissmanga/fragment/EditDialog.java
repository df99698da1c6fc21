/*
 * Dialog for choosing tags. It lists every tag from TagDataSource and pre-checks those matching
 * the list passed to setSelectList. Confirming hands the adapter's checked tags to the listener
 * with the button's id and closes the dialog, but an empty choice shows a Snackbar and keeps it
 * open. Clear-all unchecks every row without closing, and any other click, such as the cancel
 * button, just closes it.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterel.base.db.TagDataSource;
import com.zalterel.base.listener.DialogListener;
import com.zalterel.chip.apps.ereading.kissmanga.adapter.CheckedAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.ob.TagItem;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import java.util.ArrayList;
import java.util.List;

public class EditDialog extends DialogFragment implements View.OnClickListener
{
     TextView tvDeactive, tvActive;
     DialogListener listenner;
     public final static int TIME_REMIND = 1, DIALOG_TYPE = 2, FRIEND = 3;
     int viewId;
     List<TagItem> basselectList;
     CheckedAdapter mAdapter;
     List<TagItem> selectList=new ArrayList<>();
    /**
     * Must be called before the view is created, because onCreateView is the only place that reads
     * it.
     */
    public void setSelectList(List<TagItem> selectList)
    {
        this.basselectList= selectList;
    }


    public void setDialogListen(DialogListener list)
    {
        listenner = list;
    }

    public void setViewId(int id)
    {
        viewId = id;
    }

    ListView tvListView;
    String title;

    public void setTitle(String title)
    {
        this.title = title;
    }

     @Override
     public void onCreate(@Nullable Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
     }

     @Nullable
     @Override
     public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.city_name_dialog, container, false);
         tvDeactive = (TextView) v.findViewById(R.id.btnDeactive);
         tvActive = (TextView) v.findViewById(R.id.btnActive);
         tvListView=(ListView) v.findViewById(R.id.lvDateChooser);

         tvDeactive.setOnClickListener(this);
         tvActive.setOnClickListener(this);
         // Matching is by id ignoring case, so a preselected "AB1" checks the stored tag "ab1".
         // Each preselected id is dereferenced, so none may be null. A duplicate id adds the
         // stored tag to selectList twice.
         List<TagItem> list= TagDataSource.getInstance(getContext()).listAll();
         if(basselectList!=null&& basselectList.size()>0) {
                for(TagItem t: basselectList) {
                    for(TagItem x:list) {
                       if(t.id.equalsIgnoreCase(x.id)){
                           selectList.add(x);
                           x.isCheck=true;
                       }
                    }
                }
         }

        mAdapter = new CheckedAdapter(getActivity(), R.layout.date_row, list, CheckedAdapter.MULTI);
        tvListView.setAdapter(mAdapter);
        // Positions the list so that row 10 is at the top when the dialog opens.
        tvListView.setSelection(10);
         v.findViewById(R.id.imClearAll).setOnClickListener(this);
         // Remove dialog title
         getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
         return v;
     }

     @Override
     public void onClick(View v) {
         switch (v.getId()) {
             case R.id.btnActive:
                 // The adapter's checked rows replace whatever onCreateView collected, so the
                 // result is the user's final choice.
                 selectList = mAdapter.getSelectedList();
                 if (selectList.isEmpty()) {
                     Snackbar.make(v, "Please choose at least 1 item", Snackbar.LENGTH_SHORT)
                             .setAction("Action", null).show();
                     break;
                 } else {
                     if (listenner != null) {
                         listenner.onListen(selectList, v.getId());
                     }
                 }
                 // a confirmed selection also closes the dialog
             default:
                 dismissAllowingStateLoss();
                 break;
             // Though placed after default, this case is reached only by its own id, and it does
             // not close the dialog.
             case R.id.imClearAll:
                 mAdapter.unCheckAll();
                 mAdapter.notifyDataSetChanged();

                 break;
         }

     }

     @Override
     public void onResume()
     {
         // Set in onResume, once the window exists, so the dialog spans the screen width.
         getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         super.onResume();
     }
}
