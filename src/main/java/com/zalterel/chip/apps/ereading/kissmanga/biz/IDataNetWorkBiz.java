/*
 * Loads one page of a comic's chapters on a background thread and reports the outcome to an
 * IDataNetworkListener. Page 1 is first looked up in the local ChapterItemDataSource. If that
 * gives nothing, an "item" request URL is built and fetched with GET. The JSON reply is parsed
 * with Gson into chapters, which are saved to the database and returned. onPreExecute records a
 * missing connection and can show a progress dialog. onPostExecute closes that dialog, then passes
 * the chapters to onSucces or ErrorCode to onFail.
 */
package com.zalterel.chip.apps.ereading.kissmanga.biz;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.zalterel.base.listener.IDataNetworkListener;
import com.zalterel.base.utils.AppHelper;
import com.zalterel.base.utils.GlobalUtils;
import com.zalterel.base.utils.LogUtils;
import com.zalterel.chip.apps.ereading.kissmanga.maindb.ChapterItemDataSource;
import com.zalterel.chip.apps.ereading.kissmanga.ob.ChapterItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class IDataNetWorkBiz extends AsyncTask<String, Void, Object>{

	IDataNetworkListener mCallback;
	ProgressDialog mProgress;
	/**
	 * When true and the context is not null, onPreExecute shows a progress dialog, so it must be
	 * set before execute.
	 */
	boolean isAsyn;
	Context mContext;
	/**
	 * Stays 0 unless a step fails: 1 means no connection, 2 means the connection could not be set
	 * up, and 3 means reading the response failed. onFail receives it when the result is null.
	 */
	int ErrorCode;
	public IDataNetWorkBiz(Context mContext, IDataNetworkListener mCallback) {
		this.mCallback 		= mCallback;
		this.mContext 		= mContext;
	}
	

	public void setAsyn(boolean isAsyn) {
		this.isAsyn = isAsyn;
	}


	@Override
	protected Object doInBackground(String... params) {

		Object result = null;

		// Parameter order is page, limit, film id, comic id, order-by field and order type; the
		// first two must be numeric strings.
		int page = Integer.parseInt(params[0]);
		int limit = Integer.parseInt(params[1]);
		String film_id = params[2];
		String mComicItemId = params[3];
		String order_by = params[4];
		String order_type = params[5];


		// the first page is served from the local database when it has data
		if(page == 1) {
			// Stored chapters for this film and comic come back in the requested order, and any
			// match skips the network entirely.
			List<ChapterItem> list = ChapterItemDataSource.instance.get_list_by_equal(-1, -1 , film_id, mComicItemId, order_by, order_type);
			if(list != null && list.size() != 0)
				return list;
		}

		// onPreExecute sets 1 when offline, so an offline request for page 2 or later, or for an
		// empty page 1, ends in onFail(1).
		if(ErrorCode == 1) return null;

		String url = GlobalUtils.buildStringRequest("item",mComicItemId, String.valueOf(page), String.valueOf(limit));

		try{

			// execute returns null on failure, and convertStreamToString turns that into an empty
			// string.
			String res = convertStreamToString(execute(url));

			if (res != null && res != "") {
				LogUtils.e("INetWorkBiz Background", res);
				result = toNewWorkItem(res);
			}

		}catch(Exception ex){
			LogUtils.e("INetWorkBiz ex",ex.toString());
			ex.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		// AsyncTask runs this on the main thread before doInBackground starts, so doInBackground
		// sees the code set here.
		if(!AppHelper.isInternetConnected(mContext)) {
			ErrorCode = 1;
		}

		if(mContext!=null && isAsyn){
			mProgress = new ProgressDialog(mContext);


			mProgress.setTitle("Getting data...");
			mProgress.setMessage("Please wait....");
			// Not cancellable, so the user cannot close the dialog before the result arrives.
			mProgress.setCancelable(false);
			mProgress.show();
		}
	}

	@Override
	protected void onPostExecute(Object result) {

		if(mProgress!=null && mProgress.isShowing()){


			// Unwraps the dialog's context to reach its Activity. The dialog is closed only while
			// that activity is not finishing and, on API 17 and up, not destroyed.
			Context context = ((ContextWrapper)mProgress.getContext()).getBaseContext();
			if(context instanceof Activity) {
				// Activity.isDestroyed was added in API 17, JELLY_BEAN_MR1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					if (!((Activity) context).isFinishing() && !((Activity)context).isDestroyed())
							dismissWithTryCatch(mProgress);
				}
				else
				{
					if (!((Activity) context).isFinishing())
						dismissWithTryCatch(mProgress);
				}
			} else
						dismissWithTryCatch(mProgress);
		}

		if(mCallback != null) {
			// Any non-null result counts as success, whether it came from the database or the
			// network.
			if(result != null)
				mCallback.onSucces(result);
			else {
				mCallback.onFail(ErrorCode);
			}
		}
	}
	
	private InputStream execute(String theUrl) {
		
		 InputStream inputStream = null;
	    try {
	    	LogUtils.e("execute", theUrl);
	        URL url = new URL(theUrl);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        // Both the read and connect timeouts are 35 seconds.
	        conn.setReadTimeout(35000 /* milliseconds */);
			conn.setConnectTimeout(35000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
	        conn.setDoOutput(true);
	        try{
	        	// The request is sent here; an HTTP error status also shows up as an IOException.
	        	inputStream = conn.getInputStream();
	        }catch(IOException e){
	        	ErrorCode = 3;
	        	LogUtils.e("INetWorkBiz IOException", e.toString());
		        e.printStackTrace();
	        }
	        
	    } catch (Exception e) {
	    	// Covers a malformed URL or a failure to open the connection.
	    	ErrorCode = 2;
	    	LogUtils.e("INetWorkBiz Exception", e.toString());
	        e.printStackTrace();
	    }
	    
	    return inputStream;
	}
	
	public String convertStreamToString(InputStream is) throws IOException {
	    if (is != null) {
	        Writer writer = new StringWriter(); 

	        char[] buffer = new char[1024];
	        try {
	            // Decodes the bytes as UTF-8 and copies them in chunks of 1024 chars.
	            Reader reader = new BufferedReader( new InputStreamReader(is, "UTF-8"), 1024);
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } finally {
	            // Closes the stream even when reading throws.
	            is.close();
	        }
	        return writer.toString();
	    } else {        
	        return "";
	    }
	}

	/**
	 * Returns the list only when the wrapper holds data that is not empty, saving it with saveAll
	 * first. A parse error or an empty page returns null, which leads to onFail.
	 */
	private Object toNewWorkItem(String input) {
		try{

			ChapterItem.ListChapterWraper wraper = new Gson().fromJson(input, ChapterItem.ListChapterWraper.class);
			if(wraper != null && wraper.data != null && wraper.data.size() > 0) {
				ChapterItemDataSource.getInstance(mContext).saveAll(wraper.data);
				return wraper.data;
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Catches any exception from dismiss, such as IllegalArgumentException when the dialog's
	 * window is no longer attached.
	 */
	public void dismissWithTryCatch(Dialog dialog)
	{
		try
		{
			dialog.dismiss();
		}
		catch(final IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
	}
}
