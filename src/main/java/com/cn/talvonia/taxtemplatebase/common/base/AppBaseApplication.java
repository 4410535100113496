/*
 * Sets up the app's web and dynamic-layout plumbing at startup. It fills the JSIManager singleton
 * with JS bridge interceptors, then installs listeners on the WebEvent, X5WebEvent and
 * DynamicEvent singletons. Plain WebView requests go to JSIManager and X5 requests go to
 * X5JSIManager. X5 router requests are resolved through SMGRouterBox lookups tried in a fixed
 * order. Taps on dynamic layout items pass through a chain of managers, then open either a
 * second-level grid page or a web page. The click path depends on the layout list saved in
 * preferences under "dynamic_layout_list" and on the web class held by WebEvent.
 */
package com.cn.talvonia.taxtemplatebase.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.talvonia.dynamiclayout.DynamicEvent;
import cn.com.talvonia.dynamiclayout.IDynamicClickListener;
import cn.com.talvonia.dynamiclayout.IDynamicNativeMappingListener;
import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutBean;
import cn.com.talvonia.dynamiclayout.bean.DynamicLayoutContentBean;
import cn.com.talvonia.smganalytics.js.JSINativeAnalytics;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.PreferencesUtil;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activitytransition.TransitionHandler;
import com.app.baseframework.web.IHandleRequestTypeListener;
import com.app.baseframework.web.WebEvent;
import com.app.baseframework.web.WebUtil;
import com.app.baseframework.web.js.JSIManager;
import com.app.baseframework.web.js.SmgNativeToJsCallback;
import com.app.baseframework.web.js.SmgX5NativeToJsCallback;
import com.app.baseframework.web.js.X5JSIManager;
import com.app.baseframework.web.js.define.AbsJSInterceptor;
import com.app.baseframework.web.x5web.IHandleX5RequestTypeListener;
import com.app.baseframework.web.x5web.IHandleX5RouterTypeListener;
import com.app.baseframework.web.x5web.X5WebEvent;
import com.app.baseframework.web.x5web.X5WebUtil;
import com.cn.talvonia.taxtemplatebase.activity.SecondDynamicLayoutActivity;
import com.cn.talvonia.taxtemplatebase.dynamic.DynamicAfterClickManager;
import com.cn.talvonia.taxtemplatebase.dynamic.DynamicBeforeClickManager;
import com.cn.talvonia.taxtemplatebase.dynamic.DynamicClickManager;
import com.cn.talvonia.taxtemplatebase.dynamic.DynamicMappingManager;
import com.cn.talvonia.taxtemplatebase.smgrouter.SMGRouterBox;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSICallPhone;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSICamera;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSICheckAppExist;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSICloseView;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSICompressPhoto;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIContact;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIGetLocalCamera;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIGetLocalPhoto;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIGetStatusBarHeight;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIGetUserData;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIInstallApplication;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSINativeClearData;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSINativeGetAppVersion;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSINativeGetData;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSINativeNotification;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSINativeRouter;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSINativeSaveData;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSINavBar;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSINetRequest;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIOpenLocalApp;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIOpenOutWeb;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIOpenView;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIPhoto;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSISaveImageToGallery;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIScanCode;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIShowImage;
import com.cn.talvonia.taxtemplatebase.webview.js.impl.JSIWebBrowser;
import com.cn.talvonia.taxtemplatebase.webview.view.TaxX5WebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // Base application setup runs before anything here registers with the shared singletons.
        super.onCreate();
        // Interceptors are added before any request listener is installed, so the first bridge
        // request already finds them in JSIManager.
        initJSmanage();
        WebEvent.getInstance().setHandleRequestTypeListener(new IHandleRequestTypeListener() {
            @Override
            public String handleRequestType(Context context, String callbackId, String type, String data, WebUtil webUtil) {
                // A missing callback id becomes the empty string, so JSIManager.doAction never
                // receives null for it. A request sent without an id arrives as "".
                if (callbackId == null) {
                    callbackId = "";
                }
                // Whatever string the chosen interceptor returns is handed straight back to the
                // web layer as the request's answer.
                return JSIManager.getInstance().doAction(context, callbackId, type, data, new SmgNativeToJsCallback(webUtil));
            }
        });
        X5WebEvent.getInstance().setHandleX5RouterTypeListener(new IHandleX5RouterTypeListener() {
            @Override
            public String handleRouterType(Context context, String callbackId, String type, String data, X5WebUtil webUtil) {
                // Three candidate routes are built from the request type. For type "scan" they are
                // "/service/scan", then "/commonService/scan", then the fixed
                // "/flutterservice/routeInterceptor" that does not depend on the type.
                String router = "/commonService/" + type;
                String serviceRouter = "/service/" + type;
                String routerInterceptor = "/flutterservice/routeInterceptor";
                AbsJSInterceptor interceptor;
                try {
                    // The "/service/" route is tried first, so an interceptor registered there for
                    // a type takes precedence over a "/commonService/" one for the same type. A
                    // non-null result must be an AbsJSInterceptor, or the cast throws into the
                    // catch below.
                    interceptor = (AbsJSInterceptor) SMGRouterBox.Companion.getInstance().onAction(context, "SMGServiceRouter", serviceRouter, -1);
                    if (interceptor != null) {
                        return interceptor.doAction(context, callbackId, type, data, new SmgX5NativeToJsCallback(webUtil));
                    }

                    // Tried only when no "/service/" interceptor exists for this type.
                    interceptor = (AbsJSInterceptor) SMGRouterBox.Companion.getInstance().onAction(context, "SMGServiceRouter", router, -1);
                    if (interceptor != null) {
                        return interceptor.doAction(context, callbackId, type, data, new SmgX5NativeToJsCallback(webUtil));
                    }

                    // A last, type-independent fallback that receives every type neither earlier
                    // route claimed.
                    interceptor = (AbsJSInterceptor) SMGRouterBox.Companion.getInstance().onAction(context, "SMGServiceRouter", routerInterceptor, -1);
                    if (interceptor != null) {
                        return interceptor.doAction(context, callbackId, type, data, new SmgX5NativeToJsCallback(webUtil));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null tells the X5 layer that no router interceptor handled the type.
                return null;
            }
        });
        X5WebEvent.getInstance().setHandleRequestTypeListener(new IHandleX5RequestTypeListener() {
            @Override
            public String handleRequestType(Context context, String callbackId, String type, String data, X5WebUtil webUtil) {
                // Same empty-string rule as the plain WebView listener, applied before dispatching
                // to X5JSIManager.
                if (callbackId == null) {
                    callbackId = "";
                }
                return X5JSIManager.getInstance().doAction(context, callbackId, type, data, new SmgX5NativeToJsCallback(webUtil));
            }
        });
        /**
         * 第一层点击动态布局监听事件
         */
        try {
            // Returning true marks the tap as handled. Returning false leaves it unhandled when
            // there is no saved layout, no usable path, or no manager claimed it.
            DynamicEvent.getInstance().setDynamicClickListener(new IDynamicClickListener() {
                @Override
                public boolean onClick(View view, DynamicLayoutContentBean dynamicLayoutContentBean) {
                    // The visit path is cleared on every tap so a value left from an earlier tap
                    // is never reused. The managers below may set it, and the fallback further
                    // down prefers it over getPath().
                    dynamicLayoutContentBean.setVisitPath("");
                    // The layout list saved in preferences is needed to find which layout owns the
                    // tapped item. Without it the tap is ignored.
                    String saveJsonObject = PreferencesUtil.getString("dynamic_layout_list");
                    if (saveJsonObject == null) {
                        return false;
                    }
                    List<DynamicLayoutBean> layout = JsonUtil.getClazzByGson(saveJsonObject, DynamicLayoutBean.class);
                    //如果JSON一开始的内容无法获取布局列表，则直接无效处理点击事件了
                    if (layout == null) {
                        return false;
                    }
                    // The before-click manager always runs and its result is ignored. After it,
                    // the first manager that returns true ends the chain: click, then mapping,
                    // then after-click.
                    DynamicBeforeClickManager.getInstance().onAction(view.getContext(), dynamicLayoutContentBean);
                    boolean clickFlag = DynamicClickManager.getInstance().onAction(view.getContext(), dynamicLayoutContentBean);
                    if (clickFlag) {
                        return true;
                    }
                    boolean mappingFlag = DynamicMappingManager.getInstance().onAction(view.getContext(), dynamicLayoutContentBean);
                    if (mappingFlag) {
                        return true;
                    }
                    boolean afterClickFlag = DynamicAfterClickManager.getInstance().onAction(view.getContext(), dynamicLayoutContentBean);
                    if (afterClickFlag) {
                        return true;
                    }
                    //判断布局列表中是否包含本次的id，有第二层数据时打开第二层页面
                    for (int j = 0; j < layout.size(); j++)
                    {
                        // With no second-page data nothing can be shown at the second level, so
                        // the search stops at once and the web-page path below is used instead.
                        if(dynamicLayoutContentBean.getSecondPageData()==null||dynamicLayoutContentBean.getSecondPageData().size()<=0)
                        {
                            break;
                        }
                        for(int k = 0 ;k<layout.get(j).getItems().size();k++){
                            // The first item whose ID equals the tapped item's ID decides the
                            // layout. Its layout type and items-per-row are copied so the second
                            // page can use the same grid shape.
                            if(layout.get(j).getItems().get(k).getItemID().equals(dynamicLayoutContentBean.getItemID())){
                                Bundle bundle = new Bundle();
                                // Second-page entries travel as a Gson JSON string under
                                // "secondGridSecondData", next to the item name as the title.
                                bundle.putString("secondGridSecondData", JsonUtil.getJsonStringByGson(dynamicLayoutContentBean.getSecondPageData()));
                                bundle.putString("secondGridTitle", dynamicLayoutContentBean.getItemName());
                                bundle.putInt("secondGridLayoutType", layout.get(j).getLayoutType());
                                bundle.putString("secondGridNumberInRow", layout.get(j).getNumberInRow());

                                // Extra info is parsed as JSON only when it contains the text
                                // "TRANSITION". TRANSITION "Y" goes through TransitionHandler with
                                // the tapped view; any other value uses a plain Intent.
                                if (dynamicLayoutContentBean.getExtraInfo() != null && dynamicLayoutContentBean.getExtraInfo().contains("TRANSITION")) {
                                    try {
                                        JSONObject object = new JSONObject(dynamicLayoutContentBean.getExtraInfo());
                                        if (object.has("TRANSITION")) {
                                            if (object.getString("TRANSITION").equals("Y")) {
                                                // The view's context is cast to Activity. A
                                                // non-Activity context throws ClassCastException,
                                                // which neither catch below handles.
                                                TransitionHandler.obtain().startActivity((Activity) view.getContext(), view, bundle, SecondDynamicLayoutActivity.class);
                                            } else {
                                                Intent intent = new Intent(view.getContext(), SecondDynamicLayoutActivity.class);
                                                intent.putExtras(bundle);
                                                ((Activity) view.getContext()).startActivity(intent);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Extra info that is not valid JSON still opens the second
                                        // page, through a plain Intent.
                                        e.printStackTrace();
                                        ((Activity) view.getContext()).startActivity(new Intent(view.getContext(), SecondDynamicLayoutActivity.class).putExtras(bundle));
                                    } catch (NullPointerException e) {
                                        // A null during parsing is only printed, and no page is
                                        // opened.
                                        e.printStackTrace();
                                    }
                                } else {
                                    Intent intent = new Intent(view.getContext(), SecondDynamicLayoutActivity.class);
                                    intent.putExtras(bundle);
                                    ((Activity) view.getContext()).startActivity(intent);
                                }
                                // Returns true as soon as the item is matched, even when the
                                // TRANSITION key was absent from parsed JSON and no page was
                                // started.
                                return true;
                            }
                        }
                    }
                    String visitPath;
                    // A path set by one of the managers wins. Otherwise the item's own path is
                    // used.
                    if (StringUtil.isEmpty(dynamicLayoutContentBean.getVisitPath())) {
                        visitPath = dynamicLayoutContentBean.getPath();
                    } else {
                        visitPath = dynamicLayoutContentBean.getVisitPath();
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // A blank path leaves nothing to open, so the tap falls through to false at
                    // the end.
                    if (!StringUtil.isBlank(visitPath)) {
                        //网页地址
                        if (visitPath.contains("http")) {
                            bundle.putString("url", visitPath);
                            bundle.putString("title", dynamicLayoutContentBean.getItemName());
                        } else if (visitPath.contains("htm")) {//本地地址
                            bundle.putString("url", "file:///android_asset/" + visitPath);
                            bundle.putString("title", dynamicLayoutContentBean.getItemName());
                        }
                        // Same TRANSITION rule as the second-level branch, here choosing how the
                        // web page opens.
                        if (dynamicLayoutContentBean.getExtraInfo() != null && dynamicLayoutContentBean.getExtraInfo().contains("TRANSITION")) {
                            try {
                                JSONObject object = new JSONObject(dynamicLayoutContentBean.getExtraInfo());
                                if (object.has("TRANSITION")) {
                                    if (object.getString("TRANSITION").equals("Y")) {
                                        // The web class registered on WebEvent is used when set,
                                        // otherwise TaxX5WebView.
                                        if (WebEvent.getInstance().getWebClass() == null) {
                                            TransitionHandler.obtain().startActivity((Activity) view.getContext(), view, bundle, TaxX5WebView.class);
                                        } else {
                                            TransitionHandler.obtain().startActivity((Activity) view.getContext(), view, bundle, WebEvent.getInstance().getWebClass());
                                        }
                                    } else {
                                        intent.putExtras(bundle);
                                        // FLAG_ACTIVITY_NEW_TASK lets
                                        // view.getContext().startActivity work even when that
                                        // context is not an Activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (WebEvent.getInstance().getWebClass() == null) {
                                            intent.setClass(view.getContext(), TaxX5WebView.class);
                                        } else {
                                            intent.setClass(view.getContext(), WebEvent.getInstance().getWebClass());
                                        }
                                        view.getContext().startActivity(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                // Unparseable extra info falls back to a plain NEW_TASK start of
                                // the same web class.
                                e.printStackTrace();
                                intent.putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(view.getContext(), WebEvent.getInstance().getWebClass() == null ? TaxX5WebView.class : WebEvent.getInstance().getWebClass());
                                view.getContext().startActivity(intent);
                            } catch (NullPointerException e) {
                                // As in the second-level branch, a null is only printed and no
                                // page is opened.
                                e.printStackTrace();
                            }
                        } else {
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (WebEvent.getInstance().getWebClass() == null) {
                                intent.setClass(view.getContext(), TaxX5WebView.class);
                            } else {
                                intent.setClass(view.getContext(), WebEvent.getInstance().getWebClass());
                            }
                            view.getContext().startActivity(intent);
                        }
                        // Reaching here with a non-blank path always counts as handled, even if no
                        // page was started.
                        return true;
                    }
                    return false;
                }
            });

            // Installs a mapping listener that declines every request by always returning false.
            DynamicEvent.getInstance().setDynamicMappingListener(new IDynamicNativeMappingListener() {
                @Override
                public boolean startActivity(Context context, DynamicLayoutContentBean data) {
                    return false;
                }
            });
        } catch (Exception e) {
            // A failure while installing either dynamic-layout listener is printed, and startup
            // continues without it.
            e.printStackTrace();
        }
    }


    /**
     * Only JSIManager is filled here, so X5JSIManager receives nothing from this method. Each
     * interceptor is created once and shared for the life of the process.
     */
    private void initJSmanage() {
        JSIManager.getInstance().addInterceptor(new JSICheckAppExist());  //检查APP是否安装以及安装版本
        JSIManager.getInstance().addInterceptor(new JSIGetUserData());  //获取当前用户的基本信息数据
        JSIManager.getInstance().addInterceptor(new JSIInstallApplication());  //安装或更新APP
        JSIManager.getInstance().addInterceptor(new JSIOpenLocalApp());  //打开原生本地APP
        JSIManager.getInstance().addInterceptor(new JSIOpenOutWeb());  //打开本地APP包含的ActionName的APP
        JSIManager.getInstance().addInterceptor(new JSIGetLocalCamera());  //获取摄像头
        JSIManager.getInstance().addInterceptor(new JSIGetLocalPhoto());  //获取原生内容
        JSIManager.getInstance().addInterceptor(new JSINetRequest());  //网络请求
        JSIManager.getInstance().addInterceptor(new JSIShowImage());  //图片查看
        JSIManager.getInstance().addInterceptor(new JSICompressPhoto());  //图片压缩
        JSIManager.getInstance().addInterceptor(new JSINativeNotification());  //对原生提供一些与用户交互的接口
        // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch. If the
        // scan-code class or something it depends on cannot be loaded at runtime, this interceptor
        // is skipped and startup continues.
        try {
            JSIManager.getInstance().addInterceptor(new JSIScanCode());//扫描二维码
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        JSIManager.getInstance().addInterceptor(new JSICallPhone());  //拨打电话
        JSIManager.getInstance().addInterceptor(new JSICamera());  //开启摄像头
        JSIManager.getInstance().addInterceptor(new JSICloseView());  //告诉原生H5页面已经跳出
        JSIManager.getInstance().addInterceptor(new JSIContact());  //获取手机联系人信息
        JSIManager.getInstance().addInterceptor(new JSINavBar());  //跳出H5页面，返回到原生页面
        JSIManager.getInstance().addInterceptor(new JSIOpenView());  //打开H5页面，调用该接口，会加载H5页面
        JSIManager.getInstance().addInterceptor(new JSIPhoto());  //拍照或选择照片
        JSIManager.getInstance().addInterceptor(new JSIWebBrowser());  //打开浏览器请求网页

        JSIManager.getInstance().addInterceptor(new JSINativeGetAppVersion());  //native 获取APP版本
        JSIManager.getInstance().addInterceptor(new JSINativeSaveData());  //native 存储数据
        JSIManager.getInstance().addInterceptor(new JSINativeGetData());  //native 获取数据
        JSIManager.getInstance().addInterceptor(new JSINativeClearData());  //native 清理数据
        // Same guard as for scanning: if the analytics class cannot be loaded, only this
        // interceptor is left out.
        try {
            JSIManager.getInstance().addInterceptor(new JSINativeAnalytics()); //用于支持大数据分析模块上报数据
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        // Registration goes on after the guarded steps, so these interceptors are added whether or
        // not the two optional ones loaded.
        JSIManager.getInstance().addInterceptor(new JSINativeRouter());//router
        JSIManager.getInstance().addInterceptor(new JSISaveImageToGallery());//imageSave
        JSIManager.getInstance().addInterceptor(new JSIGetStatusBarHeight());//native 获取状态栏高度
    }

}
