/*
 * Turns the network layer's three callbacks into two abstract ones, so a model handles only
 * success and failure, each keyed by the request's tag.
 */
package cn.com.talvonia.servyouzhuhai.comon.base;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;

/**
 * Base of the app's MVP models: passed to NetMethods as the listener, it hands the replies to onNetSuccess and
 * onNetFailure.
 */
public abstract class TaxBaseMvpModel implements INetResultListener {

    /**
     * The start of a request is ignored.
     */
    @Override
    public void iResultStart(String tag) {
    }

    @Override
    public void iResultSuccess(NetResponse resp, String tag) {
        // A null response still counts as success and arrives with a null message.
        onNetSuccess(tag, resp == null ? null : resp.getResult());
    }

    @Override
    public void iResultFailure(NetException ex, String tag) {
        onNetFailure(tag, ex);
    }

    protected abstract void onNetSuccess(String tag, Object msg);

    protected abstract void onNetFailure(String tag, NetException ex);
}
