package com.zalterel.base.biz;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zalterel.base.utils.AppHelper;
import com.zalterel.base.utils.LogUtils;
import com.zalterel.base.utils.MyFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads execute(url, folder) into folder, or execute(url) into the cache folder, named after
 * the url's last path segment ("1_name", "2_name"... when taken). onSucces(Object) gets a
 * MyFileHelper.SaveResult with the file's absolute path; onFail gets 1 for no connection, 2 for a
 * setup failure, 3 for a failed response stream or file write.
 */
public class DownloadFileBiz extends AsyncTask<String, Void, MyFileHelper.SaveResult> {

    AdsListener mCallback;
    Context mContext;
    int ErrorCode;

    public DownloadFileBiz(Context mContext, AdsListener mCallback) {
        this.mContext = mContext;
        this.mCallback = mCallback;
    }

    @Override
    protected void onPreExecute() {
        if (!AppHelper.isInternetConnected(mContext)) ErrorCode = 1;
    }

    @Override
    protected MyFileHelper.SaveResult doInBackground(String... params) {
        if (ErrorCode == 1) return null;

        File folder = params.length > 1 ? new File(params[1]) : mContext.getCacheDir();
        String name = Uri.parse(params[0]).getLastPathSegment();
        HttpURLConnection conn;
        try {
            conn = INetWorkBiz.open(params[0]);
        } catch (Exception e) {
            ErrorCode = 2;
            LogUtils.e("DownloadFileBiz", e.toString());
            return null;
        }

        File file = new File(folder, name);
        for (int i = 1; file.exists(); i++) file = new File(folder, i + "_" + name);
        try (InputStream is = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
        } catch (IOException e) {
            ErrorCode = 3;
            LogUtils.e("DownloadFileBiz", e.toString());
            file.delete();
            return null;
        }

        MyFileHelper.SaveResult result = new MyFileHelper.SaveResult();
        result.data = file.getAbsolutePath();
        return result;
    }

    @Override
    protected void onPostExecute(MyFileHelper.SaveResult result) {
        if (result != null) mCallback.onSucces(result);
        else mCallback.onFail(ErrorCode);
    }
}
