/*
 * Hosts a Tencent X5 WebView inside a support Fragment and builds its chrome: either a classic top
 * bar or a floating "app bar" whose back, more and close buttons drive the page. onCreateView
 * reads the fragment arguments (url, title, isAppView, isAutoFillTitle, inputmode,
 * screenOrientation) and creates an X5WebUtil. Settings and URL loading go to the host when it is
 * an X5WebActivity, and otherwise to this fragment's overridable hooks. X5WebUtil then calls back
 * through IHandleX5WebContentListener to retitle, hide or restyle the bars and to show progress;
 * those callbacks share the isAppView and curtitle state set by setTitleBar and setAppBar.
 * Lifecycle methods pass pause, resume and destroy to the WebView and tell the page via onPageHide
 * and onPageShow.
 */
package com.app.baseframework.web.x5web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.baseframework.R;
import com.app.baseframework.util.DensityUtil;
import com.app.baseframework.util.DevicesResolutionUtil;
import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.ScreenUtil;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activitytransition.TransitionHandler;
import com.app.baseframework.view.customview.LineProgressView;
import com.app.baseframework.view.dialog.choosedialog.ChooseItemDialog;
import com.app.baseframework.view.dialog.choosedialog.ChooseManager;
import com.app.baseframework.view.dialog.choosedialog.bean.ChooseItemBean;
import com.app.baseframework.view.dialog.choosedialog.define.ChooseItemClickListener;
import com.app.baseframework.web.AndroidBug5497Workaround;
import com.app.baseframework.web.interfaces.ICallJsCallBack;
import com.app.baseframework.web.interfaces.IWebScrollChanged;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@NBSInstrumented
public class WebX5Fragment extends Fragment implements IHandleX5WebContentListener {

	/**
	 * Tracing handle for the instrumentation hooks that wrap the lifecycle methods below.
	 */
	public NBSTraceUnit _nbs_trace;
	protected ViewGroup topBar;
	protected FrameLayout webContainer;
	private LineProgressView lineProgressView;
	private View rootView;
	protected LinearLayout right_bar_btn;
	/**
	 * Number of progress callbacks since the loading overlay was last shown; 0 means the next
	 * callback shows the overlay again.
	 */
	private int progressCount;
	protected ViewGroup app_bar;
	private TextView bubble_title_bar_text;
	private ImageView bubble_back_btn;
	/**
	 * Last title applied to either bar, reused when onChangeBubbleType rebuilds the app bar.
	 */
	private String curtitle = "";
	/**
	 * True once setAppBar has run and false after setTitleBar; selects which bar the title and
	 * header callbacks act on.
	 */
	private boolean isAppView;
	/**
	 * Public so the host activity and subclasses can reach the web view, settings and JS bridge;
	 * also copied into X5WebActivity in onCreateView.
	 */
	public X5WebUtil webUtil;
	/**
	 * Set only when the app bar shows a title; onProgressChange then toggles the bar's back
	 * button.
	 */
	private boolean isHaveBubbletitle;

