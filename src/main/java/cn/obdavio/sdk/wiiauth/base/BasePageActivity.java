/*
 * Hosts one BasePage at a time inside a fixed layout. initView looks up the title bar, the page
 * container and an optional keyboard. The show methods replace the container's single child,
 * update currentPage and call onPageChanged so subclasses can adjust the title bar. A page can
 * appear at once, after a 400 ms delay, after an outer transition on the parent frame, or with an
 * end callback; every animated variant slides the container down into place from one container
 * height above over 400 ms. release cancels the animations and detaches the keyboard and the back
 * listener.
 */
package cn.obdavio.sdk.wiiauth.base;

import android.animation.ObjectAnimator;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.util.KeyboardHelper;
import cn.obdavio.sdk.wiiauth.util.KeyboardHideTask;
import cn.obdavio.sdk.wiiauth.util.KeyboardTouchListener;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.widget.PageTransitionAnimation;
import cn.obdavio.sdk.wiiauth.widget.TitleBar;
import cn.obdavio.sdk.wiiauth.widget.anim.AnimationEndCallback;

public abstract class BasePageActivity extends BaseActivity {

    public TitleBar titleBar;
    /**
     * Set by every show method before onPageChanged is called, and nulled by release.
     */
    public BasePage currentPage;//当前的页面

    public FrameLayout pageParent;    //页面父控件
    /**
     * Holds exactly one page child after any show; subclasses read its visibility and child count.
     */
    public RelativeLayout pageLayout; //真正的页面容器

    public LinearLayout navBar;
    public ImageView backButton;    //返回按钮
    public TextView titleText;      //标题
    public TextView moreButton;     //更多按钮（右上角）

    private ObjectAnimator animator; //动画
    private PageTransitionAnimation pageAnimation;
    private KeyboardView keyboardView;
    public KeyboardHelper keyboardHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.wa_activity_base_page;
    }

    @Override
    public void initView() {
        super.initView();
        View rootView = findViewById(R.id.layout_activity);
        pageParent = findViewById(R.id.layout_page_parent);
        pageLayout = findViewById(R.id.layout_page);
        titleBar = findViewById(R.id.titlebar);
        keyboardView = findViewById(R.id.kbview);

        backButton = findViewById(R.id.navbar_back);
        titleText = findViewById(R.id.navbar_title);
        moreButton = findViewById(R.id.navbar_more);
        navBar = findViewById(R.id.navbar);

        // The keyboard view is optional in the layout. When present, touches on the root go
        // through KeyboardTouchListener, and a KeyboardHideTask runs once after 1000 ms.
        if (keyboardView != null) {
            keyboardHelper = new KeyboardHelper(keyboardView);
            rootView.setOnTouchListener(new KeyboardTouchListener(keyboardHelper));
            new Handler().postDelayed(new KeyboardHideTask(keyboardHelper), 1000);
        }
    }

    /**
     * 隐藏右上角的按钮
     */
    public final void hideMoreButton() {
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(null);
    }

    /**
     * 设置返回按钮的点击事件
     */
    public final void setBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * 设置页面及标题
     */
    public final void showPage(final BasePage page) {
        // A null page is ignored and the current page stays as it is.
        if (page == null) {
            return;
        }
        currentPage = page;
        // Removing all views first is what keeps the container at a single page.
        pageLayout.removeAllViews();
        pageLayout.addView(page);
        pageLayout.setVisibility(View.VISIBLE);
        onPageChanged(page);
    }

    /**
     * 带入场动画的显示页面
     *
     * @param withPageAnimation 外层入场动画
     */
    public final void showPageWithAnim(final BasePage page, boolean withPageAnimation) {
        // With the outer transition, the slide starts as soon as it ends (offset 0); without it,
        // the slide waits 400 ms.
        if (withPageAnimation) {
            startPageAnimation(new AnimationEndCallback() {
                @Override
                public void onEnd() {
                    showPageDelayed(page, 0);
                }
            });
        } else {
            showPageDelayed(page, 400);
        }
    }

    private void startPageAnimation(AnimationEndCallback callback) {
        if (pageAnimation == null) {
            pageAnimation = new PageTransitionAnimation();
        }
        // The callback is replaced on each call, so when the reused animation ends only the latest
        // requested page is shown.
        pageAnimation.callback = callback;
        pageParent.startAnimation(pageAnimation);
    }

    private void showPageDelayed(BasePage page, int startOffset) {
        if (page == null) {
            return;
        }
        currentPage = page;
        pageLayout.removeAllViews();
        pageLayout.addView(page);
        // The page stays hidden until the slide's onAnimationStart makes it visible, so it never
        // flashes at its final place before the start offset passes.
        pageLayout.setVisibility(View.INVISIBLE);
        onPageChanged(page);
        runSlideAnimation(startOffset, null);
    }

    /**
     * 显示有回调的页面
     *
     * @param page     页面
     * @param callback 动画结束后的回调
     */
    protected final void showPageWithCallback(BasePage page, AnimationEndListener callback) {
        if (page == null) {
            return;
        }
        currentPage = page;
        pageLayout.removeAllViews();
        pageLayout.addView(page);
        pageLayout.setVisibility(View.INVISIBLE);
        onPageChanged(page);
        runSlideAnimation(400, callback);
    }

    private void runSlideAnimation(int offset, final AnimationEndListener listener) {
        // The measured height sets the start position: a 600 px container starts at y = -600 and
        // moves to 0.
        ResultReporter.ViewSize size = ResultReporter.measure(pageLayout);
        TranslateAnimation tAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE, -size.height,
                TranslateAnimation.ABSOLUTE, 0
        );
        tAnim.setDuration(400);
        tAnim.setStartOffset(offset);
        tAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The container becomes visible only when the delayed start actually begins.
                if (pageLayout != null) {
                    pageLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setAnimation together with startNow starts the animation on the container, and
        // setStartOffset still delays the movement.
        pageLayout.setAnimation(tAnim);
        tAnim.startNow();
    }

    @Override
    public void release() {
        super.release();
        if (pageAnimation != null) {
            pageAnimation.cancel();
            pageAnimation = null;
        }
        if (animator != null) {
            animator.end();
        }
        animator = null;
        currentPage = null;
        if (keyboardView != null) {
            keyboardView.onDetachedFromWindow();
            keyboardView = null;
        }
        // release needs initView to have run first, because backButton is used here without a null
        // check.
        backButton.setOnClickListener(null);
    }


    /**
     * 页面改变回调
     *
     * @param page 新页面
     */
    public abstract void onPageChanged(BasePage page);

    /**
     * Used by showPageWithCallback to run code after the slide-in ends; it is separate from the
     * AnimationEndCallback used by the outer transition.
     */
    public interface AnimationEndListener {
        void onEnd();
    }
}
