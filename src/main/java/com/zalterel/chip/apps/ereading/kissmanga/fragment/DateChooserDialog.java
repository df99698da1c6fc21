/*
 * Dialog listing every tag from TagDataSource as a multi-select list, where tapping a row toggles
 * its check mark. Callers set the listener, view id, title and history item before showing it. The
 * active button reports the stored history item to the listener with the button's id, not the
 * checked tags. Either button closes the dialog.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterel.base.db.TagDataSource;
import com.zalterel.base.db.TrackingIdItem;
import com.zalterel.base.listener.DialogListener;
import com.zalterel.chip.apps.ereading.kissmanga.adapter.CheckedAdapter;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

public class DateChooserDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    TextView tvDeactive, tvActive;
    DialogListener listenner;
    public final static int TIME_REMIND = 1, DIALOG_TYPE = 2, FRIEND = 3;
    int viewId;
    TrackingIdItem historyItem;
    CheckedAdapter mAdapter;
    /**
     * Set this before the dialog is shown to receive the active button's result. Without a
     * listener, the button only closes the dialog.
     */
    public void setDialogListen(DialogListener list)
    {
        listenner = list;
    }

    public void setViewId(int id)
    {
        viewId = id;
    }

    ListView lvDateChooser;
    String title;

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setHistoryItem(TrackingIdItem item)
    {
        historyItem = item;
    }

     @Override
     public void onCreate(@Nullable Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
     }

     @Nullable
     @Override
     public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.date_chooser_dialog, container, false);
         tvDeactive = (TextView) v.findViewById(R.id.btnDeactive);
         tvActive = (TextView) v.findViewById(R.id.btnActive);

         tvDeactive.setOnClickListener(this);
         tvActive.setOnClickListener(this);
         lvDateChooser = (ListView) v.findViewById(R.id.lvDateChooser);
         // CheckedAdapter.MULTI allows several rows to be checked at once.
         mAdapter = new CheckedAdapter(getActivity(), R.layout.date_row, TagDataSource.getInstance(getContext()).listAll(), CheckedAdapter.MULTI);
         lvDateChooser.setAdapter(mAdapter);
         lvDateChooser.setOnItemClickListener(this);
         // Remove dialog title
         getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
         return v;
     }

     @Override
     public void onClick(View v) {
         // Only btnActive has a case; btnDeactive goes straight to dismissal.
         switch (v.getId()) {
             case R.id.btnActive:

                 if (listenner != null) {
                     listenner.onListen(historyItem, v.getId());
                 }
                 break;
         }
         // dismissAllowingStateLoss avoids the exception that a plain dismiss throws once the
         // activity's state has been saved.
         dismissAllowingStateLoss();
     }

     @Override
     public void onResume()
     {
         // Done in onResume, when the dialog window exists, so the dialog spans the screen width
         // and fits its content height.
         getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         super.onResume();
     }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Flips the row's isCheck in place and redraws the list. Nothing reaches the listener
        // until a button is pressed.
        boolean check = mAdapter.getItem(position).isCheck;
        mAdapter.getItem(position).isCheck = !check;
        mAdapter.notifyDataSetChanged();
    }
}
