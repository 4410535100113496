/*
 * The caller's side of a request: iResultStart comes first, then either iResultSuccess or
 * iResultFailure.
 */
package com.app.baseframework.net.define;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;

/**
 * Callbacks of one request, all on the main thread, each with the caller's tag.
 */
public interface INetResultListener {

    void iResultStart(String tag);

    void iResultSuccess(NetResponse resp, String tag);

    void iResultFailure(NetException ex, String tag);
}