	/**
	 * 第一次启动
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.app.baseframework.web.x5web.WebX5Fragment",container);
		// The inflated root is kept because the bar setup and the loading overlay later look up
		// their views through it.
		rootView = (FrameLayout) inflater.inflate(R.layout.base_webview, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			isAutoFillTitle = bundle.getBoolean("isAutoFillTitle", false);
			// Input mode installs the keyboard-resize workaround on the host activity before any
			// view is laid out.
			boolean inputMode = bundle.getBoolean("inputmode", false);if(inputMode) {
				AndroidBug5497Workaround.assistActivity(getActivity());
			}
		}
		topBar = (ViewGroup) rootView.findViewById(R.id.top_bar);
		webContainer = (FrameLayout) rootView.findViewById(R.id.webContainer);
		// The WebView is created in code and added to the container, so onDestroy must detach it
		// from webContainer before destroying it.
		X5WebView webView = new X5WebView(getActivity());
		webContainer.addView(webView);
		lineProgressView = (LineProgressView) rootView.findViewById(R.id.lineProgressView);
		// webUtil must exist before the bars are built: setTitleBar calls
		// webUtil.setWebChromeClient and setAppBar reads webUtil.getWebView().
		webUtil = new X5WebUtil(getActivity(), this, lineProgressView, webView,this);
		webUtil.init();
		if(getActivity() instanceof  X5WebActivity){
			((X5WebActivity) getActivity()).webUtil= webUtil;
		}
		/// 设置 setting
		if(getActivity() instanceof  X5WebActivity){
			((X5WebActivity) getActivity()).configuratWebSetting(webUtil.getWebSettings());
		}else{
			// Without an X5WebActivity host, the settings go to this fragment's own
			// configuratWebSetting, which defers to the global X5WebEvent config if one is set.
			configuratWebSetting(webUtil.getWebSettings());
		}
		if (bundle != null) {
			// This local shadows the field; the field is set only inside setAppBar or setTitleBar.
			boolean isAppView = bundle.getBoolean("isAppView", false);
			if (isAppView) {
				setAppBar(bundle.getString("title"));
			} else {
				if (StringUtil.isNotEmpty(bundle.getString("title"))) {// 带标题标题栏
					String title = bundle.getString("title");
					rootView.setFitsSystemWindows(true);
					setTitleBar(title,topBar);
				} else if (isAutoFillTitle) {// 没带标题标题栏
					// With no title but auto-fill on, only the system-window inset is applied; the
					// bar is built later by onAutoChangeTitleContent once the page reports a
					// title.
					rootView.setFitsSystemWindows(true);
				}
			}
			if (StringUtil.isNotEmpty(bundle.getString("screenOrientation"))) {// 是否是横屏模式
				// The string must be numeric or Integer.valueOf throws; for example "1" asks for
				// landscape.
				setScreenOrientation(Integer.valueOf(bundle.getString("screenOrientation")));
			}
			String url = bundle.getString("url");
			if (getActivity() instanceof X5WebActivity) {
				X5WebActivity webActivity=(X5WebActivity) getActivity();
				// A hook returning true means it loaded the URL itself. Otherwise the no-URL hook
				// runs first and then the URL is loaded directly.
				if(!webActivity.loadUrl(webView,url)) {
					webActivity.loadUrl(webView);
					webView.loadUrl(url);
				}
			} else {
				if(!loadUrl(webView,url)) {
					loadUrl(webView);
					webView.loadUrl(url);
				}
			}
		} else {
			// With no arguments there is no URL, so only the one-argument hook runs and it decides
			// what to load.
			if (getActivity() instanceof X5WebActivity) {
				X5WebActivity webActivity=(X5WebActivity) getActivity();
				webActivity.loadUrl(webView);
			}else {
				loadUrl(webView);
			}
		}
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.app.baseframework.web.x5web.WebX5Fragment");
		return rootView;
	}

	/**
	 * 设置标题栏
	 * 
	 * @param title
	 *            标题
	 */
	protected void setTitleBar(String title) {
		setTitleBar(title, topBar);
	}

