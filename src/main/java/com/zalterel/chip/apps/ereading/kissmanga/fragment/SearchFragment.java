/*
 * Full-screen dialog that loads every stored comic once, when its view is created. It then narrows
 * that list in memory each time the search field changes. Each edit lower-cases and trims the text
 * before passing it to SearchAdapter.filter. The adapter does the actual matching against the
 * comics it was given.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.zalterel.chip.apps.ereading.kissmanga.adapter.SearchAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

/**
 * Searches the stored comics by name or tags as the user types. A result tap opens the comic
 * (done by SearchAdapter).
 */
public class SearchFragment extends DialogFragment implements TextWatcher {
    private static final String ARG_SECTION_NUMBER = "section_number";
    SearchAdapter mAdapter;

    /**
     * Puts the section number into the fragment arguments so it is kept with the fragment.
     */
    public static SearchFragment newInstance(int sectionNumber) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_dialog, container, false);
        // listAll returns the whole comics table ordered by name, so every comic is listed before
        // anything is typed.
        mAdapter = new SearchAdapter(getActivity(), R.layout.search_row, ComicItemDataSource.getInstance(getContext()).listAll());
        ((ListView) v.findViewById(R.id.lvSearch)).setAdapter(mAdapter);
        ((EditText) v.findViewById(R.id.edSearch)).addTextChangedListener(this);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onResume() {
        // Fills the screen in both directions, unlike the other dialogs, which only widen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.onResume();
    }

    /**
     * TextWatcher requires this callback; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Left empty; filtering waits for afterTextChanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, "  Naruto " is filtered as "naruto". Clearing the field passes an empty
        // string to the adapter.
        mAdapter.filter(s.toString().toLowerCase().trim());
    }
}
