package com.zalterel.base.biz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.zalterel.base.entity.BaseEntity;
import com.zalterel.base.entity.NetWorkItem;
import com.zalterel.base.utils.AppHelper;
import com.zalterel.base.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one url in the background. A non-empty body is handed to the listener as a NetWorkItem
 * whose raw is the body; otherwise the listener gets the error code (1 no connection, 2 setup
 * failure, 3 failed response stream, 0 empty or unparsable body).
 */
public class INetWorkBiz extends AsyncTask<String, Void, BaseEntity> {

    INetWorkListener mCallback;
    ProgressDialog mProgress;
    boolean isAsyn;
    Context mContext;
    int ErrorCode;

    /** The listener may be null when the answer is not needed. */
    public INetWorkBiz(Context mContext, INetWorkListener mCallback) {
        this.mContext = mContext;
        this.mCallback = mCallback;
    }

    /** When true, a progress dialog is shown while the request runs. */
    public void setAsyn(boolean isAsyn) {
        this.isAsyn = isAsyn;
    }

    @Override
    protected void onPreExecute() {
        if (!AppHelper.isInternetConnected(mContext)) ErrorCode = 1;

        if (mContext != null && isAsyn) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setTitle("Getting data...");
            mProgress.setMessage("Please wait....");
            mProgress.setCancelable(false);
            mProgress.show();
        }
    }

    @Override
    protected BaseEntity doInBackground(String... params) {
        if (ErrorCode == 1) return null;

        HttpURLConnection conn;
        try {
            LogUtils.e("execute", params[0]);
            conn = open(params[0]);
        } catch (Exception e) {
            ErrorCode = 2;
            LogUtils.e("INetWorkBiz", e.toString());
            return null;
        }

        String res;
        try (InputStream is = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
            res = out.toString("UTF-8");
        } catch (IOException e) {
            ErrorCode = 3;
            LogUtils.e("INetWorkBiz", e.toString());
            return null;
        }

        if (res.isEmpty()) return null;
        try {
            NetWorkItem item = new Gson().fromJson(res, NetWorkItem.class);
            item.raw = res;
            return item;
        } catch (Exception e) {
            LogUtils.e("INetWorkBiz", e.toString());
            return null;
        }
    }

    /** A GET connection to the url, not yet connected; DownloadFileBiz uses it too. */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setReadTimeout(35000);
        conn.setConnectTimeout(35000);
        conn.setRequestMethod("GET");
        return conn;
    }

    @Override
    protected void onPostExecute(BaseEntity result) {
        // Dismisses only while the owning activity is alive; isDestroyed() exists from API 17.
        if (mProgress != null && mProgress.isShowing()) {
            Context context = ((ContextWrapper) mProgress.getContext()).getBaseContext();
            if (!(context instanceof Activity) || (!((Activity) context).isFinishing()
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()))) {
                try {
                    mProgress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (mCallback != null) {
            if (result != null) mCallback.onSucces(result);
            else mCallback.onFail(ErrorCode);
        }
    }
}
