/*
 * Hosts AuthorFragment in the content container of the home layout and passes it the licensor name
 * read from the starting intent.
 */
package com.zalterel.chip.apps.ereading.kissmanga;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalterel.chip.apps.ereading.kissmanga.fragment.AuthorFragment;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

/**
 * The comics of one licensor, whose name comes as the String extra INPUT_TRACKINGITEM.
 */
public class AuthorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The fragment is added only on a first creation, because after a recreation the fragment
        // manager puts the old one back.
        if (savedInstanceState == null) {
            // A missing extra gives a null name, which is handed to newInstance unchanged.
            String name = getIntent().getStringExtra(AppData.INPUT_TRACKINGITEM);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, AuthorFragment.newInstance(name)).commit();
        }
    }
}
