/*
 * Bridge object that the page calls. Every entry point posts its work to the main looper, so
 * handlers and views are touched only on the UI thread. callNative records the latest callback id
 * and type, then asks the page's own request handler or else the global one in X5WebEvent. When
 * that returns null, it asks the router handler, and it sends the outcome back through
 * webUtil.sendMsgToJs. jsCallback completes a pending native-to-JS call from the shared X5WebEvent
 * map, and the display methods forward to the content listener.
 */
package com.app.baseframework.web.x5web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.view.dialog.choosedialog.bean.ChooseItemBean;
import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.interfaces.ICallJsCallBack;

import java.util.List;

/**
 * 以 "android" 注入X5页面的JS桥。页面调用 android.callNative(callbackId, type, data)，请求依次交给
 * 本页的、全局的请求处理（X5WebEvent）和路由处理，结果经 SMGNativeJS.nativeCallback 回传；
 * 其余方法让页面控制标题栏、等待界面和更多菜单。JS调用在非主线程到达，这里统一转到主线程执行。
 */
public class X5JavaScriptInterface {
    private final Context context;
    private final Fragment fragment;
    private final X5WebUtil webUtil;
    private final IHandleX5WebContentListener contentListener;
    /**
     * Bound to the main looper, so JS calls run on the UI thread one after another in the order
     * they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Overwritten by each callNative, so a later request replaces the id that a pending camera or
     * album result is sent to.
     */
    private String callbackId;
    private String currentType;

    public X5JavaScriptInterface(Context context, X5WebUtil webUtil, IHandleX5WebContentListener contentListener) {
        this(context, null, webUtil, contentListener);
    }

    public X5JavaScriptInterface(Context context, Fragment fragment, X5WebUtil webUtil, IHandleX5WebContentListener contentListener) {
        this.context = context;
        this.fragment = fragment;
        this.webUtil = webUtil;
        this.contentListener = contentListener;
    }

    /** 最近一次请求的回调id（拍照、相册等结果回传给它） */
    public String getCallbackId() {
        return callbackId;
    }

    /** 最近一次请求的接口名 */
    public String getCurrentType() {
        return currentType;
    }

    @JavascriptInterface
    public void callNative(final String callbackId, final String type, final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                X5JavaScriptInterface.this.callbackId = callbackId;
                X5JavaScriptInterface.this.currentType = type;
                // An attached fragment's Activity is preferred. When there is no fragment, or it
                // is detached, the constructor's context is used.
                Context ctx = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : context;
                String result = null;
                // A handler set on this page's webUtil takes the call. The global X5WebEvent
                // handler is used only when the page has none.
                IHandleX5RequestTypeListener requestListener = webUtil.getHandleRequestTypeListener() != null
                        ? webUtil.getHandleRequestTypeListener() : X5WebEvent.getInstance().getHandleRequestTypeListener();
                if (requestListener != null) {
                    result = requestListener.handleRequestType(ctx, callbackId, type, data, webUtil);
                }
                if (result == null) {
                    // The router is asked only when no request handler returned a result, so a
                    // request handler can shadow a route of the same type.
                    IHandleX5RouterTypeListener routerListener = webUtil.getHandleX5RouterTypeListener() != null
                            ? webUtil.getHandleX5RouterTypeListener() : X5WebEvent.getInstance().getHandleX5RouterTypeListener();
                    if (routerListener != null) {
                        result = routerListener.handleRouterType(ctx, callbackId, type, data, webUtil);
                    }
                }
                // null: no handler took the call; "": the handler has already sent its reply
                if (result == null) {
                    // Replies with empty data and a JsErrorBean so that the page's callback still
                    // fires for a type nobody handled.
                    webUtil.sendMsgToJs(callbackId, type, "", new JsErrorBean());
                } else if (!result.isEmpty()) {
                    webUtil.sendMsgToJs(callbackId, type, result);
                }
            }
        });
    }

    /** 页面执行 SMGNativeJS.nativeCallRegisteredJs 后回传结果 */
    @JavascriptInterface
    public void jsCallback(final String callId, final String result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // remove makes each callback fire at most once; an unknown or already used id does
                // nothing.
                ICallJsCallBack callBack = X5WebEvent.getInstance().getJsCallBackHashMap().remove(callId);
                if (callBack != null) {
                    callBack.onCallBack(result);
                }
            }
        });
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        post(new Runnable() {
            @Override
            public void run() {
                contentListener.onChangeTitleContent(title);
            }
        });
    }

    @JavascriptInterface
    public void showTitleBar(final boolean isShow) {
        post(new Runnable() {
            @Override
            public void run() {
                contentListener.onChangeTitleBarHidden(isShow);
            }
        });
    }

    @JavascriptInterface
    public void showBubbleHeader(final boolean isShow) {
        post(new Runnable() {
            @Override
            public void run() {
                contentListener.onChangeBubbleHeaderHidden(isShow);
            }
        });
    }

    @JavascriptInterface
    public void setBubbleType(final int bubbleType) {
        post(new Runnable() {
            @Override
            public void run() {
                contentListener.onChangeBubbleType(bubbleType);
            }
        });
    }

    @JavascriptInterface
    public void showWaitingView(final boolean isShow) {
        post(new Runnable() {
            @Override
            public void run() {
                contentListener.onShowWaitingView(isShow);
            }
        });
    }

    @JavascriptInterface
    public void showRightBtn(final boolean isShow) {
        post(new Runnable() {
            @Override
            public void run() {
                contentListener.onShowRightBtn(isShow);
            }
        });
    }

    @JavascriptInterface
    public void showMoreBtn(final boolean isShow) {
        post(new Runnable() {
            @Override
            public void run() {
                contentListener.onChangeMoreHeaderShow(isShow);
            }
        });
    }

    /** 页面设置更多菜单中的自定义项：ChooseItemBean 的JSON数组 */
    @JavascriptInterface
    public void setMoreMenu(final String json) {
        // Posted directly rather than through post, so the menu is stored even when there is no
        // content listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ChooseItemBean> items = JsonUtil.getClazzByGson(json, ChooseItemBean.class);
                // The parsed list replaces the menu items held by webUtil.
                webUtil.setChooseItemBeans(items);
            }
        });
    }

    private void post(Runnable runnable) {
        // Without a content listener, display calls are dropped rather than posted.
        if (contentListener != null) {
            mHandler.post(runnable);
        }
    }
}
