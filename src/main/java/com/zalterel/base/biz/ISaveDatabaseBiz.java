package com.zalterel.base.biz;

import android.content.Context;
import android.os.AsyncTask;

import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;

import java.util.List;

/**
 * Saves a list of chapters to the given data source in the background. The listener, when given,
 * is told with no data once the list is saved.
 */
public class ISaveDatabaseBiz extends AsyncTask<ChapterItemDataSource, Void, Void> {

    INetWorkListener mCallback;
    List<ChapterItem> saveList;

    public ISaveDatabaseBiz(Context mContext, INetWorkListener mCallback) {
        this.mCallback = mCallback;
    }

    public void setSaveList(List<ChapterItem> saveList) {
        this.saveList = saveList;
    }

    @Override
    protected Void doInBackground(ChapterItemDataSource... params) {
        params[0].saveAll(saveList);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mCallback != null) mCallback.onSucces(null);
    }
}