	/**
	 * 设置屏幕显示模式
	 * 
	 * @param screenOrientation
	 */
	private void setScreenOrientation(int screenOrientation) {
		// Codes: 0 portrait, 1 landscape, 2 unspecified (follow the sensor), and any other value
		// falls back to portrait. The first three set the orientation only when it differs from
		// the current one.
		switch (screenOrientation) {
		case 0:
			if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case 1:
			if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case 2:
			if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			break;
		default:
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}

	protected void setAppBar() {
		// An empty title produces the transparent, title-less variant with scroll fading off.
		setAppBar("", false);
	}

	/**
	 * 气泡模式设置App标题栏
	 *
	 * @param title
	 */
	protected void setAppBar(String title) {
		// Requires fragment arguments; the scroll-fade flag comes from "isAppViewTitleScroll" and
		// defaults to false.
		boolean scroll = getArguments().getBoolean("isAppViewTitleScroll", false);
		setAppBar(title, scroll);
	}

	protected void setAppBar(String title, boolean scroll) {
		isAppView = true;
		// The custom menu items come from the host activity's intent extras, not from the fragment
		// arguments.
		Bundle bundle = getActivity().getIntent().getExtras();
		String chooseJson = "";
		if (bundle != null) {
			chooseJson = bundle.getString("chooseJson");
		}
		final List<ChooseItemBean> objs = JsonUtil.getClazzByGson(chooseJson, ChooseItemBean.class);
		app_bar = (ViewGroup) rootView.findViewById(R.id.app_bar);
		int height = ScreenUtil.getStatusBarHeight(getActivity());
		// Top padding equal to the status bar height keeps the floating bar's content below the
		// status bar.
		app_bar.setPadding(0, height, 0, 0);
		topBar.setVisibility(View.GONE);
		app_bar.setVisibility(View.VISIBLE);
		View bubble_bottom_line = app_bar.findViewById(R.id.bubble_bottom_line);
		bubble_title_bar_text = (TextView) app_bar.findViewById(R.id.bubble_title_bar_text);
		bubble_back_btn = (ImageView) app_bar.findViewById(R.id.bubble_back_btn);
		if (StringUtil.isNotBlank(title)) {
			curtitle = title;
			isHaveBubbletitle = true;
			app_bar.setBackgroundColor(getContext().getResources().getColor(R.color.white));
			bubble_bottom_line.setVisibility(View.VISIBLE);
			bubble_title_bar_text.setVisibility(View.VISIBLE);
			bubble_title_bar_text.setText(title);
			if (!scroll) {
				// Without scroll-fade, the progress line sits under the app bar so it is not
				// hidden behind it.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.app_bar);
				lineProgressView.setLayoutParams(layoutParams);
			} else {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.top_bar);
				lineProgressView.setLayoutParams(layoutParams);
			}
			// Back first walks the WebView history; only when there is none does it leave through
			// onBack.
			bubble_back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (webUtil.getWebView().canGoBack()) {
						onWebGoBack();
					} else {
						onBack();
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		} else {
			isHaveBubbletitle = false;
			app_bar.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
			bubble_bottom_line.setVisibility(View.INVISIBLE);
			bubble_title_bar_text.setVisibility(View.INVISIBLE);
			bubble_back_btn.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.top_bar);
			lineProgressView.setLayoutParams(layoutParams);
		}
		if (scroll) {
			// Fading is measured against a third of the device's real screen height.
			final int realHeight = DevicesResolutionUtil.getRealHeight(getContext());
			app_bar.setBackgroundColor(Color.argb(0, 255, 255, 255));
			bubble_bottom_line.setVisibility(View.INVISIBLE);
			webUtil.getWebView().setiWebScrollChanged(new IWebScrollChanged() {
				@Override
				public void onScrollChanged(int l, int t, int oldl, int oldt) {
					// Back at the top of the page the bar turns fully transparent again.
					if (t == 0) {
						app_bar.setBackgroundColor(Color.argb(0, 255, 255, 255));
						return;
					}
					// Float division: with realHeight 1920 the threshold is 640, so t = 320 gives
					// ratio 0.5 and alpha (int) 127.5 = 127. Any t of 640 or more is clamped to 1,
					// giving a fully opaque white bar.
					float ratio = t / (Float.valueOf(realHeight).floatValue() / 3);
					if (ratio > 1) {
						ratio = 1;
					}
					int alpha = (int) (255 * ratio);
					app_bar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
				}
			});
		}
		final ImageView moreBtn = (ImageView) app_bar.findViewById(R.id.app_bar_more_btn);
		ImageView closeBtn = (ImageView) app_bar.findViewById(R.id.app_bar_close_btn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// objs is captured when the bar is built, so the intent items stay fixed. JS-added
				// items are read fresh on every click.
				moreBtnEvent(objs);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				onBack();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * 显示更多点击的事件
	 *
	 * @param objs
	 */
	private void moreBtnEvent(final List<ChooseItemBean> objs) {
		// 刷新
		ChooseItemBean choose = new ChooseItemBean("\u5237\u65b0", "", "refresh", "");

		// Menu order is the "refresh" action first, then the optional default items, then the
		// intent items, then the items added by JS.
		List<ChooseItemBean> objList = new ArrayList<>();
		objList.add(choose);
		// This class returns false here, so the defaults appear only when a subclass overrides
		// isAddDefaultMoreBtn.
		if (isAddDefaultMoreBtn()) {// 默认的次级按钮
			objList.add(new ChooseItemBean("\u5728\u6d4f\u89c8\u5668\u4e2d\u6253\u5f00", "", "webBrowser", ""));// 网页浏览器
			objList.add(new ChooseItemBean("\u590d\u5236\u94fe\u63a5", "", "copyUrl", ""));// 复制链接
		}

		// 自定义次级按钮
		if (objs != null) {
			for (ChooseItemBean o : objs) {
				objList.add(o);
			}
		}

		// 添加js 添加的按钮
		if (webUtil != null && webUtil.getChooseItemBeans() != null) {
			for (ChooseItemBean o : webUtil.getChooseItemBeans()) {
				objList.add(o);
			}
		}

		// The dialog takes its items as a Gson JSON string rather than as the list itself.
		ChooseItemDialog chooseItemDialog = ChooseItemDialog.Companion.newInstance(JsonUtil.getJsonStringByGson(objList));
		chooseItemDialog.setItemClickListener(new ChooseItemClickListener() {
			@Override
			public void onClick(@NotNull ChooseItemBean item) {
				if (webUtil != null) {
					// The chosen item's action (for example "refresh") is carried out by
					// ChooseManager against webUtil.
					ChooseManager.INSTANCE.doAction(getActivity(), item, webUtil);
				}
			}
		});
		chooseItemDialog.show(getActivity().getSupportFragmentManager(), ChooseItemDialog.class.toString());
	}

	/**
	 * 设置标题栏
	 * 
	 * @param title
	 * @param mtopBar
	 */
	private void setTitleBar(String title, ViewGroup mtopBar) {
		// isAppView is cleared before onChangeMoreHeaderShow runs, because that method does
		// nothing while isAppView is true.
		isAppView = false;
		curtitle = title;
		Bundle bundle = getActivity().getIntent().getExtras();
		String chooseJson = "";
		if (bundle != null) {
			chooseJson = bundle.getString("chooseJson");
		}
		final List<ChooseItemBean> objs = JsonUtil.getClazzByGson(chooseJson, ChooseItemBean.class);
		onChangeMoreHeaderShow(true);
		right_bar_btn = (LinearLayout) mtopBar.findViewById(R.id.right_bar_btn);
		// The right-hand button is only ever hidden here; onShowRightBtn can show it again later.
		if (!X5WebEvent.getInstance().isShowRightBtn()) {
			right_bar_btn.setVisibility(View.INVISIBLE);
		}
		mtopBar.setVisibility(View.VISIBLE);
		// The two bars are mutually exclusive: showing the top bar hides the app bar, and
		// setAppBar does the reverse.
		rootView.findViewById(R.id.app_bar).setVisibility(View.GONE);
		TextView title_bar_text = (TextView) mtopBar.findViewById(R.id.title_bar_text);
		title_bar_text.setText(title);
		TextView back_btn = (TextView) mtopBar.findViewById(R.id.back_btn);
		TextView web_close_btn = (TextView) mtopBar.findViewById(R.id.web_close_btn);
		web_close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				onBack();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (webUtil.getWebView().canGoBack()) {
					onWebGoBack();
				} else {
					onBack();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		final ImageView title_more_btn = (ImageView) topBar.findViewById(R.id.title_more_btn);
		if (title_more_btn != null) {
			title_more_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					moreBtnEvent(objs);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		boolean isCloseBtnVisible = false;
		// A registered title-bar listener may restyle the bar or return a replacement view. A
		// replacement swaps out all of the bar's children, and the close button is then looked up
		// again inside the new view, where it may be absent.
		if (X5WebEvent.getInstance().getTitleBarDisplayListener() != null) {
			View view = X5WebEvent.getInstance().getTitleBarDisplayListener().onTitleBarSetting(mtopBar, back_btn, web_close_btn, title_bar_text);
			if (view != null && mtopBar != view) {
				mtopBar.setBackgroundResource(android.R.color.transparent);
				mtopBar.removeAllViews();
				mtopBar.addView(view);
				web_close_btn = (TextView) view.findViewById(R.id.web_close_btn);
			}
			// The close button counts as visible only when the listener is set and the resulting
			// button is VISIBLE; without a listener the flag stays false.
			if (web_close_btn != null && web_close_btn.getVisibility() == View.VISIBLE) {
				isCloseBtnVisible = true;
			}
		}
		if (web_close_btn != null) {
			// webUtil gets the close button so its chrome client can update it; a null button
			// skips this call.
			webUtil.setWebChromeClient(web_close_btn, isCloseBtnVisible);
		}
	}

	/**
	 * 配置Web设置
	 */
	protected void configuratWebSetting(WebSettings webSettings) {
		if (X5WebEvent.getInstance().getWebViewConfig() != null) {
			X5WebEvent.getInstance().getWebViewConfig().configuratWebSetting(webSettings);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// webUtil sees the result before the superclass does.
		webUtil.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 重新加载网页
	 */
	protected void onReload() {
		webUtil.getWebView().reload();
	}

	@Override
	public void onChangeTitleBarHidden(boolean isShow) {
		// Showing the bar rebuilds it with an empty title. That also switches the fragment back to
		// top-bar mode and clears curtitle.
		if (topBar != null) {
			topBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
			if (isShow) {
				setTitleBar("", topBar);
			}
		}
	}

	@Override
	public void onChangeBubbleHeaderHidden(boolean isShow) {
		rootView.findViewById(R.id.app_bar).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onChangeBubbleType(int bubbleType) {

		// Bubble types only apply in app-bar mode. Each case rebuilds the app bar with setAppBar
		// and registers its listeners again.
		if (!isAppView) {
			return;
		}

		switch (bubbleType) {
		case 0:
			setAppBar();// 无标题App View
			break;
		case 1:
			setAppBar(curtitle);// 有标题App View
			break;
		case 2:
			// Case 2 forces scroll-fade on, whereas case 1 keeps the value from the
			// "isAppViewTitleScroll" argument.
			setAppBar(curtitle, true);// 标题栏默认透明，滑动内容->出现标题栏
			break;
		default:
			break;
		}
	}

	@Override
	public void onAutoChangeTitleContent(String title) {
		// Page titles only retitle the bar when auto-fill was requested; they rebuild whichever
		// bar mode is active.
		if (isAutoFillTitle && StringUtil.isNotEmpty(title)) {
			if (isAppView) {
				setAppBar(title);
			} else {
				setTitleBar(title);
			}
		}
	}

	@Override
	public void onChangeTitleContent(String title) {
		// Unlike onAutoChangeTitleContent, this only swaps the text and forces the bar visible; it
		// does not rebuild the bar.
		curtitle = title;
		if (isAppView) {
			if (app_bar != null) {
				app_bar.setVisibility(View.VISIBLE);
				bubble_title_bar_text = (TextView) app_bar.findViewById(R.id.bubble_title_bar_text);
				bubble_title_bar_text.setText(title);
			}
		} else {
			topBar.setVisibility(View.VISIBLE);
			((TextView) topBar.findViewById(R.id.title_bar_text)).setText(title);
		}
	}

	@Override
	public boolean onProgressChange(View progressView, final WebView webView, int progress) {

		final ViewGroup rl_loading_big = (ViewGroup) rootView.findViewById(R.id.rl_loading);

		// The overlay is shown on the first callback of a load.
		if (progressCount == 0) {
			onShowWaitingView(true);
		}

		progressCount++;

		// At 100% the overlay is hidden and the count reset, but only if the overlay was still
		// visible; otherwise the count keeps growing.
		if (progress == 100) {
			if (rl_loading_big.getVisibility() == View.VISIBLE) {
				rl_loading_big.setVisibility(View.GONE);
				progressCount = 0;
			}
		}

		if (bubble_back_btn != null && bubble_title_bar_text != null) {//有子标题
			if (isHaveBubbletitle) {
				// With history the back arrow appears and the title loses its left padding;
				// without it the arrow hides and the title gets 10dp of left padding. The right
				// padding is 6dp in both cases.
				if (webView.canGoBack()) {
					bubble_back_btn.setVisibility(View.VISIBLE);
					bubble_title_bar_text.setPadding( 0,0, DensityUtil.dp2px(6),0);
				} else {
					bubble_back_btn.setVisibility(View.GONE);
					bubble_title_bar_text.setPadding( DensityUtil.dp2px(10),0,DensityUtil.dp2px(6) ,0);
				}
			}
		}
		// Always returns true.
		return true;
	}

	@Override
	public void onShowWaitingView(boolean isShow) {
		final ViewGroup rl_loading_big = (ViewGroup) rootView.findViewById(R.id.rl_loading);
		if (isShow) {
			if (rl_loading_big.getVisibility() != View.VISIBLE) {
				rl_loading_big.setVisibility(View.VISIBLE);
			}
			// The waiting listener is asked again on every show, so a custom view replaces the
			// overlay's children each time.
			setWaitingView(rl_loading_big);
		} else {
			if (rl_loading_big.getVisibility() != View.GONE) {
				rl_loading_big.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onShowRightBtn(boolean isShow) {
		// right_bar_btn is only set by setTitleBar, so in app-bar mode, or before any title bar is
		// built, this does nothing.
		if (right_bar_btn == null) {
			return;
		}

		if (isShow) {
			right_bar_btn.setVisibility(View.VISIBLE);
		} else {
			right_bar_btn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onChangeMoreHeaderShow(boolean isShow) {
		// Any exception while toggling the header is swallowed. The method also does nothing in
		// app-bar mode and before the view exists.
		try {
			if (isAppView) {
				return;
			}

			if (rootView == null) {
				return;
			}

			View more_header = rootView.findViewById(R.id.title_more_btn);
			if (more_header == null) {
				return;
			}
			if (isShow) {
				more_header.setVisibility(View.VISIBLE);
			} else {
				more_header.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	// 是否默认添加 more header(默认否) 注： 默认的是 复制链接、使用浏览器 打开
	@Override
	public boolean isAddDefaultMoreBtn() {
		// Subclasses override this to add the default "webBrowser" and "copyUrl" items to the more
		// menu.
		return false;
	}

	/**
	 * 设置进度是否显示
	 * 
	 * @param b
	 */
	protected void setProgressIsShow(boolean b) {
		// Assumes webUtil and its chrome client already exist, so this must be called after
		// onCreateView.
		webUtil.customWebChromeClient.setShowProgress(b);
	}

	/**
	 * 调用JS 方法执行
	 *
	 * @param functionName
	 *            方法名字
	 * @param jsonData
	 *            json参数
	 */
	public void callJsFun(String functionName, String jsonData, ICallJsCallBack iCallJsCallBack) {
		webUtil.callJsFun(functionName, jsonData, iCallJsCallBack);
	}

	/**
	 * 设置等待
	 * 
	 * @param rl_loading_big
	 */
	private void setWaitingView(ViewGroup rl_loading_big) {
		if (X5WebEvent.getInstance().getWattingViewDisplayListener() != null) {
			View customview = X5WebEvent.getInstance().getWattingViewDisplayListener().onWattingViewSetting(rl_loading_big);
			if (customview != null) {
				rl_loading_big.removeAllViews();
				rl_loading_big.addView(customview);
			}
		}
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());
		super.onPause();
		// The page is told it is hidden before the WebView itself is paused.
		callJsFun("onPageHide", "", null);
		webUtil.getWebView().onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.app.baseframework.web.x5web.WebX5Fragment");
		// JavaScript is switched back on before resuming, since onStop may have turned it off;
		// onPageShow is sent only after the WebView resumes.
		webUtil.getWebSettings().setJavaScriptEnabled(true);
		super.onResume();
		webUtil.getWebView().onResume();
		callJsFun("onPageShow", "", null);
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.app.baseframework.web.x5web.WebX5Fragment");
	}

	@Override
	public void onStop() {
		// While stopped, JavaScript stays enabled only if the global X5WebEvent flag says so.
		if (X5WebEvent.getInstance().isJSEnabledTag()) {
			webUtil.getWebSettings().setJavaScriptEnabled(true);
		} else {
			webUtil.getWebSettings().setJavaScriptEnabled(false);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (webUtil.getWebView() != null) {
			webUtil.getWebView().stopLoading();
			webUtil.getWebView().removeAllViews();
			// The WebView is emptied and detached from its container before destroy.
			webContainer.removeAllViews();
			webUtil.getWebView().destroy();
		}
		super.onDestroy();
	}

	private void onBack() {
		// When the host's back hook, or this fragment's own hook, returns false, the
		// TransitionHandler default exit runs.
		if (getActivity() instanceof X5WebActivity) {
			X5WebActivity webActivity=(X5WebActivity) getActivity();
			boolean backEvent= webActivity.onBackEvent();
			if (!backEvent) {
				TransitionHandler.obtain().setupExitDefaultAnimation(getActivity());
			}
		}else {
			boolean backEvent= onBackEvent();
			if (!backEvent) {
				TransitionHandler.obtain().setupExitDefaultAnimation(getActivity());
			}
		}
	}

	/**
	 * Override and return true to handle history back yourself; false lets onWebGoBack call
	 * goBack.
	 */
	public boolean onWebGoBackEvent() {
		return false;
	}

	/**
	 * Override and return true to handle leaving yourself; false lets onBack apply the default
	 * exit.
	 */
	public boolean onBackEvent() {
		return false;
	}

	private void onWebGoBack() {
		if (getActivity() instanceof X5WebActivity) {
			X5WebActivity webActivity=(X5WebActivity) getActivity();
			boolean backEvent= webActivity.onWebGoBackEvent();
			if (!backEvent) {
				webUtil.getWebView().goBack();
			}
		}else {
			boolean backEvent= onWebGoBackEvent();
			if (!backEvent) {
				webUtil.getWebView().goBack();
			}
		}
	}

	/**
	 * Override and return true when the subclass has loaded the URL itself.
	 */
	protected boolean loadUrl(WebView webView,String url){
		return false;
	};

	/**
	 * Called on its own when there are no arguments, or before the direct load when
	 * loadUrl(webView, url) returned false.
	 */
	protected void loadUrl(WebView webView){};

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.app.baseframework.web.x5web.WebX5Fragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.app.baseframework.web.x5web.WebX5Fragment");
	}

	/** 是否根据网页内容自动填充标题 **/
	private Boolean isAutoFillTitle = false;

	/**
	 * Only forwards the hint to instrumentation and the superclass; visibility here does not
	 * affect the web view.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
