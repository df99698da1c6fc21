package com.zalterel.base.biz;

import com.zalterel.base.entity.BaseEntity;

/**
 * Result of an INetWorkBiz request: the parsed answer, or an error code.
 */
public interface INetWorkListener {
    void onSucces(BaseEntity data);

    void onFail(int msgNo);
}
