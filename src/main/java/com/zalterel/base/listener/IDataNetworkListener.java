package com.zalterel.base.listener;

/**
 * Result of a data request: the data, or an error code.
 */
public interface IDataNetworkListener {
    void onSucces(Object data);

    void onFail(int msgNo);
}
