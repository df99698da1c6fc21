package com.zalterel.base.biz;

/**
 * Result of a background job such as DownloadFileBiz: the data, or an error code.
 */
public interface AdsListener {
    void onSucces(String data);

    void onSucces(Object data);

    void onFail(int msgNo);
}
