/*
 * Base of every request here. Each instance is the transport's INetResultListener, turns its
 * callbacks into onNetSuccess or onNetFailure, and reports the outcome to one OnResponseListener.
 * Every listener call is null-checked, so a reply arriving before setOnResponseListener is
 * silently dropped. Subclasses override onNetSuccess to read their reply, mostly through onReply,
 * and all failure paths funnel into onNetFailure.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.request.base;

import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;

import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.StringUtil;

import org.json.JSONObject;

/**
 * Base of the app's requests. A request is its own NetMethods listener: the transport's callbacks come back as
 * onNetSuccess/onNetFailure, and the request reports to its OnResponseListener.
 */
public abstract class RequestBase implements INetResultListener {

    protected OnResponseListener onResponseListener;

    public abstract void startRequest();

    /**
     * Returns this so that a caller can chain setOnResponseListener(...).startRequest().
     */
    public RequestBase setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
        return this;
    }

    @Override
    public void iResultStart(String tag) {
    }

    @Override
    public void iResultSuccess(NetResponse resp, String tag) {
        // A reply with no result is treated as unreadable, so subclasses never see null in
        // onNetSuccess.
        if (resp == null || resp.getResult() == null) {
            parserDataFailure(tag);
            return;
        }
        onNetSuccess(tag, resp.getResult());
    }

    @Override
    public void iResultFailure(NetException ex, String tag) {
        baseFailureParser(ex, tag);
    }

    /**
     * By default the raw result is passed through untouched. Requests with their own reply format
     * override this.
     */
    public void onNetSuccess(String tag, Object result) {
        if (onResponseListener != null) {
            onResponseListener.onSuccess(tag, result);
        }
    }

    /**
     * Reports the failure's message to the listener.
     */
    public void onNetFailure(String tag, NetException ex) {
        if (onResponseListener != null) {
            onResponseListener.onFailure(tag, ex.getMsgInfo());
        }
    }

    /**
     * A reply {"success", "message", "rtnCode", ...}: the reader's value goes to the listener when success is true,
     * the server's message as a failure otherwise, and a reply that can't be read as a parse failure.
     */
    protected void onReply(String tag, Object result, ReplyReader reader) {
        try {
            // The cast throws for a non-String result, which lands in the catch below as a parse
            // failure.
            JSONObject json = new JSONObject((String) result);
            if (json.optBoolean("success")) {
                // The reader runs only when a listener is set. Its exceptions, and any thrown by
                // onSuccess itself, are also caught below.
                if (onResponseListener != null) {
                    onResponseListener.onSuccess(tag, reader.read(json));
                }
            } else {
                // A missing success key reads as false, and a missing message or rtnCode becomes
                // "".
                onNetFailure(tag, new NetException(json.optString("message"), json.optString("rtnCode")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            parserDataFailure(tag);
        }
    }

    /**
     * What a successful reply hands to the listener, read from the reply's JSON.
     */
    public interface ReplyReader {
        Object read(JSONObject reply) throws Exception;
    }

    /**
     * The reply could not be read.
     */
    protected void parserDataFailure(String tag) {
        onNetFailure(tag, new NetException(NetMessage.getMessage(NetMessage.CODE_PARSE_ERROR), NetMessage.CODE_PARSE_ERROR));
    }

    /**
     * A failure from the transport or the server. Transport failures (no connection, an HTTP error status) and
     * failures without a message get the user text for their code; a server's own message is kept.
     */
    protected void baseFailureParser(NetException e, String tag) {
        // Even a null exception yields a failure, carrying NetMessage's text for a null code and
        // an empty code.
        if (e == null) {
            onNetFailure(tag, new NetException(NetMessage.getMessage(null), ""));
        } else if (StringUtil.isEmpty(e.getMsgInfo()) || NetException.CODE_NETWORK.equals(e.getMsgCode())
                || (e.getMsgCode() != null && e.getMsgCode().matches("[1-5]\\d\\d"))) {
            // The code must match as a whole string. For example, "404" or "500" get the generic
            // text, while "4040" or "600" keep the server's message if one was sent.
            onNetFailure(tag, new NetException(NetMessage.getMessage(e.getMsgCode()), e.getMsgCode()));
        } else {
            // A server failure with its own message and a non-HTTP code is passed on unchanged.
            onNetFailure(tag, e);
        }
    }

    public interface OnResponseListener {
        void onSuccess(String tag, Object result);

        void onFailure(String tag, Object message);
    }
}
