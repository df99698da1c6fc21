/*
 * Base for the app's comic list fragments. It holds the shared adapter, a page counter starting at
 * 1 and a page size of 100 that subclasses use for paged requests. It turns on the options menu in
 * onCreate and requires selfhandlerData as a reload hook.
 */
package com.zalterel.chip.apps.ereading.kissmanga.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.zalterel.chip.apps.ereading.kissmanga.adapter.HomeRecyleAdapter;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ComicItem;

public abstract class BaseFragment extends Fragment {
    public HomeRecyleAdapter mAdapter;
    public int page = 1;
    public int limit = 100;
    public  BaseFragment(String title){
        changeTitle(title);
    }
    public BaseFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    public abstract void selfhandlerData();
    public void changeTitle(String title){}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Does nothing until a subclass has created mAdapter.
     */
    public void updateAdapter(ComicItem data){
        if(mAdapter!=null){
            mAdapter.updateByItem(data);
        }
    }

}
