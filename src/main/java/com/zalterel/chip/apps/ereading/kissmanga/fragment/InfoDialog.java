/*
 * Shows a dialog with HTML text passed at creation, two text buttons and a clear icon. Only the
 * btnActive button calls the DialogListener, passing the stored TrackingIdItem and the clicked
 * view id. Every click on any of the three controls dismisses the dialog, and onResume stretches
 * the window to full width.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalterel.base.db.TrackingIdItem;
import com.zalterel.base.listener.DialogListener;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

public class InfoDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String ARG_TEXT_INFO = "section_number";
    public static final int TIME_REMIND = 1;

    TextView tvActive, tvDeactive, tvInfoText;
    int viewId;
    String title;
    DialogListener listenner;
    String textInfo;
    public static final int DIALOG_TYPE = 2;
    TrackingIdItem historyItem;
    public static final int FRIEND = 3;

    /**
     * Must be used to create the dialog, because onCreateView reads the text from the arguments it
     * stores.
     */
    public static InfoDialog newInstant(String textInfo) {
        InfoDialog frag = new InfoDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT_INFO, textInfo);
        frag.setArguments(args);
        return frag;
    }

    public void setDialogListen(DialogListener listenner) {
        this.listenner = listenner;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Passed back unchanged to the listener when btnActive is tapped.
     */
    public void setHistoryItem(TrackingIdItem item) {
        historyItem = item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info_dialog, container, false);
        tvDeactive = (TextView) v.findViewById(R.id.btnDeactive);
        tvActive = (TextView) v.findViewById(R.id.btnActive);
        tvInfoText = (TextView) v.findViewById(R.id.tvInfoText);
        tvDeactive.setOnClickListener(this);
        tvActive.setOnClickListener(this);
        // Html.fromHtml renders markup in the text, such as tags for bold or line breaks.
        tvInfoText.setText(Html.fromHtml(getArguments().getString(ARG_TEXT_INFO)));
        v.findViewById(R.id.imgClearText).setOnClickListener(this);
        // requestFeature only works before the dialog window gets its content, which is still the
        // case while onCreateView runs.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onClick(View v) {
        // btnDeactive and imgClearText reach only the dismiss below.
        switch (v.getId()) {
            case R.id.btnActive:
                if (listenner != null) {
                    listenner.onListen(historyItem, v.getId());
                }
                break;
        }
        // Dismisses even after the activity has saved its state, where plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onResume() {
        // The window is sized once it is showing: full screen width and only as tall as the
        // content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }
}
