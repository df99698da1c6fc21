/*
 * Shows a titled dialog with one text field and OK and Cancel buttons. The title travels in the
 * fragment arguments, and the listener is set afterwards through setDialogListen. OK sends the
 * trimmed text and the button's view id to the listener. Cancel only closes the dialog.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterel.base.listener.DialogListener;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

/**
 * Asks for a number, for example a chapter to jump to. OK passes the typed text to the listener
 * with the button's view id; an empty field keeps the dialog open.
 */
public class GoToDialog extends DialogFragment implements View.OnClickListener {
    private static final String ARG_TITLE = "title";
    DialogListener listenner;
    EditText edNumber;

    /**
     * The title goes into the arguments instead of a field, because onCreateView reads it back
     * from there.
     */
    public static GoToDialog newInstant(String title) {
        GoToDialog dia = new GoToDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        dia.setArguments(args);
        return dia;
    }

    public void setDialogListen(DialogListener list) {
        listenner = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.goto_dialog, container, false);
        ((TextView) v.findViewById(R.id.tvTitle)).setText(getArguments().getString(ARG_TITLE));
        // Kept in a field so that onClick can read the typed text later.
        edNumber = (EditText) v.findViewById(R.id.edNumber);
        v.findViewById(R.id.btnActive).setOnClickListener(this);
        v.findViewById(R.id.btnDeactive).setOnClickListener(this);
        // Hides the window's own title bar, since the layout shows the title in tvTitle.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Any other button, such as btnDeactive, skips this block and goes straight to dismissal.
        if (v.getId() == R.id.btnActive) {
            String number = edNumber.getText().toString().trim();
            // Returning before dismissal keeps the dialog open. After trim, input of only spaces
            // counts as empty.
            if (number.isEmpty()) return;
            if (listenner != null) {
                listenner.onListen(number, v.getId());
            }
        }
        // Unlike dismiss, this does not throw when the activity has already saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        // Each resume stretches the window to the full screen width; the height follows the
        // content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }
}
