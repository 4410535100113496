/*
 * Configures a Tencent X5 WebView and connects its page script with native code in both
 * directions. The constructor builds the X5JavaScriptInterface. init() then applies the settings,
 * installs the chrome and view clients, and exposes that interface along with any extra interfaces
 * registered in X5WebEvent. Native-to-page calls go through callJsFun, which stores its callback
 * in X5WebEvent's shared map under a generated id, and through sendMsgToJs, which posts a
 * javascript: URL on mHandler. onActivityResult turns camera, album and contact results into
 * strings and answers the request that the interface last recorded as its callbackId and current
 * type.
 */
package com.app.baseframework.web.x5web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.util.BitmapUtil;
import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.view.customview.LineProgressView;
import com.app.baseframework.view.dialog.choosedialog.bean.ChooseItemBean;
import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.interfaces.ICallJsCallBack;
import com.app.baseframework.web.nativefunction.Camera;
import com.app.baseframework.web.nativefunction.Contact;
import com.app.baseframework.web.nativefunction.Photo;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class X5WebUtil {
    private Context                     context;
    private X5WebView                   webView;
    private IHandleX5WebContentListener mContentHandler;
    private LineProgressView            lineProgressView;
    private WebSettings                 webSettings;
    private X5JavaScriptInterface       javaScriptInterface;
    public X5CustomWebChromeClient      customWebChromeClient;  
    /**
     * Page script reaches javaScriptInterface under this global name, for example as
     * window.android.
     */
    private static final String InterfaceName = "android";
    private IHandleX5RequestTypeListener handleRequestTypeListener;

    private List<ChooseItemBean> chooseItemBeans;

    private IHandleX5RouterTypeListener handleX5RouterTypeListener;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object, and every sendMsgToJs load runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Static so that ids stay distinct across all instances, even for two calls in the same
     * millisecond.
     */
    private static final AtomicInteger jsCallCount = new AtomicInteger();

    public X5WebUtil(Context context, X5WebView webView) {
        this(context, webView, null);
    }

    public X5WebUtil(Context context, X5WebView webView, IHandleX5WebContentListener contentHandler) {
        this(context, null, webView, contentHandler);
    }

    public X5WebUtil(Context context, Fragment fragment, X5WebView webView, IHandleX5WebContentListener contentHandler) {
        this(context, fragment, null, webView, contentHandler);
    }      
    public X5WebUtil(Context context, Fragment fragment, LineProgressView lineProgressView, X5WebView webView, IHandleX5WebContentListener contentHandler) {
        this.context = context;
        this.webView = webView;
        this.mContentHandler = contentHandler;
        this.lineProgressView = lineProgressView;

        // Without a fragment the interface is built from the context alone; with one, the fragment
        // is passed to it as well.
        if (fragment == null) {
            this.javaScriptInterface = new X5JavaScriptInterface(context, this, contentHandler);
        } else {
            this.javaScriptInterface = new X5JavaScriptInterface(context, fragment, this, contentHandler);
        } 
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void init() {
        // Call once after construction and before loading a page. webSettings and
        // customWebChromeClient stay null until this runs, and the page has no bridge object until
        // the interfaces below are added.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setDomStorageEnabled(true);
        
        webSettings.setSavePassword(false); 
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true); 
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Images load automatically only from KitKat on; on older versions this setting is turned
        // off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
            }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // a secure page loads no plain-http script or resource
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // lineProgressView is null when one of the shorter constructors was used.
        customWebChromeClient = new X5CustomWebChromeClient(context, lineProgressView, webView, mContentHandler);
        webView.setWebChromeClient(customWebChromeClient);
        webView.setWebViewClient(new X5CustomWebViewClient());

        // Each extra interface is given the context and this instance before it is exposed under
        // its map key, so its methods can call back into this object.
        if (X5WebEvent.getInstance().getCustomJavaScriptInterface() != null) {
            HashMap<String, BaseJavaScriptInterface> customJavaScriptInterface = X5WebEvent.getInstance().getCustomJavaScriptInterface();
            for (String key : customJavaScriptInterface.keySet()) {
                BaseJavaScriptInterface bjsi = customJavaScriptInterface.get(key);
                bjsi.setWebUtil(context, this);
                webView.addJavascriptInterface(bjsi, key);
            }
        }

        // On API 11 to 18 the three named objects are removed from the page's reach; on other
        // versions nothing is removed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            if (webView != null) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        }

        webView.addJavascriptInterface(javaScriptInterface, InterfaceName);
    }
    

    public synchronized void callJsFun(String functionName, String parame, ICallJsCallBack jsResCallBack) {
        // Ids look like SMGJSRES_<millis>_7, and the counter keeps them unique when the clock
        // value repeats. The callback is stored only when one is given, so a null callback leaves
        // nothing in the shared map.
        String callId = "SMGJSRES_" + System.currentTimeMillis() + "_" + jsCallCount.incrementAndGet();
        if (jsResCallBack != null) {
            X5WebEvent.getInstance().getJsCallBackHashMap().put(callId, jsResCallBack);
        }
        // A null parameter would otherwise reach the page as the text null, because escapeJsString
        // passes null through and string concatenation prints it.
        if (parame == null) {
            parame = "";
        }
        // All three values are embedded as single-quoted string literals, so each one must go
        // through escapeJsString for the call to stay intact.
        webView.loadUrl("javascript:SMGNativeJS.nativeCallRegisteredJs('" + escapeJsString(callId) + "','" + escapeJsString(functionName) + "','" + escapeJsString(parame) + "')");
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript literal within a javascript: URL.
     * Null is returned unchanged, and concatenation then turns it into the text null.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Answers the request the JavaScript interface has recorded, using its current callbackId and
     * type; a failure sends an empty JsErrorBean as the error.
     */
    public synchronized void sendMsgToJs(final String toJsValue,boolean isSuccess){
        if(isSuccess){
            sendMsgToJs(javaScriptInterface.getCallbackId(), javaScriptInterface.getCurrentType(), toJsValue,null);
        }else{
            sendMsgToJs(javaScriptInterface.getCallbackId(), javaScriptInterface.getCurrentType(), toJsValue,new JsErrorBean());
        }

    }
    public synchronized void sendMsgToJs(final String callbackId, final String type, final String toJsValue){
        sendMsgToJs(callbackId,type,toJsValue,null);
    }


    public synchronized void sendMsgToJs(final String callbackId, final String type, final String toJsValue,final JsErrorBean jsErrorBean) {
        // The value unsent means nothing should reach the page, so no call is posted.
        if ("unsent".equals(toJsValue)) {
            return;
        }
        // Loading is posted to mHandler, so it runs on that handler's thread whatever thread
        // called here; the lock covers only the posting, and the Runnable runs later outside it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a callback id, the namespaced SMGNativeJS.nativeCallback gets the id, type
                // and value, plus the error as JSON or an empty string on success. Without an id,
                // the global nativeCallback gets the type, the value and a success flag.
                if(StringUtil.isNotBlank(callbackId)){
                    String jsonStr = "";
                    if (jsErrorBean != null) {
                        jsonStr = JsonUtil.getJsonStringByGson(jsErrorBean);
                    }
                    webView.loadUrl("javascript:SMGNativeJS.nativeCallback('" + escapeJsString(callbackId) + "','" + escapeJsString(type) + "','" + escapeJsString(toJsValue) + "','" + escapeJsString(jsonStr) + "')");
                } else {
                    boolean success = true;
                    if (jsErrorBean != null) {
                        success = false;
                    }
                    // The flag reaches the page as the text true or false, and is false exactly
                    // when an error bean was passed.
                    webView.loadUrl("javascript:nativeCallback('" + escapeJsString(type) + "','" + escapeJsString(toJsValue) + "','" + success + "')");
                }
            }
        });
    }

    /**
     * 处理拍照 ，相册选择，通知js结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped, so the page gets no answer for them; request
        // codes not listed below are ignored as well.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 15: // camera picture path
                String cameraPicpath = Camera.getCameraPicpath();
                sendMsgToJs("content://" + context.getPackageName() + cameraPicpath, true);

                break;
            case 16: // camera picture as Base64
                String picturePath = Camera.getCameraPicpath();
                // The picture is decoded from the saved camera path, passed through
                // compressFactory with 100, turned into bytes and Base64-encoded on a single line
                // without wrapping.
                Bitmap resizeBitmap = BitmapUtil.compressFactory(BitmapUtil.getBitmap(BaseApplication.app,picturePath), 100);
                byte[] pictureBytes = BitmapUtil.convertBitmap2Bytes(resizeBitmap);
                String pictureBase64 = Base64.encodeToString(pictureBytes, Base64.NO_WRAP);
                // Recycled only after its bytes have been taken, since the Base64 string no longer
                // needs the bitmap.
                resizeBitmap.recycle();

                sendMsgToJs(pictureBase64, true);
                break;
            case 10: // photo library picture path
                String photoPath = Photo.getPhotoPath(data);
                // A blank album path ends the method here without answering the page.
                if (StringUtil.isBlank(photoPath)) {
                    return;
                }
                sendMsgToJs("content://" + context.getPackageName() + photoPath, true);
                break;
            case 11: // photo library picture as Base64
                String albumPhotoPath = Photo.getPhotoPath(data);

                if (StringUtil.isBlank(albumPhotoPath)) {
                    return;
                }

                Bitmap albumBitmap = BitmapUtil.getBitmap(BaseApplication.app, albumPhotoPath);
                // 从系统相册父加载图片,图片偏大   压缩图片
                albumBitmap = BitmapUtil.compressFactory(albumBitmap,100);

                byte[] albumBytes = BitmapUtil.convertBitmap2Bytes(albumBitmap);
                String base64 = Base64.encodeToString(albumBytes, Base64.NO_WRAP);
                albumBitmap.recycle();
                sendMsgToJs(base64, true);
                break;
            case 5: // contact
                String contact = Contact.getContact(context, data);
                sendMsgToJs(contact, true);
                break;
        }
    }

    public void setWebChromeClient(View closeBtn, boolean isCloseBtnVisible) {
        // Replaces the chrome client installed by init with one that also controls closeBtn; this
        // client is built without the context and the WebView.
        customWebChromeClient = new X5CustomWebChromeClient(lineProgressView, closeBtn, isCloseBtnVisible, mContentHandler);
        webView.setWebChromeClient(customWebChromeClient);
    }

    public X5WebView getWebView() {
        return webView;
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    public X5JavaScriptInterface getJavaScriptInterface() {
        return javaScriptInterface;
    }

    /**
     * Sets the given window manager on the WebView's static config callback via reflection.
     *
     * @param mWindowManager
     */
    public static void setConfigCallback(WindowManager mWindowManager) {
        // Walks the static field mWebViewCore of the X5 WebView class, then mBrowserFrame on that
        // field's type, then the static sConfigCallback on the next type, and stores the window
        // manager in its mWindowManager field. Any missing field or access failure lands in the
        // empty catch, so the call then has no effect.
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            // No callback object exists yet, so there is nothing to update.
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, mWindowManager);
        } catch (Exception e) {
        }
    }

    public IHandleX5WebContentListener getmContentHandler() {
        return mContentHandler;
    }

    public IHandleX5RequestTypeListener getHandleRequestTypeListener() {
        return handleRequestTypeListener;
    }

    public void setHandleRequestTypeListener(IHandleX5RequestTypeListener handleRequestTypeListener) {
        this.handleRequestTypeListener = handleRequestTypeListener;
    }

    public List<ChooseItemBean> getChooseItemBeans() {
        return chooseItemBeans;
    }

    public void setChooseItemBeans(List<ChooseItemBean> chooseItemBeans) {
        this.chooseItemBeans = chooseItemBeans;
    }

    public IHandleX5RouterTypeListener getHandleX5RouterTypeListener() {
        return handleX5RouterTypeListener;
    }

    public void setHandleX5RouterTypeListener(IHandleX5RouterTypeListener handleX5RouterTypeListener) {
        this.handleX5RouterTypeListener = handleX5RouterTypeListener;
    }
}
