package com.zalterel.chip.apps.ereading.kissmanga;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalterel.chip.apps.ereading.kissmanga.fragment.AuthorFragment;
import com.zalterel.chip.apps.ereading.kissmanga.fragment.BaseFragment;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ComicItemDataSource;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

/**
 * Main screen: the list of every comic. When a comic screen closes, its row is reloaded from the
 * database.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new AuthorFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.hasExtra("comic_id")) {
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            fragment.updateAdapter(ComicItemDataSource.getInstance(this).get_by_id(data.getStringExtra("comic_id")));
        }
    }
}
